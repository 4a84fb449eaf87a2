/*
 * Builds the navigation drawer's list, one row per TITLES entry, and wires it to a DrawerLayout. A
 * tap notifies the FragmentDrawerListener first, then records the row as current so that only it
 * is drawn selected, then closes the drawer. The host calls setUp once the activity's views exist.
 * openDrawer, closeDrawer, isOpen and the tap path all use the DrawerLayout and the container view
 * stored there, so they need setUp to have run.
 */
package com.go.musix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.musix.R;
import com.go.musix.data.model.NavDrawerItem;
import com.go.musix.ui.callbacks.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer. Its rows follow MainActivity.displayView's positions; a tap reports the
 * position, marks the row and closes the drawer.
 */
public class DrawerFragment extends Fragment {

    /**
     * A row's position is its index here, so inserting or reordering entries shifts the position
     * that every later row reports.
     */
    private static final int[] TITLES = {R.string.nav_item_playlists, R.string.nav_item_tracks,
            R.string.nav_item_artists, R.string.nav_item_history, R.string.nav_item_my_playlists,
            R.string.nav_item_share, R.string.nav_item_contact, R.string.nav_item_products,
            R.string.nav_item_settings};

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View containerView;
    private DrawerAdapter adapter;
    private FragmentDrawerListener drawerListener;
    /**
     * The row drawn selected; it starts at the first row.
     */
    private int currentItem = 0;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);

        List<NavDrawerItem> data = new ArrayList<>();
        for (int title : TITLES) {
            data.add(new NavDrawerItem(getString(title), getActivity()));
        }
        adapter = new DrawerAdapter(data);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The listener is optional; when none is set, the row is still marked and
                        // the drawer still closes.
                        if (drawerListener != null) drawerListener.onDrawerItemSelected(view, position);
                        setCurrentItem(position);
                        closeDrawer();
                    }
                }));
        return layout;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // fragmentId names the drawer's own view in the activity, the view that the DrawerLayout
        // opens and closes.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The toggle is subclassed only to pass drawer openings on to the listener; calling super
        // keeps the toggle's own open handling.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (drawerListener != null) drawerListener.onDrawerOpened();
            }
        };
        // Once registered, the toggle follows drawer slides and openings, and syncState then
        // matches the toolbar icon to the drawer's current state.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(containerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(containerView);
    }

    public boolean isOpen() {
        return mDrawerLayout.isDrawerOpen(containerView);
    }

    public void setCurrentItem(int position) {
        currentItem = position;
        // Before onCreateView there is no adapter, so the position is kept and applied when the
        // rows are first bound. Otherwise every row is rebound, which clears the old selection and
        // sets the new one.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * An inner rather than a static class, so that binding can read the fragment's currentItem.
     */
    class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {
        private List<NavDrawerItem> data;

        DrawerAdapter(List<NavDrawerItem> data) {
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nav_drawer_row, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            NavDrawerItem item = data.get(position);
            holder.title.setText(item.getTitle());
            holder.icon.setImageResource(item.getIcon());
            // Set on every bind, to true or false, because a recycled row may still carry an
            // earlier selection.
            holder.itemView.setSelected(position == currentItem);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView icon;

            ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                icon = (ImageView) itemView.findViewById(R.id.icon);
            }
        }
    }

    /**
     * The host implements this to react to row taps and drawer openings.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);

        void onDrawerOpened();
    }
}
