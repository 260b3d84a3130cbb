package com.talbedor.engine;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The game's expansion download service, declared in the manifest.
 */
public class XAPKDownloaderService extends DownloaderService {
}
