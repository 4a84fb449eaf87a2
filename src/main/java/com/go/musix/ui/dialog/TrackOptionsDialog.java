/*
 * Shows a four-button menu for one track: share, try different, add and delete. Each button
 * reports the stored list position to a TrackOptionsListener and then dismisses the dialog. The
 * listener is either passed to newInstance or, when absent, taken from the hosting activity
 * together with the position saved in the arguments.
 */
package com.go.musix.ui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.go.musix.R;

public class TrackOptionsDialog extends DialogFragment {
    private TrackOptionsListener listener;
    /**
     * List position of the track the menu is for.
     */
    private int position;

    public TrackOptionsDialog() {
        // Empty constructor required for DialogFragment
    }

    /**
     * The position is handed back unchanged. With a null listener, the buttons only close the
     * dialog. The position also goes into the arguments, so a dialog the system recreates keeps
     * it; the listener is then the activity.
     */
    public static TrackOptionsDialog newInstance(TrackOptionsListener listener, int position) {
        TrackOptionsDialog f = new TrackOptionsDialog();
        f.setListener(listener);
        f.setPosition(position);
        Bundle args = new Bundle();
        // The "position" key must match the one read back in onCreateView.
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Inflating with a null parent drops any layout parameters set on the layout's root.
        View view = inflater.inflate(R.layout.track_options, null);
        // The cast throws ClassCastException if the activity does not implement
        // TrackOptionsListener. Reading the position relies on the arguments that newInstance
        // sets.
        if (listener == null) {
            listener = (TrackOptionsListener) getActivity();
            position = getArguments().getInt("position");
        }
        Button btnShare = (Button) view.findViewById(R.id.btnShare);
        Button btnDifferent = (Button) view.findViewById(R.id.btnDifferent);
        Button btnAdd = (Button) view.findViewById(R.id.btnAdd);
        Button btnDelete = (Button) view.findViewById(R.id.btnDelete);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, and the dialog closes even when there is no
                // listener.
                if(listener!=null)listener.onTrackMenuShare(position);
                TrackOptionsDialog.this.dismiss();
            }
        });
        btnDifferent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)listener.onTrackMenuTryDifferent(position);
                TrackOptionsDialog.this.dismiss();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)listener.onTrackMenuAdd(position);
                TrackOptionsDialog.this.dismiss();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)listener.onTrackMenuDelete(position);
                TrackOptionsDialog.this.dismiss();
            }
        });
        // Back press or an outside touch closes the dialog without calling the listener.
        setCancelable(true);
        return view;
    }

    public void setListener(TrackOptionsListener listener) {
        this.listener = listener;
    }

    public interface TrackOptionsListener {
        void onTrackMenuShare(int position);

        void onTrackMenuTryDifferent(int position);

        void onTrackMenuAdd(int position);

        void onTrackMenuDelete(int position);
    }

    /**
     * Changes only the field; the arguments keep the value from newInstance, and that value is
     * what a recreated dialog reads.
     */
    public void setPosition(int position) {
        this.position = position;
    }

}
