/*
 * Shows a fixed, vertically scrolling list of five products built in memory, and opens the tapped
 * product's link in whichever app handles a VIEW intent. onCreateView builds the list with
 * buildData, hands it to ProductsAdapter and adds a touch listener that asks the adapter for the
 * URL at the tapped position. onAttach stores the host activity as the UICallbacks, and
 * onCreateOptionsMenu uses it to report this screen's title, so attaching has to come before the
 * menu is created.
 */
package com.go.musix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.go.musix.R;
import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.adapter.ProductsAdapter;
import com.go.musix.ui.callbacks.RecyclerItemClickListener;
import com.go.musix.ui.callbacks.UICallbacks;

import java.util.ArrayList;
import java.util.List;

public class ProductsFragment extends Fragment {

    private UICallbacks mCallbacks;
    private RecyclerView recyclerView;
    /**
     * Each constant is the link for one product; buildData assigns each one to exactly one
     * product.
     */
    public final static String JETLOCK="http://short.example/lock";
    public final static String JETRADIO="http://short.example/radio";
    public final static String JETBOOSTER="http://short.example/booster";
    public final static String JETSEARCH="http://short.example/search";
    public final static String JETBROWSER="http://short.example/browser";

    public ProductsFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_products, container, false);

        // The list is rebuilt every time the view is created, so the items always come straight
        // from buildData.
        List<Product> data = buildData();

        recyclerView = (RecyclerView) view.findViewById(R.id.rec_view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        final ProductsAdapter adapter = new ProductsAdapter(data);
        recyclerView.setAdapter(adapter);


        // The position comes from RecyclerItemClickListener and the adapter maps it to a URL; for
        // example, position 1 is the second product added in buildData, whose url is JETRADIO.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // If no installed app can handle this VIEW intent, startActivity throws
                // ActivityNotFoundException, and nothing here catches it.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(adapter.getItemUrl(postion))));
            }
        }));


        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and that callback is where the
        // title is reported.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // mCallbacks is assigned in onAttach, which the fragment lifecycle runs before the options
        // menu is built.
        mCallbacks.onFragmentViewCreated(this, getString(R.string.nav_item_products));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast succeeds only when the host is a MainActivity; otherwise a
            // ClassCastException propagates out of onAttach.
            mCallbacks = (MainActivity) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    /**
     * Returns a new list on every call, with items in the order they are added here, and that
     * order sets each item's position in the adapter.
     */
    public List<Product> buildData() {
        List<Product> data = new ArrayList<>();

        Product j_lock = new Product();
        j_lock.name = "Jet Lock";
        j_lock.description = "The Right For Privacy!\n" +
                "Protect your privacy and say goodbye to nosy peeks!";
        j_lock.url = JETLOCK;
        j_lock.iconRes = R.drawable.lock_512;
        j_lock.imageRes = R.drawable.lock_feature;
        data.add(j_lock);

        Product j_radio = new Product();
        j_radio.name = "Jet Radio";
        j_radio.description = "Jet Radio is a free radio app for your favorite AM/FM radio stations, discover new stations from around of the world.";
        j_radio.url = JETRADIO;
        j_radio.iconRes = R.drawable.radio_512;
        j_radio.imageRes = R.drawable.radio_feature;
        data.add(j_radio);

        Product j_boost = new Product();
        j_boost.name = "Jet Booster";
        j_boost.description = "Has your phone became lazy?\n" +
                "Speed it up with Jet Booster!";
        j_boost.url = JETBOOSTER;
        j_boost.iconRes = R.drawable.booster_512;
        j_boost.imageRes = R.drawable.booster_feature;
        data.add(j_boost);

        Product j_search = new Product();
        j_search.name = "Jet Search";
        j_search.description = "Jet Search allows you to search the web and browse your phone from a single app.";
        j_search.url = JETSEARCH;
        j_search.iconRes = R.drawable.search_512;
        j_search.imageRes = R.drawable.search_feature;
        data.add(j_search);

        Product j_browser = new Product();
        j_browser.name = "Jet Browser";
        j_browser.description = "Jet Browser is a powerful browser to make your life on the web much faster.";
        j_browser.url = JETBROWSER;
        j_browser.iconRes = R.drawable.browser_512;
        j_browser.imageRes = R.drawable.browser_feature;
        data.add(j_browser);


        return data;
    }
    /**
     * Each instance holds a name, a description, the link opened on tap, and two drawable resource
     * ids. Because it is a non-static inner class, every Product keeps a reference to its
     * fragment.
     */
    public class Product {
        public String name;
        public String description;
        public String url;
        public int iconRes;
        public int imageRes;
    }
}
