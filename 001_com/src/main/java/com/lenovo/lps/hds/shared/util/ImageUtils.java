/*
 * Names thumbnail output types and slices file paths on '/' as plain strings; only getTempPath()
 * touches the disk. isPictureFile() checks the extension alone.
 */
package com.lenovo.lps.hds.shared.util;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Image types and the file name helpers the thumbnail code uses.
 */
public class ImageUtils {

    /**
     * Output type of a thumbnail; sent and parsed by its name.
     */
    public static enum TYPE {
        PNG, JPG, GIF, BMP
    }

    private static final Pattern PICTURE_REG = Pattern.compile(".+\\.(png|jpg|jpeg|gif|bmp)$",
            Pattern.CASE_INSENSITIVE);

    /**
     * A new file in the temp folder whose name ends with the given name, so that its extension
     * is kept.
     */
    public static String getTempPath(String name) throws IOException {
        // createTempFile makes the empty file at once, so "/a/b.png" gives a name like
        // img123-b.png.
        return File.createTempFile("img", "-" + getFileName(name)).getPath();
    }

    public static boolean isPictureFile(String path) {
        return path != null && PICTURE_REG.matcher(path).matches();
    }

    /**
     * The folder part of a path, with its trailing slash: "/a/b.png" gives "/a/".
     */
    public static String getFilePath(String path) {
        // With no '/' lastIndexOf gives -1, so this returns "" and getFileName() returns the whole
        // path.
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    /**
     * The name part of a path: "/a/b.png" gives "b.png".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
