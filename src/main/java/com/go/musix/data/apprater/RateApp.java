/*
 * Opens the system chooser so the user can send a piece of text through another app.
 */
package com.go.musix.data.apprater;

import android.app.Activity;
import android.content.Intent;

public class RateApp {

    /**
     * Offers the text to any app that shares plain text.
     */
    public static void shareFromUser(Activity activity, String text, String title) {
        // ACTION_SEND with type text/plain reaches apps that accept shared plain text. The title
        // serves as both the subject and the chooser's heading.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
