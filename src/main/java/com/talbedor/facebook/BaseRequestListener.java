package com.talbedor.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;
import com.talbedor.engine.App;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A Graph request's listener: subclasses handle the answer; every kind of error is logged, then
 * handed to onFailed.
 */
public abstract class BaseRequestListener implements RequestListener {

	@Override
	public void onFacebookError(FacebookError e, final Object state) {
		log(e);
		onFailed();
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, final Object state) {
		log(e);
		onFailed();
	}

	@Override
	public void onIOException(IOException e, final Object state) {
		log(e);
		onFailed();
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, final Object state) {
		log(e);
		onFailed();
	}

	/** Called after each kind of error; does nothing unless a subclass says. */
	protected void onFailed() {
	}

	private static void log(Throwable e) {
		if (App.SHOW_LOG) {
			Log.e("Facebook", "request failed: " + e.getMessage());
		}
	}
}
