/*
 * Base class for image operations that run the GraphicsMagick "gm convert" command. A subclass
 * gets its settings first, either from phaseParam (using a request path and a parameter string) or
 * from setters. It then supplies its own command-line options through addProcessCommand, which
 * process places between the source path and the destination path. buildAccessUrl uses the
 * subclass's addParamString to encode the same settings into a file name, between two delimiters
 * of three split markers each, placed before the extension. The path field also decides whether
 * buildAccessUrl embeds parameters at all.
 */
package com.lenovo.lps.hds.shared.image;

import com.lenovo.lps.hds.shared.util.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * 描述：graphicsmagick图片转换
 * </p>
 */
public abstract class GmProcess {

    /**
     * 运行日志
     */
    private static Log logger = LogFactory
            .getLog(GmProcess.class);

    /**
     * Captures the trailing run of letters and digits after the last dot. For example, "a/b.JPG"
     * gives "JPG", while a name with no dot, or one ending in a dot, does not match.
     */
    protected static final Pattern EXT_REGEX = Pattern
            .compile("\\.([a-zA-Z0-9]+)$");

    private String path;

    private String user;

    private boolean overwrite = false;

    /**
     * Marker that buildAccessUrl repeats three times on each side of the parameter block.
     */
    private String split = "@";

    private InputStream file;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * Returns the extension without its dot, after trimming the input. It returns an empty string
     * for null input or when no extension matches.
     */
    public String getFileExt(String filePath) {
        if (filePath != null) {
            Matcher matcher = EXT_REGEX.matcher(filePath.trim());
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return "";
    }

    public InputStream getFile() {
        return file;
    }

    public void setFile(InputStream file) {
        this.file = file;
    }

    public String getSplit() {
        return split;
    }

    public void setSplit(String split) {
        this.split = split;
    }

    /**
     * <p>
     * 描述：处理图片的方法
     * </p>
     *
     * @param srcImage
     *            源文件
     * @param desName
     *            目标文件名
     * @return 生成的文件，失败返回空
     */
    public File process(File srcImage, String desName) {
        // This check runs only when assertions are enabled. Otherwise a null source fails on the
        // next line with a NullPointerException, which is thrown outside the try.
        assert srcImage != null;
        String srcPath = srcImage.getPath();
        try {
            // The output path comes from ImageUtils.getTempPath using desName, not from the source
            // file's directory.
            String desPath = ImageUtils.getTempPath(desName);
            List<String> commands = new ArrayList<String>();
            // On Windows the command is wrapped in "cmd /c". Elsewhere gm is launched directly, so
            // it must be found on the executable search path.
            if (System.getProperty("os.name").startsWith("Windows")) {
                commands.add("cmd");
                commands.add("/c");
            }
            commands.add("gm");
            commands.add("convert");
            commands.add(srcPath);
            // The argument order matters to "gm convert": the source path first, then the
            // subclass's options, and the output path last.
            addProcessCommand(commands);
            commands.add(desPath);
            ProcessBuilder builder = new ProcessBuilder(commands);
            // waitFor blocks the calling thread until gm exits; any nonzero exit code counts as
            // failure.
            Process process = builder.start();
            if (process.waitFor() != 0) {
                // Removes any partial output left by the failed run before returning null.
                new File(desPath).delete();
                if (logger.isInfoEnabled())
                    logger.info("Resize image " + srcPath + " fail!");
                return null;
            }
            else {
                // The source is deleted only when non-empty output exists. If the output is zero
                // bytes, the source is kept, but the empty output file is still returned.
                if (getFileSize(desPath) > 0 && srcImage.exists()) // 生成文件大小大于0才说明压缩正常，此时删除源文件
                    srcImage.delete();
                return new File(desPath);
            }
        }
        catch (Exception e) {
            // Any exception ends here and yields null. This includes start failing because gm
            // cannot be launched, or an interrupt during waitFor.
            logger.error("Resize image " + srcPath + "fail!", e);
            return null;
        }
    }

    /**
     * <p>
     * 描述：获取生成文件的大小，单位为byte
     * </p>
     *
     * @param filePath
     * @return
     * @throws IOException
     */
    private long getFileSize(String filePath) throws IOException {
        // Uses available() on a freshly opened stream as the byte count. Any failure, including a
        // missing file, counts as 0.
        FileInputStream input = null;
        try {
            File f = new File(filePath);
            if (f.exists()) {
                input = new FileInputStream(f);
                return input.available();
            }
            return 0;
        }
        catch (Exception e) {
            return 0;
        }
        finally {
            if (input != null)
                input.close();
        }
    }

    /**
     * <p>
     * 描述：组装文件路径
     * </p>
     *
     * @param filePath
     * @return
     */
    public String buildAccessUrl(String filePath) {
        StringBuilder buff = new StringBuilder();
        // The picture check looks at the stored path field, not the filePath argument. Non-picture
        // paths are returned unchanged.
        if (ImageUtils.isPictureFile(getPath())) {
            buff.append(ImageUtils.getFilePath(filePath));
            String fileName = ImageUtils.getFileName(filePath);
            int pos = fileName.lastIndexOf('.');
            buff.append(fileName);
            // For a file name "a.jpg", split "@" and a resize of width 100 and height 80, this
            // builds the directory part followed by "a.jpg@@@W100H80@@@.jpg". That is the full
            // name, the parameters, and then the extension again, taken from the last dot.
            buff.append(getSplit()).append(getSplit()).append(getSplit());
            addParamString(buff);
            buff.append(getSplit()).append(getSplit()).append(getSplit());
            buff.append(fileName.substring(pos));
        }
        else {
            buff.append(filePath);
        }
        return buff.toString();
    }

    /**
     * <p>
     * 描述：组装参数字符串
     * </p>
     */
    protected abstract void addParamString(StringBuilder buff);

    /**
     * <p>
     * 描述：根据请求的参数，重新分配图片调整查询
     * </p>
     *
     * @param path
     * @param param
     */
    public abstract void phaseParam(String path, String param) throws Exception;

    /**
     * <p>
     * 描述：增加处理指令
     * </p>
     */
    protected abstract void addProcessCommand(List<String> commands);

}
