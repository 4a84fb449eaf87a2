/*
 * Sends the install-referrer broadcast through the application and checks its four effects: the
 * referrer stored in TinyDB, a SharedPrefsEvent posted on the default EventBus, the CID taken from
 * the referrer, and a referrer/install hit on the app's tracker. The second test pins the rules
 * CIDManager.tearCID follows.
 */
package com.go.musix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.go.musix.data.apprater.TinyDB;
import com.go.musix.data.report.CIDManager;
import com.go.musix.data.report.SharedPrefsEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The install-referrer broadcast, and the CID rule it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    /**
     * EventBus calls onEvent by its method name; the subscriber keeps the last event for the
     * assertions.
     */
    public static class Subscriber {
        SharedPrefsEvent event;

        public void onEvent(SharedPrefsEvent event) {
            this.event = event;
        }
    }

    @Test
    public void theReferrerIsStoredPostedKeyedToItsCidAndSent() {
        Application app = RuntimeEnvironment.getApplication();
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dpartner_42"));
        // Idling the main looper delivers the broadcast before the subscriber is removed.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(subscriber);

        assertEquals("utm_source%3Dpartner_42", new TinyDB(app).getString("referrer"));
        assertEquals(SharedPrefsEvent.REFERRER, subscriber.event.type);
        assertEquals("utm_source%3Dpartner_42", subscriber.event.value);
        // The digits after the last underscore of the still-encoded referrer become the CID, here
        // 42.
        assertEquals("42", CIDManager.getInstance(app).getCID());
        Map<String, String> hit = ((GoMusix) app).getTracker().getHits().get(0);
        assertEquals("referrer", hit.get("&ec"));
        assertEquals("install", hit.get("&ea"));
        assertEquals("utm_source%3Dpartner_42", hit.get("&el"));
    }

    @Test
    public void theCidIsThePositiveNumberAfterTheLastUnderscoreOrStaysAsItWas() {
        CIDManager cid = CIDManager.getInstance(RuntimeEnvironment.getApplication());
        // Leading zeros drop, so "042" gives 42.
        cid.tearCID("a_b_042");
        assertEquals("42", cid.getCID());
        // Zero, negative and non-numeric tails leave the previous CID unchanged.
        for (String noCid : new String[]{"campaign", "x_0", "x_-5", "x_7a"}) {
            cid.tearCID(noCid);
            assertEquals(noCid, "42", cid.getCID());
        }
        // An encoded underscore, %5F, counts as one, and a bare number is taken whole.
        cid.tearCID("a%5F9");
        assertEquals("9", cid.getCID());
        cid.tearCID("17");
        assertEquals("17", cid.getCID());
    }
}
