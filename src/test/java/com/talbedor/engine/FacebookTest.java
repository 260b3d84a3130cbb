/*
 * Drives App's Facebook entry points against Facebook and AsyncFacebookRunner classes that record
 * the last action, parameters, path and listener. Each test opens a dialog through App, answers it
 * by calling the recorded listener directly, and reads which GameCore hooks each answer reached.
 * Login requests the me path and stores the returned id. The contest share chains login, the id
 * request and a feed dialog, with App.shareContest set in between.
 */
package com.talbedor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.talbedor.game.GameActivity;
import com.talbedor.run.GameCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * Tests check that this same Bundle instance is passed on to the feed.
	 */
	private final Bundle params = bundle("link", "http://127.0.0.1/contest");

	@Before
	public void launch() {
		Robolectric.buildActivity(GameActivity.class).setup();
	}

	private static Bundle bundle(String key, String value) {
		Bundle b = new Bundle();
		b.putString(key, value);
		return b;
	}

	/** The hooks that one answer reaches. */
	private static String hooks(Runnable answer) {
		// Clearing first keeps only this answer's hooks, joined by spaces. An empty string means
		// no hook was reached.
		GameCore.calls.clear();
		answer.run();
		return String.join(" ", GameCore.calls);
	}

	/** The hooks reached by each answer to the last dialog: complete, cancel, dialog error, Facebook error. */
	private static List<String> answers(Bundle values) {
		// Read once, so all four answers go to the same dialog even if one of them opens another.
		Facebook.DialogListener dialog = App.mFacebook.lastListener;
		return Arrays.asList(hooks(() -> dialog.onComplete(values)), hooks(dialog::onCancel),
				hooks(() -> dialog.onError(new DialogError("page", -2, "url"))),
				hooks(() -> dialog.onFacebookError(new FacebookError("server"))));
	}

	@Test
	public void feedReportsOnlyAPostedStory() {
		App.fbFeed(params);
		assertEquals("feed", App.mFacebook.lastAction);
		assertSame(params, App.mFacebook.lastParams);
		// A feed reports OK only when post_id is present and nonempty. An empty post_id reaches no
		// hook, and a missing one counts as a cancel.
		assertEquals(Arrays.asList("onFBDialogOK()", "onFBCancel()", "onFBCancel()", "onFBCancel()"), answers(bundle("post_id", "1_2")));
		assertEquals("", answers(bundle("post_id", "")).get(0));
		assertEquals("onFBCancel()", answers(new Bundle()).get(0));
	}

	@Test
	public void inviteAndOpenShareDialogs() {
		App.fbInvite(bundle("message", "Play with me"));
		assertEquals("apprequests", App.mFacebook.lastAction);
		// An invite reports OK on any completion. Open share reports nothing on completion and a
		// cancel on every other answer.
		assertEquals(Arrays.asList("onFBDialogOK()", "onFBCancel()", "onFBCancel()", "onFBCancel()"), answers(new Bundle()));
		App.fbOpenShare(params);
		assertEquals("feed", App.mFacebook.lastAction);
		assertSame(params, App.mFacebook.lastParams);
		assertEquals(Arrays.asList("", "onFBCancel()", "onFBCancel()", "onFBCancel()"), answers(new Bundle()));
	}

	@Test
	public void loginRequestsTheUserId() {
		App.fbLogin();
		assertEquals("oauth", App.mFacebook.lastAction);
		// A completed login reaches no hook itself but requests me. Each failure reports
		// onFBLoginFailed, and the id from the JSON answer is stored.
		assertEquals(Arrays.asList("", "onFBLoginFailed()", "onFBLoginFailed()", "onFBLoginFailed()"), answers(new Bundle()));
		assertEquals("me", AsyncFacebookRunner.lastPath);
		AsyncFacebookRunner.lastListener.onComplete("{\"id\":\"42\",\"name\":\"Ann\"}", null);
		assertEquals("42", App.fbUserId);
		assertEquals("oauth", App.mFacebook.lastAction);
	}

	@Test
	public void loginBeforeContestShareThenShares() {
		App.fbLoginBeforeShareContest(params);
		Facebook.DialogListener login = App.mFacebook.lastListener;
		// In the contest flow, failures report the login failure followed by an activity cancel or
		// an activity failure. A completed login sets shareContest until the id arrives; that
		// clears it and opens the feed with the same params.
		assertEquals(Arrays.asList("", "onFBLoginFailed() onFBActivityCancel()", "onFBLoginFailed() onFBActivityFailed()",
				"onFBLoginFailed() onFBActivityFailed()"), answers(new Bundle()));
		assertFalse(App.shareContest);
		login.onComplete(new Bundle());
		assertTrue(App.shareContest);
		AsyncFacebookRunner.lastListener.onComplete("{\"id\":\"7\"}", null);
		assertFalse(App.shareContest);
		assertEquals("feed", App.mFacebook.lastAction);
		assertSame(params, App.mFacebook.lastParams);
		// In that contest feed, dialog and Facebook errors reach no hook.
		assertEquals(Arrays.asList("onFBDialogOK()", "onFBCancel()", "", ""), answers(new Bundle()));
	}

	@Test
	public void dialogsOpenOnTheUiThread() throws Exception {
		// Each call runs on a separate thread. Nothing opens until the main looper is idled, so
		// each dialog is opened on the UI thread.
		for (Runnable call : Arrays.<Runnable>asList(() -> App.fbInvite(params), App::fbLogin,
				() -> App.fbLoginBeforeShareContest(params), () -> App.fbOpenShare(params), () -> App.fbShare(params))) {
			App.mFacebook.lastAction = null;
			Thread core = new Thread(call);
			core.start();
			core.join();
			assertNull(App.mFacebook.lastAction);
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(App.mFacebook.lastAction);
		}
	}

	@Test
	public void contestLoginWithoutTheUserIdFailsAndIsForgotten() {
		App.fbLoginBeforeShareContest(params);
		Facebook.DialogListener login = App.mFacebook.lastListener;
		login.onComplete(new Bundle());
		// A missing id or an I/O error fails the contest. A later plain login then stores its id
		// without opening the feed, so the pending share was dropped.
		assertEquals("onFBActivityFailed()", hooks(() -> AsyncFacebookRunner.lastListener.onComplete("{}", null)));
		login.onComplete(new Bundle());
		assertEquals("onFBActivityFailed()",
				hooks(() -> AsyncFacebookRunner.lastListener.onIOException(new java.io.IOException(), null)));
		App.fbLogin();
		App.mFacebook.lastListener.onComplete(new Bundle());
		AsyncFacebookRunner.lastListener.onComplete("{\"id\":\"7\"}", null);
		assertEquals("oauth", App.mFacebook.lastAction);
	}

	@Test
	public void logoutReportsNothing() {
		// Logout requests the logout path, and neither its answer nor an error reaches the game
		// core.
		App.fbLogout();
		assertEquals("logout", AsyncFacebookRunner.lastPath);
		AsyncFacebookRunner.RequestListener logout = AsyncFacebookRunner.lastListener;
		assertEquals("", hooks(() -> logout.onComplete("true", null)) + hooks(() -> logout.onFacebookError(new FacebookError("x"), null)));
	}

	@Test
	public void activityResultReachesAuthorizeCallback() {
		Activity activity = App.activity;
		Intent login = new Intent("login");
		// A result for request 32665 arriving at the activity is forwarded to Facebook together
		// with its result code.
		activity.startActivityForResult(login, 32665);
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(32665, App.mFacebook.lastRequestCode);
		assertEquals(Activity.RESULT_OK, App.mFacebook.lastResultCode);
	}
}
