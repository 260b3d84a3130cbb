/*
 * Stand-in for the old Facebook Android SDK's asynchronous Graph requests. Nothing is sent: it
 * keeps the last request's path and listener so that a run can answer it as the server would.
 */
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public static String lastPath;
	public static RequestListener lastListener;

	public AsyncFacebookRunner(Facebook facebook) {
	}

	public void request(String graphPath, RequestListener listener) {
		lastPath = graphPath;
		lastListener = listener;
	}

	public void logout(Context context, RequestListener listener) {
		request("logout", listener);
	}
}
