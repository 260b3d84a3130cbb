/*
 * Gates game start on APK expansion files and serves as the common Android activity base for the
 * engine. onCreate checks the files returned by getXAPKFilesData; if any are missing it starts the
 * downloader service, shows a progress screen, and returns early. The service reports back through
 * onServiceConnected, onDownloadStateChanged and onDownloadProgress, which update that screen
 * until the pause button turns into a start button. When nothing has to be downloaded, onCreate
 * takes a screen wake lock and calls startGame directly. The lifecycle callbacks forward pause,
 * resume and exit to static App state, sounds, video and the stored App instance, and also receive
 * license, purchase and activity-result callbacks.
 */
package com.talbedor.engine;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.openfeint.api.OpenFeint;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchasedItemInformation;
import com.ralvevia.smartpass.billing.IAP;
import com.talbedor.engine.inAppBilling.InAppBilling;

import java.util.ArrayList;

/**
 * Subclasses supply the expansion file list and may override startGame. Lifecycle methods share
 * the static App fields with the rest of the engine, so their order of calls matters.
 */
public abstract class DefaultActivity extends Activity implements LicenseCheckerCallback, IDownloaderClient, PlasmaListener {
	/**
	 * @category Expansion file stuff
	 */

	/**
	 * An expansion file the app expects on disk: main or patch, with its
	 * version and size.
	 */
	public static class XAPKFile {
		/**
		 * Chooses between the main and patch expansion file names when Helpers builds the expected
		 * file name.
		 */
		public final boolean mIsMain;
		/**
		 * A version of zero or less means expansionFilesDelivered does not check this entry.
		 */
		public final int mFileVersion;
		/**
		 * The size on disk must equal this value for the file to count as delivered.
		 */
		public final long mFileSize;

		public XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	/**
	 * Expansion files that must be present before the game starts.
	 */

	public abstract XAPKFile[] getXAPKFilesData();

	/**
	 * Returns false at the first expected file that is absent or has the wrong size. A null array,
	 * an empty array, or entries whose version is not positive all count as delivered.
	 */
	boolean expansionFilesDelivered() {
		XAPKFile[] xAPKS = getXAPKFilesData();

		if (xAPKS != null) {
			for (int i = 0; i < xAPKS.length; i++) {

				XAPKFile xf = xAPKS[i];
				// Entries with a non-positive version are skipped, so they cannot block game
				// start.
				if (xf.mFileVersion > 0) {
					String fileName = Helpers.getExpansionAPKFileName(this,
							xf.mIsMain, xf.mFileVersion);
					// Builds the file name from the package, main/patch flag and version, then
					// checks that the file exists with exactly mFileSize bytes.
					if (!Helpers.doesFileExist(this, fileName, xf.mFileSize,
							false)) {
						if (App.SHOW_LOG) {
							System.out.println("Nie MA PLIKU na SD");
						}
						return false;
					}

				}
			}
		}
		return true;
	}

	/**
	 * Read in onResume: sounds are resumed there only while this is true.
	 */
	public boolean gameHasFocus = true;
	/**
	 * True between onResume and onPause.
	 */
	public boolean gameWasResumed = true;
	private App app;
	public static LicenseChecker mChecker;
	public static BluetoothService mBluetoothService = null;

	/**
	 * Stays null while the download screen is shown, because onCreate returns before creating it.
	 * That is why every release and acquire checks for null first.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * @category EXPANSION FILES
	 */
	public long totalMBPackage;
	// IStub that communicates with the remote service
	private IStub mDownloaderClientStub;
	// The text view that displays the status of the download
	private TextView mStatusText;
	// The text view that displays the progress as "x.xx MB / x.xx MB (xx%)
	private TextView mProgressFraction;
	// The text view that displays the progress as a percentage
	private TextView mProgressPercent;
	// The text view that displays the current average speed
	private TextView mAverageSpeed;
	// The text view that displays the time remaining for the download
	private TextView mTimeRemaining;
	// The overall progress bar
	private ProgressBar mPB;
	// The view that contains the UI for download not started or paused state
	private View mDashboard;
	// The view that shows a message to the user that big files should be
	// downloaded over Wi-Fi
	private View mCellMessage;
	// The pause/resume button
	private Button mPauseButton;
	// The wi-fi settings button
	private Button mWiFiSettingsButton;
	// The ImageView used for a background
	private ImageView mImageBackground;

	// The current state the UI is in
	private int mState;
	// Whether the download is currently shown as paused
	private boolean mStatePaused;
	// This is the stub that the UI sends requests to the service with (pause,
	// resume, etc.)
	private IDownloaderService mRemoteService;

	public DefaultActivity() {

	}

	/**
	 * The status text is only rewritten when the state code actually changes, so repeated reports
	 * of the same state do not touch the view.
	 */
	private void setState(int newState) {
		if (mState != newState) {
			mState = newState;
			mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		}
	}

	/**
	 * The label names the action a click will perform: "resume" while paused and "pause" while
	 * running. The click handler reads mStatePaused to decide which request to send.
	 */
	private void setButtonPausedState(boolean paused) {
		mStatePaused = paused;
		int stringResourceID = paused ? getResources().getIdentifier(
				getPackageName() + ":string/text_button_resume", null, null)
				: getResources().getIdentifier(
						getPackageName() + ":string/text_button_pause", null,
						null);
		mPauseButton.setText(stringResourceID);
	}

	/*
	 * Builds the expansion download screen and wires up its buttons.
	 */
	private void initializeDownloadUI() {
		// The stub is created before the layout, and onResume connects it. The service then calls
		// back through onServiceConnected.
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
				XAPKDownloaderService.class);
		// All views, strings and drawables are looked up by name at runtime with the package
		// prefix. A missing name yields identifier 0, and the lookup for it finds nothing.
		setContentView(getResources().getIdentifier(getPackageName() + ":layout/main", null,
				null));
		mPB = (ProgressBar) findViewById(getResources().getIdentifier(
				getPackageName() + ":id/progressBar", null, null));
		mStatusText = (TextView) findViewById(getResources().getIdentifier(
				getPackageName() + ":id/statusText", null, null));
		mProgressFraction = (TextView) findViewById(getResources()
				.getIdentifier(
						getPackageName() + ":id/progressAsFraction", null,
						null));
		mProgressPercent = (TextView) findViewById(getResources().getIdentifier(
				getPackageName() + ":id/progressAsPercentage", null, null));
		mAverageSpeed = (TextView) findViewById(getResources().getIdentifier(
				getPackageName() + ":id/progressAverageSpeed", null, null));
		mTimeRemaining = (TextView) findViewById(getResources().getIdentifier(
				getPackageName() + ":id/progressTimeRemaining", null, null));
		mDashboard = findViewById(getResources().getIdentifier(
				getPackageName() + ":id/downloaderDashboard", null, null));
		mCellMessage = findViewById(getResources().getIdentifier(
				getPackageName() + ":id/approveCellular", null, null));
		mPauseButton = (Button) findViewById(getResources().getIdentifier(
				getPackageName() + ":id/pauseButton", null, null));
		mWiFiSettingsButton = (Button) findViewById(getResources()
				.getIdentifier(
						getPackageName() + ":id/wifiSettingsButton", null,
						null));
		mImageBackground = (ImageView) findViewById(getResources()
				.getIdentifier(getPackageName() + ":id/imageOBB", null, null));
		// Reference equality matches here because getResolutionProfileFirstTime only returns
		// string literals, which Java interns. Each branch test calls that method again and
		// re-reads the display metrics.
		if (getResolutionProfileFirstTime() == "HVGA") {
			mImageBackground.setImageResource(getResources().getIdentifier(
					getPackageName() + ":drawable/menubg_hvga", null, null));
			mImageBackground.invalidate();

		} else if (getResolutionProfileFirstTime() == "VGA") {
			mImageBackground.setImageResource(getResources().getIdentifier(
					getPackageName() + ":drawable/menubg_vga", null, null));
			mImageBackground.invalidate();

		} else if (getResolutionProfileFirstTime() == "SVGA") {
			mImageBackground.setImageResource(getResources().getIdentifier(
					getPackageName() + ":drawable/menubg_svga", null, null));
			mImageBackground.invalidate();

		} else if (getResolutionProfileFirstTime() == "WXGA") {
			mImageBackground.setImageResource(getResources().getIdentifier(
					getPackageName() + ":drawable/menubg_wxga", null, null));
			mImageBackground.invalidate();

		} else {
			// default WXGA
			mImageBackground.setImageResource(getResources().getIdentifier(
					getPackageName() + ":drawable/menubg_wxga", null, null));
			mImageBackground.invalidate();

		}

		// One button serves two roles. After STATE_COMPLETED sets downloadCompleted, a click
		// starts the game. Before that, it toggles between pause and continue requests and flips
		// its own label.
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// downloadCompleted is only set on the completed state or in onCreate, so this
				// branch is reached only after the download has finished.
				if (downloadCompleted) {
					startGame();
				} else {
					if (mStatePaused) {
						mRemoteService.requestContinueDownload();
					} else {
						mRemoteService.requestPauseDownload();
					}
					setButtonPausedState(!mStatePaused);
				}
			}
		});

		mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});

		// Allows the download to continue over mobile data, then hides the Wi-Fi prompt. The flag
		// is set before the continue request so that the resumed download is allowed on cellular.
		Button resumeOnCell = (Button) findViewById(getResources()
				.getIdentifier(
						getPackageName() + ":id/resumeOverCellular", null, null));
		resumeOnCell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mRemoteService
						.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
				mRemoteService.requestContinueDownload();
				mCellMessage.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Maps the current display size to a named profile, defaulting to "WXGA". The first matching
	 * range wins. The first seven tests treat height as the long side, and the later ones repeat
	 * the ranges with width and height swapped. For example, 480x800 portrait (height 800, width
	 * 480) gives "VGA", while 800x480 landscape misses the first group and matches the swapped VGA
	 * range. At 432 high by 320 wide, both QVGA and HVGA bounds include the values, and QVGA wins
	 * because it is tested first.
	 */
	public String getResolutionProfileFirstTime() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		String profile;

		// Returned for any size that falls in none of the ranges, such as 1440 high by 900 wide.
		profile = "WXGA";

		if (dm.heightPixels >= 320 && dm.heightPixels <= 432
				&& dm.widthPixels >= 240 && dm.widthPixels <= 320) {
			profile = "QVGA";
		} else if (dm.heightPixels >= 432 && dm.heightPixels <= 480
				&& dm.widthPixels >= 320 && dm.widthPixels <= 360) {
			profile = "HVGA";
		} else if (dm.heightPixels >= 760 && dm.heightPixels <= 960
				&& dm.widthPixels >= 440 && dm.widthPixels <= 540) {
			profile = "VGA";
		} else if (dm.heightPixels >= 940 && dm.heightPixels <= 1024
				&& dm.widthPixels >= 600 && dm.widthPixels <= 720) {
			profile = "SVGA";
		} else if (dm.heightPixels >= 960 && dm.heightPixels <= 1280
				&& dm.widthPixels >= 720 && dm.widthPixels <= 800) {
			profile = "WXGA";
		} else if (dm.heightPixels >= 1600 && dm.heightPixels <= 1920
				&& dm.widthPixels >= 1000 && dm.widthPixels <= 1200) {
			profile = "WUXGA";
		} else if (dm.heightPixels >= 2048 && dm.heightPixels <= 3500
				&& dm.widthPixels >= 1500 && dm.widthPixels <= 1700) {
			profile = "WQXGA";
		} else if (dm.widthPixels >= 320 && dm.widthPixels <= 432
				&& dm.heightPixels >= 240 && dm.heightPixels <= 320) {
			profile = "QVGA";
		} else if (dm.widthPixels >= 432 && dm.widthPixels <= 480
				&& dm.heightPixels >= 320 && dm.heightPixels <= 360) {
			profile = "HVGA";
		} else if (dm.widthPixels >= 760 && dm.widthPixels <= 960
				&& dm.heightPixels >= 440 && dm.heightPixels <= 540) {
			profile = "VGA";
		} else if (dm.widthPixels >= 940 && dm.widthPixels <= 1024
				&& dm.heightPixels >= 600 && dm.heightPixels <= 720) {
			profile = "SVGA";
		} else if (dm.widthPixels >= 960 && dm.widthPixels <= 1280
				&& dm.heightPixels >= 720 && dm.heightPixels <= 800) {
			profile = "WXGA";
		} else if (dm.heightPixels >= 1000 && dm.heightPixels <= 1200
				&& dm.widthPixels >= 1600 && dm.widthPixels <= 1920) {
			profile = "WUXGA";
		} else if (dm.heightPixels >= 1500 && dm.heightPixels <= 1700
				&& dm.widthPixels >= 2048 && dm.widthPixels <= 3500) {
			profile = "WQXGA";
		}

		return profile;
	}

	public boolean downloadCompleted = false;

	/**
	 * Either shows the download screen and returns, or marks the download complete, takes the wake
	 * lock and starts the game. No wake lock is created on the download path.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC); // Group the
																// volume keys
																// with music

		if (!expansionFilesDelivered()) {

			try {
				Intent launchIntent = this.getIntent();
				// Rebuilds the launching intent (this class, its action and categories) so that
				// the download notification reopens this activity as if it had been launched
				// normally.
				Intent intentToLaunchThisActivityFromNotification = new Intent(
						this, this.getClass());
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentToLaunchThisActivityFromNotification
						.setAction(launchIntent.getAction());

				// getCategories can return null when the launch intent has no categories, so the
				// loop is guarded.
				if (launchIntent.getCategories() != null) {
					for (String category : launchIntent.getCategories()) {
						intentToLaunchThisActivityFromNotification
								.addCategory(category);
					}
				}

				// Build PendingIntent used to open this activity from
				// Notification
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
						intentToLaunchThisActivityFromNotification,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// Request to start the download
				int startResult = DownloaderClientMarshaller
						.startDownloadServiceIfRequired(this, pendingIntent,
								XAPKDownloaderService.class);
				// Any result other than NO_DOWNLOAD_REQUIRED means the service has work to do, so
				// the game must wait for the download screen.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					// The DownloaderService has started downloading the files,
					// show progress
					initializeDownloadUI();
					return;

				} // otherwise, download not needed so we fall through to
					// starting the app
			} catch (PackageManager.NameNotFoundException e) {
				// A failed package lookup is only logged, and control falls through to start the
				// game as if the files were present.
				e.printStackTrace();
			}

		}

		// Marks the download as complete so that the pause-button handler, if the download screen
		// was ever built, starts the game instead of sending download requests.
		downloadCompleted = true;
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "V-Tech");
		// With counting off, one release frees the lock however many times onResume has
		// re-acquired it. This matters because onPause, onStop and onDestroy each call release.
		wakeLock.setReferenceCounted(false);

		wakeLock.acquire();

		startGame();
	}

	/**
	 * Switches to fullscreen and publishes the default display to App.display. When rating prompts
	 * are enabled, it also fills in the app title and package name for AppRater.
	 */
	public void startGame() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		App.display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		if (App.USE_APPRATER) {
			// The app_name string is resolved by name at runtime, so each game package supplies
			// its own title.
			AppRater.APP_TITLE = this
					.getResources()
					.getText(
							this.getResources().getIdentifier("app_name",
									"string", getPackageName())).toString();
			AppRater.APP_PNAME = getPackageName();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (App.SHOW_LOG) {
				System.out.println("Landscape");
			}

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			if (App.SHOW_LOG) {

				System.out.println("Portrait");
			}

		}
		App.isXperiaPlayKeyboardalreadyShown();
	}

	/**
	 * Keeps the App instance for pause, resume and exit handling, but shows the static
	 * App.viewGroup as the content. Until this is called, app is null, and those renderer and
	 * cleanup steps are skipped.
	 */
	protected void setContentView(App app) {
		this.app = app;
		super.setContentView(App.viewGroup);

	}

	@Override
	protected void onResume() {
		Log.e("DefaultActivity", "onResume");
		if (wakeLock != null)
			wakeLock.acquire();
		gameWasResumed = true;
		App.isStopped = false;
		// Reconnects the downloader stub that onStop disconnected. The stub stays null once the
		// game has started without downloading.
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.connect(this);
		}
		super.onResume();
		if (App.SHOW_LOG) {
			Log.e("DefaultActivity", "onResume");
		}
		if (App.video != null)
			App.video.resume();
		OpenFeint.onResume();
		if (App.SHOW_LOG) {
			Log.e("DefaultActivity", "po onResume");
		}
		// The renderer is resumed only when App.USE_RENDERER_PAUSE is set and an App has been
		// attached through setContentView(App).
		if (App.USE_RENDERER_PAUSE) {

			if (app != null) {
				app.onResume(); 

			}
		}
		
	
		// Sounds come back only if the game window also has focus, so a resume behind another
		// window stays silent.
		if (gameHasFocus)
			Sound.resumeAllSounds();

	}

	@Override
	protected void onPause() {
		// Releasing here and re-acquiring in onResume keeps the screen from being forced on while
		// the activity is in the background.
		if (wakeLock != null)
			wakeLock.release();
		gameWasResumed = false;
		// The renderer is not paused while App.isLoading is set.
		if (App.USE_RENDERER_PAUSE && app != null && !App.isLoading) {
			app.onPause();
		}
		super.onPause();
		if (App.SHOW_LOG) {
			Log.e("DefaultActivity", "onPause");
		}
		if (App.video != null)
			App.video.pause();
		OpenFeint.onPause();
		// Sounds are paused on every pause, whatever the focus state, which is the counterpart to
		// the focus check in onResume.
		Sound.pauseAllSounds();

	}

	@Override
	protected void onDestroy() {
		if (wakeLock != null)
			wakeLock.release();

		super.onDestroy();
		// Cleanup runs only when the activity is really finishing, not when it is being recreated.
		// It ends by killing the process, so static App state does not survive into a later
		// launch.
		if (this.isFinishing()) {

			// The stub is disconnected and nulled here, unlike in onStop, so a later onResume
			// cannot reconnect it.
			if (mDownloaderClientStub != null) {
				mDownloaderClientStub.disconnect(this);
				mDownloaderClientStub = null;
			}

			if (App.USE_FLURRY_ANALITICS) {
				App.flurryAction(false);
			}

			if (app != null) {
				if (App.SHOW_LOG) {
					Log.e("DefaultActivity", "onDestroy");
				}
				if (App.USE_ANALYTICS) {
					if (App.tracker != null) {
						App.tracker.stopSession();
					}
				}
				if (App.SHOW_LOG) {
					Log.e("Start", "onDestroy isFinishing: " + isFinishing());
				}

				if (App.video != null)
					App.video.stop();
				InAppBilling.getInstance().onStop();

				if (App.USE_BLUETOOTH)
					App.bluethoothDestroy();

				App.sensorManager.unregisterListener(App.instance);
				OpenFeint.onExit();
				App.isStopped = true;

				App.onExit(); 

			}
			// Runs even when no App was attached, so a user leaving the download screen also ends
			// the process.
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	@Override
	protected void onStop() {
		if (wakeLock != null)
			wakeLock.release();
		App.isStopped = true;
		// Disconnects from the downloader service while hidden. The stub reference is kept so
		// onResume can connect again.
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.disconnect(this);
		}

		super.onStop();
		if (App.SHOW_LOG) {
			Log.e("DefaultActivity", "onStop");
		}
		if (App.USE_CHARTBOOST) {

		}

	}

	@Override
	public void allow(int reason) {
		// The license checker reports success here, and App.isLicenseAccepted records it for the
		// rest of the engine.
		App.isLicenseAccepted = true;
		if (App.SHOW_LOG) {
			Log.e("LICENSE CHECKED", "LICENSE ACCESS GRANTED");
		}
	}

	@Override
	public void dontAllow(int reason) {
		App.isLicenseAccepted = false;

		if (App.SHOW_LOG) {
			Log.e("LICENSE CHECKED", "LICENSE ACCESS DENIED");
		}
	}

	@Override
	public void applicationError(int errorCode) {
		// A checker error is handled like a granted license, so only an explicit denial through
		// dontAllow clears App.isLicenseAccepted.
		App.isLicenseAccepted = true;

		if (App.SHOW_LOG) {
			Log.e("LICENSE ERROR", "LICENSE ERROR CODE: " + errorCode);
		}
	}

	// Hand the client messenger to the service so it can report progress.
	@Override
	public void onServiceConnected(Messenger m) {
		// mRemoteService stays null until the service connects. The pause and cellular buttons
		// send their requests through this proxy.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		// Passes this client's messenger to the service so that state and progress callbacks reach
		// this activity.
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());

	}

	@Override
	public void onDownloadStateChanged(int newState) {
		// Sets the status text first. The switch below then decides dashboard and cellular-prompt
		// visibility, the button label and whether the bar is indeterminate.
		setState(newState);
		boolean showDashboard = true;
		boolean showCellMessage = false;
		boolean paused;
		boolean indeterminate;
		// Defaults are dashboard shown and cellular prompt hidden. Each case sets paused and
		// indeterminate itself so that both are assigned before use.
		switch (newState) {
		case IDownloaderClient.STATE_IDLE:
			paused = false;
			indeterminate = true;
			break;
		case IDownloaderClient.STATE_FETCHING_URL:
		case IDownloaderClient.STATE_CONNECTING:
			showDashboard = true;
			paused = false;
			indeterminate = true;
			break;
		case IDownloaderClient.STATE_DOWNLOADING:
			paused = false;
			showDashboard = true;
			indeterminate = false;
			break;

		// Failures that need outside action hide the dashboard and show the button as paused.
		case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
		case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
			paused = true;
			showDashboard = false;
			indeterminate = false;
			break;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			showDashboard = false;
			paused = true;
			indeterminate = false;
			showCellMessage = true;
			break;

		// The dashboard keeps its default visible setting, and the bar shows determinate progress.
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			paused = true;
			indeterminate = false;
			break;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
		case IDownloaderClient.STATE_PAUSED_ROAMING:
			paused = true;
			indeterminate = false;
			break;
		// Returns before the shared visibility and button code below, so the pause button keeps
		// the label set here.
		case IDownloaderClient.STATE_COMPLETED:
			if (App.SHOW_LOG) {
				System.out.println("STATE COMPLETED");
			}

			// From now on the pause button's click handler calls startGame instead of sending
			// download requests.
			downloadCompleted = true;
			mPB.setMax(100);
			mPB.setProgress(100);
			mProgressPercent.setText("100%");
			// The label is a fixed string rather than a resource, so it is not looked up through
			// getIdentifier like the other labels.
			mPauseButton.setText("START GAME");
			// Shows the last total reported by onDownloadProgress as both progress and total. It
			// shows zero if no progress report arrived before completion.
			mProgressFraction.setText(Helpers.getDownloadProgressString(
					totalMBPackage, totalMBPackage));
			mAverageSpeed.setText(getString(getResources().getIdentifier(
					getPackageName() + ":string/kilobytes_per_second", null,
					null), Helpers.getSpeedString(0f)));
			return;

		default:
			paused = true;
			indeterminate = true;
			showDashboard = true;
		}
		// Visibility is only changed when it differs from the current value, so repeated states do
		// not change the views.
		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		if (mDashboard.getVisibility() != newDashboardVisibility) {
			mDashboard.setVisibility(newDashboardVisibility);
		}
		int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
		if (mCellMessage.getVisibility() != cellMessageVisibility) {
			mCellMessage.setVisibility(cellMessageVisibility);
		}

		// The button label is refreshed on every non-completed state, which keeps mStatePaused in
		// line with the service rather than with the last click.
		mPB.setIndeterminate(indeterminate);
		setButtonPausedState(paused);

	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {

		// Speed and time remaining are formatted by Helpers and inserted into localized format
		// strings looked up by name.
		mAverageSpeed
				.setText(getString(getResources().getIdentifier(
						getPackageName() + ":string/kilobytes_per_second",
						null, null), Helpers.getSpeedString(progress.mCurrentSpeed)));
		mTimeRemaining.setText(getString(getResources().getIdentifier(
				getPackageName() + ":string/time_remaining", null, null),
				Helpers.getTimeRemaining(progress.mTimeRemaining)));

		progress.mOverallTotal = progress.mOverallTotal;
		// Both byte counts are divided by 256 so they fit in the int range of ProgressBar. For
		// example, a total of 300,000,000 becomes a maximum of 1,171,875, and the ratio of
		// progress to maximum stays the same.
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		// Computed in long arithmetic before dividing. For example, 150,000,000 * 100 /
		// 300,000,000 gives "50%".
		mProgressPercent.setText(Long
				.toString(progress.mOverallProgress * 100
						/ progress.mOverallTotal) + "%");
		mProgressFraction.setText(Helpers.getDownloadProgressString(
				progress.mOverallProgress, progress.mOverallTotal));
		// Kept for the completed state, which shows this total once the download finishes.
		totalMBPackage = progress.mOverallTotal;

	}

	@Override
	public void onItemInformationListReceived(int transactionId, int statusCode,
			ArrayList<ItemInformation> itemInformationList) {
	}

	@Override
	public void onPurchaseItemFinished(int transactionId, int statusCode,
			PurchasedItemInformation purchasedItemInformation) {

		// Maps the store status to one of three fixed codes passed with App.PID: 0 gives 32, 100
		// gives 8, and any other status gives 4.
		switch (statusCode) {
		case 0:

			if (App.SHOW_LOG) {
				System.out
						.println("onPurchaseItemFinished SUCCESS: transactionId: "
								+ transactionId
								+ " statusCode: "
								+ statusCode
								+ " pID: " + App.PID);
			}
			// App.PID identifies the item for the engine callback, and the transaction id from the
			// store is only logged.
			App.micropaymantsCallback(32, App.PID);

			break;

		case 100:// cancelled by user

			if (App.SHOW_LOG) {
				System.out
						.println("onPurchaseItemFinished CANCEL: transactionId: "
								+ transactionId
								+ " statusCode: "
								+ statusCode
								+ " pID: " + App.PID);
			}
			App.micropaymantsCallback(8, App.PID);
			break;

		default:

			if (App.SHOW_LOG) {
				System.out
						.println("onPurchaseItemFinished FAILED: transactionId: "
								+ transactionId
								+ " statusCode: "
								+ statusCode
								+ " pID: " + App.PID);
			}
			App.micropaymantsCallback(4, App.PID);
			break;
		}

	}

	@Override
	public void onPurchasedItemInformationListReceived(int transactionId,
			int statusCode,
			ArrayList<PurchasedItemInformation> purchasedItemInformationList) {
	}

	/**
	 * Listeners are asked in list order, and the first one that returns true consumes the result.
	 */
	public ArrayList<ActivityResultListener> activityResultListeners = new ArrayList<ActivityResultListener>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A consumed result returns early, so super, the Facebook callback and the IAP checks
		// below never see it.
		for (ActivityResultListener listener : activityResultListeners) {
			if (listener.onActivityResult(requestCode, resultCode, data)) {
				return;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

		// Unconsumed results are also offered to the Facebook session whenever that feature is
		// enabled.
		if (App.USE_FACEBOOK) {
			App.mFacebook.authorizeCallback(requestCode, resultCode, data);
		}

		// The request code tells IAP initialization results apart from purchase results.
		// Initialization only logs.
		if (requestCode == IAP.REQUEST_INIT) {
			Log.d("KDDI", "Initialization ended.");
		}

		if (requestCode == IAP.REQUEST_PURCHASE) {

			Log.d("KDDI Pursuse", "Start");
			Log.d("KDDI resultCode", " " + resultCode);
			// Only resultCode 3 is forwarded to the engine, with App.PID. Other purchase results
			// are logged and otherwise dropped.
			if (resultCode == 3) {
				App.micropaymantsCallback(resultCode, App.PID);
				Log.d("KDDI", IAP.getItem(0) + " item ID");
				Log.d("KDDI", resultCode + " resultCode ID");
				Log.d("KDDI", "3" + " IAP ID");

			}
		}

	}
}
