/*
 * Stand-in for the AdColony SDK's video ad: a rewarded video is available once configured with
 * a zone and made ready; showing it plays nothing on screen, reports started and finished, then
 * hands the reward result to every registered V4VC listener.
 */
package com.jirbo.adcolony;

public class AdColonyVideoAd {

	public boolean getV4VCAvailable() {
		return AdColony.zoneIds != null && AdColony.zoneIds.length > 0 && AdColony.videoReady;
	}

	public void showV4VC(AdColonyVideoListener listener, boolean showPrePopup) {
		if (!getV4VCAvailable()) {
			return;
		}
		AdColony.videoReady = false;
		listener.onAdColonyVideoStarted();
		listener.onAdColonyVideoFinished();
		for (AdColonyV4VCListener v4vc : AdColony.v4vcListeners) {
			v4vc.onV4VCResult(AdColony.videoRewarded, AdColony.videoCurrency, AdColony.videoAmount);
		}
	}
}
