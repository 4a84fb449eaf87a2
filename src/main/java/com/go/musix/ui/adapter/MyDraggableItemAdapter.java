/*
 * Shows an album's tracks as a drag-sortable list and highlights one row as the current track. A
 * drag calls onMoveItem, which reorders the album, tells the RecyclerView, moves the highlight so
 * it stays on the same track, and saves the album on a new thread. Taps on a row or its menu icon
 * go to the ClickListener. When a listener is set, highlight changes are only reported through
 * onCurrentIndexChanged, so the listener must call setCurrentItem to repaint. The selected flags
 * hold one entry per track, kept in step by the onTrack* hooks.
 */
package com.go.musix.ui.adapter;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.data.model.Album;
import com.go.musix.data.model.Track;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyDraggableItemAdapter
        extends RecyclerView.Adapter<MyDraggableItemAdapter.MyViewHolder>
        implements DraggableItemAdapter<MyDraggableItemAdapter.MyViewHolder> {

    /**
     * May stay null; every call through it is guarded, and without it highlight changes are
     * applied here directly.
     */
    private ClickListener clickListener;
    private Album album;
    /**
     * Adapter position of the highlighted row. lastItem keeps the previous one only so that row
     * can be repainted back to normal.
     */
    private int currentItem = 0;
    private int lastItem = 0;
    private static final String TAG = "MyDraggableItemAdapter";
    /**
     * Starts with one false per track and grows or shrinks only through onTrackAdded,
     * onTracksAdded and onTrackDeleted.
     */
    private List<Boolean> selected;

    public MyDraggableItemAdapter(Album album) {
        this.album = album;
        selected = new ArrayList<>();
        for (int i = 0; i < album.getTracks().size(); i++) {
            selected.add(false);
        }
        // Item ids come from track ids in getItemId, so two tracks with the same id would be
        // treated as one item.
        setHasStableIds(true);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Repaints the old row and the new row and ignores a repeated position. For example, with
     * current 2 and a call for 5, rows 2 and 5 are rebound and row 5 gets the frame.
     */
    public void setCurrentItem(int position) {
        if (currentItem != position) {
            lastItem = currentItem;
            currentItem = position;
            if (currentItem != lastItem) {
                notifyItemChanged(lastItem);
            }
            notifyItemChanged(currentItem);
        }
    }

    @Override
    public long getItemId(int position) {
        return album.getTracks().get(position).getId();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.track_info, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Track track = album.getTracks().get(position);
        // Writes the row position back into the track, so after a move a rebound row's track
        // records its new place in the album.
        track.setAlbumIndex(position);

        // Shows a 1-based number, so position 0 displays as "1.".
        holder.index.setText((position + 1) + ".");
        holder.title.setText(track.getTitle());
        // A real duration of -1 marks an unknown length and leaves the text blank instead of
        // formatting it as a time.
        if (track.getRealDuration() == -1) {
            holder.duration.setText("");
        } else {
            holder.duration.setText(Utils.milliSecondsToTimer(track.getRealDuration()));
        }
        if (position == currentItem) {
            //set to the selected background color
            holder.root.setBackgroundResource(R.drawable.textbox_frame);
        } else {
            //reset to normal background color
            holder.root.setBackgroundResource(R.color.main_color_grey_800);
        }
    }

    @Override
    public int getItemCount() {
        return album.getTracks().size();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        // no drag-sortable range specified
        return null;
    }

    @Override
    public void onMoveItem(final int fromPosition, final int toPosition) {
        Utils.log("OnMovedItem");
        if (fromPosition != toPosition) {
            // The model is reordered before notifyItemMoved, so the rows that are rebound read the
            // new order.
            album.moveItem(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);

            // The highlighted track was the one dragged, so the highlight moves with it to
            // toPosition.
            if (currentItem == fromPosition) {
                if (clickListener != null) {
                    clickListener.onCurrentIndexChanged(toPosition);
                } else {
                    setCurrentItem(toPosition);
                }
            }
            else if (currentItem >= Math.min(fromPosition, toPosition)
                    && currentItem <= Math.max(fromPosition, toPosition)) {
                // The dragged track took or crossed the highlighted track's slot, so the
                // highlighted track shifts one step toward the old slot. Moving 5 to 2 with
                // current 2 gives 3; moving 1 to 4 with current 4 or 3 gives 3 or 2.
                int newIndex = currentItem;
                if (fromPosition > toPosition) {
                    //backward
                    newIndex++;
                } else if (fromPosition < toPosition) {
                    newIndex--;
                    //adjust the current item to the left (if it's active)
                }
                // Same routing as above: with a listener set, the listener decides whether to call
                // setCurrentItem.
                if (clickListener != null) {
                    clickListener.onCurrentIndexChanged(newIndex);
                } else {
                    setCurrentItem(newIndex);
                }

            }

            // Saving runs off the main thread after the in-memory move, and a new thread is
            // started for each move.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    album.save();
                }
            }).start();
        }
    }

    /**
     * Lets a drag start only when the touch lands on the handle. x and y are relative to the item
     * view, while the handle sits inside the main panel, so the panel's left and top plus its
     * rounded translation are subtracted first. With the panel at left 16 and a touch at x 40, the
     * handle is tested at x 24.
     */
    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        // x, y --- relative from the itemView's top-left
        final View containerView = holder.main;
        final View dragHandleView = holder.handle;

        // Adding 0.5 before the int cast rounds a non-negative translation to the nearest pixel.
        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        return hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    /**
     * Any row may be dropped anywhere; onMoveItem does the move.
     */
    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    /**
     * Only grows the flag list; it does not notify the RecyclerView of a new row.
     */
    public void onTrackAdded() {

        selected.add(false);
    }

    /**
     * A count of zero or less adds nothing.
     */
    public void onTracksAdded(int count) {
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                selected.add(false);
            }
        }
    }

    /**
     * Drops that track's flag and rebinds every row. currentItem is left unchanged, so the
     * highlight stays on the same position number.
     */
    public void onTrackDeleted(int position) {
        selected.remove(position);
        notifyDataSetChanged();
    }

    private interface Draggable extends DraggableItemConstants {
    }

    /**
     * Tests the point against the view's bounds after its translation, and both edges count as
     * inside. With left 0, right 48 and translationX 10, x from 10 to 58 hits.
     */
    public static boolean hitTest(View v, int x, int y) {
        final int tx = (int) (ViewCompat.getTranslationX(v) + 0.5f);
        final int ty = (int) (ViewCompat.getTranslationY(v) + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        return ((x >= left) && (x <= right) && (y >= top) && (y <= bottom));
    }

    /**
     * Finds the row's subviews once and sends taps on the menu icon and on the main panel to
     * onClick.
     */
    public class MyViewHolder extends AbstractDraggableItemViewHolder
            implements View.OnClickListener {
        public TextView title, index, duration;
        public View handle, main;
        public ImageView more;
        public LinearLayout root;

        public MyViewHolder(View v) {
            super(v);
            root = (LinearLayout) v.findViewById(R.id.root);
            main = v.findViewById(R.id.mainPanel);
            title = (TextView) v.findViewById(R.id.tvTitle);
            index = (TextView) v.findViewById(R.id.tvIndex);
            duration = (TextView) v.findViewById(R.id.tvDuration);
            handle = v.findViewById(R.id.handle);
            more = (ImageView) v.findViewById(R.id.collectionRename);

            more.setOnClickListener(this);
            main.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is pending,
            // and that value is passed on unchanged.
            switch (v.getId()) {
                case R.id.collectionRename:
                    if (clickListener != null) clickListener.onTrackMenuClick(getAdapterPosition());
                    break;
                case R.id.mainPanel:
                    if (clickListener != null)
                        clickListener.onTrackClick(getAdapterPosition(), v);
                    break;
            }
        }
    }


    /**
     * Within this adapter, only onTrackClick, onTrackMenuClick and onCurrentIndexChanged are
     * called.
     */
    public interface ClickListener {
        void onDeleteClick(int position);

        void onRefreshClick(int position, View handle);

        void onTrackClick(int position, View view);

        void onTrackMenuClick(int position);

        void onCurrentIndexChanged(int position);

        void onAddToPlaylistClick(int position);
    }
}
