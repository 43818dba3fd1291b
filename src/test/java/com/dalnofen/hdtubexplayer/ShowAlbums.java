/*
 * Serves both as a runnable that fills the media store from a real folder and prints the album
 * grid, and as helpers the other tests share: startMediaStore in their setup, row to build media
 * rows, cell to read grid cells. startMediaStore must run before any insert, since it registers
 * the provider that holds the rows. Rows keep the file's own path, size and times, and its folder
 * name as the album name.
 */
package com.dalnofen.hdtubexplayer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The app's start here: puts each video file under -Dvideos=DIR into the media store stand-in, as
 * a phone's media scanner would, starts MainActivity and prints what its album grid shows.
 * Run: mvn -q test -Dtest=ShowAlbums -Dvideos=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAlbums {
	/**
	 * isVideo compares these with the end of the lower-cased file name; files with other endings
	 * are skipped.
	 */
	static final String[] VIDEO_ENDINGS = { ".mp4", ".m4v", ".mkv", ".webm", ".3gp", ".avi", ".mov", ".flv", ".wmv", ".ts" };

	@Test
	public void show() {
		String videos = System.getProperty("videos");
		// Without -Dvideos the case prints usage and passes, so a plain test run does nothing
		// here.
		if (videos == null) {
			System.out.println("Usage: mvn -q test -Dtest=ShowAlbums -Dvideos=DIR");
			return;
		}
		startMediaStore();
		addVideos(RuntimeEnvironment.getApplication().getContentResolver(), new File(videos));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.vidxgridview1);
		// Prints one line per cell in the grid's order, such as Movies (2).
		for (int i = 0; i < grid.getCount(); i++)
			System.out.println(cell(grid, i));
	}

	/** What the album grid's cell at that position shows: title and count. */
	static String cell(GridView grid, int position) {
		// A fresh cell is built from the adapter instead of reading a laid-out child, so the
		// result does not depend on layout.
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(R.id.vidxtext)).getText() + " "
				+ ((TextView) cell.findViewById(R.id.vidxtext_count)).getText();
	}

	/** Registers the media store stand-in. */
	static void startMediaStore() {
		// A run leaves its screens open, and so their cursors; reports of that would bury what a
		// run prints.
		CloseGuard.setReporter((message, allocationSite) -> {
		});
		// Registers a new provider under the authority media; its onCreate opens an empty
		// in-memory table, so each call starts with no videos.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	static void addVideos(ContentResolver resolver, File dir) {
		// listFiles gives null for a path that is not a readable folder, which yields no rows
		// instead of an exception.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			// Recurses into subfolders, so each file's bucket is its own folder, never the top
			// one.
			if (file.isDirectory())
				addVideos(resolver, file);
			else if (isVideo(file.getName()))
				resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row(file));
		}
	}

	static boolean isVideo(String name) {
		for (String ending : VIDEO_ENDINGS)
			if (name.toLowerCase().endsWith(ending))
				return true;
		return false;
	}

	/** The row a media scanner would write for the file: its folder is the bucket. */
	static ContentValues row(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, file.getPath());
		values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Video.Media.SIZE, file.length());
		// DATE_ADDED is in seconds while DATE_TAKEN stays in milliseconds: a file modified at
		// minute 3 gives 180 and 180000.
		values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
		values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
		// The id is the parent path's hash as text, so folders that share a name but not a path
		// get different ids unless their hashes collide.
		values.put(MediaStore.Video.Media.BUCKET_ID, String.valueOf(file.getParent().hashCode()));
		values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		return values;
	}
}
