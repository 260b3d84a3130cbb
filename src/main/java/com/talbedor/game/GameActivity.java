package com.talbedor.game;

import android.os.Bundle;

import com.google.android.vending.licensing.LicenseChecker;
import com.talbedor.engine.App;
import com.talbedor.engine.DefaultActivity;

/**
 * The launcher: checks the licence, then starts the game once its expansion files are there.
 */
public class GameActivity extends DefaultActivity {

	/** The main expansion file's version (0: the game needs none) and size in bytes. */
	public static int MAIN_EXPANSION_VERSION = 0;
	public static long MAIN_EXPANSION_SIZE = 0L;
	/** The Google Play licensing public key of the game's listing. */
	public static String LICENSE_PUBLIC_KEY = "";

	@Override
	public XAPKFile[] getXAPKFilesData() {
		return new XAPKFile[] { new XAPKFile(true, MAIN_EXPANSION_VERSION, MAIN_EXPANSION_SIZE),
				new XAPKFile(false, 0, 0L) };
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChecker = new LicenseChecker(this, LICENSE_PUBLIC_KEY);
		mChecker.checkAccess(this);
	}

	@Override
	public void startGame() {
		super.startGame();
		setContentView(new App(this));
	}
}
