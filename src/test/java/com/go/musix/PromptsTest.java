/*
 * Checks the rate, share and feedback prompts MainActivity raises when PlayerActivity returns with
 * result 2321. Each round confirms a minimal video album, captures the player intent, ages every
 * stored time in the "SocialManagerPref" preferences to fake elapsed time, then delivers the
 * player result and returns any prompt it raised. The tests trace which prompt each round shows
 * and how LAST_DIALOG_SHOWN and the next-show times steer that order.
 */
package com.go.musix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.go.musix.data.model.Album;
import com.go.musix.ui.activity.MainActivity;
import com.go.musix.ui.activity.PlayerActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

/**
 * The rate, share and feedback prompts that follow the player's return.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest extends TestSupport {

    private MainActivity main;
    /**
     * Kept so the result is delivered against the same intent the activity started.
     */
    private Intent playerIntent;

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens a video in the player and comes back from it.
     */
    private AlertDialog listenAndReturn(Duration listening) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the album starts the player, whose intent is captured for the result.
        main.onAlbumDialogConfirmed(new Gson().fromJson("{\"mAlbumId\":\"v\",\"mType\":903}", Album.class), 0);
        playerIntent = started(main, PlayerActivity.class.getName());
        pass(listening);
        shadowOf(main).receiveResult(playerIntent, 2321, new Intent());
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog left over from an earlier round, or one already dismissed, counts as no prompt.
        return latest == before || latest == null || !latest.isShowing() ? null : latest;
    }

    /**
     * Lets the time pass for the prompts: every time they have stored moves that much back.
     */
    private void pass(Duration time) {
        SharedPreferences prefs = main.getSharedPreferences("SocialManagerPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Only long values are shifted, so flags and ints such as rated and LAST_DIALOG_SHOWN keep
        // their values.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof Long) {
                editor.putLong(entry.getKey(), (Long) entry.getValue() - time.toMillis());
            }
        }
        // commit writes synchronously, so the aged times are in place before the result arrives.
        editor.commit();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.pop_message)).getText().toString();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Runs the click's posted work, such as showing a follow-up prompt.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promptsComeInTurnAfterTheTimerAndTheDayInterval() {
        // A 30-second round raises nothing, while a 3-minute round raises the enjoy prompt.
        assertSame("before the two minutes run out", null, listenAndReturn(Duration.ofSeconds(30)));

        AlertDialog enjoy = listenAndReturn(Duration.ofMinutes(3));
        assertEquals("Enjoying GoMusix?", message(enjoy));
        // Yes to the enjoy prompt chains the rating prompt.
        answer(enjoy, R.id.pop_yes);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("How about a rating on Google play store, than?", message(rate));
        answer(rate, R.id.pop_no);

        // Another 3-minute round stays within the same day and gets nothing; 25 hours moves past
        // the day interval and the next turn is share.
        assertSame("not again the same day", null, listenAndReturn(Duration.ofMinutes(3)));

        AlertDialog share = listenAndReturn(Duration.ofHours(25));
        assertEquals("Like GoMusix?\nShare it with your friends.", message(share));
        // Yes to share starts a chooser wrapping an ACTION_SEND intent.
        answer(share, R.id.pop_yes);
        Intent chooser = started(main, Intent.ACTION_CHOOSER);
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The turn cycles back to enjoy, where no chains the feedback prompt instead of rating.
        AlertDialog enjoyAgain = listenAndReturn(Duration.ofHours(25));
        assertEquals("Enjoying GoMusix?", message(enjoyAgain));
        answer(enjoyAgain, R.id.pop_no);
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you mind giving us some feedback?", message(feedback));
        answer(feedback, R.id.pop_no);
    }

    @Test
    public void aTurnThatMustWaitForTheShareIntervalGivesWayToTheNext() {
        SharedPreferences prefs = main.getSharedPreferences("SocialManagerPref", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Seeds the state of prompt 1 just shown to a user who already rated, with the share
        // prompt held back 3 days.
        prefs.edit().putBoolean("rated", true).putInt("LAST_DIALOG_SHOWN", 1).putLong("KEY_LAST_SHOWN", now)
                .putLong("KEY_NEXT_SHOWN", now).putLong("KEY_LAST_SHARE_SHOWN", now)
                .putLong("KEY_NEXT_SHARE_SHOW", now + Duration.ofDays(3).toMillis()).commit();

        // A round that cannot show its turn still advances LAST_DIALOG_SHOWN, 1 to 2 and then 2 to
        // 3.
        assertSame("the share turn waits", null, listenAndReturn(Duration.ofHours(25)));
        assertEquals(2, prefs.getInt("LAST_DIALOG_SHOWN", 0));
        assertSame("a rated user's turn waits", null, listenAndReturn(Duration.ofHours(25)));
        assertEquals(3, prefs.getInt("LAST_DIALOG_SHOWN", 0));

        // Three 25-hour rounds age the share time by 75 hours, past its 72-hour wait, so this
        // round shows share.
        AlertDialog share = listenAndReturn(Duration.ofHours(25));
        assertEquals("Like GoMusix?\nShare it with your friends.", message(share));
        // Showing share moves its next time more than 23 hours past now.
        assertTrue("the next share waits a day from this one",
                prefs.getLong("KEY_NEXT_SHARE_SHOW", 0) > System.currentTimeMillis() + Duration.ofHours(23).toMillis());
        answer(share, R.id.pop_no);
    }
}
