/*
 * Hosts the app's main screen: a toolbar with a search view, a navigation drawer that swaps
 * content fragments into one container, and handlers that turn album clicks, incoming intents and
 * links into a loaded Album passed to PlayerActivity as JSON. A submitted query goes through
 * openSearch, which puts the single SearchFragment in the container, and then a delayed call into
 * that fragment. Text changes fetch suggestions on a background task. onAlbumClick is the central
 * loader: it reads a saved album and its tracks from the local database or fetches them remotely,
 * then either shows a playlist dialog or starts the player. currentFragment, reported by the
 * fragments themselves, drives back navigation and whether search needs a new transaction.
 */
package com.go.musix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.api.suggestions.SuggestionsApi;
import com.go.musix.api.suggestions.SuggestionsParser;
import com.go.musix.data.apprater.RateApp;
import com.go.musix.data.controller.YoutubeHelper;
import com.go.musix.data.history.HistoryManager;
import com.go.musix.data.model.Album;
import com.go.musix.data.model.Artist;
import com.go.musix.data.model.Track;
import com.go.musix.detect.MusixService;
import com.go.musix.ui.callbacks.UICallbacks;
import com.go.musix.ui.dialog.LoadingDialog;
import com.go.musix.ui.fragment.ArtistsFragment;
import com.go.musix.ui.fragment.ContactUsFragment;
import com.go.musix.ui.fragment.DrawerFragment;
import com.go.musix.ui.fragment.HistoryFragment;
import com.go.musix.ui.fragment.MyPlaylistsFragment;
import com.go.musix.ui.fragment.PlaylistDialogFragment;
import com.go.musix.ui.fragment.PlaylistsFragment;
import com.go.musix.ui.fragment.ProductsFragment;
import com.go.musix.ui.fragment.SearchFragment;
import com.go.musix.ui.fragment.SettingsFragment;
import com.go.musix.ui.fragment.TracksFragment;
import com.google.gson.Gson;
import com.bravenex.library.AlertBuilder;
import com.bravenex.library.SocialManager;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.quinny898.library.persistentsearch.SearchResult;

import dmax.dialog.SpotsDialog;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the drawer callbacks and UICallbacks, which the hosted fragments use to report the
 * shown fragment, album and artist clicks, and search progress.
 */
public class MainActivity extends BaseActivity implements
		DrawerFragment.FragmentDrawerListener , UICallbacks {

	/**
	 * Request code for the system overlay-permission screen; onActivityResult matches it to store
	 * the outcome in preferences.
	 */
	public static final int OVERLAY_PERMISSION_REQ_CODE = 9090;

	public static final int PLAYER_ACT = 2321;
	private Toolbar mToolbar;

	private SmoothProgressBar smoothProgressBar;
	/**
	 * Created lazily by openSearch or onArtistClick and then reused, so every search goes to the
	 * same fragment instance.
	 */
	private SearchFragment searchFragment;
	private LoadingDialog loadingDialog;
	private SpotsDialog progressDialog;

	/**
	 * Set only through onFragmentViewCreated, not by displayView, so it changes once the new
	 * fragment reports its view, not when the transaction is committed.
	 */
	private Fragment currentFragment;
	private DrawerFragment drawerFragment;

	MaterialSearchView mSearchView;
	private ArrayAdapter<String> suggAdapter;
	private SuggestionsApi suggestionsAPI;
	private boolean bypassNullSearchTest = false;
	private SocialManager socialManager;
	/**
	 * Private preferences file holding only the first-run flag; the overlay and tray flags live in
	 * the default shared preferences instead.
	 */
	SharedPreferences prefs = null;

	/**
	 * ------------ generic methods ------------
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// setting toolbar as the ActionBar with setSupportActionBar() call
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		smoothProgressBar = (SmoothProgressBar) findViewById(R.id.smoothProgress);
		 // INVISIBLE keeps the bar's layout space; onSearchStart and onArtistClick show it, and
		 // onSearchEnd hides it again.
		 smoothProgressBar.setVisibility(View.INVISIBLE);

		loadingDialog = new LoadingDialog();
		progressDialog = new SpotsDialog(this, R.style.CustomDialog);

		mSearchView = (MaterialSearchView) findViewById(R.id.search_view);
		mSearchView.setVoiceSearch(false);
		// Tapping a suggestion submits it as a query, so it goes through onQueryTextSubmit like
		// typed text.
		mSearchView.setSubmitOnClick(true);

		mSearchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(final String query) {

				// openSearch commits its transaction asynchronously, so the one-second delay gives
				// SearchFragment time to attach before search(query) runs on it.
				openSearch();
				mSearchView.postDelayed(new Runnable() {

					@Override
					public void run() {
						search(query);

					}
				}, 1000);
				// Returning false lets the search view carry on with its own submit handling after
				// this listener.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Blank or whitespace-only text fetches nothing, so clearing the field leaves the
				// last suggestion list in place.
				if (newText.trim().length() > 0)
					getSuggestions(newText);
				return false;
			}
		});

		mSearchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {

			@Override
			public void onSearchViewShown() {

			}

			@Override
			public void onSearchViewClosed() {

			}
		});
		// The drawer fragment is declared in the layout, so it is looked up rather than created;
		// setUp binds it to the DrawerLayout and the toolbar.
		drawerFragment = (DrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_navigation_drawer);

		drawerFragment.setUp(R.id.fragment_navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
		drawerFragment.setDrawerListener(this);
		prefs = getSharedPreferences("com.go.musix", Context.MODE_PRIVATE);

		// getSuggestions calls this interface only from a background task, never on the main
		// thread.
		suggestionsAPI = Utils.getSuggestionsRestAdapter().create(
				SuggestionsApi.class);

		// Position 0 shows PlaylistsFragment, which onBackPressed also treats as the screen from
		// which Back leaves the activity.
		displayView(0);

		// Only the launch intent is handled here; later intents arrive through onNewIntent.
		handleIntent(getIntent());
		// With force false the overlay screen is offered only until asked_for_permission is
		// stored, which toggleTrayPref does when that screen returns.
		handleOverlayPermission(false);

		buildAlerts();

	}

	/**
	 * Starts MusixService from every onStart; starting a service that is already running delivers
	 * another start command to it.
	 */
	public void closeFloatingPanelIfNeeded() {
		Intent in = new Intent(this, MusixService.class);
		startService(in);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A missing key counts as first run; writing false right after means the drawer opens
		// automatically only once for this app's stored data.
		if (prefs.getBoolean("firstrun", true)) {
			drawerFragment.openDrawer();
			prefs.edit().putBoolean("firstrun", false).commit();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		closeFloatingPanelIfNeeded();

	}

	/**
	 * Registers the enjoy, share, rate and feedback dialogs with SocialManager; goToPlayerActivity
	 * starts its timer and returning from the player starts its dialog flow.
	 */
	private void buildAlerts() {
		AlertBuilder enjoyAlert = new AlertBuilder(this, AlertBuilder.Type.ENJOY)
				.setView(R.layout.dialog_close_ops)
				.setTitleResId(R.id.pop_title).setNegativeResId(R.id.pop_no)
				.setPositiveResId(R.id.pop_yes)
				.setMessageResId(R.id.pop_message)
				.setMessage("Enjoying GoMusix?")
				.setNegativeMessage("Not really").setPositiveMessage("Yes!");

		AlertBuilder rateAlert = new AlertBuilder(this, AlertBuilder.Type.RATE)
				.setView(R.layout.dialog_close_ops)
				.setTitleResId(R.id.pop_title).setNegativeResId(R.id.pop_no)
				.setPositiveResId(R.id.pop_yes)
				.setMessageResId(R.id.pop_message)
				.setMessage("How about a rating on Google play store, than?")
				.setNegativeMessage("No, thanks")
				.setPositiveMessage("Ok, Sure");

		AlertBuilder shareAlert = new AlertBuilder(this, AlertBuilder.Type.SHARE)
				.setView(R.layout.dialog_close_ops)
				.setTitleResId(R.id.pop_title).setNegativeResId(R.id.pop_no)
				.setPositiveResId(R.id.pop_yes)
				.setMessageResId(R.id.pop_message)
				.setMessage("Like GoMusix?\nShare it with your friends.")
				.setNegativeMessage("No, thanks")
				.setPositiveMessage("Ok, Sure");

		AlertBuilder feedbackAlert = new AlertBuilder(this, AlertBuilder.Type.FEEDBACK)
				.setView(R.layout.dialog_close_ops)
				.setTitleResId(R.id.pop_title).setNegativeResId(R.id.pop_no)
				.setPositiveResId(R.id.pop_yes)
				.setMessageResId(R.id.pop_message)
				.setMessage("Would you mind giving us some feedback?")
				.setNegativeMessage("No, thanks")
				.setPositiveMessage("Ok, Sure");

		AlertBuilder otherAlert = new AlertBuilder(this, AlertBuilder.Type.OTHER)
				.setView(R.layout.dialog_close_ops)
				.setTitleResId(R.id.pop_title).setNegativeResId(R.id.pop_no)
				.setPositiveResId(R.id.pop_yes)
				.setMessageResId(R.id.pop_message).setMessage("Other")
				.setNegativeMessage("Other").setPositiveMessage("Other");

		socialManager = new SocialManager(this).setMailTo(R.string.email_address)
				.setShareText(R.string.share_content).setShareTitle("Check out this app :)")
				.setShareLink("https://play.google.com/store/apps/details?id=com.example.musix")
				.setDaysInterval(1).setMinutesInterval(2);

		socialManager.addDialog(enjoyAlert);
		socialManager.addDialog(shareAlert);
		socialManager.addDialog(rateAlert);
		socialManager.addDialog(feedbackAlert);

		socialManager.setRateRepeats(2);
		socialManager.setDaysIntervalForShare(1);

	}

	/**
	 * On devices before API 23 nothing happens, since overlay drawing needs no runtime grant
	 * there; on newer ones the screen opens only while the grant is missing.
	 */
	private void handleOverlayPermission(boolean force) {
		boolean shown_dialog = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("asked_for_permission", false);

		if (force || !shown_dialog) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
					Intent intent = new Intent(
							Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
				}
			}
		}
	}

	/**
	 * Returns true when overlays may be drawn; otherwise opens the settings screen regardless of
	 * the stored flag and returns false so the caller can hold off.
	 */
	@Override
	public boolean checkForPermission() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				handleOverlayPermission(true);
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// Binding the toolbar search action lets tapping it open the search view.
		MenuItem item = menu.findItem(R.id.action_search);
		mSearchView.setMenuItem(item);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, known or not, is reported as handled because the method always returns true.
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			Toast.makeText(getApplicationContext(), "Back button clicked",
					Toast.LENGTH_SHORT).show();
			break;

		}

		return true;
	}

	/**
	 * ------------ /generic methods ------------
	 */

	/**
	 * ------------ navigation drawer callbacks ------------
	 */

	@Override
	public void onDrawerItemSelected(View view, int position) {
		// Drawer positions map directly onto the cases in displayView.
		displayView(position);

	}

	@Override
	public void onFragmentViewCreated(Fragment frag, String title) {
		// Read later by onBackPressed, openSearch, onArtistClick and toggleTrayPref; a null title
		// leaves the toolbar title unchanged.
		currentFragment = frag;
		if (title != null)
			getSupportActionBar().setTitle(title);

	}

	@Override
	public void onContactUsSent(Intent data) {
		// Wraps the mail intent built by the contact screen in a chooser so the user picks the
		// mail app.
		startActivity(Intent.createChooser(data, "Send email..."));
	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 */
	private void displayView(int position) {
		// update the main content by replacing fragments
		Fragment fragment = null;
		String title = getString(R.string.app_name);
		// Position 5 only starts the share flow and leaves fragment null, so the current screen
		// stays; positions outside 0 to 8 likewise change nothing.
		switch (position) {
		case 0:
			fragment = new PlaylistsFragment();
			title = getString(R.string.nav_item_playlists);
			break;
		case 1:
			fragment = new TracksFragment();
			title = getString(R.string.nav_item_tracks);
			break;
		case 2:
			fragment = new ArtistsFragment();
			title = getString(R.string.nav_item_artists);
			break;

		case 3:
			fragment = new HistoryFragment();
			title = getString(R.string.nav_item_history);
			break;
		case 4:
			fragment = new MyPlaylistsFragment();
			title = getString(R.string.nav_item_my_playlists);
			break;
		case 5:


			RateApp.shareFromUser(this, getString(R.string.share_content),
					getString(R.string.app_name));

			break;
		case 6:
			fragment = new ContactUsFragment();
			title = getString(R.string.nav_item_contact);

			break;

		case 7:
			fragment = new ProductsFragment();
			title = getString(R.string.nav_item_products);

			break;

		case 8:
			fragment = new SettingsFragment();
			title = getString(R.string.nav_item_settings);

			break;
		default:
			break;
		}

		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// The title doubles as the fragment tag; nothing is added to the back stack, so Back
			// is handled only by onBackPressed.
			fragmentTransaction.replace(R.id.container_body, fragment, title);
			fragmentTransaction.commit();
		}

	}

	public void openSearch() {
		// If the search fragment is already current no transaction is made, so repeated searches
		// reuse the visible fragment.
		drawerFragment.closeDrawer();
		if (searchFragment == null)
			searchFragment = new SearchFragment();

		if (!(currentFragment instanceof SearchFragment)) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.container_body, searchFragment);
			fragmentTransaction.commit();
		}

	}

	protected void search(String query) {
		// searchFragment must already exist, which openSearch guarantees; only non-blank queries
		// are written to history.
		searchFragment.search(query);
		if (query.trim().length() > 0)
			HistoryManager.getInstance(this).addToHistory(query);

	}

	private void getSuggestions(String query) {
		// Any exception during the fetch or parse leaves the result null, and onPostExecute then
		// keeps the current suggestions.
		new AsyncTask<String, Void, ArrayList<SearchResult>>() {
			@Override
			protected ArrayList<SearchResult> doInBackground(String... params) {

				ArrayList<SearchResult> result = null;

				try {
					String articleData = suggestionsAPI.getSuggestions(
							params[0], 5);

					result = SuggestionsParser.parse(articleData,
							MainActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(ArrayList<SearchResult> searchResults) {
				if (searchResults != null) {
					// Only titles reach the search view, in result order; three results give a
					// three-element array.
					String[] sugs = new String[searchResults.size()];

					for (int i = 0; i < searchResults.size(); i++) {
						sugs[i] = searchResults.get(i).title;
					}
					mSearchView.setSuggestions(sugs);

				}
			}
		}.execute(query);

	}

	/**
	 * ------------ /navigation drawer callbacks ------------
	 */

	protected void closeSearch() {

	}

	@Override
	public void onDrawerOpened() {
		closeSearch();
	}

	@Override
	public void onSearchFragmentClosed() {
		closeSearch();

	}

	@Override
	public void onAlbumDialogConfirmed(final Album album, final int offset) {

		if (album != null) {
			// Offset 0 needs no lookup here, because onAlbumClick already resolved the YouTube ids
			// of track 0 for TYPE_ALBUM albums. Any other offset resolves the chosen track first.
			if (offset != 0) {
				// For a non-zero offset such as 3, track 3 is replaced by a copy carrying YouTube
				// candidate ids; playlists pass through unchanged. No loading dialog is shown for
				// this lookup.
				new AsyncTask<Album, Void, Album>() {

					@Override
					protected Album doInBackground(Album... params) {
						Album result = params[0];
						// resolve the YouTube ids of the selected track
						if (result.getType() == Album.TYPE_ALBUM) {

							result.getTracks().set(
									offset,
									YoutubeHelper.getTrackIdListFromYoutube(
											result.getTracks().get(offset),
											getString(R.string.google_api_browser_key)));
							if (result.getTracks().get(offset)
									.getPossibleIds().isEmpty())
								result = null;

						}
						return result;
					}

					// A null result is silent: no message is shown and the player is not started.
					protected void onPostExecute(Album result) {

						if (result != null)
							goToPlayerActivity(result, offset);
					}
				}.execute(album);
			} else
				goToPlayerActivity(album, offset);

		}
	}

	@Override
	public void onAlbumClick(final Album album, final boolean showDialog) {

		// Resolves a complete Album before anything opens: a saved copy from the database if
		// present, otherwise a remote fetch, with null meaning failure.
		new AsyncTask<Album, Void, Album>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The loading dialog uses the framework fragment manager, while the other
				// transactions here use the support manager.
				loadingDialog.show(getFragmentManager(), "");
			}

			@Override
			protected Album doInBackground(Album... params) {

				Album result = params[0];

				// A saved album always wins over a remote fetch, so a cached album is not
				// refreshed here.
				List<Album> albums = Select.from(Album.class).where(
						Condition.prop("M_ALBUM_ID").eq(result.getAlbumId()))
						.list();

				if (albums.size() > 0) {
					result = albums.get(0);
					// Tracks are matched to the album id through COLLECTION_ID and sorted by
					// ALBUM_INDEX so playback order follows the album.
					List<Track> tracks = Select
							.from(Track.class)
							.where(Condition.prop("COLLECTION_ID").eq(
									result.getAlbumId()))
							.orderBy("ALBUM_INDEX ASC").list();

					result.setTracks(tracks);
					result.setLastUsed(System.currentTimeMillis());
					result.save();
				} else {
					try {
						if (result.getType() == Album.TYPE_PLAYLIST)
							result = YoutubeHelper.loadTracksIntoPlaylist(
									result,
									getString(R.string.google_api_browser_key));
						else if (result.getType() == Album.TYPE_ALBUM) {

							result = YoutubeHelper.getAlbumInfoFromLastFM(
									result.getAlbumId(),
									getString(R.string.last_fm_key));

							result.getTracks().set(
									0,
									YoutubeHelper.getTrackIdListFromYoutube(
											result.getTracks().get(0),
											getString(R.string.google_api_browser_key)));
							// Returning early skips the save below, so an album whose first track
							// has no candidate ids is not cached.
							if (result.getTracks().get(0).getPossibleIds().isEmpty())
								return null;

						}
						// A playlist or album with no tracks also fails, and only successful loads
						// are saved with their access time.
						if (result.getTracks() == null
								|| result.getTracks().size() == 0)
							result = null;
						else {
							result.setLastUsed(System.currentTimeMillis());
							result.save();
						}
					} catch (Exception e) {
						result = null;
						e.printStackTrace();
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Album result) {
				// Dismissed before the null check so the dialog also closes on failure, which is
				// otherwise silent.
				loadingDialog.dismiss();
				if (result != null)
					if (showDialog) {
						PlaylistDialogFragment dialog = PlaylistDialogFragment
								.newInstance(result);
						FragmentTransaction ft = getSupportFragmentManager()
								.beginTransaction();

						// commitAllowingStateLoss avoids the IllegalStateException a plain commit
						// throws when the task finishes after the activity saved its state.
						ft.add(dialog, "loading");

						ft.commitAllowingStateLoss();

					} else
						goToPlayerActivity(result, 0);

			}
		}.execute(album);
	}

	/**
	 * The player must read the same album_key and offset_key extras; the album travels as Gson
	 * JSON, so its fields must stay Gson-serializable.
	 */
	private void goToPlayerActivity(Album result, int offset) {
		if (socialManager != null)
			socialManager.startTimer();
		Intent i = new Intent(this, PlayerActivity.class);

		Gson gson = new Gson();
		String playlistJson = gson.toJson(result);

		i.putExtra("album_key", playlistJson);
		i.putExtra("offset_key", offset);

		// PLAYER_ACT is the code onActivityResult matches to start the social dialog flow
		// once the player returns.
		startActivityForResult(i, PLAYER_ACT);
	}

	@Override
	public void onBackPressed() {
		// Back closes the drawer first, leaves only from PlaylistsFragment, and otherwise returns
		// to position 0; on History, one Back shows Playlists and a second leaves.
		if (drawerFragment.isOpen()) {
			drawerFragment.closeDrawer();
		} else if (currentFragment instanceof PlaylistsFragment)
			super.onBackPressed();
		else
			displayView(0);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {

		} else if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
			// The result code is ignored; the actual grant is read again from the system.
			toggleTrayPref(Settings.canDrawOverlays(this));
		} else if (requestCode == PLAYER_ACT) {
			// Every return from the player, with any result code, starts the social dialog flow.
			socialManager.startDialogFlow();
		}

		// Forwarded last so fragments that started activities still receive their results.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSearchStart() {
		smoothProgressBar.setVisibility(View.VISIBLE);

	}

	@Override
	public void onSearchEnd(boolean textFound) {
		// textFound is not used; the bar is hidden whether or not anything was found.
		smoothProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Stores that the overlay question was asked plus the new tray state; only a granted state is
	 * pushed to a visible SettingsFragment, while a denial is just stored.
	 */
	private void toggleTrayPref(boolean state) {
		
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("asked_for_permission", true);
		editor.putBoolean("showTray", state);
		editor.commit();

		if (state)
			if (currentFragment instanceof SettingsFragment)
				((SettingsFragment) currentFragment).updateTrayPref(state);

	}

	@Override
	public void onArtistClick(Artist artist) {
		smoothProgressBar.setVisibility(View.VISIBLE);
		drawerFragment.closeDrawer();
		// The artist name becomes both the toolbar title and, for a new search screen, the query
		// argument SearchFragment receives.
		mToolbar.setTitle(artist.getName());
		if (searchFragment == null)
			searchFragment = new SearchFragment();

		// If search is already showing, no argument is set and no transaction is made; only the
		// title and drawer selection change.
		if (!(currentFragment instanceof SearchFragment)) {
			Bundle b = new Bundle();
			b.putString("query", artist.getName());
			searchFragment.setArguments(b);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.container_body, searchFragment);

			fragmentTransaction.commit();

		}
		// Marks drawer item 2, the Artists entry in displayView, as selected.
		drawerFragment.setCurrentItem(2);
	}

	/**
	 * Handles detected playlists and links passed to the activity.
	 */
	public void handleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {

				// With no regex metacharacters, matches requires the action to equal
				// detected_playlist exactly; the album is then loaded straight into the player.
				if (action.matches("detected_playlist")) {
					String playlistJson = intent
							.getStringExtra("detected_playlist");
					Gson gson = new Gson();

					Album album = gson.fromJson(playlistJson, Album.class);
					onAlbumClick(album, false);
				}

				// Link data is read only when the action is non-null, and is checked even after a
				// detected playlist was handled.
				Uri data = intent.getData();
				if (data != null) {

					String host = data.getHost();
					if (host != null) {
						// Hosts without musix count as outside links; slashes are stripped, so
						// path /playlist becomes playlist and path /abc123 becomes the video id
						// abc123.
						boolean fromOtherApp = !host.contains("musix");

						if (fromOtherApp) {
							String path = data.getPath();

							path = path.replace("/", "");

							boolean isPlaylist = path.contains("playlist");

							if (isPlaylist) {
								final String playlistId = data
										.getQueryParameter("list");
								// A missing or empty list parameter does nothing; the lookup runs
								// on a plain thread and posts back via runOnUiThread, because
								// onAlbumClick starts an AsyncTask and shows a dialog.
								if (playlistId != null && !playlistId.matches(""))
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												final Album playlist = YoutubeHelper
														.findPlaylistById(
																playlistId,
																getString(R.string.google_api_browser_key));
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														onAlbumClick(playlist, false);
													}
												});
											} catch (Exception e) {
												// Failures are only printed, so a bad link silently
												// opens nothing.
												e.printStackTrace();
											}
										}
									}).start();
							} else { // we are talking about single video
								final String videoId = path;
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											final Album album = YoutubeHelper
													.findVideoById(
															videoId,
															getString(R.string.google_api_browser_key));
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													onAlbumClick(album, false);
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
							}

						}

						else {
							String path = data.getPath();

							// Own links whose path contains share load one video by id, save it,
							// and play from offset 0 without the dialog.
							boolean isShareIntent = path.contains("share");
							if (isShareIntent) {
								String id = data.getQueryParameter("id");

								if (id != null)
									new AsyncTask<String, Void, Album>() {
										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											loadingDialog.show(getFragmentManager(),
													"");
										}

										@Override
										protected Album doInBackground(
												String... params) {

											Album result = null;
											try {

												result = YoutubeHelper
														.findVideoById(
																params[0],
																getString(R.string.google_api_browser_key));
												result.save();
											} catch (Exception e) {
												e.printStackTrace();
												result = null;
											}
											return result;
										}

										protected void onPostExecute(Album result) {
											loadingDialog.dismiss();
											if (result != null)
												goToPlayerActivity(result, 0);
										}
									}.execute(id);
							}

							else {
								// Otherwise q and type request a search; q=jazz&type=playlist
								// calls searchPlaylist with jazz.
								final String type = data.getQueryParameter("type");
								final String query = data.getQueryParameter("q");
								if (query != null) {

									bypassNullSearchTest = true;
									openSearch();

									// Uses the same one-second delay as typed queries so
									// SearchFragment is attached; a type other than video or
									// playlist runs no search but still sets the title.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											if ("video".equalsIgnoreCase(type))
												searchFragment.searchVideo(query);
											else if ("playlist"
													.equalsIgnoreCase(type))
												searchFragment
														.searchPlaylist(query);

											mToolbar.setTitle(query);
											closeSearch();
										}
									}, 1000);

								}
							}

						}

					}

				}
			}
		}
	}

}
