/*
 * A contact form that collects a name, a subject and a message. When Send is pressed and the
 * message is not empty, it builds a mailto ACTION_SENDTO intent and hands it to the host through
 * onContactUsSent. The host activity, stored in onAttach, decides how the intent is started.
 */
package com.go.musix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.callbacks.UICallbacks;

public class ContactUsFragment extends Fragment {

    private UICallbacks mCallbacks;
    private Button btnSend;
    private EditText txtMessage, txtName, txtSubject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        btnSend = (Button) view.findViewById(R.id.btnSend);
        txtMessage = (EditText) view.findViewById(R.id.txtMessage);
        txtName = (EditText) view.findViewById(R.id.txtName);
        txtSubject = (EditText) view.findViewById(R.id.txtSubject);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Nothing is handed to the host unless the check passes.
                if(allGood())
                    mCallbacks.onContactUsSent(createIntent());
            }
        });
        return view;
    }
    private boolean allGood()
    {
        boolean res = false;
        // matches("") is true only for an empty string, so a message of only spaces passes. An
        // empty message shows a short toast and returns false.
        if(txtMessage.getText().toString().matches(""))
            Toast.makeText(getActivity(), getString(R.string.contact_message_empty), Toast.LENGTH_SHORT).show();
        else res = true;

        return res;
    }
    private Intent createIntent()
    {
        // The keyboard is hidden before the intent leaves the form.
        Utils.hideSoftKeyboard(getActivity());

        // The recipient is the email_address string resource. ACTION_SENDTO with a mailto URI is
        // answered by mail apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.email_address), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, txtSubject.getText().toString());
        // The body is the name, a newline, then the message. Name "A" and message "Hi" give
        // "A\nHi"; an empty name leaves a leading newline.
        emailIntent.putExtra(Intent.EXTRA_TEXT,txtName.getText().toString() + "\n" + txtMessage.getText().toString());

        return emailIntent;
    }

    ////////////////////////////////////////////
    // Callbacks                              //
    ////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reports this fragment and its navigation title to the host when the options menu is
        // built.
        mCallbacks.onFragmentViewCreated(this, getString(R.string.nav_item_contact));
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

}
