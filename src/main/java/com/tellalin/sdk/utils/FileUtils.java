package com.tellalin.sdk.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's two cache folders, one for ordinary and one for 360 ads, under the app's files dir.
 */
public class FileUtils {

    public static String getDirectoryName(String applicationId) {
        return "tellalin_" + applicationId;
    }

    public static String getDirectoryName360(String applicationId) {
        return "tellalin360_" + applicationId;
    }

    public static String getDirectoryPath(Context context, String dirName) {
        return new File(context.getFilesDir(), dirName).getAbsolutePath();
    }

    /** Names of the entries in the folder, or an empty list when it is missing or empty. */
    public static List<String> listFiles(Context context, String dirName) {
        String[] names = new File(getDirectoryPath(context, dirName)).list();
        return (names == null) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names));
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }
}
