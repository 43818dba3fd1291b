/*
 * Plays the videos of one MediaStore folder, named by PlayerState.bucketName, in a full-screen
 * activity. It starts at the row the caller passed and moves through rows with the next, previous
 * and end-of-video handlers. onCreate queries the cursor, wires every control and starts the first
 * video. The cursor, currentRow and itemcount are shared by all navigation handlers, and each
 * handler installs a fresh prepared listener before setVideoPath, so the new video's orientation,
 * size, seek bar range and end time are set once it is ready. progressUpdater keeps the seek bar
 * and elapsed time in step once a second, PlayerState flags carry the paused, locked and
 * controls-shown states between handlers, and side dialogs adjust volume, brightness, display
 * size, a mute toggle and a properties summary.
 */
package com.dalnofen.hdtubexplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.PlayerState;
import unnamed.VideoPlaylist;
import unnamed.DurationFormatter;

public class Final_VideoView extends Activity {

	/**
	 * Created only when a network is found in onCreate; otherwise it stays null, and the catch in
	 * onBackPressed absorbs the failing call so back still works.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Position of the zoom option last chosen, 0 to 4 in the order of the zoom list, used to
	 * pre-check that option when the dialog opens again.
	 */
	int selectedZoom = 0;
	/**
	 * Static, so it outlives this activity: once an interstitial has been shown it turns false,
	 * and no later player screen in the same process shows one on back.
	 */
	public static boolean ads = true;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_video_view);
		// The ad request is made only with a network; any failure while building or loading it is
		// printed and ignored, so playback setup continues.
		if (isNetworkAvailable() == true) {
			try {
				interstitialAd = new InterstitialAd(getApplicationContext());
				interstitialAd.setAdUnitId(PlayerState.interstitialAdUnitId);
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Kept apart from audioManager, which the volume dialog fetches again on each tap; this
		// one serves the mute toggle in the audio track dialog.
		systemAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		bottomLayout = (LinearLayout) findViewById(R.id.vidxlinearlayoutbottm);

		topLayout = (LinearLayout) findViewById(R.id.vidxlinearlayouttop);

		// Setting VISIBLE here leaves a shown bar as it is; hiding is done only by the video touch
		// listener and the lock button.
		bottomLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomLayout.setVisibility(View.VISIBLE);

			}
		});
		topLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				topLayout.setVisibility(View.VISIBLE);

			}
		});

		// Precondition: the extra must name an existing row of the query below, because the row is
		// read straight after moving to it.
		Bundle bundle = getIntent().getExtras();
		currentRow = bundle.getInt("songpostion");

		String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED };
		String selectionArgs[] = { String.valueOf(PlayerState.bucketName) };
		// The same folder and the same query as the list that opened the player, so currentRow, the
		// tapped row, names the same file. Rows come newest first by DATE_TAKEN, and currentRow counts
		// rows in this order.
		cursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?", selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");

		// itemcount bounds all navigation: next wraps to row 0 after itemcount - 1, and previous
		// wraps from 0 to itemcount - 1.
		itemcount = cursor.getCount();

		index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
		cursor.moveToPosition(currentRow);

		// The DATA column holds the file path, which feeds the playlist, the title text and the
		// setVideoPath call at the end of onCreate.
		initialPath = cursor.getString(index);
		playlist.setPath(initialPath);
		seekBar = (SeekBar) findViewById(R.id.vidxseekBar1);
		titleView = (TextView) findViewById(R.id.vidxsongname);
		zoomButton = (ImageButton) findViewById(R.id.vidxzoominout);
		File f = new File(initialPath);
		titleView.setText(f.getName());
		unlockButton = (ImageButton) findViewById(R.id.vidxunsreecnlock);
		videoView = (MyCustomVidView) findViewById(R.id.vidxvideo_view);
		videoView.setOnCompletionListener(completionListener);
		// Sizes the view before any video is prepared, following the current
		// PlayerState.reducedSize choice.
		updateVideoSize();

		playPauseButton = (ImageButton) findViewById(R.id.vidxpuaseplay);
		playPauseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pausing sets pausedByUser to 1, so progressUpdater, posted once more here to
				// refresh the position, stops reposting itself. Resuming clears the flag and
				// restarts the once-a-second chain.
				if (videoView.isPlaying()) {
					PlayerState.pausedByUser = 1;
					videoView.pause();
					seekBar.postDelayed(progressUpdater, 1000);

					playPauseButton.setBackgroundResource(R.drawable.vidxplay);
				} else {
					PlayerState.pausedByUser = 0;
					videoView.start();
					seekBar.postDelayed(progressUpdater, 1000);

					playPauseButton.setBackgroundResource(R.drawable.vidxpause);
				}

			}
		});

		nextButton = (ImageButton) findViewById(R.id.vidxbtnnext);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next wraps to the first row after the last. currentRow is updated only after
				// setVideoPath, so the cursor moves to currentRow + 1 first.
				if (currentRow < itemcount - 1) {

					index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
					cursor.moveToPosition(currentRow + 1);
					path = cursor.getString(index);
					playlist.setPath(path);
					titleView.setText(new File(path).getName());
					// Installed before setVideoPath so that it runs for this video. It sets the
					// orientation, starts playback unless the video is already playing, resizes,
					// sets the seek bar range to the duration in milliseconds, shows the end time
					// and restarts progressUpdater.
					videoView.setOnPreparedListener(new OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							setOrientationForVideo(mp);
							if (videoView.isPlaying()) {
								videoView.pause();
							} else {
								videoView.start();

							}
							updateVideoSize();
							seekBar.setMax(videoView.getDuration());
							endtime.setText(formatTime(videoView.getDuration(), true));
							seekBar.postDelayed(progressUpdater, 1000);

						}
					});
					videoView.setVideoPath(playlist.getPath());
					currentRow = currentRow + 1;
				} else {
					// Wrap case: with 5 rows and currentRow 4, the cursor moves to row 0 and
					// currentRow becomes 0.
					index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
					cursor.moveToPosition(0);
					path = cursor.getString(index);
					playlist.setPath(path);
					titleView.setText(new File(path).getName());
					videoView.setOnPreparedListener(new OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							setOrientationForVideo(mp);
							if (videoView.isPlaying()) {
								videoView.pause();
							} else {
								videoView.start();

							}
							updateVideoSize();
							seekBar.setMax(videoView.getDuration());
							endtime.setText(formatTime(videoView.getDuration(), true));
							seekBar.postDelayed(progressUpdater, 1000);

						}
					});
					videoView.setVideoPath(playlist.getPath());
					currentRow = 0;
				}
			}
		});

		previousButton = (ImageButton) findViewById(R.id.vidxbtnprevise);
		previousButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors next: it steps back one row, or from row 0 it wraps to itemcount - 1,
				// for example row 4 of 5.
				if (currentRow > 0) {
					index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
					cursor.moveToPosition(currentRow - 1);
					path = cursor.getString(index);
					playlist.setPath(path);
					titleView.setText(new File(path).getName());
					// Same prepared steps as the next button, installed before setVideoPath so the
					// new video gets them.
					videoView.setOnPreparedListener(new OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							setOrientationForVideo(mp);
							if (videoView.isPlaying()) {
								videoView.pause();
							} else {
								videoView.start();

							}
							updateVideoSize();
							seekBar.setMax(videoView.getDuration());
							endtime.setText(formatTime(videoView.getDuration(), true));
							seekBar.postDelayed(progressUpdater, 1000);

						}
					});
					videoView.setVideoPath(playlist.getPath());
					currentRow = currentRow - 1;
				} else {
					index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
					cursor.moveToPosition(itemcount - 1);
					path = cursor.getString(index);
					playlist.setPath(path);
					titleView.setText(new File(path).getName());
					videoView.setOnPreparedListener(new OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							setOrientationForVideo(mp);
							if (videoView.isPlaying()) {
								videoView.pause();
							} else {
								videoView.start();

							}
							updateVideoSize();
							seekBar.setMax(videoView.getDuration());
							endtime.setText(formatTime(videoView.getDuration(), true));
							seekBar.postDelayed(progressUpdater, 1000);

						}
					});
					videoView.setVideoPath(playlist.getPath());
					currentRow = itemcount - 1;
				}
			}
		});
		batteryView = (TextView) findViewById(R.id.vidxbettrycharger);

		try {
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
			// as soon as it is registered and again on each change; it is unregistered in
			// onDestroy.
			registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} catch (Exception e) {
			e.printStackTrace();
		}

		volumeButton = (ImageButton) findViewById(R.id.vidxbtnplaervolume);
		volumeButton.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("InflateParams")
			public void onClick(View v) {
				// Builds a new dialog on each tap; volumeDialog keeps the latest one so that
				// releasing the slider can dismiss it.
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				dialogView = inflater.inflate(R.layout.adjust_volm, null);

				Builder alt_bld = new Builder(Final_VideoView.this);
				alt_bld.setView(dialogView);

				SeekBar setVolSeekBar = (SeekBar) dialogView.findViewById(R.id.vidxseekBar12);

				audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				// The slider spans 0 to the music stream's maximum and starts at its current
				// level, so each progress step maps onto one volume step.
				setVolSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				setVolSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

				// SeekBar Listener
				setVolSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						volumeDialog.dismiss();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Each move is applied at once; flag 0 shows no system volume UI.
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
					}
				});

				volumeDialog = alt_bld.create();
				volumeDialog.show();
			}
		});
		brightnessButton = (ImageButton) findViewById(R.id.vidxbtnplayerbrithness);
		brightnessButton.setOnClickListener(new OnClickListener() {

			@Override
			@SuppressLint("InflateParams")
			public void onClick(View v) {
				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				dialogView = inflater.inflate(R.layout.adjust_brithness, null);
				Builder alt_bld = new Builder(Final_VideoView.this);
				alt_bld.setView(dialogView);
				SeekBar brightnessSeekBar = (SeekBar) dialogView.findViewById(R.id.vidxseekBar12);
				// Reads the current system brightness; if the setting is missing, the slider
				// starts at 0.
				float curBrightnessValue;
				try {
					curBrightnessValue = android.provider.Settings.System.getInt(getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS);
				} catch (Settings.SettingNotFoundException e) {
					curBrightnessValue = 0;
					e.printStackTrace();
				}

				brightnessSeekBar.setProgress((int) curBrightnessValue);
				brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// A release without a move keeps the brightness that the slider started at.
					int brightness = brightnessSeekBar.getProgress();

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						// The brightness is written to the system setting only when the finger
						// lifts, and then the dialog closes.
						android.provider.Settings.System.putInt(getContentResolver(),
								android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);

						brightnessDialog.dismiss();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						brightness = progress;

					}
				});

				brightnessDialog = alt_bld.create();
				brightnessDialog.show();
			}
		});

		backButton = (ImageButton) findViewById(R.id.vidxbtnback);
		backButton.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		zoomButton = (ImageButton) findViewById(R.id.vidxzoominout);

		zoomButton.setOnClickListener(new OnClickListener() {
			// itemlist and zoomDialog belong to this listener and are rebuilt on each tap.
			CharSequence[] itemlist = null;
			AlertDialog zoomDialog;

			@Override
			public void onClick(View v) {
				itemlist = new CharSequence[] { "Orignal", "25%", "50%", "75%", "100%" };

				Builder builder = new Builder(Final_VideoView.this);
				builder.setTitle("Select Screen Size");
				builder.setSingleChoiceItems(itemlist, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (itemlist[item] == "Orignal") {

							// Orignal returns to the default size: reducedSize is set to 1 when
							// defaultReducedSize is 1 and to 0 otherwise, and updateVideoSize
							// applies it.
							if (PlayerState.defaultReducedSize == 1) {
								PlayerState.reducedSize = 1;
								updateVideoSize();

								dialog.dismiss();
								selectedZoom = 0;
							} else {
								PlayerState.reducedSize = 0;
								updateVideoSize();

								dialog.dismiss();
								selectedZoom = 0;

							}

						} else if (itemlist[item] == "25%") {
							// Passes fixed values to setFixedVideoSize: 350 and 350 here, while
							// the helpers below pass the screen width with 500, 800 or 1500.
							videoView.setFixedVideoSize(350, 350);

							dialog.dismiss();

							selectedZoom = 1;
						} else if (itemlist[item] == "50%") {
							setHalfSizeVideo();

							dialog.dismiss();
							selectedZoom = 2;
						} else if (itemlist[item] == "75%") {
							setThreeQuarterSizeVideo();

							dialog.dismiss();
							selectedZoom = 3;
						} else if (itemlist[item] == "100%") {
							setFullSizeVideo();

							dialog.dismiss();
							selectedZoom = 4;
						}

					}
				});
				zoomDialog = builder.create();
				zoomDialog.show();
				// Runs after show(), when the dialog's list view exists, so the saved selectedZoom
				// is checked; on first open it is 0, the Orignal entry.
				zoomDialog.getListView().setItemChecked(selectedZoom, true);

			}
		});

		moreButton = (ImageButton) findViewById(R.id.vidxadditionfuncanality);
		moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Counts as a user pause, so progressUpdater stops and the dialogs open over a
				// still frame, with the play icon on the button.
				PlayerState.pausedByUser = 1;
				videoView.pause();
				seekBar.postDelayed(progressUpdater, 1000);

				playPauseButton.setBackgroundResource(R.drawable.vidxplay);
				// Two-slot array shared by the audio dialog and filled with its labels each time
				// the audio button is tapped.
				final CharSequence[] item = new CharSequence[2];
				final Dialog dialog = new Dialog(Final_VideoView.this);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.more_tab_dialog);
				dialog.findViewById(R.id.vidxbtnaudio).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						item[0] = "Audio track #1 -English";
						item[1] = "Disable";
						Builder builder = new Builder(Final_VideoView.this);
						builder.setTitle("Select audio track");
						builder.setSingleChoiceItems(item, -1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int idx) {

								// The first entry unmutes the music stream and the other entry
								// mutes it. API 23 and up use adjustStreamVolume, older releases
								// setStreamMute, and failures are printed while the dialog still
								// closes.
								if (item[idx].equals("Audio track #1 -English")) {
									// audioTrackIndex remembers the choice so it is pre-checked
									// next time; as an int field it starts at 0, which checks the
									// first entry on first open.
									audioTrackIndex = idx;
									try {
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
											systemAudio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
													AudioManager.ADJUST_UNMUTE, 0);
										} else {
											systemAudio.setStreamMute(AudioManager.STREAM_MUSIC, false);
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								} else {

									audioTrackIndex = idx;
									try {
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
											systemAudio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
													AudioManager.ADJUST_MUTE, 0);
										} else {
											systemAudio.setStreamMute(AudioManager.STREAM_MUSIC, true);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								}
							}
						});

						AlertDialog alert = builder.create();
						alert.show();
						alert.getListView().setItemChecked(audioTrackIndex, true);

					}
				});

				ImageButton propertiesButton = (ImageButton) dialog.findViewById(R.id.vidxbtnpro);
				propertiesButton.setOnClickListener(new OnClickListener() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Reads the row at currentRow again, so the properties describe the video
						// now playing, not the one first opened.
						index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
						cursor.moveToPosition(currentRow);
						String path = cursor.getString(index);
						// The length comes from MediaStore's DURATION column through
						// DurationFormatter and is stored in PlayerState.videoLength for the text
						// below.
						PlayerState.videoLength = DurationFormatter.format(cursor.getInt(cursor
								.getColumnIndex(MediaStore.Video.Media.DURATION)));
						File f = new File(path);
						String videoName = f.getName();
						String videoLocation = f.getParent();

						// Bytes become megabytes through two divisions by 1024: 5,242,880 bytes
						// give 5120.0 and then 5.0 MB.
						Double videoSize = f.length() / 1024.0;
						videoSize = videoSize / 1024.0;

						SimpleDateFormat formatter;
						formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

						Builder builder = new Builder(Final_VideoView.this);
						builder.setTitle("Properties");
						LinearLayout propertiesLayout = new LinearLayout(Final_VideoView.this);
						propertiesLayout.setOrientation(LinearLayout.VERTICAL);
						final TextView innertext = new TextView(getApplicationContext());
						innertext.setText("File");
						innertext.setTextSize(20);
						innertext.setTextColor(Color.parseColor("#f5f5f5"));

						propertiesLayout.addView(innertext);
						final TextView moredetails = new TextView(getApplicationContext());
						// The size is rounded to two decimals through Math.round(x * 100) / 100,
						// so 3.456 MB shows as 3.46. The date is the file's last-modified time in
						// MM/dd/yyyy HH:mm:ss.
						moredetails.setText("\t\tFile\t\t\t\t\t" + videoName + "\n"
								+ "\t\tLocation\t\t\t" + videoLocation + "\n" + "\t\tSize\t\t\t\t\t" + ""
								+ ((double) Math.round(videoSize * 100)) / 100 + " " + "MB" + "\n"
								+ "\t\tDate\t\t\t\t\t" + formatter.format(f.lastModified()));
						moredetails.setTextSize(15);

						moredetails.setTextColor(Color.parseColor("#f5f5f5"));

						propertiesLayout.addView(moredetails);

						final TextView innertext2 = new TextView(getApplicationContext());
						innertext2.setText("Media");
						innertext2.setTextSize(20);
						innertext2.setTextColor(Color.parseColor("#f5f5f5"));
						propertiesLayout.addView(innertext2);

						final TextView moredetails2 = new TextView(getApplicationContext());
						// videoWidth and videoHeight come from the last setOrientationForVideo
						// call, so they show 0*0 until a video has been prepared.
						moredetails2.setText("\t\tResolution\t\t" + videoWidth + "*" + videoHeight + "\n"
								+ "\t\tLength\t\t\t\t" + PlayerState.videoLength);
						moredetails2.setTextSize(15);
						moredetails2.setTextColor(Color.parseColor("#f5f5f5"));

						propertiesLayout.addView(moredetails2);
						builder.setView(propertiesLayout).setCancelable(false).setNegativeButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {

										// Closes only this dialog; the more-tab dialog was already
										// dismissed when Properties was tapped.
										dialog.cancel();

									}

								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();

					}
				});

				dialog.show();

			}
		});

		lockButton = (ImageButton) findViewById(R.id.vidxscreenlock);
		lockButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each bar flips between VISIBLE and GONE from its current state, so a bar that
				// was already hidden is shown again.
				bottomLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down));
				if (bottomLayout.getVisibility() == View.VISIBLE) {
					bottomLayout.setVisibility(View.GONE);
				} else {
					bottomLayout.setVisibility(View.VISIBLE);
				}
				topLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_slide_up));
				if (topLayout.getVisibility() == View.VISIBLE) {
					topLayout.setVisibility(View.GONE);
				} else {
					topLayout.setVisibility(View.VISIBLE);
				}

				unlockButton.setVisibility(View.VISIBLE);
				// While screenLock is 55 the video's touch listener ignores taps. The unlock
				// button is then the only way to bring the bars back.
				PlayerState.screenLock = 55;
			}
		});
		unlockButton = (ImageButton) findViewById(R.id.vidxunsreecnlock);
		unlockButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlock hides itself and flips both bars back, then clears the lock and marks the
				// controls as shown, so the next tap on the video hides them.
				unlockButton.setVisibility(View.GONE);
				bottomLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
				if (bottomLayout.getVisibility() == View.VISIBLE) {
					bottomLayout.setVisibility(View.GONE);
				} else {
					bottomLayout.setVisibility(View.VISIBLE);
				}
				topLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_slide_down));
				if (topLayout.getVisibility() == View.VISIBLE) {
					topLayout.setVisibility(View.GONE);
				} else {
					topLayout.setVisibility(View.VISIBLE);
				}

				PlayerState.screenLock = 0;
				PlayerState.controlsShown = 1;
			}
		});
		clockView = (TextView) findViewById(R.id.vidxtime);

		starttime = (TextView) findViewById(R.id.vidxstart);

		endtime = (TextView) findViewById(R.id.vidxend);

		videoView.setOnPreparedListener(new OnPreparedListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onPrepared(MediaPlayer mp) {

				setOrientationForVideo(mp);

				if (videoView.isPlaying()) {
					videoView.pause();
				} else {
					// The first video starts with the controls marked shown and the clock set to
					// the current time in hh:mm a form, for example 03:07 PM.
					PlayerState.controlsShown = 1;
					Calendar mCalendar = Calendar.getInstance();
					mCalendar.setTimeInMillis(System.currentTimeMillis());
					SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm a");
					clockView.setText(simpleTimeFormat.format(mCalendar.getTime()));

					videoView.start();

				}
				seekBar.setMax(videoView.getDuration());
				endtime.setText(formatTime(videoView.getDuration(), true));
				seekBar.postDelayed(progressUpdater, 1000);

			}
		});
		// The path is set last, so the prepared listener above is already installed when
		// preparation ends.
		videoView.setVideoPath(playlist.getPath());
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// touches are ignored while the screen is locked
				if (PlayerState.screenLock != 55) {

					// controlsShown picks the animation direction and is flipped at the end, while
					// each bar's own visibility decides whether it is shown or hidden; the clock
					// is refreshed on every tap.
					if (PlayerState.controlsShown == 0) {

						bottomLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.slide_up));

						if (bottomLayout.getVisibility() == View.VISIBLE) {
							bottomLayout.setVisibility(View.GONE);
						} else {
							bottomLayout.setVisibility(View.VISIBLE);
						}
						topLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.top_slide_down));
						if (topLayout.getVisibility() == View.VISIBLE) {
							topLayout.setVisibility(View.GONE);
						} else {
							topLayout.setVisibility(View.VISIBLE);
						}
						Calendar mCalendar = Calendar.getInstance();
						mCalendar.setTimeInMillis(System.currentTimeMillis());
						SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm a");
						clockView.setText(simpleTimeFormat.format(mCalendar.getTime()));
						PlayerState.controlsShown = 1;

					} else {
						bottomLayout.startAnimation(AnimationUtils
								.loadAnimation(getApplicationContext(), R.anim.slide_down));
						if (bottomLayout.getVisibility() == View.VISIBLE) {
							bottomLayout.setVisibility(View.GONE);
						} else {
							bottomLayout.setVisibility(View.VISIBLE);
						}
						topLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.top_slide_up));
						if (topLayout.getVisibility() == View.VISIBLE) {
							topLayout.setVisibility(View.GONE);
						} else {
							topLayout.setVisibility(View.VISIBLE);
						}
						Calendar mCalendar = Calendar.getInstance();
						mCalendar.setTimeInMillis(System.currentTimeMillis());
						SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm a");
						clockView.setText(simpleTimeFormat.format(mCalendar.getTime()));
						PlayerState.controlsShown = 0;
					}
				}
				// Returns false, so the touch is not reported as consumed by this listener.
				return false;
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek. Progress set by progressUpdater also reaches this
				// listener, but with fromUser false, and is ignored. Progress is in milliseconds
				// because the max is the duration.
				if (fromUser) {
					videoView.seekTo(progress);
				}
			}
		});
	}

	/**
	 * Plays the next row when a video ends and wraps to row 0 after the last, keeping currentRow
	 * within 0 to itemcount - 1.
	 */
	OnCompletionListener completionListener = new OnCompletionListener()

	{
		@Override
		public void onCompletion(MediaPlayer player) {
			// Same steps and wrap as the next button: after the last row, for example row 4 of 5,
			// playback continues at row 0.
			if (currentRow < itemcount - 1) {
				index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
				cursor.moveToPosition(currentRow + 1);
				path = cursor.getString(index);
				playlist.setPath(path);
				titleView.setText(new File(path).getName());
				// Installed before setVideoPath, so the next video's orientation, size, seek bar
				// range and end time are set when it is ready.
				videoView.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {

						setOrientationForVideo(mp);

						if (videoView.isPlaying()) {
							videoView.pause();
						} else {
							videoView.start();

						}
						updateVideoSize();
						seekBar.setMax(videoView.getDuration());
						endtime.setText(formatTime(videoView.getDuration(), true));
						seekBar.postDelayed(progressUpdater, 1000);

					}
				});
				videoView.setVideoPath(playlist.getPath());
				currentRow = currentRow + 1;
			} else {
				index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
				cursor.moveToPosition(0);
				path = cursor.getString(index);
				playlist.setPath(path);
				titleView.setText(new File(path).getName());
				videoView.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						setOrientationForVideo(mp);

						if (videoView.isPlaying()) {
							videoView.pause();
						} else {
							videoView.start();

						}
						updateVideoSize();
						seekBar.setMax(videoView.getDuration());
						endtime.setText(formatTime(videoView.getDuration(), true));
						seekBar.postDelayed(progressUpdater, 1000);

					}
				});
				videoView.setVideoPath(playlist.getPath());
				currentRow = 0;
			}
		}
	};

	/**
	 * A video taller than it is wide locks portrait. Equal sides, or a zero size reported before
	 * dimensions are known, fall to landscape. The size is also kept for the Properties dialog.
	 */
	private void setOrientationForVideo(MediaPlayer mp) {

		try {
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if (mp.getVideoWidth() < mp.getVideoHeight()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			}
		} catch (Exception e) {
			// On any error the trace is printed and the requested orientation stays as it was.
			e.printStackTrace();
		}
	}

	/**
	 * Uses the current display width with a fixed second value of 500; the 75% and 100% helpers
	 * differ only in that value, 800 and 1500.
	 */
	public void setHalfSizeVideo() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		videoView.setFixedVideoSize(dm.widthPixels, 500);
	}

	public void setThreeQuarterSizeVideo() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		videoView.setFixedVideoSize(dm.widthPixels, 800);
	}

	public void setFullSizeVideo() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		videoView.setFixedVideoSize(dm.widthPixels, 1500);
	}

	/**
	 * With reducedSize 1, the second value is the display height less 500, for example 1920 - 500
	 * = 1420; otherwise the full display width and height are used. dm and screenHeight are
	 * refreshed on every call.
	 */
	public void updateVideoSize() {
		if (PlayerState.reducedSize == 1) {
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenHeight = dm.heightPixels;
			videoView.setFixedVideoSize(dm.widthPixels, screenHeight - 500);
		} else {

			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			screenHeight = dm.heightPixels;

			videoView.setFixedVideoSize(dm.widthPixels, screenHeight);
		}
	}

	/**
	 * Path of the video most recently chosen by next, previous or completion; playlist holds the
	 * same value.
	 */
	private String path;
	String initialPath;
	Cursor cursor;
	int itemcount;
	/**
	 * Column index of DATA in the cursor, fetched again before each read.
	 */
	private int index;
	/**
	 * Cursor position of the video now playing, kept between 0 and itemcount - 1 by the navigation
	 * handlers.
	 */
	int currentRow;
	TextView titleView;
	TextView batteryView;
	AlertDialog volumeDialog;
	AlertDialog brightnessDialog;
	SeekBar seekBar;
	MyCustomVidView videoView;
	ImageButton brightnessButton, playPauseButton, nextButton, volumeButton, previousButton, backButton, zoomButton, moreButton, unlockButton, lockButton;
	public int audioTrackIndex;
	View dialogView;
	LayoutInflater inflater;
	TextView clockView;
	TextView starttime;
	TextView endtime;
	DisplayMetrics dm;
	int screenHeight;
	/**
	 * Holds the current path: each navigation step sets it and then passes getPath to
	 * setVideoPath.
	 */
	private VideoPlaylist playlist = new VideoPlaylist();
	private AudioManager audioManager;
	private AudioManager systemAudio;
	int videoWidth;
	int videoHeight;

	LinearLayout bottomLayout;

	LinearLayout topLayout;
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the EXTRA_LEVEL value followed by %, or 0% when the extra is missing.
			batteryView.setText(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) + "%");
		}
	};

	/**
	 * Reposts itself once a second while the video plays. When playback has stopped, it keeps
	 * going only if pausedByUser is not 1, so a user pause ends the chain. onStop removes it.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (seekBar != null) {
				// The position is in milliseconds, matching the seek bar's max; the elapsed text
				// uses formatTime, so 65000 shows as 01:05.
				seekBar.setProgress(videoView.getCurrentPosition());
				starttime.setText(formatTime(videoView.getCurrentPosition(), true));

			}
			if (videoView.isPlaying()) {

				if (seekBar != null) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else if (PlayerState.pausedByUser != 1) {
				// playback stopped without a user pause: restart from the beginning
				videoView.seekTo(0);
				videoView.start();
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	/**
	 * Splits milliseconds into whole minutes and leftover seconds, dropping any remainder: 125000
	 * gives 2 and 5, so "02:05", and with shortFormat false the minutes are not padded, giving
	 * "2:05". Minutes past 59 stay as minutes, so 3,725,000 gives "62:05".
	 */
	public static String formatTime(int millis, boolean shortFormat) {

		int minutes = millis / 60000;
		int seconds = (millis - minutes * 60 * 1000) / 1000;

		String strMinutes, strSeconds;
		if (minutes < 10 && shortFormat) {
			strMinutes = "0" + minutes;
		} else {
			strMinutes = "" + minutes;
		}
		if (seconds < 10) {
			strSeconds = "0" + seconds;
		} else {
			strSeconds = "" + seconds;
		}
		return strMinutes + ":" + strSeconds;

	}

	/**
	 * True only when an active network exists and is connected or connecting; it gates both
	 * loading and showing the ad.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	@Override
	protected void onStop() {
		// A hidden screen's video view lets its player go, and progressUpdater would restart the
		// video from 0. On return the video is prepared again, and the prepared listener restarts
		// progressUpdater.
		seekBar.removeCallbacks(progressUpdater);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate. The cursor closed here is the one every
		// navigation handler reads, so nothing may read it afterwards.
		unregisterReceiver(batteryReceiver);
		cursor.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// With ads true and a loaded ad, the ad is shown and ads turns false; either way the
		// activity then goes back through super.onBackPressed. If interstitialAd was never
		// created, the exception is printed and back still proceeds.
		if (ads == true && isNetworkAvailable() == true) {
			try {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
					ads = false;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		super.onBackPressed();

	}

}
