/*
 * Holds width and height bounds set once in the constructor, with no setters; the fixed
 * serialVersionUID lets serialized copies be read again after the class is recompiled, as long as
 * the fields stay the same.
 */
package com.lenovo.lps.hds.shared.image;

import java.io.Serializable;

/**
 * The thumbnail sizes a user may ask for, kept in the BDB under "http.extra.thumbSize.<user>".
 */
public class ThumbnailSize implements Serializable {

    private static final long serialVersionUID = 1L;

    private int minWidth;
    private int maxWidth;
    private int minHeight;
    private int maxHeight;

    public ThumbnailSize(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }
}
