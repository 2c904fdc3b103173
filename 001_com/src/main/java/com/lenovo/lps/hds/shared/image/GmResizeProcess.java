/*
 * Resize variant of the GraphicsMagick process. It parses a compact parameter string such as
 * W100H80Q90FFT2 into width, height, quality, force and scale, checks the size against per-user
 * limits, and emits the matching gm thumbnail options. addParamString writes the settings back in
 * the same letter format, so a name built by buildAccessUrl carries text that phaseParam can parse
 * again. Instances can also be filled from multipart form items or servlet parameters through
 * RequestUtil.populate. That path sets fields directly by name and skips the clamping setters.
 */
package com.lenovo.lps.hds.shared.image;

import com.lenovo.lps.hds.shared.http.RequestUtil;
import com.lenovo.lps.hds.shared.util.DBUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.tomcat.util.http.fileupload.FileItem;

/**
 * <p>
 * 描述：调整图片大小的工具类
 * </p>
 */
public class GmResizeProcess extends GmProcess {

    /**
     * 尺寸参数校验正则表达式
     */
    private static final Pattern EXTRA_TEXT_REG = Pattern
            .compile("(([WHQTF])(\\d+|[F]))+");

    /**
     * 尺寸参数获取正则表达式
     */
    private static final Pattern EXTRA_PARAM_REG = Pattern
            .compile("([A-Z])([0-9]+|[A-Z])");

    /**
     * 背景颜色校验正则表达式（颜色名称或十六进制颜色值）
     */
    private static final Pattern COLOR_REG = Pattern
            .compile("#?[A-Za-z0-9]+");

    /**
     * 默认背景颜色
     */
    private static final String DEFAULT_COLOR = "white";

    /**
     * 用户级别缩略图尺寸缓存
     */
    private static final String KEY_IMAGE_PARA = "http.extra.thumbSize";

    /**
     * 图片最小宽度
     */
    private static final int IMAGE_MIN_WIDTH = 10;

    /**
     * 图片最大宽度
     */
    private static final int IMAGE_MAX_WIDTH = 1000;

    /**
     * 图片最小高度
     */
    private static final int IMAGE_MIN_HEIGHT = 10;

    /**
     * 图片最大高度
     */
    private static final int IMAGE_MAX_HEIGHT = 1000;

    /**
     * 图片宽度
     */
    private int width = 0;

    /**
     * 图片高度
     */
    private int height = 0;

    /**
     * True adds "!" to the thumbnail size, which stretches the image to exactly that size. False
     * fits the image inside the size and then pads it out with -extent.
     */
    private boolean force = true;

    /**
     * 75 is treated as the default: it appears neither in the gm options nor in the encoded
     * parameter string.
     */
    private int quality = 75;

    private String color = DEFAULT_COLOR;

    private String encry = null;

    /**
     * When force is false, 2 adds a -background color for the padded area and 1 leaves it out.
     */
    private int scale = 2;

    public boolean isForce() {
        return force;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public int getQuality() {
        return quality;
    }

    public String getEncry() {
        return encry;
    }

    public void setEncry(String encry) {
        this.encry = encry;
    }

    /**
     * Clamps the value into 30..100: 10 gives 30, 150 gives 100, and 80 stays 80.
     */
    public void setQuality(int quality) {
        if (quality > 100) {
            this.quality = 100;
        }
        else if (quality <= 30) {
            this.quality = 30;
        }
        else
            this.quality = quality;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getScale() {
        return scale;
    }

    /**
     * Any value other than 1 or 2 falls back to 2, so T5 behaves like T2.
     */
    public void setScale(int scale) {
        if (scale != 1 && scale != 2)
            this.scale = 2;
        else
            this.scale = scale;
    }

    @Override
    public void phaseParam(String path, String param) throws Exception {
        // Upper-casing first means "w100h80" is accepted the same as "W100H80".
        if (EXTRA_TEXT_REG.matcher(param.toUpperCase()).matches()) {
            Matcher paramMatcher = EXTRA_PARAM_REG.matcher(param.toUpperCase());
            String group;
            String value;
            while (paramMatcher.find()) {
                group = paramMatcher.group(1);
                value = paramMatcher.group(2);
                // A repeated letter is applied again, so "W100W200" ends with a width of 200. A
                // number too large for an int, such as W99999999999, makes parseInt throw
                // NumberFormatException, which propagates just like the Bad request exceptions.
                switch (group.charAt(0)) {
                    case 'W':
                        setWidth(Integer.parseInt(value));
                        break;
                    case 'H':
                        setHeight(Integer.parseInt(value));
                        break;
                    case 'Q':
                        setQuality(Integer.parseInt(value));
                        break;
                    case 'F':
                        // Only the value F turns force off, as in "FF". F followed by digits, such
                        // as F1, turns it on.
                        setForce(!("F".equals(value)));
                        break;
                    case 'T':
                        setScale(Integer.parseInt(value));
                        break;
                    default:
                        throw new Exception("Bad request!");
                }
            }
            // Width and height are validated even when the string omits them. A request without W
            // or H keeps 0 and fails the minimum check unless a stored per-user minimum allows 0.
            if (!isValidParam(path, getWidth(), getHeight())) {
                throw new Exception("Bad request!");
            }
        }
        else
            throw new Exception("Bad request!");
    }

    /**
     * <p>
     * 描述：验证图片请求尺寸是否合法。
     * </p>
     *
     * @param path
     * @param width
     * @param height
     * @return
     */
    private boolean isValidParam(String path, int width, int height) {
        // The match starts at the first slash in the path. Greedy groups take everything up to the
        // last "@" as the user, so "/u1@img/a.jpg" gives "u1". A path with no such part is
        // rejected.
        Pattern pattern = Pattern.compile("/(.+)@(.+)");
        Matcher matcher = pattern.matcher(path);
        String user = "";
        if (matcher.find()) {
            user = matcher.group(1);
            DBUtils bdb = DBUtils.getInstance();
            String key = KEY_IMAGE_PARA + '.' + user;
            // When per-user limits are present in DBUtils, they replace the built-in bounds. The
            // stored object must be a ThumbnailSize for this cast to succeed.
            ThumbnailSize thumbSize = (ThumbnailSize) bdb.getObj(key);
            if (thumbSize != null) {
                if (getWidth() < thumbSize.getMinWidth()
                        || getHeight() < thumbSize.getMinHeight()
                        || getWidth() > thumbSize.getMaxWidth()
                        || getHeight() > thumbSize.getMaxHeight())
                    return false;
            }
            else {
                // With no stored limits, both sides must lie within 10..1000 inclusive: W10H1000
                // passes and W9H100 fails.
                if (getWidth() < IMAGE_MIN_WIDTH
                        || getHeight() < IMAGE_MIN_HEIGHT
                        || getWidth() > IMAGE_MAX_WIDTH
                        || getHeight() > IMAGE_MAX_HEIGHT) {
                    return false;
                }
            }
            return true;
        }
        else
            return false;
    }

    @Override
    protected void addProcessCommand(List<String> commands) {
        // Width 100 and height 80 give "100x80".
        String size = String.format("%dx%d", getWidth(), getHeight());
        commands.add("-thumbnail");
        // Forced gives "-thumbnail 100x80!". Otherwise the image is fitted inside 100x80, and
        // "-gravity center -extent 100x80" pads it to exactly that size. The optional -background
        // is added before -extent so that the padding uses that color.
        if (isForce()) {
            commands.add(size + "!");
        }
        else {
            commands.add(size);
            if (getScale() == 2) {
                commands.add("-background");
                commands.add(getBackgroundColor());
            }
            commands.add("-gravity");
            commands.add("center");
            commands.add("-extent");
            commands.add(size);
        }
        if (getQuality() != 75) {
            commands.add("-quality");
            commands.add(Integer.toString(getQuality()));
        }
    }

    /**
     * Returns the color only if it is an optional leading "#" followed by letters or digits, so
     * "#ff0000" and "red" pass but "rgb(1,2,3)" does not. Null or any other text gives white.
     */
    private String getBackgroundColor() {
        String value = getColor();
        if (value != null && COLOR_REG.matcher(value).matches()) {
            return value;
        }
        return DEFAULT_COLOR;
    }

    @Override
    protected void addParamString(StringBuilder buff) {
        // Writes the format phaseParam reads: width 100, height 80, quality 90, not forced and
        // scale 2 give "W100H80Q90FFT2". The default quality and a true force are left out.
        buff.append('W').append(getWidth());
        buff.append('H').append(getHeight());
        if (getQuality() != 75) {
            buff.append('Q').append(getQuality());
        }
        if (!isForce()) {
            buff.append("FF");
            buff.append('T').append(getScale());
        }
    }

    /**
     * <p>
     * 描述：从上传的文件列表初始化对象
     * </p>
     *
     * @param list
     * @return
     * @throws Exception
     */
    public static GmResizeProcess from(List<FileItem> list) throws Exception {
        // Form fields map to their string text and file parts to their input stream, keyed by
        // field name; a later item with the same name replaces an earlier one. The inherited
        // InputStream field file can receive such a stream.
        Map<String, Object> map = new HashMap<String, Object>();
        for (FileItem item : list) {
            if (item.isFormField()) {
                map.put(item.getFieldName(), item.getString());
            }
            else {
                map.put(item.getFieldName(), item.getInputStream());
            }
        }
        return (GmResizeProcess) RequestUtil.populate(GmResizeProcess.class, map);
    }

    /**
     * <p>
     * 描述：从HTTP请求内容中初始化对象
     * </p>
     *
     * @param req
     * @return
     * @throws Exception
     */
    public static GmResizeProcess from(HttpServletRequest req) throws Exception {
        // getParameterMap supplies String arrays, and populate uses their first element. Because
        // fields are set directly, quality=5 stays 5 instead of being clamped to 30.
        return (GmResizeProcess) RequestUtil.populate(GmResizeProcess.class, req.getParameterMap());
    }
}
