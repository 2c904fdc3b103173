/*
 * Turns image jobs into one delimited text line and back, and builds signed thumbnail request
 * URLs. write and read are inverses: each image becomes "width,height,TYPE###", and the path, "@@"
 * and the user name follow.
 */
package com.lenovo.lps.hds.shared.queue;

import com.lenovo.lps.hds.shared.exception.HadesException;
import com.lenovo.lps.hds.shared.exception.client.ClientOperationException;
import com.lenovo.lps.hds.shared.security.BaseArithmetic;
import com.lenovo.lps.hds.shared.util.ImageUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageParser {

    public static String write(String path, String userName, final ImageQueue.Image... imgs) throws IOException {
        StringBuilder builder = new StringBuilder();
        
        for (ImageQueue.Image img : imgs) {
            builder.append(img.getWidth()).append(",");
            builder.append(img.getHeight()).append(",");
            builder.append(img.getType().name()).append("###");
        }
        builder.append(path);
        builder.append("@@" + userName);
        return builder.toString();
    }

    public static ImageQueue.ImagePack read(String images) throws IOException {
        String[] splited = images.split("###");
        // The last piece is always path@@user, so every earlier piece is one image. For "a@@u"
        // this is 0 and the loop is skipped.
        int imgSize = splited.length - 1;
        ImageQueue.Image[] imgs = new ImageQueue.Image[imgSize];
        
        for (int i = 0; i < imgSize; i++) {
            imgs[i] = new ImageQueue.Image();
            String[] pp = splited[i].split(",");
            imgs[i].setWidth(Integer.parseInt(pp[0]));
            imgs[i].setHeight(Integer.parseInt(pp[1]));
            imgs[i].setType(ImageUtils.TYPE.valueOf(pp[2]));
        }
        // trim drops the trailing newline that ImageQueue.get appends after each response line.
        // Without it, the user name would end in '\n'.
        String content = splited[imgSize].trim();
        String[] contents = content.split("@@");
        return new ImageQueue.ImagePack(contents[0], contents[1], imgs);
    }

    /**
     * The sign parameter is makeSign over "path|width|height" with lcsKey, URL-encoded as UTF-8 so
     * it fits in the query. For example, "a/b.png" at 100x100 signs "a/b.png|100|100".
     */
    public static String parse(String path, String lcsId,
            String lcsKey, ImageQueue.Image img) throws HadesException {
        StringBuilder builder = new StringBuilder();
        
        builder.append(path);
        builder.append("?op=abbrimg");
        builder.append("&lcsid=").append(lcsId);
        builder.append("&sign=");
        try {
            builder.append(URLEncoder.encode(
                    BaseArithmetic.makeSign(path + "|" + img.getWidth() +
                            "|" + img.getHeight(), lcsKey), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new ClientOperationException(70160L, "Don't support charset UTF-8");
        }
        builder.append("&width=").append(img.getWidth());
        builder.append("&height=").append(img.getHeight());
        return builder.toString();
    }
    
}
