/*
 * Base for the screen tests: runs them under Robolectric, gives each an empty media store and
 * reset shared state, and offers helpers to make videos and drive the screens. video writes a real
 * file, records it as a media row and gives it fixed metadata; tap and openPlayer click grid cells
 * and build the activity each click asked for. A case adds its videos first, then builds
 * MainActivity or calls openPlayer, then calls prepared to fire the video view's prepared listener
 * with a chosen size.
 */
package com.dalnofen.hdtubexplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.widget.GridView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.RandomAccessFile;

import unnamed.PlayerState;

/**
 * Each test starts with an empty media store stand-in and the state that the screens share as at
 * the app's start. Videos are files put into the media store as a phone's scanner would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Each case gets a new folder, so file paths and times from one case never reach the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void startFresh() {
		ShowAlbums.startMediaStore();
		// These shared fields go back to their starting values so no case depends on what an
		// earlier one left.
		PlayerState.bucketName = null;
		PlayerState.pausedByUser = 0;
		PlayerState.screenLock = 0;
		PlayerState.controlsShown = 0;
		PlayerState.reducedSize = 0;
		Final_VideoView.ads = true;
		// The count restarts at 0, so a case can expect exactly one showing.
		InterstitialAd.shownCount = 0;
	}

	/** A 1500000-byte video of 640*360 taken at the given minute. */
	File video(String folderName, String name, int minute, int durationMillis) throws Exception {
		File dir = new File(folder.getRoot(), folderName);
		dir.mkdirs();
		File file = new File(dir, name);
		try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
			// Only the length matters: row reads file.length(), giving 1500000 bytes, which
			// Properties shows as 1.43 MB.
			data.setLength(1500000);
		}
		// Minute n gives a modified time of n*60000 ms, which row turns into the date columns; a
		// higher minute makes a newer video.
		file.setLastModified(minute * 60000L);
		ContentValues row = ShowAlbums.row(file);
		// row writes no duration, so each case gives its own; 125000 ms shows as 02:05.
		row.put(MediaStore.Video.Media.DURATION, durationMillis);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		// The retriever answers 640 and 360 for this path, which the list shows as 640*360.
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
		return file;
	}

	/** Taps the grid's cell and starts the activity that the tap asked for. */
	static <T extends Activity> T tap(Activity from, int gridId, int position, Class<T> next) {
		GridView grid = (GridView) from.findViewById(gridId);
		// performItemClick needs a view; a fresh one from the adapter serves, and the position is
		// also passed as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// Robolectric records the started intent instead of launching it, so it is handed to the
		// next activity here, with the extras the tap put in.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	/** Opens the player as a user does: the album at albumPosition, then its video at position. */
	static Final_VideoView openPlayer(int albumPosition, int position) {
		MainActivity albums = Robolectric.buildActivity(MainActivity.class).setup().get();
		Video_Activity_Two list = tap(albums, R.id.vidxgridview1, albumPosition, Video_Activity_Two.class);
		return tap(list, R.id.vidxgridviewlist1, position, Final_VideoView.class);
	}

	/** What the video view's player reports once it has prepared a video of that size. */
	static void prepared(Final_VideoView player, int width, int height) {
		// The duration is fixed at 125000 ms whatever the file, so the end time reads 02:05.
		shadowOf(player.videoView).setDuration(125000);
		// A MediaPlayer that reports only the given size; the listener receives it as the prepared
		// player.
		shadowOf(player.videoView).getOnPreparedListener().onPrepared(new MediaPlayer() {
			@Override
			public int getVideoWidth() {
				return width;
			}

			@Override
			public int getVideoHeight() {
				return height;
			}
		});
	}
}
