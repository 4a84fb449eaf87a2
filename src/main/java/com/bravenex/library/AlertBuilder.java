/*
 * Builds an Android AlertDialog from text, a listener and a Type gathered through chained setters.
 * getDialog chooses between two paths: the platform's own title, message and buttons, or a layout
 * inflated from a resource id whose title, message and button views are found by the ids given to
 * the ResId setters. Either way, a button click dismisses the dialog and then reports the
 * builder's Type to the DialogListener. The int text setters resolve the string through the
 * context at once, so the context must be set before they are called.
 */
package com.bravenex.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AlertBuilder {

    private Context context;

    private String title;
    private String message;
    private String positiveMessage;
    private String negativeMessage;

    private DialogListener listener;

    private Type type;

    private View view;
    /**
     * Zero means no custom layout, and getDialog then uses the built-in dialog parts; any other
     * value switches it to the inflated-layout path.
     */
    private int viewResId = 0;
    /**
     * These four are view ids inside the custom layout, passed to findViewById, not string
     * resources; only the custom-layout path reads them.
     */
    private int negativeResId;
    private int positiveResId;
    private int messageResId;
    private int titleResId;
    /**
     * Set on each getDialog call; the custom-layout click listeners read this field at click time
     * to dismiss the dialog.
     */
    AlertDialog dialog;

    public AlertBuilder(Context context, Type type) {
        this.context = context;
        this.type = type;
    }

    public Type getType(){
        return type;
    }

    public AlertBuilder setView(View view) {
        this.view = view;
        return this;
    }

    /**
     * Stores a layout resource id, not a view id; a nonzero value makes getDialog inflate it.
     */
    public AlertBuilder setView(int view) {
        viewResId = view;
        return this;
    }

    public AlertBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The string and int overloads write the same field, so whichever is called last wins.
     */
    public AlertBuilder setTitle(int title) {
        this.title = context.getString(title);
        return this;
    }
    public AlertBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertBuilder setMessage(int message) {
        this.message = context.getString(message);
        return this;
    }

    public AlertBuilder setPositiveMessage(String positiveMessage) {
        this.positiveMessage = positiveMessage;
        return this;
    }

    public AlertBuilder setPositiveMessage(int positiveMessage) {
        this.positiveMessage = context.getString(positiveMessage);
        return this;
    }

    public AlertBuilder setNegativeMessage(String negativeMessage) {
        this.negativeMessage = negativeMessage;
        return this;
    }

    public AlertBuilder setNegativeMessage(int negativeMessage) {
        this.negativeMessage = context.getString(negativeMessage);
        return this;
    }

    public AlertBuilder setListener(DialogListener listener) {
        this.listener = listener;
        return this;
    }

    public String getTitle() {
        return this.title;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Names the TextView in the custom layout that receives the title text.
     */
    public AlertBuilder setTitleResId(int titleResId){
        this.titleResId = titleResId;
        return this;
    }

    public AlertBuilder setMessageResId(int messageResId){
        this.messageResId = messageResId;
        return this;
    }

    public AlertBuilder setPositiveResId(int positiveResId){
        this.positiveResId = positiveResId;
        return this;
    }

    public AlertBuilder setNegativeResId(int negativeResId){
        this.negativeResId = negativeResId;
        return this;
    }



    /**
     * Both callbacks get the builder's Type, so one listener shared by several dialogs can tell
     * which one was clicked.
     */
    public interface DialogListener {
        void onPositiveClick(Type type);
        void onNegativeClick(Type type);
    }

    /**
     * Creates a new dialog on every call and overwrites the dialog field, so custom-layout buttons
     * dismiss the most recently built one.
     */
    public AlertDialog getDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(context);

        // The back key and outside touches do not cancel the dialog.
        b.setCancelable(false);
        if(viewResId == 0) {
            // A null or empty message is left off the dialog entirely; the title and each button
            // follow the same rule.
            if (message != null && !message.equals("")) {
                b.setMessage("" + message);
            }

            if (title != null && !title.equals("")) {
                b.setTitle(title);
            }
            // Buttons appear only for non-empty labels; for example, with only positiveMessage
            // set, the dialog shows one button.
            if (negativeMessage != null && !negativeMessage.equals("")) {
                b.setNegativeButton(negativeMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismisses first, so the listener runs after the dialog is already
                        // closing.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onNegativeClick(type);
                        }

                    }
                });
            }
            if (positiveMessage != null && !positiveMessage.equals("")) {
                b.setPositiveButton(positiveMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onPositiveClick(type);
                        }

                    }
                });
            }
        }else{
            // Inflating here replaces any View previously given through setView(View).
            view = View.inflate(context,viewResId,null);
            b.setView(view);

            TextView tvTitle = (TextView) view.findViewById(titleResId);
            tvTitle.setText(title);

            TextView tvMessage = (TextView) view.findViewById(messageResId);
            tvMessage.setText(message);

            // The text is set first, then empty views are hidden with GONE so they take up no
            // space.
            if(message==null || message.equals(""))
                tvMessage.setVisibility(View.GONE);
            if(title==null || title.equals(""))
                tvTitle.setVisibility(View.GONE);

            // Unlike the built-in path, both custom buttons are always wired and labelled, even
            // when their text is null or empty.
            Button btnPositive = (Button) view.findViewById(positiveResId);
            btnPositive.setText(positiveMessage);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the field rather than a parameter; it is assigned further down, before
                    // the dialog can be shown and clicked.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onPositiveClick(type);
                    }
                }
            });

            Button btnNegative = (Button) view.findViewById(negativeResId);
            btnNegative.setText(negativeMessage);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNegativeClick(type);
                    }
                }
            });
        }


        // Kept in the field so the custom-layout listeners above can reach it.
        dialog = b.create();
        return dialog;
    }

    /**
     * Carried unchanged from the constructor to every listener callback.
     */
    public enum Type {
        ENJOY,
        RATE,
        SHARE,
        FEEDBACK,
        OTHER;
    }

}
