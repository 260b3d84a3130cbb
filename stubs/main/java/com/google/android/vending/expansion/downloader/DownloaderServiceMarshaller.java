package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for Google Play's expansion downloader library: the service's end of the link (a
 * proxy that sends the client's requests, and the stub that hands them to the service).
 */
public class DownloaderServiceMarshaller {
	public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	public static final int MSG_REQUEST_CLIENT_UPDATE = 4;

	public static IDownloaderService CreateProxy(final Messenger msg) {
		return new IDownloaderService() {
			private void send(int what, int arg1, Messenger replyTo) {
				Message m = Message.obtain(null, what, arg1, 0);
				m.replyTo = replyTo;
				try {
					msg.send(m);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestPauseDownload() {
				send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
			}

			@Override
			public void requestContinueDownload() {
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			@Override
			public void setDownloadFlags(int flags) {
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}
		};
	}

	/** The messenger that hands the client's requests to the service. */
	public static Messenger CreateServiceMessenger(final IDownloaderService service) {
		return new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_REQUEST_PAUSE_DOWNLOAD:
					service.requestPauseDownload();
					break;
				case MSG_REQUEST_CONTINUE_DOWNLOAD:
					service.requestContinueDownload();
					break;
				case MSG_SET_DOWNLOAD_FLAGS:
					service.setDownloadFlags(msg.arg1);
					break;
				case MSG_REQUEST_CLIENT_UPDATE:
					service.onClientUpdated(msg.replyTo);
					break;
				}
			}
		});
	}
}
