/*
 * Hosts the game as a GL view and gives the native core, loaded from "game" when the class loads,
 * static entry points into Android. The constructor builds the view, picks a touch handler,
 * registers the accelerometer, reads the packed-file index, starts analytics and Facebook, and
 * wires the stores. activity, instance, viewGroup, display and the store objects are shared
 * statics, so an App must be built before any static method is called, and display must be set
 * beforehand. UI work requested from the core is posted to the UI thread. Each purchase records
 * PID for micropaymantsCallback.
 */
package com.talbedor.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.lge.sdk.core.IABLibActivity;
import com.lge.sdk.core.IABLibBridgeCode;
import com.lge.sdk.core.IABLibSetting;
import com.ralvevia.smartpass.billing.IAP;
import com.samsungapps.plasma.Plasma;
import com.talbedor.facebook.BaseRequestListener;
import com.talbedor.facebook.InviteDialogListener;
import com.talbedor.facebook.LoginBeforeShareContestDialogListener;
import com.talbedor.facebook.LoginDialogListener;
import com.talbedor.facebook.LogoutRequestListener;
import com.talbedor.facebook.OpenShareDialogListener;
import com.talbedor.facebook.ShareRequestListener;
import com.talbedor.engine.inAppBilling.InAppBilling;
import com.talbedor.engine.inAppBilling.InAppBillingListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The game's view: a GLSurfaceView drawn by DefaultRenderer inside App.viewGroup. The game core
 * is native; it is reached through the static native methods below and calls back into the
 * static members.
 */
public class App extends GLSurfaceView implements SensorEventListener {

	/**
	 * @category Settings
	 */
	public static boolean SHOW_LOG = false;
	public static boolean DEBUG_DRAW = false;
	public static boolean USE_FACEBOOK = true;
	public static boolean USE_FLURRY_ANALITICS = true;
	public static boolean USE_ANALYTICS = true;
	public static boolean USE_APPRATER = true;
	public static boolean USE_BLUETOOTH = false;
	public static boolean USE_CHARTBOOST = false;
	public static boolean USE_ONLY_MEDIAPLAYER = false;
	public static boolean USE_RENDERER_PAUSE = true;
	public static boolean USE_APPDRIVER_TEST = true;
	/**
	 * Handed to DefaultRenderer once, in the constructor.
	 */
	public static int TARGET_FRAME_RATE = 60;
	/**
	 * Read only in the constructor when USE_FACEBOOK is set, so it must be assigned before App is
	 * built.
	 */
	public static String FACEBOOK_APP_ID = "";
	public static String FLURRY_API_KEY = "";
	public static String ANALYTICS_ACCOUNT_ID = "";
	public static String AdColony_AppId = "";
	public static String AdColony_ZoneId = "";
	public static String AppDriver_SiteId = "";
	public static String AppDriver_SiteKey = "";
	public static String AppDriver_MediaId = "";
	public static String AppDriver_identifier = "";
	/**
	 * Passed to Plasma in the constructor, so it must be set before App is built.
	 */
	public static String SAMSUNG_ITEM_GROUP_ID = "";
	/** The packed game files' index in the assets: one line a file, "name id offset size". */
	public static String FILES_INDEX = "files.txt";

	/**
	 * @category State shared with the game core
	 */
	public static DefaultActivity activity;
	public static App instance;
	public static FrameLayout viewGroup;
	public static Display display;
	public static SensorManager sensorManager;
	/**
	 * The latest accelerometer x, y and z, overwritten in place by onSensorChanged.
	 */
	public static float[] acceleration = new float[3];
	public static boolean isStopped = false;
	public static boolean isLoading = false;
	public static boolean isLicenseAccepted = false;
	/**
	 * True when the first resolution profile is "WUXGA"; it switches setIndicatorSizePos into
	 * scaling.
	 */
	public static boolean isWUXGA = false;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * The display's pixel size from the constructor; setIndicatorSizePos divides these by
	 * screenWidth and screenHeight.
	 */
	public static int screenScaleWidth;
	public static int screenScaleHeight;
	public static long lastTime;
	public static boolean needsReloadingImages = false;
	public static boolean realoadingImagesIndicatorShowed = false;
	public static boolean useCustomReloadIndicatorPosition = false;
	/**
	 * The product of the last purchase started; the LG result listener reports it, since LG's
	 * answer is matched only by request code.
	 */
	public static String PID = "";
	public static int appDriverPoints = 0;
	public static Facebook mFacebook;
	public static boolean shareContest = false;
	public static GoogleAnalyticsTracker tracker;
	public static Video video;
	public static AmazonObserver amazonObserver;
	public static Plasma plasma;
	/** The request that IABLibActivity, LG's purchase page, is started for. */
	public static final int LG_REQUEST_PURCHASE = 501001;

	/**
	 * Parallel arrays filled by loadFilesIndex: index i describes the same file in all four, and
	 * filesNumber is their length.
	 */
	public static String[] filesNames;
	public static int[] filesId;
	public static int[] filesOffset;
	public static int[] filesSize;
	public static int filesNumber;

	public static EditText editText;
	public static LinearLayout editTextGroup;
	public static boolean hideKeyboard = false;
	private static ProgressBar reloadIndicator;

	private final TouchHandler touchHandler;
	public final DefaultRenderer renderer;

	/**
	 * Builds the view and video surfaces on the UI thread for the Video that the game core plays
	 * from its own thread.
	 */
	public static Handler videoHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main looper, so these view changes happen on the UI thread whichever
			// thread sent the message.
			switch (msg.what) {
			case Video.MSG_CREATE_VIDEO_SURFACE:
				video.createView();
				break;
			case Video.MSG_CREATE_VIDEO_PLAYER:
				video.createPlayer();
				break;
			case Video.MSG_STOP_VIDEO:
				// Stop can arrive with no video; then only focus returns to the game view.
				if (video != null) {
					viewGroup.removeView(video.getView());
					video = null;
				}
				instance.requestFocus();
				break;
			}
		}
	};

	static {
		// Loaded when the class loads, so the native methods resolve before any of them is called.
		System.loadLibrary("game");
	}

	public App(DefaultActivity context) {
		super(context);
		activity = context;
		instance = this;
		// Game view, keyboard field, reload indicator and video are all placed in this layout,
		// with later views drawn over the game.
		viewGroup = new FrameLayout(context);
		viewGroup.addView(this);

		DisplayMetrics dm = new DisplayMetrics();
		// Uses the static display, which must already be set.
		display.getMetrics(dm);
		screenScaleWidth = dm.widthPixels;
		screenScaleHeight = dm.heightPixels;
		String profile = context.getResolutionProfileFirstTime();
		isWUXGA = profile.equals("WUXGA");

		DefaultRenderer.firstCreation = true;
		renderer = new DefaultRenderer(TARGET_FRAME_RATE);
		setRenderer(renderer);
		setFocusableInTouchMode(true);
		requestFocus();

		// Chosen once from the device's features: multitouch screens get MultiTouchHandler, all
		// others SingleTouchHandler.
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
			touchHandler = new MultiTouchHandler();
		} else {
			touchHandler = new SingleTouchHandler();
		}

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);

		// Must follow the assignment of activity, whose assets it reads.
		loadFilesIndex();

		if (USE_FLURRY_ANALITICS) {
			flurryAction(true);
			FlurryAds.setAdListener(new com.flurry.FlurryAdListener());
		}
		if (USE_ANALYTICS) {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession(ANALYTICS_ACCOUNT_ID, context);
		}

		// Facebook
		if (USE_FACEBOOK) {
			mFacebook = new Facebook(FACEBOOK_APP_ID);
		}

		// Stores
		InAppBilling.getInstance().initialize(activity, new InAppBillingListener() {
			public void inAppBillingCallback(int code, String productId) {
				micropaymantsCallback(code, productId);
			}
		});
		amazonObserver = new AmazonObserver(activity);
		PurchasingManager.registerObserver(amazonObserver);
		plasma = new Plasma(SAMSUNG_ITEM_GROUP_ID, activity);
		plasma.setPlasmaListener(activity);
		activity.activityResultListeners.add(new ActivityResultListener() {
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				// Returning false leaves other request codes to the other listeners.
				if (requestCode != LG_REQUEST_PURCHASE) {
					return false;
				}
				// LG's page answers 501001 with part, code and message; closed with no answer is a cancel.
				String code = resultCode == 501001 ? data.getStringExtra("IAB_ACTIVITY_FINISH_CODE") : "2999";
				if (SHOW_LOG) {
					Log.d("LG", PID + ": " + (data == null ? "no answer" : data.getExtras()));
				}
				// "0000" gives 32, "2999" (also used for a close with no answer) gives 8, and any
				// other code gives 4; e.g. "9999" reports 4 with PID.
				micropaymantsCallback(code.equals(IABLibBridgeCode.CREDIT_PROCESS_PSUCCESS) ? 32 : code.equals("2999") ? 8 : 4, PID);
				return true;
			}
		});
	}

	/**
	 * @category Purchases that the game core starts; each store answers micropaymantsCallback
	 * with PID. Google's is InAppBilling.purchaseItem.
	 */
	public static void amazonPurchase(String pid) {
		PID = pid;
		// The purchase request id is mapped to pid so the observer can match its answer to the
		// product.
		amazonObserver.requestIds.put(PurchasingManager.initiatePurchaseRequest(pid), pid);
	}

	public static void samsungPurchase(String pid) {
		PID = pid;
		plasma.requestPurchaseItem(0, pid);
	}

	/** KDDI's initialisation, before its first purchase. */
	public static void kddiInit() {
		// The result arrives at the activity under IAP.REQUEST_INIT.
		activity.startActivityForResult(IAP.init(activity), IAP.REQUEST_INIT);
	}

	public static void kddiPurchase(String pid) {
		PID = pid;
		activity.startActivityForResult(IAP.preparePurchase(pid), IAP.REQUEST_PURCHASE);
	}

	public static void lgPurchase(String pid) {
		PID = pid;
		// ITEM_ID is static and serialization carries no static fields, so it is set here rather
		// than travelling in the serialized IABLibSetting.
		IABLibSetting.ITEM_ID = pid;
		activity.startActivityForResult(new Intent(activity, IABLibActivity.class).putExtra(IABLibActivity.EXTRA_IAB_SETTING,
				new IABLibSetting()), LG_REQUEST_PURCHASE);
	}

	/**
	 * Reads the packed-file index: each file lies at its offset inside asset f<id>.vth.jpg, else
	 * inside the expansion zip.
	 */
	private static void loadFilesIndex() {
		// All lines are read first so the arrays can be sized exactly.
		ArrayList<String[]> lines = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(FILES_INDEX)));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					// Blank lines are skipped, and kept lines are split on runs of whitespace:
					// "intro.png 2 4096 1200" gives name intro.png, id 2, offset 4096 and size
					// 1200.
					lines.add(line.trim().split("\\s+"));
				}
			}
			reader.close();
		} catch (Exception e) {
			if (SHOW_LOG) {
				Log.e("App", "no packed files index: " + e);
			}
		}
		// With a missing index, filesNumber is 0 and every array is empty.
		filesNumber = lines.size();
		filesNames = new String[filesNumber];
		filesId = new int[filesNumber];
		filesOffset = new int[filesNumber];
		filesSize = new int[filesNumber];
		for (int i = 0; i < filesNumber; i++) {
			String[] f = lines.get(i);
			filesNames[i] = f[0];
			// Each line needs four fields, with integers in the last three.
			filesId[i] = Integer.parseInt(f[1]);
			filesOffset[i] = Integer.parseInt(f[2]);
			filesSize[i] = Integer.parseInt(f[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchHandler.onTouchEvent(event);
		// Returning true consumes every touch on the view.
		return true;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Copies just the three axes into the shared array without allocating a new one.
			System.arraycopy(event.values, 0, acceleration, 0, 3);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Java's part of each frame, run on the GL thread before the game core's onRun.
	 */
	public static void onJavaRun(float deltaTime) {
	}

	/**
	 * The game core asks for a name: shows the text field and the soft keyboard. Done sets
	 * hideKeyboard, and the renderer's next frame hands the text to onTextInputEnd.
	 */
	public static void showKeyboard() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The field and its layout are built on the first call and reused; later calls
				// only clear the text and add the layout again.
				if (editTextGroup == null) {
					editTextGroup = new LinearLayout(activity);
					editText = new EditText(activity);
					editText.setSingleLine(true);
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
					editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
					editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_DONE) {
								hideKeyboard = true;
								return true;
							}
							return false;
						}
					});
					editTextGroup.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				editText.setText("");
				viewGroup.addView(editTextGroup);
				editText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	/**
	 * @category Reload indicator: a spinner over the game while images are reloaded
	 */
	public static void setIndicatorSizePos(final int x, final int y, final int size) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On WUXGA the game's units (1280 wide) are scaled to the view's pixels.
				float scaleX = isWUXGA ? (float) screenScaleWidth / screenWidth : 1f;
				float scaleY = isWUXGA ? (float) screenScaleHeight / screenHeight : 1f;
				// E.g. with screenScaleWidth 1920 and screenWidth 1280, scaleX is 1.5, so size 64
				// at x 640 gives a 96-pixel box with left margin 960 - 48 = 912.
				int viewSize = (int) (size * scaleX);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewSize, viewSize);
				// Half the box is subtracted so the indicator is centred on the scaled point.
				params.leftMargin = (int) (x * scaleX) - viewSize / 2;
				params.topMargin = (int) (y * scaleY) - viewSize / 2;
				getReloadIndicator().setLayoutParams(params);
			}
		});
	}

	public static void startRotateIndicator() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Added only while unattached, so repeated starts never add it twice.
				if (getReloadIndicator().getParent() == null) {
					viewGroup.addView(reloadIndicator);
				}
			}
		});
	}

	public static void stopRotateIndicator() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				viewGroup.removeView(getReloadIndicator());
			}
		});
	}

	private static ProgressBar getReloadIndicator() {
		// Rebuilt when the activity has changed, because a view belongs to the context it was
		// created with.
		if (reloadIndicator == null || reloadIndicator.getContext() != activity) {
			reloadIndicator = new ProgressBar(activity);
			reloadIndicator.setIndeterminate(true);
		}
		return reloadIndicator;
	}

	public static void showErrorDialog(final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The OK button has no listener and only closes the dialog.
				new AlertDialog.Builder(activity).setMessage(text).setPositiveButton("OK", null).show();
			}
		});
	}

	/**
	 * Whether the Xperia Play's game keys are slid out.
	 */
	public static boolean isXperiaPlayKeyboardalreadyShown() {
		// True only when the configuration reports navigation keys as not hidden.
		return activity.getResources().getConfiguration().navigationHidden == Configuration.NAVIGATIONHIDDEN_NO;
	}

	public static void flurryAction(boolean start) {
		if (start) {
			FlurryAgent.onStartSession(activity, FLURRY_API_KEY);
		} else {
			FlurryAgent.onEndSession(activity);
		}
	}

	/**
	 * @category Facebook: the dialogs and requests that the game core opens; their listeners
	 * report back through the onFB* hooks
	 */
	public static String fbUserId;
	/**
	 * Kept from fbLoginBeforeShareContest until fbRequestUserId shares it.
	 */
	private static Bundle shareContestParams;

	public static void fbFeed(Bundle params) {
		activity.runOnUiThread(new FeedDialogRunnable(params));
	}

	public static void fbInvite(Bundle params) {
		fbDialog("apprequests", params, new InviteDialogListener());
	}

	public static void fbLogin() {
		fbDialog("oauth", null, new LoginDialogListener());
	}

	/** Logs in, then shares these parameters once the user's id has come. */
	public static void fbLoginBeforeShareContest(Bundle params) {
		shareContestParams = params;
		fbDialog("oauth", null, new LoginBeforeShareContestDialogListener());
	}

	public static void fbLogout() {
		new AsyncFacebookRunner(mFacebook).logout(activity, new LogoutRequestListener());
	}

	public static void fbOpenShare(Bundle params) {
		fbDialog("feed", params, new OpenShareDialogListener());
	}

	public static void fbShare(Bundle params) {
		fbDialog("feed", params, new ShareRequestListener());
	}

	/** Opens a Facebook dialog, or the login ("oauth"), on the UI thread, as the SDK needs. */
	private static void fbDialog(final String action, final Bundle params, final Facebook.DialogListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (action.equals("oauth")) {
					// The empty array asks for no permissions beyond the default login.
					mFacebook.authorize(activity, new String[0], listener);
				} else {
					mFacebook.dialog(activity, action, params, listener);
				}
			}
		});
	}

	/**
	 * Asks the Graph API for the signed-in user's id (kept in fbUserId), then shares the contest
	 * when shareContest is set.
	 */
	public static void fbRequestUserId() {
		new AsyncFacebookRunner(mFacebook).request("me", new BaseRequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				try {
					// A response without "id" throws and is handled as a failure.
					fbUserId = new JSONObject(response).getString("id");
				} catch (JSONException e) {
					if (SHOW_LOG) {
						Log.e("Facebook", "no user id in " + response);
					}
					onFailed();
					return;
				}
				if (shareContest) {
					// Cleared before sharing, so one contest login shares only once.
					shareContest = false;
					fbShare(shareContestParams);
				}
			}

			/** A contest share waits for the id: without it the share is dropped. */
			@Override
			protected void onFailed() {
				if (shareContest) {
					shareContest = false;
					onFBActivityFailed();
				}
			}
		});
	}

	public static void bluethoothDestroy() {
		// Stops the service only when one exists.
		if (DefaultActivity.mBluetoothService != null) {
			DefaultActivity.mBluetoothService.stop();
		}
	}

	/**
	 * @category The native game core
	 */
	public static native void onInit(int width, int height, String filesDir);

	public static native void onRun(float deltaTime, float tiltX, float tiltY, float tiltZ);

	public static native void onDraw3D();

	public static native void onDraw2D();

	public static native void onMouse(int id, int state, int x, int y);

	public static native void onTextInputEnd(String text);

	public static native void reloadImagesBegin();

	public static native boolean reloadImagesInSteps(boolean first);

	public static native void reloadImagesEnd();

	public static native void debugDraw(float frameTime, float deltaTime);

	/**
	 * The code values used in this class are 32 for success, 8 for cancel and 4 for failure.
	 */
	public static native void micropaymantsCallback(int code, String pid);

	public static native void onFBCancel();

	public static native void onFBDialogOK();

	public static native void onFBLoginFailed();

	public static native void onFBActivityFailed();

	public static native void onFBActivityCancel();

	public static native void setAdColonyReward(int amount);

	public static native void onExit();
}
