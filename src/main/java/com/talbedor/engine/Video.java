/*
 * Plays a video file on a SurfaceView added to App.viewGroup. The file is read from the APK
 * assets, or from the expansion zip when it is not in the assets. prepare() runs on the calling
 * thread: it posts MSG_CREATE_VIDEO_SURFACE to App.videoHandler, waits for the surface callbacks,
 * then posts MSG_CREATE_VIDEO_PLAYER and waits for playerCreated. Playback ends through stop(),
 * which releases the player and posts MSG_STOP_VIDEO; a finished video and a touch-down both call
 * it. pause(), resume() and surfaceCreated share shouldResume so that a player interrupted by
 * losing its surface restarts at its old position.
 */
package com.talbedor.engine;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;

public class Video implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, View.OnTouchListener {

	public MediaPlayer mediaPlayer;
	private String fileName;
	private SurfaceView videoView;
	/**
	 * The surface callbacks set these flags and prepare() polls them from another thread, so they
	 * are volatile; resume() also reads surfaceCreated to decide whether to start now or defer.
	 */
	private volatile boolean surfaceCreated;
	private volatile boolean surfaceSizeSet;
	/**
	 * Set at the end of createPlayer whether or not the player was built, so prepare() returns
	 * even when mediaPlayer stays null.
	 */
	private volatile boolean playerCreated;
	private boolean shouldResume;

	public final static int MSG_CREATE_VIDEO_SURFACE = 0;
	public final static int MSG_CREATE_VIDEO_PLAYER = 1;
	public final static int MSG_STOP_VIDEO = 2;

	public Video(String fileName) {
		this.fileName = fileName;
		surfaceCreated = false;
		surfaceSizeSet = false;
		playerCreated = false;
	}

	public void prepare() {
		sendMessage(MSG_CREATE_VIDEO_SURFACE);
		// The player is requested only after both surfaceCreated and surfaceChanged have fired,
		// because createPlayer binds it to the view's holder.
		while (surfaceCreated == false || surfaceSizeSet == false) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
		sendMessage(MSG_CREATE_VIDEO_PLAYER);
		while (playerCreated == false) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
	}

	public SurfaceView getView() {
		return videoView;
	}

	private void sendMessage(int id) {
		Message msg = new Message();
		msg.what = id;
		App.videoHandler.sendMessage(msg);
	}

	protected void createView() {
		videoView = new SurfaceView(App.activity);
		videoView.setId(2);
		videoView.getHolder().addCallback(this);
		videoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		videoView.setOnTouchListener(this);
		App.viewGroup.addView(videoView);
	}

	protected void createPlayer() {
		MediaPlayer mp = new MediaPlayer();
		AssetFileDescriptor afd = null;
		try {

			try {
				// On an IOException the expansion zip is opened only when the expansion files are
				// delivered and exactly two XAPK entries exist; their versions are passed as the
				// main and patch versions.
				afd = App.activity.getAssets().openFd(fileName);
			} catch (IOException e) {
				if (App.activity.expansionFilesDelivered() == true) {

					DefaultActivity.XAPKFile[] xAPKS = App.activity
							.getXAPKFilesData();

					if (xAPKS.length == 2) {

						ZipResourceFile expansionFile = APKExpansionSupport
								.getAPKExpansionZipFile(App.activity,
										xAPKS[0].mFileVersion,
										xAPKS[1].mFileVersion);

						afd = expansionFile.getAssetFileDescriptor(fileName);
					} else {
						e.printStackTrace();
					}
				} else {
					e.printStackTrace();
				}
			}

			// If neither source gave a descriptor, afd is null here, and the exception falls into
			// the catch below, leaving mediaPlayer null.
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),

			afd.getLength());

			mp.setDisplay(videoView.getHolder());
			mp.setScreenOnWhilePlaying(true);
			mp.prepare();
			afd.close();
			// mediaPlayer is assigned only once prepare() has succeeded.
			mediaPlayer = mp;
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			mp.release();
			try {
				afd.close();
			} catch (Exception closeFailed) {
			}
			e.printStackTrace();
			mediaPlayer = null;
		}
		playerCreated = true;
	}

	public void play() {
		play(false);
	}

	public void play(boolean loop) {
		try {
			mediaPlayer.setLooping(loop);
			// Every call rewinds to position 0, so play() starts from the beginning rather than
			// from a paused point; any exception, including one from a null player, ends in
			// stop().
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
		}
	}

	public void pause() {
		shouldResume = false;
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * When the surface is gone, shouldResume is set instead, and surfaceCreated restarts playback
	 * once the surface returns.
	 */
	public void resume() {
		try {
			if (surfaceCreated) {
				mediaPlayer.start();
			} else {
				shouldResume = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A second call finds mediaPlayer null and only posts MSG_STOP_VIDEO again.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer = null;
		}
		sendMessage(MSG_STOP_VIDEO);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceCreated = true;

		// The old player is released and rebuilt against the new holder, then seeked to the
		// position read before the release; if createPlayer leaves mediaPlayer null, the exception
		// is caught here.
		if (mediaPlayer != null && shouldResume) {
			try {
				int pos = mediaPlayer.getCurrentPosition();
				mediaPlayer.release();
				createPlayer();
				mediaPlayer.seekTo(pos);
				mediaPlayer.start();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceCreated = false;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		surfaceSizeSet = true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (App.SHOW_LOG)
			System.out.println("VIDEO KOMPLIT");
		stop();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (App.SHOW_LOG)
			System.out.println("VIDEO TACZ");

		// Only a touch-down stops the video, and returning true consumes every event of the
		// gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			stop();
		}

		return true;
	}
}
