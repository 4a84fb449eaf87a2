/*
 * Hosts three search tabs in a ViewPager with a tab strip and forwards each query to the fragment
 * of the current tab. lastQuery keeps the latest query so that selecting another tab reruns it
 * there, and each tab ignores a repeat of its own last query. A query passed in the "query"
 * argument runs half a second after the view is created. The host activity, cast in onAttach, is
 * given the title, and on destroy it is told that search closed and ended. Reselecting the first
 * tab ten times, each within a second of the last, toggles the album tab in the pager adapter.
 */
package com.go.musix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.adapter.SearchTabAdapter;
import com.go.musix.ui.callbacks.UICallbacks;

/**
 * Fragment that created for displaying search tab view.
 */
public class SearchFragment extends android.support.v4.app.Fragment {

    private String lastQuery = "";

    private SearchTabAdapter mPagerAdapter;
    private ViewPager vp;
    private PagerSlidingTabStrip tabLayout;
    private UICallbacks mCallbacks;

    private int mEasterEggCounter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        tabLayout = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        vp = (ViewPager) view.findViewById(R.id.pager);

        // The child fragment manager nests the tab fragments inside this fragment, so they share
        // its lifecycle.
        mPagerAdapter = new SearchTabAdapter(getChildFragmentManager(), getActivity());

        vp.setAdapter(mPagerAdapter);
        tabLayout.setViewPager(vp);
        // A limit of 2 keeps both neighbours of any page alive, so with three pages every tab
        // keeps its view and its results while the user swipes.
        vp.setOffscreenPageLimit(2);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reruns the current query on the newly shown tab. On first launch lastQuery is
                // empty, and the tabs skip an empty query.
                search(lastQuery);
                Utils.log("onPageSelected - "+position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        easterEgg();
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mCallbacks.onFragmentViewCreated(this, getString(R.string.title_search));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            final String query = getArguments().getString("query");
            // The Handler belongs to the main thread, where onViewCreated runs, so the search
            // starts on that thread 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    search(query);
                }
            },500);

        }
    }

    public void search(String query) {
        lastQuery = query;

        // Position picks the tab type: 0 for videos, 1 for playlists and 2 for albums; any other
        // position is ignored.
        int position = vp.getCurrentItem();

        switch (position) {
            case 0:
                ((SearchVideosFragment) mPagerAdapter.getItem(position)).search(query);
                break;
            case 1:
                ((SearchPlaylistFragment) mPagerAdapter.getItem(position)).search(query);
                break;
            case 2:
                ((SearchAlbumFragment) mPagerAdapter.getItem(position)).search(query);
                break;
        }
    }

    public void searchPlaylist(String query) {
        // Switching pages fires onPageSelected, which reruns the old lastQuery first; search then
        // sends the new query. If page 1 is already showing, no page event fires.
        vp.setCurrentItem(1);
        search(query);

    }

    public void searchVideo(String query) {
        vp.setCurrentItem(0);
        search(query);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mCallbacks = (MainActivity) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    @Override
    public void onDestroy() {
        // Tells the activity that search closed, then ends any search progress with no error flag
        // before the fragment goes away.
        mCallbacks.onSearchFragmentClosed();
        mCallbacks.onSearchEnd(false);

        super.onDestroy();
    }

    /**
     * A one-shot one-second timer; each reselect restarts it, and if it finishes before the next
     * reselect the counter drops to 0, so the ten taps must each come within a second of the
     * previous one.
     */
    private CountDownTimer timer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            mEasterEggCounter = 0;
        }
    };


    public void easterEgg() {
        tabLayout.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                if (position == 0) {
                    timer.start();
                    mEasterEggCounter++;
                    // The tenth tap in a row shows a toast, toggles the album tab in the adapter
                    // and restarts the count at 0.
                    if (mEasterEggCounter == 10) {
                        Toast.makeText(getActivity(), "Dana is the king!", Toast.LENGTH_LONG).show();
                        mPagerAdapter.toggleAlbums();
                        mEasterEggCounter = 0;
                    }
                } else {
                    // Reselecting any other tab breaks the streak.
                    mEasterEggCounter = 0;
                }
            }
        });
    }


}
