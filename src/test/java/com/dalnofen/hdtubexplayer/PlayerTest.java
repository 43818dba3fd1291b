/*
 * Exercises the player screen through its views: each case opens it through the Movies album as a
 * user would, fires the prepared listener with a chosen size, then clicks buttons, dialog items
 * and seek bars. It checks the video view, the music stream and brightness settings, orientation
 * and the bars' visibility. The setup makes the Movies list newest.mp4, middle.mp4 and oldest.mp4
 * at positions 0 to 2, with Camera first and Trip last in the album grid.
 */
package com.dalnofen.hdtubexplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;

import unnamed.PlayerState;

public class PlayerTest extends AppTest {
	/**
	 * Kept to compare with what the player shows; their list positions are 0, 1 and 2.
	 */
	File newest, middle, oldest;

	@Before
	public void threeVideosInMovies() throws Exception {
		// Camera's and Trip's files are in other buckets and must never enter the Movies list the
		// player steps through.
		video("Camera", "camera.mp4", 4, 1000);
		oldest = video("Movies", "oldest.mp4", 1, 3723000);
		middle = video("Movies", "middle.mp4", 2, 1000);
		newest = video("Movies", "newest.mp4", 3, 125000);
		video("Movies/Trip", "trip.mp4", 0, 1000);
	}

	/** Movies is the album grid's second cell; its list runs newest, middle, oldest. */
	static Final_VideoView open(int position) {
		return openPlayer(1, position);
	}

	/**
	 * Both the title and the video view's path must name the file, so a wrong index fails either
	 * check.
	 */
	static void showsVideo(Final_VideoView player, File file) {
		assertEquals(file.getName(), player.titleView.getText().toString());
		assertEquals(file.getPath(), shadowOf(player.videoView).getVideoPath());
	}

	static void click(Final_VideoView player, int id) {
		player.findViewById(id).performClick();
	}

	static void touchVideo(Final_VideoView player) {
		// Only an ACTION_DOWN at (10, 10) is sent; no up event follows.
		player.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/**
	 * Flattens a dialog's view tree into one text per line, depth first; any view that is not a
	 * TextView is cast to LinearLayout, so the tree must hold only those two kinds.
	 */
	static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder all = new StringBuilder();
		for (int c = 0; c < ((LinearLayout) view).getChildCount(); c++)
			all.append(texts(((LinearLayout) view).getChildAt(c)));
		return all.toString();
	}

	static AudioManager audio() {
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
	}

	@Test
	public void tappingAVideoOpensThePlayerOnThatFile() {
		// Position 2 is oldest.mp4, 3723000 ms long, yet the end time reads 02:05 because prepared
		// sets the duration.
		Final_VideoView player = open(2);

		showsVideo(player, oldest);
		prepared(player, 640, 360);
		assertTrue(player.videoView.isPlaying());
		assertEquals("02:05", player.endtime.getText().toString());
		assertTrue(player.clockView.getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
	}

	@Test
	public void playPauseButtonPausesAndPlaysAndFlipsItsArt() {
		Final_VideoView player = open(0);
		prepared(player, 640, 360);

		// Each click toggles playback, and the background switches to the art of the other action.
		click(player, R.id.vidxpuaseplay);
		assertFalse(player.videoView.isPlaying());
		assertEquals(R.drawable.vidxplay, shadowOf(player.playPauseButton.getBackground()).getCreatedFromResId());

		click(player, R.id.vidxpuaseplay);
		assertTrue(player.videoView.isPlaying());
		assertEquals(R.drawable.vidxpause, shadowOf(player.playPauseButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void nextAndPreviousWrapAndAFinishedVideoMovesOn() {
		Final_VideoView player = open(0);

		// From position 0, previous wraps to the last entry, oldest; next from there wraps back to
		// 0.
		click(player, R.id.vidxbtnprevise);
		showsVideo(player, oldest);
		click(player, R.id.vidxbtnnext);
		showsVideo(player, newest);
		// A finished video acts like next, moving from newest to middle; previous from there
		// returns to newest.
		shadowOf(player.videoView).getOnCompletionListener().onCompletion(null);
		showsVideo(player, middle);
		click(player, R.id.vidxbtnprevise);
		showsVideo(player, newest);
	}

	@Test
	public void draggingTheSeekBarSeeksAndTheUpdaterFollowsPlayback() {
		Final_VideoView player = open(0);
		prepared(player, 640, 360);

		// fromUser is true, as a drag would send, and the video view must then sit at 65000 ms.
		shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 65000, true);
		assertEquals(65000, player.videoView.getCurrentPosition());

		// One second of main-looper time runs the updater, which copies the position back into the
		// bar and the start time: 65000 ms shows as 01:05.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(65000, player.seekBar.getProgress());
		assertEquals("01:05", player.starttime.getText().toString());
	}

	@Test
	public void volumeDialogSetsMusicVolumeAndBrightnessIsWrittenOnRelease() throws Exception {
		Final_VideoView player = open(0);

		click(player, R.id.vidxbtnplaervolume);
		SeekBar volume = (SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.vidxseekBar12);
		// The bar spans the music stream's whole range, so a progress of 3 sets volume step 3.
		assertEquals(audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
		assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

		// Brightness is read from the system setting; 80 is set first so the dialog opens there.
		Settings.System.putInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);
		click(player, R.id.vidxbtnplayerbrithness);
		SeekBar untouched = (SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.vidxseekBar12);
		// Releasing the bar without moving it writes back the value it opened at, so the setting
		// stays 80.
		shadowOf(untouched).getOnSeekBarChangeListener().onStopTrackingTouch(untouched);
		assertEquals(80, Settings.System.getInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		click(player, R.id.vidxbtnplayerbrithness);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar brightness = (SeekBar) dialog.findViewById(R.id.vidxseekBar12);
		assertEquals(80, brightness.getProgress());
		SeekBar.OnSeekBarChangeListener listener = shadowOf(brightness).getOnSeekBarChangeListener();
		listener.onProgressChanged(brightness, 200, true);
		// The dialog stays open while the bar moves; the release writes 200 and closes it.
		assertTrue(dialog.isShowing());
		listener.onStopTrackingTouch(brightness);
		assertEquals(200, Settings.System.getInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void eachZoomChoiceSetsTheVideoSize() {
		Final_VideoView player = open(0);
		int width = player.getResources().getDisplayMetrics().widthPixels;
		int height = player.getResources().getDisplayMetrics().heightPixels;
		// Row i holds the size expected for zoom item i: full screen, 350 square, then full width
		// at 500, 800 and 1500 high.
		int[][] sizes = { { width, height }, { 350, 350 }, { width, 500 }, { width, 800 }, { width, 1500 } };

		// Choice 0 comes after the others have changed the size, so its check shows it really
		// restores full screen.
		for (int choice : new int[] { 1, 2, 3, 4, 0 }) {
			click(player, R.id.vidxzoominout);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
			assertEquals(sizes[choice][0], player.videoView.fixedWidth);
			assertEquals(sizes[choice][1], player.videoView.fixedHeight);
		}
	}

	@Test
	public void moreOffersAudioTrackMuteAndTheProperties() {
		Final_VideoView player = open(2);
		prepared(player, 640, 360);

		click(player, R.id.vidxadditionfuncanality);
		// Opening More pauses playback; audio item 1 mutes the music stream and item 0 unmutes it.
		assertFalse(player.videoView.isPlaying());
		ShadowDialog.getLatestDialog().findViewById(R.id.vidxbtnaudio).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(audio().isStreamMute(AudioManager.STREAM_MUSIC));
		click(player, R.id.vidxadditionfuncanality);
		ShadowDialog.getLatestDialog().findViewById(R.id.vidxbtnaudio).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(audio().isStreamMute(AudioManager.STREAM_MUSIC));

		// the properties are those of the video playing now
		click(player, R.id.vidxbtnnext);
		// The next video, newest, reports 360 by 640, so Resolution must read 360*640 and not the
		// first video's size.
		prepared(player, 360, 640);
		click(player, R.id.vidxadditionfuncanality);
		Dialog more = ShadowDialog.getLatestDialog();
		more.findViewById(R.id.vidxbtnpro).performClick();
		AlertDialog properties = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Properties", shadowOf(properties).getTitle().toString());
		// Runs of tabs between label and value become one space, so the expected text need not
		// know how many tabs each row uses.
		String shown = texts(shadowOf(properties).getView()).replaceAll("\t+", " ");
		// Size is 1500000 / 1048576 = 1.43 MB; Date is the file's minute-3 modified time in local
		// time; Length 02:05 matches both newest's 125000 ms row and prepared's duration.
		assertEquals("File\n File newest.mp4\n Location " + newest.getParent() + "\n Size 1.43 MB\n Date "
				+ new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(newest.lastModified())
				+ "\nMedia\n Resolution 360*640\n Length 02:05\n", shown);
	}

	@Test
	public void lockHidesTheBarsAndIgnoresTapsUntilUnlockAndATapTogglesTheBars() {
		Final_VideoView player = open(0);
		prepared(player, 640, 360);

		// The bars are shown after opening, so the first tap hides them and the second shows them
		// again.
		touchVideo(player);
		assertEquals(View.GONE, player.bottomLayout.getVisibility());
		assertEquals(View.GONE, player.topLayout.getVisibility());
		touchVideo(player);
		assertEquals(View.VISIBLE, player.bottomLayout.getVisibility());
		assertEquals(View.VISIBLE, player.topLayout.getVisibility());

		click(player, R.id.vidxscreenlock);
		assertEquals(View.GONE, player.bottomLayout.getVisibility());
		assertEquals(View.GONE, player.topLayout.getVisibility());
		assertEquals(View.VISIBLE, player.unlockButton.getVisibility());
		// While locked, a tap leaves the bars hidden; only the unlock button brings both back and
		// hides itself.
		touchVideo(player);
		assertEquals(View.GONE, player.bottomLayout.getVisibility());

		click(player, R.id.vidxunsreecnlock);
		assertEquals(View.VISIBLE, player.bottomLayout.getVisibility());
		assertEquals(View.VISIBLE, player.topLayout.getVisibility());
		assertEquals(View.GONE, player.unlockButton.getVisibility());
	}

	@Test
	public void orientationFollowsTheVideoAndTheBatteryLevelShows() {
		Final_VideoView player = open(0);

		// A video taller than wide asks for portrait and a wider one for landscape, and the
		// request follows each prepare, not only the first.
		prepared(player, 360, 640);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		prepared(player, 640, 360);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

		// The level extra of a battery broadcast, delivered once the looper idles, shows as 57%.
		player.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("57%", player.batteryView.getText().toString());
	}

	@Test
	public void aHiddenPlayerLeavesItsVideoAloneAndAClosedOneReleasesTheBatteryReceiver() {
		// The player is built directly, skipping the album tap that sets the bucket, so it is set
		// by hand.
		PlayerState.bucketName = "Movies";
		ActivityController<Final_VideoView> screen = Robolectric
				.buildActivity(Final_VideoView.class, new Intent().putExtra("songpostion", 0)).setup();
		Final_VideoView player = screen.get();
		prepared(player, 640, 360);
		player.videoView.seekTo(65000);

		screen.pause().stop();
		// the hidden screen's video view lets its player go
		player.videoView.suspend();
		// Three seconds of looper time let any delayed work run; playback must stay stopped at
		// 65000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(player.videoView.isPlaying());
		assertEquals(65000, player.videoView.getCurrentPosition());

		screen.destroy();
		// After destroy no receiver for battery changes remains registered.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
	}

	@Test
	public void leavingThePlayerShowsTheInterstitialAtMostOnce() {
		// The first exit shows the interstitial once; a second player's exit adds nothing, so the
		// limit holds across player instances.
		open(0).onBackPressed();
		assertEquals(1, InterstitialAd.shownCount);

		open(0).onBackPressed();
		assertEquals(1, InterstitialAd.shownCount);
	}
}
