/*
 * Needs an EditText among its inflated children, because onFinishInflate takes the last one it
 * finds as the search field and dereferences it at once. It then appends the clear button and the
 * results list after those children. toggleSearch flips the open flag, shows or hides the results
 * list, and reports opened or closed.
 */
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for PersistentSearch's SearchBox (not served by any registry): a search box around the
 * EditText its layout gives it. Typing reports onSearchTermChanged, the keyboard's search action
 * onSearch, a tapped initial result onResultClick and the clear button onSearchCleared;
 * toggleSearch opens and closes it.
 */
public class SearchBox extends LinearLayout {

    private EditText searchText;
    private final ListView resultsList;
    private final Button clearButton;
    private final ArrayList<SearchResult> initialResults = new ArrayList<>();
    private SearchListener listener;
    private String logoText;
    private boolean open;

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        clearButton = new Button(context);
        clearButton.setText("Clear");
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                if (listener != null) listener.onSearchCleared();
            }
        });

        resultsList = new ListView(context);
        resultsList.setVisibility(GONE);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) listener.onResultClick(initialResults.get(position));
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) searchText = (EditText) getChildAt(i);
        }
        addView(clearButton);
        addView(resultsList);

        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setSingleLine(true);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) listener.onSearchTermChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (listener != null) listener.onSearch(getSearchText());
                return true;
            }
        });
    }

    public void toggleSearch() {
        open = !open;
        resultsList.setVisibility(open ? VISIBLE : GONE);
        if (open) {
            searchText.requestFocus();
            if (listener != null) listener.onSearchOpened();
        } else if (listener != null) {
            listener.onSearchClosed();
        }
    }

    public String getSearchText() {
        return searchText.getText().toString();
    }

    /**
     * This setter only stores the text, and nothing here reads logoText, so no logo text is shown,
     * unlike the library, which displays it in the box.
     */
    public void setLogoText(String text) {
        logoText = text;
    }

    public void setInitialResults(ArrayList<SearchResult> results) {
        initialResults.clear();
        initialResults.addAll(results);
        ArrayList<String> titles = new ArrayList<>();
        for (SearchResult result : results) {
            titles.add(result.title);
        }
        resultsList.setAdapter(new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, titles));
    }

    public void clearSearchable() {
        setInitialResults(new ArrayList<SearchResult>());
    }

    /**
     * Hides the box at once with no circular animation and ignores the activity, whereas the
     * library animates the hide using it.
     */
    public void hideCircularly(Activity activity) {
        setVisibility(GONE);
    }

    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String searchTerm);

        void onResultClick(SearchResult result);

        void onSearchCleared();
    }
}
