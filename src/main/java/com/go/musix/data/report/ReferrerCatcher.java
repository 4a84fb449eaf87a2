/*
 * Handles the install-referrer broadcast. It stores the referrer string in TinyDB under "referrer"
 * and posts it on the default EventBus as a REFERRER SharedPrefsEvent. CIDManager then tries to
 * extract a CID from it. When the application has a tracker, an install event labelled with the
 * referrer is sent to analytics.
 */
package com.go.musix.data.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.go.musix.GoMusix;
import com.go.musix.data.apprater.TinyDB;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

public class ReferrerCatcher extends BroadcastReceiver {

	public static final String ACTION = "install";
	public static final String CATEGORY = "referrer";
	
	private static String referrer = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reset on every broadcast, so a delivery without extras never reuses the previous
		// referrer.
		referrer = "";
		Bundle extras = intent.getExtras();
		if (extras != null) {
			referrer = extras.getString("referrer");
		}
		Log.i("JM_RC", "ref=" + referrer);
		
		TinyDB db = new TinyDB(context.getApplicationContext());
		db.putString("referrer", referrer);
		
		Log.i("JM_RC", "SP ref=" + db.getString("referrer"));
		
		EventBus.getDefault().post(
				new SharedPrefsEvent(SharedPrefsEvent.REFERRER, referrer));
		
		// The application context is passed because the singleton outlives this receiver.
		CIDManager cidManager = CIDManager.getInstance(context.getApplicationContext());
		cidManager.tearCID(referrer);
		
		Log.i("JM_RC", "CID=" + cidManager.getCID());

		// Requires the application class to be GoMusix, or this cast throws.
		GoMusix application = (GoMusix) context.getApplicationContext();
    	Tracker t = application.getTracker();

        if (t == null) {
            Log.i("GA", "t is null");

        } else {
        	// enviar el hit
        	HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
        			.setCategory(ReferrerCatcher.CATEGORY)
        			.setAction(ReferrerCatcher.ACTION)
					.setLabel(referrer);
        	
        	t.send(eventBuilder.build());
        	
        }
	}

}
