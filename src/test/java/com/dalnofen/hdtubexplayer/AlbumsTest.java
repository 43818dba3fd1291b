/*
 * Drives MainActivity and the folder list it opens through Robolectric: videos go into the media
 * store first, then the activity is built and its grid, dialogs, started intents, toasts and
 * banner place are checked. State crosses screens through PlayerState.bucketName and through the
 * preferences file named by PlayerState.MyPREFERENCES, which holds the rate reminder's isFirstTime
 * and timeOld. The helpers below turn the network off and walk to the rate dialog's neutral
 * button.
 */
package com.dalnofen.hdtubexplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.PlayerState;

public class AlbumsTest extends AppTest {

	static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app is expected to act offline, as the rate and banner cases
		// check.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PlayerState.MyPREFERENCES, Context.MODE_PRIVATE);
	}

	@Test
	public void albumGridShowsOneCellPerFolderNewestFirst() throws Exception {
		// The minutes order the albums: Camera's minute-4 video is newest, then Movies, whose
		// newest is b.mp4 at minute 3, then Trip at minute 1.
		video("Movies/Trip", "t.mp4", 1, 1000);
		video("Movies", "a.mp4", 2, 1000);
		video("Movies", "b.mp4", 3, 1000);
		video("Camera", "c.mp4", 4, 1000);
		// the oldest video's folder has no name recorded, so its album can't be read
		ContentValues nameless = ShowAlbums.row(new File(folder.getRoot(), "x.mp4"));
		// The file is never created, so its length and modified time are 0, which makes its row
		// the oldest.
		nameless.putNull(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, nameless);

		MainActivity albums = Robolectric.buildActivity(MainActivity.class).setup().get();

		GridView grid = (GridView) albums.findViewById(R.id.vidxgridview1);
		// Three cells, not four: the row without a bucket name yields no album, and Movies/Trip
		// counts apart from Movies because its bucket is its own folder.
		assertEquals(3, grid.getCount());
		assertEquals("Camera (1)", ShowAlbums.cell(grid, 0));
		assertEquals("Movies (2)", ShowAlbums.cell(grid, 1));
		assertEquals("Trip (1)", ShowAlbums.cell(grid, 2));
	}

	@Test
	public void tappingAnAlbumListsItsVideos() throws Exception {
		// Trip's file lies under Movies on disk but is in its own bucket, so it must not appear in
		// Movies' list.
		video("Movies", "long.mp4", 1, 3723000);
		video("Movies", "short.mp4", 2, 125000);
		video("Camera", "other.mp4", 3, 1000);
		video("Movies/Trip", "trip.mp4", 0, 1000);
		MainActivity albums = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Cell 1 is Movies, because Camera's minute-3 video is newer than Movies' newest at minute
		// 2; the list then runs short.mp4 (minute 2) before long.mp4.
		Video_Activity_Two list = tap(albums, R.id.vidxgridview1, 1, Video_Activity_Two.class);

		assertEquals("Movies", PlayerState.bucketName);
		GridView grid = (GridView) list.findViewById(R.id.vidxgridviewlist1);
		assertEquals(2, grid.getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("short.mp4", text(first, R.id.vidxfilename));
		// The duration shows in the field named vidxfilesize: 125000 ms gives 02:05, and the
		// resolution is width*height from the metadata retriever.
		assertEquals("02:05", text(first, R.id.vidxfilesize));
		assertEquals("640*360", text(first, R.id.vidxbtnresolution));
		View second = grid.getAdapter().getView(1, null, grid);
		// 3723000 ms is over an hour, so the hours field appears: 1:02:03.
		assertEquals("long.mp4 1:02:03", text(second, R.id.vidxfilename) + " " + text(second, R.id.vidxfilesize));
	}

	@Test
	public void firstBackPressPromptsToRateThenBackLeaves() {
		MainActivity albums = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The first back press opens the rate dialog instead of leaving; only the second finishes
		// the activity.
		albums.onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(albums.isFinishing());

		albums.onBackPressed();
		assertTrue(albums.isFinishing());
	}

	@Test
	public void rateReminderIsDueOnLaunchOnceAWholeMinuteHasPassed() {
		// With isFirstTime false, the launch compares timeOld with now: 30000 ms ago is under a
		// minute, so no dialog appears.
		prefs().edit().putBoolean("isFirstTime", false)
				.putLong("timeOld", System.currentTimeMillis() - 30000).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// 90000 ms ago is past the 60000 ms mark, so the dialog shows at launch.
		prefs().edit().putLong("timeOld", System.currentTimeMillis() - 90000).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// the due launch restarted the count
		assertTrue(System.currentTimeMillis() - prefs().getLong("timeOld", 0) < 60000);
	}

	/**
	 * Reaches the rate dialog by a back press and clicks its neutral button; idling the main
	 * looper runs whatever the click posted.
	 */
	static void rateNow(MainActivity albums) {
		albums.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rateNowOpensTheStoreOrTheWebPageOrSaysOffline() {
		MainActivity albums = Robolectric.buildActivity(MainActivity.class).setup().get();
		rateNow(albums);
		assertEquals("market://details?id=com.dalnofen.hdtubexplayer",
				shadowOf(albums).getNextStartedActivity().getDataString());

		// no store app answers the market link
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String web = "http://play.google.com/store/apps/details?id=com.dalnofen.hdtubexplayer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new android.content.pm.ResolveInfo());
		rateNow(albums);
		assertEquals(web, shadowOf(albums).getNextStartedActivity().getDataString());

		offline();
		// Offline, neither link opens and a toast asks for a connection.
		rateNow(albums);
		assertNull(shadowOf(albums).getNextStartedActivity());
		assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsMenuRatesAndShowsMoreAppsOnBothListScreens() throws Exception {
		video("Movies", "a.mp4", 1, 1000);
		// Video_Activity_Two is built directly, without an album tap, so the bucket it lists is
		// set by hand.
		PlayerState.bucketName = "Movies";
		for (Class<? extends Activity> screen : new Class[] { MainActivity.class, Video_Activity_Two.class }) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();

			assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_rate));
			assertEquals("market://details?id=com.dalnofen.hdtubexplayer",
					shadowOf(activity).getNextStartedActivity().getDataString());
			assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_moreapps));
			assertEquals("https://play.google.com/store/apps/developer?id=" + PlayerState.developerId,
					shadowOf(activity).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void bannerIsPlacedOnlineAndItsPlaceHiddenOffline() {
		MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup place = (ViewGroup) online.findViewById(R.id.vidxadView);
		// Online, the place holds an AdView as its first child and stays visible.
		assertTrue(place.getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, place.getVisibility());

		offline();
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		place = (ViewGroup) offline.findViewById(R.id.vidxadView);
		// Offline, nothing is added and the place is GONE, so it takes no room.
		assertEquals(0, place.getChildCount());
		assertEquals(View.GONE, place.getVisibility());
	}
}
