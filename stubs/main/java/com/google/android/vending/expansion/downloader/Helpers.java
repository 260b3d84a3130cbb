package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.talbedor.game.R;

import java.io.File;

/**
 * Small working replacement for Google Play's expansion downloader library helpers: expansion
 * file names and folder, the existence and size check, the progress, speed and time strings,
 * and the string resource of each download state.
 */
public class Helpers {
	private static final int[] STATE_STRINGS = { R.string.state_unknown, R.string.state_idle,
			R.string.state_fetching_url, R.string.state_connecting, R.string.state_downloading,
			R.string.state_completed, R.string.state_paused_network_unavailable,
			R.string.state_paused_by_request, R.string.state_paused_wifi_disabled_need_cellular_permission,
			R.string.state_paused_need_cellular_permission, R.string.state_paused_wifi_disabled,
			R.string.state_paused_need_wifi, R.string.state_paused_roaming,
			R.string.state_paused_network_setup_failure, R.string.state_paused_sdcard_unavailable,
			R.string.state_failed_unlicensed, R.string.state_failed_fetching_url,
			R.string.state_failed_sdcard_full, R.string.state_failed_cancelled, R.string.state_failed };

	/** main.VERSION.PACKAGE.obb or patch.VERSION.PACKAGE.obb */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** The folder that holds the expansion files: Android/obb/PACKAGE on shared storage. */
	public static String getSaveFilePath(Context c) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
	}

	public static String generateSaveFileName(Context c, String fileName) {
		return getSaveFilePath(c) + File.separator + fileName;
	}

	/** True when the file is there with exactly fileSize bytes; a mismatch may delete it. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize,
			boolean deleteFileOnMismatch) {
		File fileForNewFile = new File(generateSaveFileName(c, fileName));
		if (fileForNewFile.exists()) {
			if (fileForNewFile.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				fileForNewFile.delete();
			}
		}
		return false;
	}

	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		if (overallTotal == 0) {
			return "";
		}
		return String.format("%.2f MB / %.2f MB", overallProgress / (1024.0f * 1024.0f),
				overallTotal / (1024.0f * 1024.0f));
	}

	/** Kilobytes per second, from bytes per millisecond. */
	public static String getSpeedString(float bytesPerMillisecond) {
		return String.format("%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	/** H:MM:SS from an hour on, else M:SS. */
	public static String getTimeRemaining(long durationInMilliseconds) {
		long s = durationInMilliseconds / 1000;
		if (s >= 3600) {
			return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		}
		return String.format("%d:%02d", s / 60, s % 60);
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		return state > 0 && state < STATE_STRINGS.length ? STATE_STRINGS[state] : STATE_STRINGS[0];
	}
}
