package com.talbedor.engine;

/**
 * The app's title and package name, set at start for the rating prompt.
 */
public class AppRater {
	public static String APP_TITLE;
	public static String APP_PNAME;
}
