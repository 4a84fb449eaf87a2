/*
 * Shows an album passed in as JSON, lists its tracks in a drag-and-drop RecyclerView and plays
 * them through an embedded YouTube player. onCreate reads the album and starting offset from the
 * intent, builds the list and starts player initialization. Once the player is ready an
 * AlbumController is created; from then on button clicks are forwarded to it, and its callbacks
 * drive the play/pause/loading switcher, list refreshes, scrolling and player visibility. Track
 * options, collection saving and renaming go through dialogs whose callbacks land back here, with
 * database writes done on AsyncTask background threads.
 */
package com.go.musix.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.go.musix.R;
import com.go.musix.Utils;
import com.go.musix.data.controller.AlbumController;
import com.go.musix.data.model.Album;
import com.go.musix.data.model.Track;
import com.go.musix.detect.MusixService;
import com.go.musix.ui.adapter.MyDraggableItemAdapter;
import com.go.musix.ui.dialog.AddTrackToCollectionDialog;
import com.go.musix.ui.dialog.TrackOptionsDialog;
import com.go.musix.ui.dialog.TrackSelectionDialog;
import com.go.musix.ui.dialog.TryDifferentDialog;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.software.shell.fab.ActionButton;
import com.squareup.picasso.Picasso;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends YouTubeBaseActivity implements
		View.OnClickListener, YouTubePlayer.OnInitializedListener,
		AlbumController.ControllerCallbacks,
		AddTrackToCollectionDialog.AddToPlaylistCallbacks,
		TrackSelectionDialog.AddDialogCallbacks,
		TrackOptionsDialog.TrackOptionsListener {

	/**
	 * Intent extra holding the album serialized as a Gson JSON string; without it nothing is
	 * populated and the player is never initialized.
	 */
	public static final String ALBUM_KEY = "album_key";
	/**
	 * Intent extra for the starting offset handed to the AlbumController; it defaults to 0 when
	 * absent.
	 */
	public static final String OFFSET_KEY = "offset_key";

	/**
	 * Stays null until onInitializationSuccess builds it, so every click is ignored before the
	 * player is ready.
	 */
	private AlbumController mAlbumController;

	private YouTubePlayerView youTubePlayerView;
	private MyDraggableItemAdapter myDraggableItemAdapter;

	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
	/**
	 * Drag-drop wrapper around myDraggableItemAdapter; this is the adapter the RecyclerView
	 * actually holds.
	 */
	private RecyclerView.Adapter mWrappedAdapter;
	private ActionButton fabPlus;
	private ImageButton collectionFav;
	private ImageButton collectionEdit;
	private LinearLayout llPlayerPanel;
	private TextView tvArtist;
	private TextView tvAlbum;
	private ImageView ivArt;
	private SpotsDialog progressDialog;

	private Album album;
	/**
	 * Two-minute countdown with one-second ticks that only sets shouldPop when it finishes; it
	 * runs only after startTimerForRateAndShare starts it.
	 */
	private CountDownTimer timer = new CountDownTimer(60 * 2 * 1000, 1000) {
		@Override
		public void onTick(final long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			shouldPop = true;
		}
	};
	/**
	 * Passed unchanged to the AlbumController constructor.
	 */
	private int mOffset = 0;
	private ImageButton controllerPlay;
	private ViewSwitcher controllerPlaySwitcher;
	private boolean shouldPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_new);

		llPlayerPanel = (LinearLayout) findViewById(R.id.playerPanel);
		int width = getResources().getDisplayMetrics().widthPixels;
		// The panel height is derived from the screen width at a 200:110 ratio, with the
		// multiplication done before the integer division to keep precision. For example, a
		// 1080-pixel-wide screen gives 1080 * 110 / 200 = 594 pixels, and then 42 dp, converted to
		// pixels, are added.
		int height = width * 110 / 200;
		height = height + Utils.dpToPixels(42, getResources());
		llPlayerPanel.getLayoutParams().height = height;

		tvArtist = (TextView) findViewById(R.id.tvArtist);
		tvAlbum = (TextView) findViewById(R.id.tvAlbum);
		ivArt = (ImageView) findViewById(R.id.ivArt);
		collectionEdit = (ImageButton) findViewById(R.id.collectionRename);
		collectionFav = (ImageButton) findViewById(R.id.collectionFav);

		controllerPlaySwitcher = (ViewSwitcher) findViewById(R.id.controller_play_switcher);
		// The switcher fades between its two children, the play button and the loading wheel.
		controllerPlaySwitcher.setInAnimation(this, android.R.anim.fade_in);
		controllerPlaySwitcher.setOutAnimation(this, android.R.anim.fade_out);
		controllerPlay = (ImageButton) findViewById(R.id.controller_play);
		controllerPlay.setOnClickListener(this);
		findViewById(R.id.controller_prev).setOnClickListener(this);
		findViewById(R.id.controller_next).setOnClickListener(this);
		findViewById(R.id.controller_shuffle).setOnClickListener(this);
		findViewById(R.id.controller_repeat).setOnClickListener(this);
		// This is the same view as collectionEdit, so the same listener is set on it twice.
		findViewById(R.id.collectionRename).setOnClickListener(this);
		collectionFav.setOnClickListener(this);
		collectionEdit.setOnClickListener(this);

		fabPlus = (ActionButton) findViewById(R.id.fabPlus);
		fabPlus.setShowAnimation(ActionButton.Animations.ROLL_FROM_RIGHT);
		fabPlus.setHideAnimation(ActionButton.Animations.ROLL_TO_RIGHT);
		fabPlus.setOnClickListener(this);

		progressDialog = new SpotsDialog(this, R.style.CustomDialog);

		youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);

		mRecyclerView = (RecyclerView) findViewById(R.id.rec_view);
		mLayoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);

		mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();

		// drag drop
		mRecyclerViewDragDropManager
				.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(this,
						R.drawable.search_bg_shadow));

		if (getIntent() != null) {
			String album = getIntent().getStringExtra(ALBUM_KEY);
			mOffset = getIntent().getIntExtra(OFFSET_KEY, 0);
			if (album != null) {
				Gson gson = new Gson();
				this.album = gson.fromJson(album, Album.class);
			}
		}

		// Only a parsed album builds the list and starts YouTube initialization; otherwise the
		// screen keeps its empty views.
		if (this.album != null) {
			populateData();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only the first, so the service is started again whenever the
		// activity comes back to the foreground.
		closeFloatingPanelIfNeeded();
	}

	public void closeFloatingPanelIfNeeded() {

		Intent intent = new Intent(this, MusixService.class);
		startService(intent);
	}

	/**
	 * Must run before the player finishes initializing, because onInitializationSuccess hands
	 * myDraggableItemAdapter to the new AlbumController.
	 */
	protected void populateData() {
		updateUI();
		Picasso.with(this).load(album.getArtworkUrl()).into(ivArt);

		myDraggableItemAdapter = new MyDraggableItemAdapter(this.album);

		mWrappedAdapter = mRecyclerViewDragDropManager
				.createWrappedAdapter(myDraggableItemAdapter);
		final GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();

		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter(mWrappedAdapter);
		mRecyclerView.setItemAnimator(animator);
		// The RecyclerView holds the wrapped adapter, not myDraggableItemAdapter, so structural
		// changes are also announced through mWrappedAdapter.
		mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
		initYouTube();
	}

	private void updateUI() {
		// Posting to the UI thread lets controller callbacks such as onSave refresh the labels
		// from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tvAlbum.setText(album.getAlbumName());
				tvArtist.setText(album.getArtistName());
				collectionFav.setSelected(album.isFavorite());
				// Only a favorite collection can be renamed, so the rename button is shown only
				// for favorites.
				collectionEdit.setVisibility(album.isFavorite() ? View.VISIBLE
						: View.GONE);
			}
		});

	}

	@Override
	public void onClick(final View v) {

		if (mAlbumController != null) {
			switch (v.getId()) {
			case R.id.collectionRename:
				showNameDialog();
				break;

			case R.id.collectionFav:
				// The button's selected flag is the favorite state: it is flipped first and then
				// read back, so the controller and the rename button get the new value.
				v.setSelected(!v.isSelected());
				final boolean fav = v.isSelected();
				mAlbumController.setFavorite(fav);
				if (fav) {
					collectionEdit.setVisibility(View.VISIBLE);
				} else {
					collectionEdit.setVisibility(View.GONE);
				}
				break;

			case R.id.fabPlus:
				// Hides the button while the selection dialog is open; onSelectionDismiss shows it
				// again.
				if (mAlbumController != null && album != null) {
					fabPlus.hide();
					final TrackSelectionDialog s = TrackSelectionDialog
							.newInstance(album.getTracks().get(
									mAlbumController.getCurrentIndex()), this);
					s.show(getFragmentManager().beginTransaction(), "dialog");
				}
				break;

			case R.id.controller_prev:
				mAlbumController.playPrev();
				break;

			case R.id.controller_next:
				mAlbumController.playNext();
				break;

			case R.id.controller_repeat:
				v.setSelected(!v.isSelected());
				mAlbumController.setRepeatMode(v.isSelected());
				Toast.makeText(this,
						"Repeat Mode Is " + (v.isSelected() ? "On" : "Off"),
						Toast.LENGTH_SHORT).show();
				break;

			case R.id.controller_shuffle:
				v.setSelected(!v.isSelected());
				mAlbumController.setShuffleMode(v.isSelected());
				Toast.makeText(this,
						"Shuffle Mode Is " + (v.isSelected() ? "On" : "Off"),
						Toast.LENGTH_SHORT).show();
				break;

			case R.id.controller_play:
				// The selected flag is set by showPause and cleared by showPlay, so a selected
				// button means playback is active and a click stops it.
				if (v.isSelected()) {
					mAlbumController.stop();
				} else {
					mAlbumController.playCurrent();
				}
				break;

			case R.id.sideAdd:
				final AddTrackToCollectionDialog f = AddTrackToCollectionDialog
						.newInstance(
								album,
								album.getTracks().get(
										mAlbumController.getCurrentIndex()),
								this);
				f.show(getFragmentManager().beginTransaction(), "dialog");
				break;

			case R.id.sideDelete:
				mAlbumController.deleteCurrent();
				break;
			}
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer youTubePlayer, boolean wasRestored) {
		// A new AlbumController is built only on a fresh initialization, taking the player, the
		// shared adapter and the starting offset.
		if (!wasRestored) {
			mAlbumController = new AlbumController(this, album, youTubePlayer,
					myDraggableItemAdapter, mOffset, this);
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult youTubeInitializationResult) {
		Utils.log("onInitError. result:" + youTubeInitializationResult);
		Toast.makeText(this, "Failure to Initialize!", Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onTracksSelected(final List<Track> tracks) {
		// A null or empty selection changes nothing; otherwise the controller adds the tracks
		// before the adapter is told how many rows were appended.
		if (tracks != null && tracks.size() > 0) {
			mAlbumController.addTracks(tracks);
			myDraggableItemAdapter.onTracksAdded(tracks.size());
			mWrappedAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSelectionDismiss() {
		fabPlus.show();
	}

	@Override
	public void onCollectionSelected(final Album album, final Track track) {
		new AsyncTask<Album, Void, Album>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected Album doInBackground(Album... params) {
				final Album album = params[0];
				final List<Album> albums = Select.from(Album.class)
						.where(Condition.prop("M_ALBUM_ID").eq(
								album.getAlbumId())).list();
				if (albums.size() > 0) {
					final Album remoteAlbum = albums.get(0);
					final List<Track> tracks = Select
							.from(Track.class)
							.where(Condition.prop("COLLECTION_ID").eq(
									remoteAlbum.getAlbumId()))
							.orderBy("ALBUM_INDEX ASC").list();
					remoteAlbum.setTracks(tracks);
					remoteAlbum.addTrack(track);
					remoteAlbum.setLastUsed(System.currentTimeMillis());
					remoteAlbum.save();
					return remoteAlbum;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Album album) {
				progressDialog.dismiss();
				if (album != null) {
					Toast.makeText(PlayerActivity.this, "Saved",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(album);
	}

	@Override
	public void onNewPlaylistConfirmed(final Album album) {
		new AsyncTask<Album, Void, Album>() {
			@Override
			protected Album doInBackground(Album... params) {
				final Album album = params[0];
				album.setLastUsed(System.currentTimeMillis());
				album.save();
				return album;
			}

			@Override
			protected void onPostExecute(Album album) {
				if (album != null) {
					Toast.makeText(PlayerActivity.this, "Saved",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(album);
	}

	@Override
	public void onAddToPlaylistClick(final Track track, final Album album) {
		final AddTrackToCollectionDialog f = AddTrackToCollectionDialog
				.newInstance(album, track, this);
		f.show(getFragmentManager().beginTransaction(), "dialog");
	}

	@Override
	public void onSave() {
		updateUI();
	}

	@Override
	public void onCollectionDelete() {
		finish();
	}

	@Override
	public void onTrackDelete(int position) {
		myDraggableItemAdapter.onTrackDeleted(position);
	}

	@Override
	public void onTrackLoaded(int position) {
		setPlayerVisible(true);
		showPlay();
		myDraggableItemAdapter.notifyItemChanged(position);
	}

	@Override
	public void onLoading() {
		showLoading();
	}

	@Override
	public void onPaused() {
		showPlay();
	}

	@Override
	public void onPlaying() {
		showPause();
	}

	@Override
	public void onStopped() {
		showPlay();
	}

	@Override
	public void onVideoStarted() {
		showPause();
	}

	/**
	 * Marks the button as playing and, if the switcher would show the play button next, flips back
	 * to it from the wheel.
	 */
	private void showPause() {
		if (!controllerPlay.isSelected()) {
			controllerPlay.setSelected(true);
		}

		if (controllerPlaySwitcher.getNextView().getId() == R.id.controller_play) {
			controllerPlaySwitcher.showNext();
		}

	}

	private void showPlay() {
		if (controllerPlay.isSelected()) {
			controllerPlay.setSelected(false);
		}

		if (controllerPlaySwitcher.getNextView().getId() == R.id.controller_play) {
			controllerPlaySwitcher.showNext();
		}
	}

	/**
	 * Shows the wheel only when it is the switcher's next child, so repeated loading callbacks do
	 * not toggle it back off.
	 */
	private void showLoading() {
		if (controllerPlaySwitcher.getNextView().getId() == R.id.controller_wheel) {
			controllerPlaySwitcher.showNext();
		}
	}

	@Override
	public void onIndexChanged(int currentlyPlayedPosition) {
		mRecyclerView.scrollToPosition(currentlyPlayedPosition);
	}

	@Override
	public void showTrackMenu(int position) {
		final TrackOptionsDialog dialog = TrackOptionsDialog.newInstance(this,
				position);
		dialog.show(getFragmentManager(), "");
	}

	@Override
	public void onTrackMenuShare(int position) {
		// Shares a plain-text message built from Track.getShareString for the chosen track through
		// the system chooser.
		final Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Jet Musix");
		String sAux = "\nCheck out this tune!";
		sAux = sAux + "\n\n"
				+ Track.getShareString(album.getTracks().get(position));
		i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
		startActivity(Intent.createChooser(i, "choose one"));
	}

	@Override
	public void onTrackMenuDelete(int position) {
		mAlbumController.onDeleteClick(position);
	}

	@Override
	public void onTrackMenuAdd(int position) {
		mAlbumController.onAddToPlaylistClick(position);
	}

	@Override
	public void onTrackMenuTryDifferent(final int position) {
		final TryDifferentDialog s = TryDifferentDialog.newInstance(album
				.getTracks().get(position).getSearchTerm(), position,
				new TryDifferentDialog.TryDifferentCallbacks() {
					@Override
					public void onTryDifferentConfirmed(int position, String id) {
						final List<String> possibleIds = new ArrayList<String>();
						possibleIds.add(id);
						album.getTracks().get(position)
								.setPossibleIds(possibleIds);
						if (mAlbumController.getCurrentIndex() == position) {
							mAlbumController.play(id);
						}
						album.save();
					}
				});
		s.show(getFragmentManager().beginTransaction(), "dialog");
	}

	private void showNameDialog() {
		final LayoutInflater li = LayoutInflater.from(this);
		final View promptsView = li.inflate(R.layout.name_playlist, null);
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		alertDialogBuilder.setView(promptsView);
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.txtName);

		// The field is prefilled and selected only when the collection is already a favorite;
		// otherwise it starts empty.
		String currName = null;
		if (album.isFavorite()) {
			currName = album.getAlbumName();
		}
		if (currName != null) {
			userInput.setText(currName, TextView.BufferType.EDITABLE);
			userInput.selectAll();
		}
		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								final String result = userInput.getText()
										.toString();

								// Blank or whitespace-only input shows a toast and opens a fresh
								// copy of this dialog, because the dialog cannot be cancelled by
								// tapping outside it.
								if (result == null || result.trim().length() <= 0) {
									Toast.makeText(PlayerActivity.this,
											R.string.please_name_collection,
											Toast.LENGTH_SHORT).show();
									showNameDialog();
								} else {
									createNewPlaylist(result);
								}

							}
						})
				.setNegativeButton(getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	public void createNewPlaylist(final String name) {
		// Renaming saves the album, and its save listener refreshes the labels.
		album.setAlbumName(name);
	}

	@Override
	public void onBackPressed() {

		// Asks for confirmation while audio is playing; otherwise it leaves at once with result
		// code 2321 and an empty intent.
		if (mAlbumController != null && mAlbumController.isPlaying()) {
			showAlertDialog(getString(R.string.alert_stop_audio));
		} else {

			Intent intent = new Intent();
			setResult(2321, intent);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller exists only if the player initialized, hence the null check before
		// releasing it.
		if (mAlbumController != null) {
			mAlbumController.destroy();
		}
	}

	private void showAlertDialog(final String msg) {
		// OK leaves with the same result code as an unconfirmed back press; Cancel only closes the
		// dialog and playback continues.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								setResult(2321, intent);
								finish();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert);
		AlertDialog dialog = builder.create();
		// The dialog buttons can only be fetched after the dialog is shown, so their text color is
		// set in the show listener.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				Button positiveButton = ((AlertDialog) dialog)
						.getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setTextColor(Color.BLACK);
				Button negativeButton = ((AlertDialog) dialog)
						.getButton(AlertDialog.BUTTON_NEGATIVE);
				negativeButton.setTextColor(Color.BLACK);
			}
		});
		dialog.show();

	}

	@Override
	public void initializePlayer() {
		// Lets the controller ask for the player to be initialized again; it is skipped until both
		// the view and the album exist.
		if (youTubePlayerView != null && album != null) {
			initYouTube();
		}
	}

	private void initYouTube() {
		setPlayerVisible(false);
		youTubePlayerView.initialize(getString(R.string.google_api_android_key),
				this);
	}

	/**
	 * Only switches between VISIBLE and INVISIBLE, so the player keeps its layout space while
	 * hidden, and a GONE view is left as it is.
	 */
	private void setPlayerVisible(final boolean isVisible) {

		if (isVisible) {
			if (youTubePlayerView.getVisibility() == View.INVISIBLE) {
				youTubePlayerView.setVisibility(View.VISIBLE);
			}
		} else {
			if (youTubePlayerView.getVisibility() == View.VISIBLE) {
				youTubePlayerView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void startTimerForRateAndShare() {
		timer.start();
	}

}
