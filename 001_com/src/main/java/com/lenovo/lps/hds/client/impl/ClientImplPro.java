package com.lenovo.lps.hds.client.impl;

import com.lenovo.lps.hds.client.ClientInterface;
import com.lenovo.lps.hds.client.LFSOutputStream;
import com.lenovo.lps.hds.shared.exception.HadesException;
import com.lenovo.lps.hds.shared.exception.client.ClientArgumentException;
import com.lenovo.lps.hds.shared.queue.ImageQueue;
import com.lenovo.lps.hds.shared.security.ArithmeticLibrary;
import com.lenovo.lps.hds.shared.util.ImageUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class ClientImplPro implements ClientInterface{
    private static final String TYPE_START = "*";
    private static final String TYPE_ADD = "|";
    private ClientImpl client = null;

    private ClientImplPro() {
        client = new ClientImpl();
    }

    /**
     * Generate any period of time that can be used path
     *
     * @param path origin path,format like:"/home/hds/test/test.png"
     * @param type encode arithmetic type, for example "01"
     * @param MaxTime Timestamp,format like:1398913499557
     * @param counts available times for the path.format like :3
     * @param concurrent available concurrency for the path.format like :3
     * @return #{path}.AbstractArithmetic can-access path.the path will looklike :"*01*ualjkfdalfjgaf"
     * @throws HadesException
     */
    @Override
    public String buildPath(String path,String type ,long MaxTime,int counts,int concurrent) throws HadesException{
        String buildPath = "";
        if(MaxTime < 0 || counts < 0 || concurrent < 0){
            throw new ClientArgumentException(70030L,
                    String.format("buildPath param %d %d %s wrong!.All of them should >=0", MaxTime,counts,path));
        }
        if(ArithmeticLibrary.getArithmetic(type) == null){
            throw new ClientArgumentException(70030L,
                    "buildPath error, encode type doesn't exist.");
        }
        String tPath = String.format("%s|%d|%d|%d",path,MaxTime,counts,concurrent);
        try {
            buildPath = String.format("%s%s%s%s", TYPE_START,type,TYPE_START,URLEncoder.encode(ArithmeticLibrary.getArithmetic(type).encode(tPath),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new ClientArgumentException(70030L,"makeSign error");
        }
        return buildPath;
    }

    /**
     * @param filePath save path
     * @param maxFileSizeMB the max file size in MB，
     * @param overwrite whether an existing file may be overwritten
     *
     * @return OutputStream
     * @throws HadesException
     */
    @Override
    public LFSOutputStream put(String filePath, long maxFileSizeMB, boolean overwrite) throws HadesException {
        filePath = cutPath(filePath);
        return client.put(filePath, maxFileSizeMB * 1024 * 1024, overwrite);
    }

    /**
     * @param path is the virtual path in LFS
     * @param userName is the name of the authorization
     * @param overwrite whether an existing file may be overwritten
     *
     * @return OutputStream
     * @throws HadesException
     */
    @Override
    public LFSOutputStream put(String path, String userName, boolean overwrite) throws HadesException {
        path = cutPath(path);
        return client.put(path, userName, overwrite);
    }

    /**
     * Upload a local file to DFS.
     *
     * @param srcPath
     * @param dstPath 存储到LFS里的文件名
     * @param userName is the name of the authorization
     * @param overwrite whether an existing file may be overwritten
     * @return file real path in DFS
     * @throws HadesException
     */
    @Override
    public String put(String srcPath, String dstPath, String userName, boolean overwrite)
            throws HadesException {
        dstPath = cutPath(dstPath);
        return client.put(srcPath,dstPath,userName,overwrite);
    }

    /**
     * Upload files by stream
     *
     * @param in
     * @param dstPath 存储到LFS里的文件名
     * @param userName is the name of the authorization
     * @param overwrite whether an existing file may be overwritten
     * @return file real path in DFS
     * @throws HadesException
     */
    @Override
    public String put(InputStream in, String dstPath, String userName, boolean overwrite)
            throws HadesException {
        dstPath = cutPath(dstPath);
        return client.put(in,dstPath,userName,overwrite);
    }

    /**
     * 上传data对应的图片
     *
     * @param data is Image to stream
     * @param dstPath 存储到LFS里的文件名
     * @param userName is the name of the authorization
     * @param overwrite whether an existing file may be overwritten
     * @param image image queue
     *
     * @return file real path in DFS
     * @throws HadesException
     */
    @Override
    public String putImage(byte[] data, String dstPath, String userName, boolean overwrite,
            ImageQueue.Image... image) throws HadesException {
        dstPath = cutPath(dstPath);
        return client.putImage(data,dstPath,userName,overwrite,image);
    }

    /**
     * 打开路径为filePath的文件，用于断点续传
     *
     * @param filePath
     * @return
     * @throws HadesException
     */
    @Override
    public LFSOutputStream append(String filePath) throws HadesException {
        filePath = cutPath(filePath);
        return client.append(filePath);
    }

    /**
     * Download file and write file content into input stream
     *
     * @param getPath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @return a InputStream
     * @throws HadesException
     */
    @Override
    public InputStream get(String getPath) throws HadesException {
        getPath = cutPath(getPath);
        return client.get(getPath);
    }

    /**
     * Download file and use it store local file.
     *
     * @param getPath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @param srcPath 本地存储路径
     * @throws HadesException
     */
    @Override
    public void get(String getPath, String srcPath) throws HadesException {
        getPath = cutPath(getPath);
        client.get(getPath,srcPath);
    }

    /**
     * 读取文件指定路径的文件，并写入到output流
     *
     * @param getPath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @param output
     * @throws HadesException
     */
    @Override
    public void get(String getPath, OutputStream output) throws HadesException {
        getPath = cutPath(getPath);
        client.get(getPath,output);
    }

    /**
     * 判断是否存在对应的文件或目录
     *
     * @param filePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @return true if exists, false if not exists
     * @throws HadesException
     */
    @Override
    public boolean exists(String filePath) throws HadesException {
        filePath = cutPath(filePath);
        return client.exists(filePath);
    }

    /**
     * 获取文件和缩略图的bytes
     *
     * @param hdfsPath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @param image is {@link ImageQueue.Image} obj
     * @return thumbnail,origin file content as byte array
     * @throws HadesException
     */
    @Override
    public byte[] abbrimg(String hdfsPath, ImageQueue.Image image)
            throws HadesException {
        hdfsPath = cutPath(hdfsPath);
        return client.abbrimg(hdfsPath,image);
    }

    @Override
    @Deprecated
    public byte[] abbrimg(String hdfsPath, int width, int height, ImageUtils.TYPE type)
            throws HadesException {
        hdfsPath = cutPath(hdfsPath);
        return client.abbrimg(hdfsPath,width,height,type);
    }

    /**
     * @param filePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @param userName 根路径所对应的用户
     * @return 创建的文件路径名
     * @throws HadesException
     */
    @Override
    public String mkdir(String filePath, String userName) throws HadesException {
        filePath = cutPath(filePath);
        return client.mkdir(filePath,userName);
    }

    /**
     * View file
     *
     * @param pathIn is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @return {@link LFSFileStatus}
     * @throws HadesException
     */
    @Override
    public LFSFileStatus view(String pathIn) throws HadesException {
        pathIn = cutPath(pathIn);
        LFSFileStatus showpath = client.view(pathIn);
        return showpath;
    }

    /**
     * List files, if filePath is directory it will list all files within that directory, else it will list the current file.
     * @param filePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @return {@link LFSFileStatus}
     * @throws HadesException
     */
    @Override
    public LFSFileStatus[] list(String filePath) throws HadesException {
        filePath = cutPath(filePath);
        return client.list(filePath);
    }

    /**
     * Delete
     *
     * @param filePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @throws HadesException
     */
    @Override
    public void delete(String filePath) throws HadesException {
        filePath = cutPath(filePath);
        client.delete(filePath);
    }

    /**
     * Restore
     *
     * @param filePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @return
     * @throws HadesException
     */
    @Override
    public boolean recovery(String filePath) throws HadesException {
        filePath = cutPath(filePath);
        return client.recovery(filePath);
    }

    /**
     * Get the files or folders in recycle bin
     *
     * @param filePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @return LFSFileStatus []
     * @throws HadesException
     */
    @Override
    public LFSFileStatus[] listTrash(String filePath) throws HadesException {
        filePath = cutPath(filePath);
        return client.listTrash(filePath);
    }

    /**Decode filePath*/
    private String cutPath(String pathl) throws HadesException {
        String path = "";
        try {
           path = pathl.startsWith(TYPE_START) ? URLDecoder.decode(pathl,"UTF-8") : pathl;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        //判断path是否需要截取，只有满足特定格式的path才需要截取
        if(path.startsWith(TYPE_START)){
            String pathType = path.substring(1, path.lastIndexOf(TYPE_START));
            try {
                if(ArithmeticLibrary.getArithmetic(pathType) == null){
                    throw new ClientArgumentException(70160L,
                            new StringBuilder("encrypt not exist.path=").append(path).toString());
                }
                if(path.lastIndexOf(TYPE_START) != 3){
                    throw new ClientArgumentException(70161L,
                            new StringBuilder("decode path error! path format should like: *01*xxxxxx, but your path=").append(path).toString());
                }
            }catch (HadesException he){
                throw he;
            }

            int e = path.lastIndexOf("*");
            String rl = ArithmeticLibrary.getArithmetic(pathType).decode(path.substring(e+1));
            if(rl.contains(TYPE_ADD)){
                // the path is followed by |MaxTime|counts|concurrent, as buildPath writes them
                String[] limits = rl.split("\\|");
                if(System.currentTimeMillis() > Long.parseLong(limits[limits.length - 3])){
                    throw new ClientArgumentException(70161L,
                            new StringBuilder("path expired. path=").append(path).toString());
                }
                return rl.substring(0,rl.indexOf(TYPE_ADD));
            }else{
                return rl;
            }
        }else{
            return path;
        }
    }
}
