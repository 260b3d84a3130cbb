package com.lge.sdk.web;

import android.webkit.WebChromeClient;

/** Lets the purchase pages' JavaScript show its alerts and confirms. */
public class IABWebChromeClient extends WebChromeClient {
}
