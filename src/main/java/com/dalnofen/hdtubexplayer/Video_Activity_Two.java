/*
 * Lists the videos of the folder named by PlayerState.bucketName in a grid and starts
 * Final_VideoView for the tapped one. onCreate queries that folder's rows, newest first. It copies
 * each row's name, path and formatted duration into three parallel lists, starts
 * VideoThumbnailTask and attaches VideoAdapter. The adapter binds each position from those lists
 * while the task fills the thumbnail map off the UI thread and invalidates the grid when done. The
 * cursor stays open for clicks, getCount and the task.
 */
package com.dalnofen.hdtubexplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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

import unnamed.DurationFormatter;
import unnamed.PlayerState;

public class Video_Activity_Two extends Activity {
	private static ArrayList<String> fileNames;
	private static ArrayList<String> filePaths;
	/**
	 * Despite its name, holds the DurationFormatter.format text of each video's duration, or "0"
	 * when the read fails.
	 */
	private static ArrayList<String> fileSizes;
	/**
	 * Read by getCount, the click listener and the thumbnail task for as long as the screen lives.
	 */
	Cursor videoCursor;
	LayoutInflater inflater;
	GridView videoGrid;
	VideoAdapter videoAdapter;
	private Map<String, Bitmap> thumbnails;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			Intent intent;
			try {
				// The position indexes the cursor directly, which matches the lists because both
				// follow cursor order. If the path read fails, an empty file name is still sent.
				videoCursor.moveToPosition(position);

				String videofilename = "";
				try {
					int videoColumnIndex = videoCursor
							.getColumnIndex(MediaStore.Video.Media.DATA);
					videofilename = videoCursor.getString(videoColumnIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The position goes both into the songpostion extra and into
				// PlayerState.songPosition, next to the file path extra.
				intent = new Intent(Video_Activity_Two.this,
						Final_VideoView.class);
				intent.putExtra("songpostion", position);
				PlayerState.songPosition = position;
				intent.putExtra("videofilename", videofilename);
				startActivity(intent);

			} catch (Exception e) {
				e.getStackTrace();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity_two);

		// Offline, the ad container is hidden instead of a banner being requested.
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

		try {
			String videoProjection[] = { MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media.DURATION,
					MediaStore.Video.Media.DATE_ADDED };
			String videoSelection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?";
			// Depends on PlayerState.bucketName being set before this activity starts. Only the
			// files whose folder has that name match; unset, it reads "null" and matches none.
			String videoSelectionArg[] = { String.valueOf(PlayerState.bucketName) };
			String videoOrderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
			ContentResolver cr = getContentResolver();
			videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					videoProjection, videoSelection, videoSelectionArg,
					videoOrderBy);
			// Filled by VideoThumbnailTask off the UI thread while the grid reads it.
			thumbnails = Collections.synchronizedMap(new HashMap<String, Bitmap>(videoCursor.getCount()));
			fileNames = new ArrayList<String>();
			filePaths = new ArrayList<String>();
			fileSizes = new ArrayList<String>();
			// fileNames, filePaths and fileSizes get one entry for every row, with "" (or "0" for
			// the duration) when a read fails.
			for (int i = 0; i < videoCursor.getCount(); i++) {
				videoCursor.moveToPosition(i);

				int currentColumnIndex = 0;
				String currentName = "";
				String currentFilePath = "";
				String currentSize = "0";
				int currentDuration = 0;

				try {
					currentColumnIndex = videoCursor
							.getColumnIndex(videoProjection[2]);
					currentName = videoCursor.getString(currentColumnIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}

				fileNames.add(currentName);

				try {
					currentColumnIndex = videoCursor
							.getColumnIndex(videoProjection[1]);
					currentFilePath = videoCursor
							.getString(currentColumnIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				filePaths.add(currentFilePath);
				try {
					currentColumnIndex = videoCursor
							.getColumnIndex(videoProjection[4]);
					currentDuration = videoCursor.getInt(currentColumnIndex);
					// DURATION is in milliseconds; the shown text is whatever
					// DurationFormatter.format makes of it.
					currentSize = DurationFormatter.format(currentDuration);
				} catch (Exception e) {
					e.printStackTrace();
				}
				fileSizes.add(currentSize);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Started before the adapter is set, so cells first bind with no picture and get one after
		// refreshAdapter invalidates the grid. The string argument is not used.
		new VideoThumbnailTask().execute(new String[] { "" });
		videoGrid = (GridView) findViewById(R.id.vidxgridviewlist1);
		videoAdapter = new VideoAdapter(this);
		videoGrid.setAdapter(videoAdapter);
		videoGrid.setOnItemClickListener(itemClickListener);

	}

	/**
	 * One cell per cursor row; the three lists hold an entry for every row, so any position in
	 * range is valid.
	 */
	public class VideoAdapter extends BaseAdapter {

		private Context context;

		public VideoAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) this.context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return videoCursor.getCount();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
		public View getView(int position, View convertView, ViewGroup parent) {

			VideoViewHolder holder;
			View vi = convertView;
			// Only a new row is inflated and has its views cached; a recycled row reuses the
			// holder from its tag.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.list_item_vid_two, parent, false);
				holder = new VideoViewHolder();
				holder.fileNameView = (TextView) vi.findViewById(R.id.vidxfilename);
				holder.fileSizeView = (TextView) vi.findViewById(R.id.vidxfilesize);
				holder.resolutionView = (TextView) vi.findViewById(R.id.vidxbtnresolution);
				holder.thumbnailView = (SquareImageView) vi.findViewById(R.id.vidxpicture);

				vi.setTag(holder);
			} else
				holder = (VideoViewHolder) vi.getTag();

			holder.fileNameView.setText(fileNames.get(position));
			holder.fileSizeView.setText(fileSizes.get(position));

			// Opens each file on the UI thread every time a row is bound, including recycled rows,
			// and releases it once its size is read.
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			try {
				mediaMetadataRetriever.setDataSource(filePaths.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Width and height come back as text and are joined as width*height, for example
			// 1920*1080.
			String videoWidth = mediaMetadataRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

			String videoHeight = mediaMetadataRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

			holder.resolutionView
					.setText(videoWidth + "*" + videoHeight);
			// A failed release is only logged, so the row still gets its thumbnail.
			try {
				mediaMetadataRetriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Until the task stores this path's bitmap, the lookup gives null and the picture is
			// cleared.
			holder.thumbnailView.setImageBitmap(thumbnails.get(filePaths.get(position)));
			return vi;
		}

		class VideoViewHolder {
			TextView fileNameView;
			TextView fileSizeView;
			TextView resolutionView;
			SquareImageView thumbnailView;
		}
	}

	/**
	 * Walks every cursor row in the background and stores a mini thumbnail per path, then
	 * invalidates the grid on the UI thread so visible cells rebind and show the bitmaps.
	 */
	class VideoThumbnailTask extends AsyncTask {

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
			for (int i = 0; i < videoCursor.getCount(); i++) {

				try {
					// Duplicate paths, several empty ones among them, share one key, so the last
					// put wins. A failure for one row is logged and the loop goes on.
					thumbnails.put(
							filePaths.get(i),
							ThumbnailUtils.createVideoThumbnail(
									filePaths.get(i), MediaStore.Video.Thumbnails.MINI_KIND));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		protected void refreshAdapter(String result) {
			videoAdapter.notifyDataSetInvalidated();

		}

		protected void reportProgress(Void... values) {
		}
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
			// Tries the market: URI first and opens the web store page if no app handles it.
			// Offline, only a toast appears.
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
	 * True when the active network is connected or connecting; no active network counts as
	 * offline.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnectedOrConnecting()) {
			// No network is connected or connecting.
			return false;
		} else
			return true;

	}

	@Override
	public void onBackPressed() {
		// Leaves with the default behaviour; this screen shows no rate prompt on back.
		super.onBackPressed();

	}

}
