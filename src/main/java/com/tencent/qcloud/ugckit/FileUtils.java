package com.tencent.qcloud.ugckit;

import java.io.File;

public class FileUtils {
    /** Deletes a folder with all it holds; false where something stays. */
    public static boolean DeleteFolder(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
