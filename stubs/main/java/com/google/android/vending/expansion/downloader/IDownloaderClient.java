package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for Google Play's expansion downloader library: what the download service tells
 * its client.
 */
public interface IDownloaderClient {
	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
