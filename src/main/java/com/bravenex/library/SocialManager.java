/*
 * Decides when to show a rotating set of rating, sharing, feedback and other dialogs, and handles
 * their button clicks. All scheduling state is kept in one private SharedPreferences file, so it
 * survives restarts. Callers set the intervals and texts with the chained setters, register
 * dialogs with addDialog, optionally call startTimer, then call startDialogFlow. That method
 * checks the stored times and calls start(). start() uses a persisted counter modulo the number of
 * dialogs to pick a slot: slot 0 is the rating flow, slot 1 the share flow, and later positions
 * are shown by index. Click callbacks chain the dialogs, store rated and shared flags, and report
 * to the OnDialogDismissListener.
 */
package com.bravenex.library;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the dialog listener so that addDialog can register this object to receive every
 * registered dialog's button clicks.
 */
public class SocialManager implements AlertBuilder.DialogListener {

	/**
	 * Key of a counter that only grows; each consumed slot adds one, and start() reduces it modulo
	 * the number of dialogs.
	 */
	private static final String LAST_DIALOG_SHOWN = "LAST_DIALOG_SHOWN";
	// SHARED PREFERENCES VARIABLES
	private String APP_PREF = "SocialManagerPref";
	private String KEY_LAST_VIEW_SHOWN = "KEY_LAST_VIEW_SHOWN";
	private String KEY_LAST_SHOWN = "KEY_LAST_SHOWN";
	private String KEY_NEXT_SHOWN = "KEY_NEXT_SHOWN";
	/**
	 * Holds the earliest time set by startTimer; it reads as 0 until startTimer is called, so the
	 * timer check then passes at once.
	 */
	private String KEY_TIME = "KEY_TIME";
	private String KEY_HAS_RATED = "rated";
	private String KEY_HAS_SHARED = "shared";
	/**
	 * The allowed number of rating chances and the number already used, compared in
	 * didShowAllRates.
	 */
	private String KEY_RATE_CHANCES = "KEY_RATE_CHANCES";
	private String KEY_RATE_CHANCES_MADE = "KEY_RATE_CHANCES_MADE";

	private Context context;// CONTEXT
	private SharedPreferences pref;// SHARED PREFERENCES

	/**
	 * With 0 days the next allowed time equals the last shown time, so any later call to
	 * startDialogFlow qualifies.
	 */
	private int daysInterval = 0;// DEFAULT INTERVAL TO SHOW THE DIALOGS
	private int minutesInterval = 0;
	private String shareLink = "";// LINK TO THE APP
	private String shareText = "";
	private String mailTo = "";
	private String shareTitle = "";
	/**
	 * List order matters, because start() picks by position; slots 0 and 1 then look up their
	 * dialog by type, not by position.
	 */
	private List<AlertBuilder> alerts = new ArrayList<AlertBuilder>();

	/**
	 * CONSTRUCTOR
	 *
	 * @param context
	 */
	public SocialManager(Context context) {
		super();
		this.context = context;

		// Every getter and setter below goes through this one private preferences file.
		pref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * SET THE INTERVAL TO SHOW DIALOG
	 *
	 * @param daysInterval
	 * @return
	 */
	public SocialManager setDaysInterval(int daysInterval) {
		this.daysInterval = daysInterval;
		return this;
	}

	public SocialManager setShareLink(String shareLink) {
		this.shareLink = shareLink;
		return this;
	}


	public SocialManager setMailTo(String mailTo) {
		this.mailTo = mailTo;
		return this;
	}


	public SocialManager setMailTo(int mailToRes) {
		this.mailTo = context.getString(mailToRes);
		return this;
	}

	public SocialManager setShareText(String shareText) {
		this.shareText = shareText;
		return this;
	}

	public SocialManager setShareText(int shareTextRes) {
		this.shareText = context.getString(shareTextRes);
		return this;
	}

	public SocialManager setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
		return this;
	}

	public SocialManager setShareTitle(int shareTitleRes) {
		this.shareTitle = context.getString(shareTitleRes);
		return this;
	}

	public SocialManager setMinutesInterval(int minutesInterval) {
		this.minutesInterval = minutesInterval;
		return this;
	}

	/**
	 * Stored in preferences rather than a field, so the limit persists across launches.
	 */
	public SocialManager setRateRepeats(int rateRepeats) {
		this.putInt(KEY_RATE_CHANCES, rateRepeats);
		return this;
	}

	private int getRateRepeats() {
		int rateRepeats = this.getInt(KEY_RATE_CHANCES);
		// An unset value or an explicit 0 both become 1, so the user gets at least one chance.
		if (rateRepeats == 0) {
			rateRepeats = 1;
		}
		return rateRepeats;
	}

	public void startTimer() {
		// For example, minutesInterval 5 gives 5 * 60 * 1000 = 300000 ms after now.
		long interval = minutesInterval * 60 * 1000;
		this.putLong(KEY_TIME, System.currentTimeMillis() + interval);
	}


	public void startDialogFlow() {
		long timeInThePast = getLong(KEY_TIME);
		// A stored last-shown time of 0 means no flow has run yet, so only the startTimer time is
		// checked.
		if (getLastChecked() == 0) {
            /*
             * NO DIALOG SHOWN YET: LOOK IF THE FIRST TIME DIALOG
             * SHOULD BE SHOWN
             */
			if (System.currentTimeMillis() > timeInThePast) {
				// IT EXIST A CHECKING... LETS SHOW THE DIALOG
				// The time is recorded before start() so that KEY_NEXT_SHOWN is already pushed
				// daysInterval ahead.
				updateLastShown(System.currentTimeMillis());
				start();
			}
		} else {// FETCH ALL CHECKING FROM PREFS
			// The days interval and the startTimer time must both have passed; if only the days
			// interval has, the listener is told not to close.
			if (System.currentTimeMillis() > getNextTime()) {
				if (System.currentTimeMillis() > timeInThePast) {
					// IT EXIST A CHECKING... LETS SHOW THE DIALOG
					updateLastShown(System.currentTimeMillis());
					start();
				} else {
					//FINISH APP //USER NEED TO WAIT ONE MORE FEW MINUTES
					this.closeApp(false);
				}
			}
		}
	}

	public void addDialog(AlertBuilder alertBuilder) {
		// Null builders are ignored.
		if (alertBuilder != null) {
			alertBuilder.setListener(this);
			alerts.add(alertBuilder);
		}

	}

	public void start() {
		// For example, a counter of 5 with 3 dialogs gives slot 2.
		int nextAlert = getInt(LAST_DIALOG_SHOWN)%alerts.size();

		Log.e("SocaialManager", "Last: "+nextAlert);
		switch (nextAlert) {
			case 0:
				// The rating slot is skipped when the user has rated or used every chance; the
				// counter then advances and start() recurses into the next slot.
				if (!getBoolean(KEY_HAS_RATED)) {
					if (!this.didShowAllRates()) {
						showAlert(AlertBuilder.Type.ENJOY);
						this.putInt(LAST_DIALOG_SHOWN, this.getInt(LAST_DIALOG_SHOWN) + 1);
					} else {
						this.putInt(LAST_DIALOG_SHOWN, this.getInt(LAST_DIALOG_SHOWN) + 1);
						this.start();
					}
				}else{
					this.putInt(LAST_DIALOG_SHOWN, this.getInt(LAST_DIALOG_SHOWN) + 1);
					this.start();
				}
				break;
			case 1:
				long nextShare = getLastShareChecked();
				// A last share time of 0 means sharing was never offered, so it is shown at once
				// and both share times are recorded.
				if (nextShare == 0) {
					showAlert(AlertBuilder.Type.SHARE);
					this.putInt(LAST_DIALOG_SHOWN, this.getInt(LAST_DIALOG_SHOWN) + 1);
					this.updateLastShareShown(System.currentTimeMillis());
				} else {
					// Later offers need the current time to be past the next share time and past
					// the last share time.
					if (System.currentTimeMillis() > getNextTimeShare()) {
						if (System.currentTimeMillis() > nextShare) {
							showAlert(AlertBuilder.Type.SHARE);
							this.putInt(LAST_DIALOG_SHOWN, this.getInt(LAST_DIALOG_SHOWN) + 1);
							this.updateLastShareShown(System.currentTimeMillis());
						} else {
							//USER NEED TO WAIT ONE MORE FEW MINUTES
							this.putInt(LAST_DIALOG_SHOWN, this.getInt(LAST_DIALOG_SHOWN) + 1);
							this.start();
						}
					} else {
						// The share interval is still running: the next flow starts at the next slot.
						this.putInt(LAST_DIALOG_SHOWN, this.getInt(LAST_DIALOG_SHOWN) + 1);
					}
				}
				break;
			default:
				// Positions 2 and above are handled by the alert at that index.
				showAlert(nextAlert);
				break;

		}
	}

	private boolean didShowAllRates() {
		int times = this.getRateRepeats();
		int made = this.getInt(KEY_RATE_CHANCES_MADE);
		// With the default of 1 chance, this is false at 0 declines and true after one declined
		// rate dialog.
		return made >= times;
	}

	private AlertBuilder getAlertByType(AlertBuilder.Type type) {
		// Returns the first dialog of that type in insertion order, or null if none matches.
		for (AlertBuilder alert : this.alerts) {
			if (alert.getType() == type) {
				return alert;
			}
		}
		return null;
	}

	private void showAlert(AlertBuilder.Type type) {

		getAlertByType(type).getDialog().show();
	}

	private void showAlert(int alertPos) {
		AlertBuilder.Type nextAlertType = this.alerts.get(alertPos).getType();
		// OTHER dialogs are shown without timing checks; any other type at this position shows
		// nothing and only advances the counter under the share and rating checks below.
		if (nextAlertType == AlertBuilder.Type.OTHER) {
			this.alerts.get(alertPos).getDialog().show();
			this.putInt(LAST_DIALOG_SHOWN, this.getInt(LAST_DIALOG_SHOWN) + 1);
		} else {
			if (System.currentTimeMillis() > getNextTimeShare()) {
				if (System.currentTimeMillis() > getLastShareChecked()) {
					this.putInt(LAST_DIALOG_SHOWN, this.getInt(LAST_DIALOG_SHOWN) + 1);
					this.start();
				}
			} else {
				// Past the share interval the counter advances only when the last share time has
				// also passed; otherwise an unrated user advances and recurses, and a rated user
				// advances without showing anything.
				if (!getBoolean(KEY_HAS_RATED)) {
					if (!this.didShowAllRates()) {
						this.putInt(LAST_DIALOG_SHOWN, this.getInt(LAST_DIALOG_SHOWN) + 1);
						this.start();
					} else {
						this.putInt(LAST_DIALOG_SHOWN, this.getInt(LAST_DIALOG_SHOWN) + 1);
						this.start();
					}
				} else {
					// Nothing to show a rated user: the next flow starts at the next slot.
					this.putInt(LAST_DIALOG_SHOWN, this.getInt(LAST_DIALOG_SHOWN) + 1);
				}
			}
		}


	}


	@Override
	public void onPositiveClick(AlertBuilder.Type type) {
		switch (type) {
			// A positive ENJOY answer leads to the rate dialog, a negative one to the feedback
			// dialog.
			case ENJOY:
				//Show next dialog
				showAlert(AlertBuilder.Type.RATE);
				break;
			case RATE:
				//Open market for rate the app
				openMarket();
				// Setting this flag makes start() skip the rating slot from now on.
				putBoolean(KEY_HAS_RATED, true);
				break;
			case SHARE:
				this.openShareDialog();
				putBoolean(KEY_HAS_SHARED, true);
				break;
			case FEEDBACK:
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				// The recipient comes from setMailTo, and the subject includes the app label from
				// getAppName.
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[]{mailTo});
				i.putExtra(Intent.EXTRA_SUBJECT, "Feedback on "
						+ getAppName());
				try {
					context.startActivity(Intent.createChooser(i,
							"Send mail..."));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context,
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}

				// A user who sends feedback is treated as rated, so the rating slot is skipped
				// afterwards.
				putBoolean(KEY_HAS_RATED, true);
				break;
		}
	}

	@Override
	public void onNegativeClick(AlertBuilder.Type type) {
		switch (type) {
			case ENJOY:

				showAlert(AlertBuilder.Type.FEEDBACK);

				break;
			case RATE:

				// Each declined rate dialog uses up one of the chances counted by didShowAllRates.
				this.putInt(KEY_RATE_CHANCES_MADE, getInt(KEY_RATE_CHANCES_MADE) + 1);
				this.closeApp(true);
				break;
			case SHARE:
				this.closeApp(true);
				break;
			case FEEDBACK:
				putBoolean(KEY_HAS_RATED, true);
				closeApp(true);
				break;
		}
	}

	/**
	 * NOTIFY THE LISTENER THAT A DIALOG WAS DISMISSED
	 */
	private void closeApp(boolean shouldClose) {
		// Without a listener this does nothing; the flag is true after negative answers and false
		// while the user still has to wait.
		if (onDialogDismissListener != null) {
			onDialogDismissListener.onDialogDismiss(shouldClose);
		}
	}

	/**
	 * OPEN MARKET TO RATE THE APP
	 */
	private void openMarket() {
		String appPackageName = context.getPackageName();
		try {
			// Tries the market: scheme first and falls back to the web store page when no activity
			// handles it.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ appPackageName)));
		}
	}

	/**
	 * OPEN SHARE DIALOG
	 */
	private void openShareDialog() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		// For example, text "Try it" and link "L" give "\nTry it\nL".
		String sAux = "\n" + shareText;
		sAux = sAux + "\n" + shareLink;
		sharingIntent.putExtra(Intent.EXTRA_TEXT, sAux);
		context.startActivity(Intent.createChooser(sharingIntent, "choose one"));
	}


	/**
	 * GET THE CURRENT APP NAME
	 *
	 * @return
	 */
	private String getAppName() {
		final PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		// Returns "???" when the package's info cannot be found.
		return (String) (ai != null ? pm.getApplicationLabel(ai) : "???");
	}


	/**
	 * FETCH LONG VALUE FROM SHARED PREFERENCES
	 *
	 * @param key
	 * @return
	 */
	private long getLong(String key) {
		// Missing keys read as 0, which the scheduling code treats as "never shown".
		return pref.getLong(key, 0);
	}

	/**
	 * STORE LONG VALUE IN SHARED PREFERENCES
	 *
	 * @param key
	 */
	private void putLong(String key, long value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		// commit() writes synchronously before returning, so values are stored before the next
		// step runs.
		editor.commit();
	}

	/**
	 * FETCH INT VALUE FROM SHARED PREFERENCES
	 *
	 * @param key
	 * @return
	 */
	private int getInt(String key) {
		return pref.getInt(key, 0);
	}

	/**
	 * STORE INT VALUE IN SHARED PREFERENCES
	 *
	 * @param key
	 */
	private void putInt(String key, int value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * STORE STRING VALUES IN SHARED PREFERENCES
	 *
	 * @param key
	 * @param value
	 */
	private void putString(String key, String value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private String getString(String key) {
		return pref.getString(key, "");
	}

	private void putBoolean(String key, boolean bool) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, bool);
		editor.commit();
	}

	private boolean getBoolean(String key) {
		return pref.getBoolean(key, false);
	}


	private long getLastChecked() {
		return getLong(KEY_LAST_SHOWN);
	}

	private long getNextTime() {
		return getLong(KEY_NEXT_SHOWN);
	}

	private void updateLastShown(long lastShown) {
		putLong(KEY_LAST_SHOWN, lastShown);
		updateNextShown();
	}

	private void updateNextShown() {
		// The 24L literal makes the product a long; for example, 2 days adds 172800000 ms to the
		// last shown time.
		long nextTime = getLastChecked() + daysInterval * 24L * 60 * 60 * 1000;
		putLong(KEY_NEXT_SHOWN, nextTime);
	}


	private void setLastViewShown(int viewID) {
		putInt(KEY_LAST_VIEW_SHOWN, viewID);
	}


	private int getLastViewShown() {
		return getInt(KEY_LAST_VIEW_SHOWN);
	}

	/**
	 * LISTENER
	 */
	private OnDialogDismissListener onDialogDismissListener;

	/**
	 * Receives true after the negative RATE, SHARE and FEEDBACK answers, and false from
	 * startDialogFlow when the timer has not yet passed.
	 */
	public interface OnDialogDismissListener {
		public void onDialogDismiss(boolean closeApp);
	}

	/**
	 * LISTENER CALLBACK
	 *
	 * @param onDialogDismissListener
	 * @return
	 */
	public SocialManager setOnDialogDismissListener(
			OnDialogDismissListener onDialogDismissListener) {
		this.onDialogDismissListener = onDialogDismissListener;
		return this;
	}

	private long getLastShareChecked() {
		return getLong(KEY_LAST_SHARE_SHOWN);
	}

	private void updateNextShareShow() {
		// Same arithmetic as updateNextShown, using the share interval instead.
		long nextTime = getLastShareChecked() + daysIntervalForShare * 24L * 60 * 60 * 1000;
		putLong(KEY_NEXT_SHARE_SHOW, nextTime);
	}

	private void updateLastShareShown(long lastShown) {
		putLong(KEY_LAST_SHARE_SHOWN, lastShown);
		updateNextShareShow();
	}

	private long getNextTimeShare() {
		return getLong(KEY_NEXT_SHARE_SHOW);
	}

	/**
	 * Defaults to 0 days, so after one share offer the next share time equals the last one.
	 */
	private int daysIntervalForShare;

	private String KEY_NEXT_SHARE_SHOW = "KEY_NEXT_SHARE_SHOW";
	private String KEY_LAST_SHARE_SHOWN = "KEY_LAST_SHARE_SHOWN";


	public SocialManager setDaysIntervalForShare(int share) {
		this.daysIntervalForShare = share;

		return this;
	}


}
