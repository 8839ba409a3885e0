package org.cocos2dx.javascript.bridgeutils;

import java.io.File;

public class BridgeUtil_File {
    // Deletes a file, or a folder with all that it holds; false when nothing was there to delete.
    public static boolean DeleteFolder(String path) {
        File file = new File(path);
        return file.exists() && delete(file);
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

    public static boolean FileOrFolderExists(String path) {
        return new File(path).exists();
    }
}
