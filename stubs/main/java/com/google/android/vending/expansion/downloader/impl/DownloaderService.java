package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderService;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for Google Play's expansion download service, which fetches the files from
 * Google Play's servers. It starts when asked, keeps the client's messenger, records the
 * client's requests ("pause", "continue", "flags N") and sends the client nothing by itself.
 */
public class DownloaderService extends Service implements IDownloaderService {
	public Messenger mClientMessenger;
	public final List<String> requests = new ArrayList<String>();
	private final Messenger mServiceMessenger = DownloaderServiceMarshaller.CreateServiceMessenger(this);

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	@Override
	public void requestPauseDownload() {
		requests.add("pause");
	}

	@Override
	public void requestContinueDownload() {
		requests.add("continue");
	}

	@Override
	public void setDownloadFlags(int flags) {
		requests.add("flags " + flags);
	}

	@Override
	public void onClientUpdated(Messenger clientMessenger) {
		mClientMessenger = clientMessenger;
	}
}
