/*
 * Downloader that behaves exactly as the library's base downloader, built on the given context,
 * with nothing overridden.
 */
package com.lenovo.lsf.lenovoid.biz;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/** The image loader's downloader (captcha and ad images). */
public class AuthImageDownloader extends BaseImageDownloader {
    public AuthImageDownloader(Context context) {
        super(context);
    }
}
