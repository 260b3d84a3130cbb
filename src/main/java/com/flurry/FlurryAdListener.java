/*
 * Implements Flurry's ad listener by printing each ad-space event to standard output.
 * shouldDisplayAd approves every ad it is asked about, and the click, open and video-completed
 * callbacks do nothing.
 */
package com.flurry;

import com.flurry.android.FlurryAdType;

public class FlurryAdListener implements com.flurry.android.FlurryAdListener {

    /**
     * Returning true lets Flurry show any ad type in any space; adType must be non-null, since
     * toString is called on it.
     */
    @Override
    public boolean shouldDisplayAd(String adSpace, FlurryAdType adType) {
        System.out.println("Flurry Listener - should Display Ad: " + adSpace + " Flurry Ad Type: " + adType.toString());
        return true;
    }

    @Override
    public void spaceDidReceiveAd(String adSpace) {
        System.out.println("Flurry Listener - space Did Receive Ad: " + adSpace);
    }

    @Override
    public void spaceDidFailToReceiveAd(String adSpace) {
        System.out.println("Flurry Listener - space Did Fail To Receive Ad: " + adSpace);
    }

    @Override
    public void onAdClosed(String adSpace) {
        System.out.println("Flurry Listener - on Ad Closed: " + adSpace);

    }

    @Override
    public void onApplicationExit(String adSpace) {
        System.out.println("Flurry Listener - Application Exit: " + adSpace);
    }

	@Override
	public void onAdClicked(String adSpace) {
		
	}

	@Override
	public void onAdOpened(String adSpace) {
		
	}

	@Override
	public void onRenderFailed(String adSpace) {
		System.out.println("Flurry Listener - Render Failed: " + adSpace);
	}

	@Override
	public void onVideoCompleted(String adSpace) {
		
	}

}
