package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ZipResourceFile of the APK expansion zip library. It gives a descriptor over the
 * archive at an entry's data; the zip reading is commons-compress's.
 */
public class ZipResourceFile {
    private final File mFile;
    private final Map<String, ZipArchiveEntry> mEntries = new HashMap<String, ZipArchiveEntry>();

    public ZipResourceFile(String zipFileName) throws IOException {
        mFile = new File(zipFileName);
        try (ZipFile zip = ZipFile.builder().setFile(mFile).get()) {
            for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
                mEntries.put(entry.getName(), entry);
            }
        }
    }

    /**
     * Throws FileNotFoundException for an entry that the archive does not hold.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
        ZipArchiveEntry entry = mEntries.get(assetPath);
        if (entry == null) {
            throw new FileNotFoundException(assetPath + " in " + mFile);
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
        return new AssetFileDescriptor(pfd, entry.getDataOffset(), entry.getCompressedSize());
    }
}
