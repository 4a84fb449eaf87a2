/*
 * Supplies the pages and titles of the search tabs: videos and playlists always, plus an album
 * page that toggleAlbums adds as a third page or takes away. Titles come from a string array
 * indexed by page position.
 */
package com.go.musix.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.go.musix.R;
import com.go.musix.ui.fragment.SearchAlbumFragment;
import com.go.musix.ui.fragment.SearchPlaylistFragment;
import com.go.musix.ui.fragment.SearchVideosFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    /**
     * Title i labels page i, so the array needs a third entry for getPageTitle(2) while the album
     * page is shown.
     */
    private String[] tabs;
    private boolean albumEnabled;
    private Fragment albumFragment;
    private Context mContext;

    public SearchTabAdapter(FragmentManager fm,Context context) {
        super(fm);
        mContext = context;
        fragments=new ArrayList<>();
        tabs = mContext.getResources().getStringArray(R.array.search_tabs_array);
        fragments.add(SearchVideosFragment.newInstance());
        fragments.add(SearchPlaylistFragment.newInstance());
    }

    /**
     * The album tab is added and removed only at the end, so the first two tabs keep their
     * positions. It is made once, so the page the pager shows is the one that gets searched.
     */
    public void toggleAlbums() {
        // Does nothing if the page list is missing or empty, which cannot happen after the
        // constructor.
        if(fragments==null || fragments.size()==0)return;
        if(!albumEnabled){
            if (albumFragment == null) albumFragment = SearchAlbumFragment.newInstance();
            fragments.add(albumFragment);
            albumEnabled=true;
            notifyDataSetChanged();
        }else {
            fragments.remove(fragments.size()-1);
            albumEnabled=false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Returns 2 normally and 3 while the album page is enabled.
        return fragments==null?0:fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }
}
