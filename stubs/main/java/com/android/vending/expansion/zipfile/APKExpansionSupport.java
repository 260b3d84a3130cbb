package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

/**
 * Small working replacement for Google Play's expansion zip library: opens the main and patch
 * expansion files that are on disk as one zip.
 */
public class APKExpansionSupport {
	/** Versions of 0 or less, and files not on disk, are left out; patch entries win. */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
			throws IOException {
		ZipResourceFile zrf = new ZipResourceFile();
		int[] versions = { mainVersion, patchVersion };
		for (int i = 0; i < versions.length; i++) {
			File f = new File(Helpers.generateSaveFileName(ctx,
					Helpers.getExpansionAPKFileName(ctx, i == 0, versions[i])));
			if (versions[i] > 0 && f.isFile()) {
				zrf.addPatchFile(f.getPath());
			}
		}
		return zrf;
	}
}
