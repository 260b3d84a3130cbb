package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Small working replacement for Google Play's expansion zip library: reads the central
 * directory of each zip and hands out a stored (uncompressed) entry as an AssetFileDescriptor
 * over the zip file, starting at the entry's data.
 */
public class ZipResourceFile {
	private static final class Entry {
		final File mFile;
		final long mOffset;
		final long mLength;

		Entry(File file, long offset, long length) {
			mFile = file;
			mOffset = offset;
			mLength = length;
		}
	}

	private final HashMap<String, Entry> mEntries = new HashMap<String, Entry>();

	/** Adds the stored entries of a zip; an entry of a later file replaces one of the same name. */
	public void addPatchFile(String zipFileName) throws IOException {
		File file = new File(zipFileName);
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try {
			// the end record (22 bytes, then a comment of up to 65535) closes the file
			int tail = (int) Math.min(f.length(), 22 + 65535);
			ByteBuffer end = read(f, f.length() - tail, tail);
			int pos = tail - 22;
			while (pos >= 0 && end.getInt(pos) != 0x06054b50) {
				pos--;
			}
			if (pos < 0) {
				throw new IOException("Not a zip file: " + zipFileName);
			}
			int count = end.getShort(pos + 10) & 0xffff;
			ByteBuffer cd = read(f, end.getInt(pos + 16) & 0xffffffffL, end.getInt(pos + 12));
			for (int i = 0, p = 0; i < count; i++) {
				int nameLength = cd.getShort(p + 28) & 0xffff;
				String name = new String(cd.array(), p + 46, nameLength, "UTF-8");
				if (cd.getShort(p + 10) == 0) {
					long header = cd.getInt(p + 42) & 0xffffffffL;
					ByteBuffer local = read(f, header, 30);
					long data = header + 30 + (local.getShort(26) & 0xffff) + (local.getShort(28) & 0xffff);
					mEntries.put(name, new Entry(file, data, cd.getInt(p + 24) & 0xffffffffL));
				}
				p += 46 + nameLength + (cd.getShort(p + 30) & 0xffff) + (cd.getShort(p + 32) & 0xffff);
			}
		} finally {
			f.close();
		}
	}

	private static ByteBuffer read(RandomAccessFile f, long offset, int length) throws IOException {
		byte[] b = new byte[length];
		f.seek(offset);
		f.readFully(b);
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Null when the entry is missing or compressed. */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		Entry e = mEntries.get(assetPath);
		if (e == null) {
			return null;
		}
		try {
			return new AssetFileDescriptor(ParcelFileDescriptor.open(e.mFile,
					ParcelFileDescriptor.MODE_READ_ONLY), e.mOffset, e.mLength);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
