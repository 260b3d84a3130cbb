/*
 * Stand-in for the OpenFeint social gaming SDK, whose service is gone: it counts the lifecycle
 * calls the activity hands it and does nothing else.
 */
package com.openfeint.api;

public class OpenFeint {
	public static int resumed;
	public static int paused;
	public static int exited;

	public static void onResume() {
		resumed++;
	}

	public static void onPause() {
		paused++;
	}

	public static void onExit() {
		exited++;
	}
}
