/*
 * Shows the device's video folders as a grid and opens the chosen folder's video list. onCreate
 * may add a banner ad, records a timestamp and may show a rate prompt, then loadVideoAlbums runs
 * one MediaStore query grouped by folder and one query per folder to fill three parallel lists
 * that AlbumAdapter reads. ThumbnailTask then builds a cover bitmap per folder in the background
 * and invalidates the grid when done. A click writes the folder name to PlayerState.bucketName
 * before starting Video_Activity_Two, which reads it; both cursors stay open until onDestroy.
 */
package com.dalnofen.hdtubexplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.PlayerState;

public class MainActivity extends Activity {
	/**
	 * One row per folder, in the order the grid shows them; the click listener moves it to the
	 * clicked position to read the folder name.
	 */
	Cursor albumCursor;
	GridView albumGrid;
	AlbumAdapter albumAdapter;
	/**
	 * Number of grid cells: AlbumAdapter.getCount returns it and ThumbnailTask loops up to it, so
	 * it must not exceed the size of the three lists.
	 */
	int albumCount;
	int videoCount;
	/**
	 * Reused for each folder's query in loadVideoAlbums; after the loop it holds only the last
	 * folder's videos.
	 */
	Cursor videoCursor;
	private static ArrayList<String> videoPaths;
	private static ArrayList<String> bucketNames;
	private static ArrayList<Integer> videoCounts;
	int bucketColumn;
	LayoutInflater inflater;
	SharedPreferences prefs;
	/**
	 * Keyed by video path; a missing key or a null bitmap leaves the cell's picture empty.
	 */
	private Map<String, Bitmap> thumbnails;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

			try {
				System.gc();
				try {
					bucketColumn = albumCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Grid positions match cursor rows because loadVideoAlbums filled the lists in
				// cursor order.
				albumCursor.moveToPosition(position);
				String bucketName = albumCursor.getString(bucketColumn);
				Intent intent = new Intent(getApplicationContext(), Video_Activity_Two.class);
				// Set before startActivity, since Video_Activity_Two reads it in its onCreate
				// query.
				PlayerState.bucketName = bucketName;
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private String firstTimeKey = "isFirstTime";
	private String oldTimeKey = "timeOld";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_list_album);

		// Above API 9 the thread policy permits everything, so StrictMode does not flag the
		// MediaStore queries that run on the main thread below.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		try {
			// Offline, the ad container is hidden; any failure while building the ad is only
			// logged, so the grid still loads.
			if (isNetworkConnected()) {
				AdView mAdView = new AdView(this);
				mAdView.setAdSize(AdSize.f);
				mAdView.setAdUnitId(PlayerState.adUnitId);
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.vidxadView);
				layout.addView(mAdView);
				AdRequest adRequest = new AdRequest.Builder().a();
				mAdView.a(adRequest);
			} else
				findViewById(R.id.vidxadView).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		prefs = getSharedPreferences(PlayerState.MyPREFERENCES, Context.MODE_PRIVATE);
		// Until the first back press clears this flag, every launch resets the stored time to now,
		// so isRateReminderDue usually sees a gap of 0 minutes.
		if (prefs.getBoolean(firstTimeKey, true))
			prefs.edit().putLong(oldTimeKey, System.currentTimeMillis()).commit();

		if (isRateReminderDue())
			showRatePrompt();

		loadVideoAlbums();
	}

	/**
	 * Due once at least one whole minute has passed since the stored time; a due check moves the
	 * stored time to now. Integer division floors the gap: 10:00:00 to 10:02:30 gives 150000 /
	 * 60000 = 2, so due, while a 59-second gap gives 0. With no stored time the default 0 makes
	 * the gap huge.
	 */
	private boolean isRateReminderDue() {
		long oldTime = prefs.getLong(oldTimeKey, 0);

		// Get the time in milliseconds.
		long now = System.currentTimeMillis();

		// Get the difference in minutes.
		long diff = (now - oldTime) / (1000 * 60);

		Log.e("~~~~~~~~~", "new time = " + now);
		Log.e("~~~~~~~~~", "old time = " + oldTime);
		Log.e("~~~~~~~~~", "diff in day = " + diff);

		boolean isDue;

		if (diff > 0) {
			isDue = true;
			prefs.edit().putLong(oldTimeKey, System.currentTimeMillis()).commit();
		} else
			isDue = false;

		return isDue;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isRet = true;

		switch (item.getItemId()) {
		case R.id.menu_rate:
			// The market: URI is tried first; if no app handles it, the web store page opens
			// instead. Offline, only a toast appears.
			if (isNetworkConnected()) {
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ getPackageName())));
				}
			} else
				Toast.makeText(getApplicationContext(),
						"Please check internet connection", Toast.LENGTH_SHORT)
						.show();
			break;
		case R.id.menu_moreapps:
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri
					.parse("https://play.google.com/store/apps/developer?id="
							+ PlayerState.developerId));
			startActivity(i);

			break;
		default:
			isRet = super.onOptionsItemSelected(item);
		}

		return isRet;
	}

	/**
	 * For each folder row, queries that folder's videos and records the video count, the newest
	 * video's path and the folder name at the same index. It must finish before ThumbnailTask
	 * starts and the adapter is attached, since both read albumCount and the lists.
	 */
	private void loadVideoAlbums() {
		System.gc();
		try {
			// The selection closes the provider's opening parenthesis, giving (1) GROUP BY 1,(2),
			// which groups by bucket id and folder name. The folder with the most recent video
			// comes first.
			String PROJECTION_BUCKET[] = { MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA, };
			// Selection trick that turns the query into a GROUP BY bucket
			String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
			String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
			Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			ContentResolver cr = getContentResolver();
			albumCursor = cr.query(contentUri, PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);

			albumCount = albumCursor.getCount();
			// Filled by ThumbnailTask off the UI thread while the grid reads it.
			thumbnails = Collections.synchronizedMap(new HashMap<String, Bitmap>(albumCount));
			videoPaths = new ArrayList<String>();
			bucketNames = new ArrayList<String>();
			videoCounts = new ArrayList<Integer>();
			for (int i = 0; i < albumCount; i++) {
				try {
					bucketColumn = albumCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
				} catch (Exception e) {
					e.printStackTrace();
				}
				albumCursor.moveToPosition(i);

				int videoColumnIndex = 0;
				String videoProjection[] = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED };
				String videoSelection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?";
				// Only the files whose folder has this name, not those in other folders whose path
				// holds it.
				String videoSelectionArg[] = { albumCursor.getString(bucketColumn) };
				String videoOrderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
				// Closing the previous folder's cursor keeps only one video cursor open; the last
				// one is left for onDestroy.
				if (videoCursor != null)
					videoCursor.close();
				videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, videoSelection, videoSelectionArg, videoOrderBy);
				try {
					videoColumnIndex = videoCursor.getColumnIndex(videoProjection[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Row 0 is the newest by date taken, so its path becomes the folder's cover.
				videoCursor.moveToPosition(0);
				videoCounts.add(videoCursor.getCount());
				videoPaths.add(videoCursor.getString(videoColumnIndex));
				// videoCounts, videoPaths and bucketNames each get one entry per album row, in
				// cursor order. The adapter reads all three by the same grid position. An
				// exception inside the loop is caught outside it, which ends the loop early, and
				// albumCount then drops to the albums whose entries are all filled.
				bucketNames.add(albumCursor.getString(bucketColumn));
			}
		} catch (Exception e) {
			e.printStackTrace();
			albumCount = Math.min(albumCount, bucketNames == null ? 0 : bucketNames.size());
		}
		// Started before the adapter is set, so cells show no picture until refreshAdapter
		// invalidates the grid. The empty-string argument is not read.
		new ThumbnailTask().execute(new String[] { "" });
		albumGrid = (GridView) findViewById(R.id.vidxgridview1);
		albumAdapter = new AlbumAdapter(getApplicationContext());
		albumGrid.setAdapter(albumAdapter);

		albumGrid.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Each position indexes videoPaths, bucketNames and videoCounts together.
	 */
	class AlbumAdapter extends BaseAdapter {
		private Context context;

		public AlbumAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) this.context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return albumCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumViewHolder holder;
			View vi = convertView;
			// Only a new row is inflated and has its child views cached in a holder; a recycled
			// row takes the holder from its tag.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.list_item_alba, parent, false);

				holder = new AlbumViewHolder();
				holder.title = (TextView) vi.findViewById(R.id.vidxtext);
				holder.count = (TextView) vi.findViewById(R.id.vidxtext_count);
				holder.picture = (SquareImageView) vi.findViewById(R.id.vidxpicture);
				vi.setTag(holder);
			} else
				holder = (AlbumViewHolder) convertView.getTag();

			videoCount = videoCursor.getCount();

			holder.picture.setImageBitmap(thumbnails.get(videoPaths.get(position)));
			holder.title.setText(bucketNames.get(position));
			holder.count.setText("(" + videoCounts.get(position) + ")");
			return vi;
		}

		class AlbumViewHolder {
			TextView title;
			TextView count;
			SquareImageView picture;

		}

	}

	/**
	 * Puts a mini thumbnail for each of the first albumCount paths into the synchronized map in
	 * the background, then on the UI thread invalidates the grid so cells rebind and pick up the
	 * bitmaps.
	 */
	class ThumbnailTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			return generateThumbnails((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			refreshAdapter((String) result);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Object... values) {
			reportProgress((Void[]) values);
		}

		protected String generateThumbnails(String... path) {

			String vidPath = "";
			for (int i = 0; i < albumCount; i++) {
				vidPath = videoPaths.get(i);

				try {
					// A failure for one path is logged and the loop moves on; a null from
					// createVideoThumbnail is stored as is.
					thumbnails.put(vidPath, ThumbnailUtils.createVideoThumbnail(vidPath, MediaStore.Video.Thumbnails.MINI_KIND));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		protected void refreshAdapter(String result) {
			albumAdapter.notifyDataSetInvalidated();

		}

		protected void reportProgress(Void... values) {
		}

	}

	/**
	 * True when the active network is connected or connecting; no active network counts as
	 * offline.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnectedOrConnecting()) {
			// No network is connected or connecting.
			return false;
		} else
			return true;

	}

	@SuppressWarnings("deprecation")
	private void showRatePrompt() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getTitle());
		alert.setMessage("Do you enjoy using this app! \n"
				+ "would you mind taking a moment to rate it? \n"
				+ "It won't take more than a minute. Please Rate it. \n"
				+ "Thanks for your support!");

		alert.setPositiveButton("Later", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int whichButton) {            
		        dialog.dismiss();         
		        }
		      });

		alert.setNeutralButton("Rate Now",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (isNetworkConnected()) {
							try {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ getPackageName())));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id="
												+ getPackageName())));
							}
						} else
							Toast.makeText(getApplicationContext(),
									"Please check internet connection",
									Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
		alert.create();
		alert.show();

	}

	@Override
	protected void onDestroy() {
		// The grid's clicks and cells read these cursors until the screen goes.
		if (albumCursor != null)
			albumCursor.close();
		if (videoCursor != null)
			videoCursor.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		try {
			if (prefs.getBoolean(firstTimeKey, true)) {
				showRatePrompt();
				prefs.edit().putBoolean(firstTimeKey, false).commit();
			} else
				super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
