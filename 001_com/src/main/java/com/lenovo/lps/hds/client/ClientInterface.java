package com.lenovo.lps.hds.client;

import com.lenovo.lps.hds.client.impl.LFSFileStatus;
import com.lenovo.lps.hds.shared.exception.HadesException;
import com.lenovo.lps.hds.shared.queue.ImageQueue;
import com.lenovo.lps.hds.shared.util.ImageUtils;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * API to access the file system (LFS)<br/><br/>
 * 
 * 
 * <pre>
 * Usage:
 * 
 * Get a proxy:
 *     ClientInterface proxy = ClientFactory.getInstance();
 *     
 * Interfaces:
 *     // Upload file:
 *     String filePath1 = proxy.put("/data/test.txt", "/lfs/upload/dir1", "demo", false);
 *     LFSOutputStream output = proxy.put("/lfs/upload/test.txt", "demo", true);
 *     String filePath2 = proxy.put(input, "/lfs/upload/dir2", "demo", true);
 *     String filePath3 = proxy.putImage(data, "/lfs/upload/dir3", "demo", true, image);
 *     //Download Cloud file, and return InputStream
 *     InputStream input = proxy.get(decodePath);
 * 
 *     //Download Cloud file, and store into localPath
 *     proxy.get(decodePath, localPath);
 * 
 *     //return the thumbnail picture bytes
 *     proxy.abbrimg(decodePath, image);
 * 
 *     //Query whether the file or the folder exist
 *     proxy.exists(encodePath);
 * 
 *     //Create a path in LFS, if has not father directory, create automatically, return the created path
 *     //To ensure uniqueness of filePath string,special character was replaced by the alternative character 
 *     proxy.mkdir(encodePath, "demo");
 * 
 *     //View DFS file
 *     LFSFileStatus status = proxy.view(encodePath);
 *
 *     //List the specified path
 *     proxy.list(encodePath);
 *
 * </pre>
 */
public interface ClientInterface {

    /**
     * Build one Path which will be available for a long time.<br>
     * the input arguments will decide the weather the Path is available.<br>
     * @param path original path,format like:"/home/hds/test/test.png"
     * @param type encode arithmetic type, for example "01"
     * @param maxTime Timestamp,format like:1398913499557
     * @param counts available times for the path.format like :3
     * @param concurrent available concurrency for the path.format like :3
     * @return #{path}.AbstractArithmetic can-access path.the path will look like :"*01*ualjkfdalfjgaf"
     * @throws HadesException
     */
    public String buildPath(String path,String type ,long maxTime,int counts,int concurrent) throws HadesException;
    
    
    /**
     * Put and return OutputStream，the stream can be remote called,
     * <br>
     * If the content of the file is too large, 
     * the caller closes the output stream directly 
     * and singly invokes the append method to append the file content
     *
     * @param filePath is a virtual path in LFS
     * @param maxFileSizeMB the max file size in MB
     * @param overwrite whether an existing file may be overwritten
     * @return OutputStream
     * @throws HadesException
     */
    public LFSOutputStream put(String filePath, long maxFileSizeMB, boolean overwrite)
            throws HadesException;

    /**
     * Put and return OutputStream，the stream can be remote called,
     * <br>
     * If the content of the file is too large, 
     * the caller closes the output stream directly 
     * and singly invokes the append method to append the file content
     *
     * @param filePath is a virtual path in LFS
     * @param userName the name of the authorization user
     * @param overwrite whether an existing file may be overwritten
     * @return OutputStream
     * @throws HadesException
     */
    public LFSOutputStream put(String filePath, String userName, boolean overwrite) 
            throws HadesException;

    /**
     * Upload a local file to DFS.<br>
     * To ensure uniqueness of filePath string,special character was replaced by the alternative character 
     * 
     * @param srcPath
     * @param filePath is the virtual path in LFS
     * @param userName the name of the authorization user
     * @param overwrite whether an existing file may be overwritten
     * @return file real path in DFS
     * @throws HadesException
     */
    public String put(final String srcPath, String filePath, String userName,
            boolean overwrite) throws HadesException;

    /**
     * Upload files by stream<br>
     * To ensure uniqueness of filePath string,special character was replaced by the alternative character 
     * 
     * @param in
     * @param filePath is a virtual path in LFS
     * @param userName the name of the authorization user
     * @param overwrite whether an existing file may be overwritten
     * @return file real path in DFS
     * @throws HadesException
     */
    public String put(final InputStream in, String filePath, String userName,
           boolean overwrite) throws HadesException;

    /**
     * Upload a image which transform from @param data
     * To ensure uniqueness of filePath string,special character was replaced by the alternative character 
     * @param data is Abstracted Image
     * @param dst is a virtual path in LFS
     * @param userName the name of the authorization user
     * @param overwrite whether an existing file may be overwritten
     * @param image image queue
     * @return file real path in DFS
     * @throws HadesException
     */
    public String putImage(byte[] data, String dst, String userName,
            boolean overwrite, ImageQueue.Image... image) throws HadesException;

    /**
     * Provide append access to resumable on breakpoints put <br>
     * @param filePath
     * @return OutputStream
     * @throws HadesException
     */
    public LFSOutputStream append(String filePath) throws HadesException;

    /**
     * Get File according to the certain LFS path.<br>
     * <b>Set this LFS path through method each time and use the same client
     * to ensure the integrality of this path.</b><br>
     * @param srcPath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @return a InputStream pointing to the certain path or NULL
     * @throws HadesException
     */
    public InputStream get(String srcPath) throws HadesException;

    /**
     * Download Cloud file, and store into localPath<br>
     * @param srcPath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @param localPath is the path in local
     * @throws HadesException
     */
    public void get(String srcPath, String localPath) throws HadesException;

    /**
     * Download file and write file content into output stream<br>
     * @param srcPath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @param out is the out put stream
     * @throws HadesException
     */
    public void get(String srcPath, OutputStream out) throws HadesException;

    /**
     * Query whether the file or the folder exist<br>
     * @param encodePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @return true if exists, false if not exists
     * @throws HadesException
     */
    public boolean exists(String encodePath) throws HadesException;

     /**
     * return the thumbnail picture bytes according to the cloud path<br>
     * @param decodePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @param image describes the thumbnail picture
     * @return thumbnail as byte array
     * @throws HadesException
     */
    public byte[] abbrimg(String decodePath, ImageQueue.Image image)
            throws HadesException;

    /**
     * return the thumbnail picture bytes according to the cloud path<br>
     * @param decodePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @param width is the thumbnail picture width
     * @param height is the thumbnail picture height
     * @param type is the TYPE of the cloud picture
     * @return thumbnail as byte array
     * @throws HadesException
     */
    @Deprecated
    public byte[] abbrimg(String decodePath, int width, int height, ImageUtils.TYPE type)
            throws HadesException;

    /**
     * Create a path in LFS, if has not father directory, create automatically<br>
     * @param decodePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @param userName the name of the authorization user
     * @return the created path
     * @throws HadesException
     */
    public String mkdir(String decodePath, String userName) throws HadesException;

    /**
     * Query the file or the folder according to the path<br>
     * @param filePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @return LFSFileStatus object
     * @throws HadesException
     */
    public LFSFileStatus view(final String filePath) throws HadesException;

    /**
     * List the specified path<br>
     * @param filePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @return LFSFileStatus []
     * @throws HadesException
     */
    public LFSFileStatus[] list(final String filePath) throws HadesException;

    /**
     * Delete the certain file or folder by the path<br>
     * @param filePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @throws HadesException
     */
    public void delete(final String filePath) throws HadesException;

    /**
     * List the files or folders in recycle bin<br>
     * @param filePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @return LFSFileStatus []
     * @throws HadesException
     */
    public LFSFileStatus[] listTrash(final String filePath) throws HadesException;

    /**
     * Recovery file or folder from recycle bin<br>
     * @param filePath is a encode  cloud path like: "/home/test/*xxxxxx",path will be decoded by {#AbstractArithmetic}
     * @return whether the recovery succeeded
     * @throws HadesException
     */
    public boolean recovery(final String filePath) throws HadesException;
}
