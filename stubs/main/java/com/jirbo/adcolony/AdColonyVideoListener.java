/*
 * Stand-in for the AdColony SDK: the start and end of a video that plays.
 */
package com.jirbo.adcolony;

public interface AdColonyVideoListener {
	void onAdColonyVideoStarted();

	void onAdColonyVideoFinished();
}
