/*
 * Stand-in for the APK expansion zip_file library's APKExpansionSupport (not served): the paths of the expansion
 * files present in shared storage, the main file first.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {
    /**
     * Skips the library's check that shared storage is mounted.
     */
    public static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion) {
        List<String> files = new ArrayList<>();
        addIfPresent(ctx, files, true, mainVersion);
        addIfPresent(ctx, files, false, patchVersion);
        return files.toArray(new String[0]);
    }

    private static void addIfPresent(Context ctx, List<String> files, boolean main, int version) {
        File file = new File(Helpers.getSaveFilePath(ctx), Helpers.getExpansionAPKFileName(ctx, main, version));
        if (version > 0 && file.isFile()) {
            files.add(file.getPath());
        }
    }
}
