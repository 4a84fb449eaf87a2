/*
 * Builds its own single-line EditText and a suggestion ListView in a vertical layout that starts
 * hidden. Typing, the keyboard's editor action and suggestion taps all go to the registered
 * listeners. submit hides the view and empties the text unless onQueryTextSubmit returns true.
 */
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for MaterialSearchView (not served by any registry): a search box over the toolbar
 * with a suggestion list under it. The menu item given to setMenuItem shows it; typing reports
 * onQueryTextChange; the keyboard's search action, or a tapped suggestion when submitOnClick is
 * set, reports onQueryTextSubmit and closes the box unless the listener returns true.
 */
public class MaterialSearchView extends LinearLayout {

    private final EditText searchText;
    private final ListView suggestionsList;
    private OnQueryTextListener queryListener;
    private SearchViewListener searchViewListener;
    private boolean submitOnClick;
    private boolean voiceSearch;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);

        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        suggestionsList = new ListView(context);
        suggestionsList.setVisibility(GONE);
        addView(suggestionsList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryListener != null) queryListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit(searchText.getText().toString());
                return true;
            }
        });
        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String suggestion = (String) parent.getItemAtPosition(position);
                if (submitOnClick) {
                    submit(suggestion);
                } else {
                    searchText.setText(suggestion);
                }
            }
        });
    }

    private void submit(String query) {
        if (queryListener == null || !queryListener.onQueryTextSubmit(query)) {
            closeSearch();
            searchText.setText(null);
        }
    }

    public void showSearch() {
        setVisibility(VISIBLE);
        searchText.requestFocus();
        if (searchViewListener != null) searchViewListener.onSearchViewShown();
    }

    public void closeSearch() {
        setVisibility(GONE);
        suggestionsList.setVisibility(GONE);
        if (searchViewListener != null) searchViewListener.onSearchViewClosed();
    }

    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public void setSuggestions(String[] suggestions) {
        suggestionsList.setAdapter(new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, suggestions));
        suggestionsList.setVisibility(suggestions.length > 0 ? VISIBLE : GONE);
    }

    /**
     * This setter only stores the flag, and nothing here reads it, so no voice search control ever
     * appears, whereas the library uses this setting to offer a voice button.
     */
    public void setVoiceSearch(boolean voiceSearch) {
        this.voiceSearch = voiceSearch;
    }

    public void setSubmitOnClick(boolean submit) {
        submitOnClick = submit;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }
}
