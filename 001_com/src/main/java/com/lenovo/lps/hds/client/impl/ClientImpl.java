/*
 * Gives applications put, get, list, append, delete-to-trash and recovery operations over one or
 * more Hadoop clusters, keeping one DFSClient per cluster name in fsCache. Construction reads a
 * serialized ClientConfig from the first source found, and reload builds the balancer and monitor
 * from it. Most operations either parse the caller's path with InnerPath into cluster, user and
 * real path, or ask the balancer for a cluster and build such a path. They then check the user's
 * permission before using that cluster's DFSClient. While reload runs, the safemodel flag makes
 * checkModel reject calls.
 */
package com.lenovo.lps.hds.client.impl;

import com.lenovo.lps.hds.client.ClientInterface;
import com.lenovo.lps.hds.client.LFSOutputStream;
import com.lenovo.lps.hds.client.impl.balancer.Balancer;
import com.lenovo.lps.hds.client.impl.balancer.LoadBalancer;
import com.lenovo.lps.hds.client.log.APILogger;
import com.lenovo.lps.hds.shared.annotation.Reserved;
import com.lenovo.lps.hds.shared.client.UserInfo;
import com.lenovo.lps.hds.shared.exception.HadesException;
import com.lenovo.lps.hds.shared.exception.client.ClientArgumentException;
import com.lenovo.lps.hds.shared.exception.client.ClientInitException;
import com.lenovo.lps.hds.shared.exception.client.ClientOperationException;
import com.lenovo.lps.hds.shared.exception.client.ClientUserException;
import com.lenovo.lps.hds.shared.queue.ImageQueue;
import com.lenovo.lps.hds.shared.security.BaseArithmetic;
import com.lenovo.lps.hds.shared.security.IArithmetic;
import com.lenovo.lps.hds.shared.security.Permission;
import com.lenovo.lps.hds.shared.security.Validator;
import com.lenovo.lps.hds.shared.util.IOUtils;
import com.lenovo.lps.hds.shared.util.ImageUtils;
import com.lenovo.lps.hds.shared.util.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.permission.FsPermission;
import org.apache.hadoop.hdfs.DFSClient;
import org.apache.hadoop.hdfs.DFSDataInputStream;
import org.apache.hadoop.hdfs.ZKDFSClient;
import org.apache.hadoop.hdfs.protocol.FSConstants;
import org.apache.hadoop.security.SecurityHeader;
import org.apache.hadoop.security.UnixUserGroupInformation;
import org.apache.hadoop.security.UserGroupInformation;

/**
 * Shared state is built by init and reload; if they fail, clientConfig, balancer or monitor can
 * still be null when methods run.
 */
public class ClientImpl implements ClientInterface {
	/**
	 * Root of the trash tree: the trash copy of path p for user u is TRASH + "/" + u + p, so user
	 * alice's /d/a.txt goes to /trash/alice/d/a.txt.
	 */
	protected static final String TRASH = "/trash";
	/**
	 * Classpath resources tried by loadCertPath, APP_CERTFILE first and WEB_CERTFILE second, after
	 * the system property and before the classpath scan.
	 */
	private static final String APP_CERTFILE = "/client.config";
	private static final String WEB_CERTFILE = "/WEB-INF/classes/client.config";
	/**
	 * Name of the system property whose value, if it names an existing regular file, is read
	 * before any classpath resource.
	 */
	private static final String SYSTEM_CERTFILE = "hds.cert.path";
	/**
	 * Per-cluster boolean setting, default false; when true, the methods that reach a cluster
	 * first make the mapped user the thread's current Hadoop user through setCurrentUser.
	 */
	protected static final String RPT_CHECK_USER = "rpc.check.user";
	/**
	 * PUT_ERROR_MESSAGE and GET_ERROR_MESSAGE are only passed to the logger, while ERROR_MESSAGE
	 * also forms exception messages; each takes the path as its single %s.
	 */
	protected static final String ERROR_MESSAGE = "[LFS Client] %s error happen!";
	protected static final String PUT_ERROR_MESSAGE = "[LFS Client] create stream for %s error happen!";
	protected static final String GET_ERROR_MESSAGE = "[LFS Client] open stream for %s error happen!";
	/**
	 * Maps a cluster name to its DFSClient. This class only reads it; the same map object is given
	 * to the LoadBalancer and Monitor built in reload, and close closes every client in it.
	 */
	protected Map<String, DFSClient> fsCache = new HashMap<String, DFSClient>();
	protected Balancer balancer = null;
	/**
	 * Built once, by the first reload; abbrimg and putImage ask it for the thumbnail server and
	 * the image-queue server.
	 */
	private Monitor monitor = null;
	/**
	 * Assigned in init before reload and replaced by saveToLocal; every permission check looks
	 * users up in its getUserInfo map.
	 */
	protected ClientConfig clientConfig = null;
	/**
	 * True only while reload runs; checkModel throws 70012 while it is set.
	 */
	private AtomicBoolean safemodel = new AtomicBoolean(false);
	/**
	 * Location of the loaded config, recorded by whichever loader succeeded; saveToLocal writes
	 * back to it.
	 */
	private String clientFilePath = null;

	/**
	 * The shutdown hook is registered only after init returns, so a failed init leaves no hook.
	 * That failure is only logged: the object is still built, with clientConfig, balancer or
	 * monitor possibly null.
	 */
	public ClientImpl() {
		try {
			init();
			// addShutdownHook
			Runtime.getRuntime().addShutdownHook(new Thread() {
				// Runs close at JVM exit so each cached DFSClient is closed.
				public void run() {
					close();
				}
			});
		} catch (HadesException e) {
			APILogger.error("init error", e);
		}
	}

	@Reserved
	public boolean setSafeModel(boolean safe, String userName) throws HadesException {
		String cluster = balancer.getCluster(null, userName);
		DFSClient dfs = fsCache.get(cluster);

		try {
			FSConstants.SafeModeAction model = safe ? FSConstants.SafeModeAction.SAFEMODE_ENTER
					: FSConstants.SafeModeAction.SAFEMODE_LEAVE;
			return dfs.setSafeMode(model);
		} catch (IOException e) {
			APILogger.error(new StringBuilder("Set ").append(safe).append(" safe model for").append(userName)
					.append(" error!").toString(), e);
			return false;
		}
	}

	@Reserved
	public void close() {
		// A close that fails is logged and the loop moves on, so one bad cluster does not keep the
		// other clients open.
		for (DFSClient client : fsCache.values()) {
			try {
				client.close();
			} catch (IOException e) {
				APILogger.error("Close dfsclient error!", e);
			}
		}
	}

	@Reserved
	public boolean deleteTrue(String filePath, boolean rescuive) throws HadesException {
		checkModel();
		DFSClient dfs = getFileSystem(filePath, Permission.DELETE, 0);
		try {
			return dfs.delete(filePath, rescuive);
		} catch (IOException e) {
			APILogger.error(new StringBuilder("Delete ").append(filePath).append(" error!").toString(), e);
			throw new ClientOperationException(70060, String.format(ERROR_MESSAGE, filePath), e);
		}
	}

	@Override
	public boolean exists(String filePath) throws HadesException {
		checkModel();
		DFSClient dfs = getFileSystem(filePath, Permission.READ, 0);
		try {
			return dfs.exists(filePath);
		} catch (IOException e) {
			APILogger.error(new StringBuilder("Exist ").append(filePath).append(" error!").toString(), e);
			throw new ClientOperationException(70100, String.format(ERROR_MESSAGE, filePath), e);
		}
	}

	@Override
	public LFSOutputStream put(String filePath, long maxSize, boolean overwrite) throws HadesException {
		checkModel();
		Validator.verifyLength(maxSize);

		try {
			InnerPath inner = InnerPath.parse(filePath);
			if (inner == null) {
				List<UserInfo> users = clientConfig.getSequenceUserInfo();
				// Fails with 70024 when there are no users or maxSize exceeds the first user's
				// limit, so at least one user remains and the loop below can never stop at index
				// 0.
				if (users.size() == 0 || maxSize > users.get(0).getMaxFileSize())
					throw new ClientOperationException(70024,
							String.format("[LFS Client] can't select any user to put! %s", filePath));
				UserInfo user = null;
				int index = 0;
				// Takes the user just before the first one whose limit is below maxSize. With
				// limits 100, 50, 10 and maxSize 30, i=2 is the first below, so index 1 and the 50
				// user are chosen. With maxSize 5 nothing is below, and user is left as the last
				// element, the 10 user.
				for (int i = 0; i < users.size(); i++) {
					user = users.get(i);
					if (user.getMaxFileSize() < maxSize) {
						index = i > 0 ? i - 1 : i;
						user = users.get(index);
						break;
					}
				}
				if (user == null)
					user = users.get(users.size() - 1);

				String cluster = balancer.getCluster(filePath, user.getUserName());
				String newPath = InnerPath.build(cluster, user.getUserName(), filePath);
				// The chosen user's limit was already compared above, so the stream is built with
				// 0 instead of the hint.
				return buildOutStream(cluster, user.getUserName(), newPath, 0, overwrite);
			}
			return buildOutStream(inner.getCluster(), inner.getUserName(), inner.getPath(), maxSize, overwrite);
		} catch (Exception t) {
			APILogger.error(String.format(PUT_ERROR_MESSAGE, filePath), t);
			throw new ClientOperationException(70040, String.format(ERROR_MESSAGE, filePath), t);
		}
	}

	@Override
	public String put(String localPath, String path, String userName, boolean overwrite) throws HadesException {
		checkModel();
        Validator.verifyLocalFile(localPath, clientConfig.getUserInfo().get(userName));
		FileInputStream in = null;
		LFSOutputStream out = put(path, userName, overwrite);
		try {
			in = new FileInputStream(localPath);
			IOUtils.copyBytes(in, out, 4096, false);
			return out.getFileRealPath();
		} catch (Exception t) {
			APILogger.error(String.format(PUT_ERROR_MESSAGE, path), t);
			throw new ClientOperationException(70041, String.format("[LFS Client] file path %s write error!", path), t);
		} finally {
			try {
				IOUtils.cleanup(in, out);
			} catch (IOException e) {
				throw new ClientOperationException(70150, String.format("[LFS Client] close stream error! %s", path), e);
			}
		}
	}

	@Override
	public String put(InputStream in, String path, String userName, boolean overwrite) throws HadesException {
		checkModel();
		LFSOutputStream out = put(path, userName, overwrite);
		try {
			IOUtils.copyBytes(in, out, 4096, clientConfig.getUserInfo().get(userName).getMaxFileSize(), false);
			return out.getFileRealPath();
		} catch (IOException ioe) {
			APILogger.error(String.format(PUT_ERROR_MESSAGE, path), ioe);
			throw new ClientArgumentException(70041, "[LFS Client] inputstream is too large!", ioe);
		} catch (Exception t) {
			APILogger.error(String.format(PUT_ERROR_MESSAGE, path), t);
			throw new ClientOperationException(70041, String.format("[LFS Client] file path %s write error!", path), t);
		} finally {
			try {
				IOUtils.cleanup(out);
			} catch (IOException e) {
				throw new ClientOperationException(70150, String.format("[LFS Client] close stream error! %s", path), e);
			}
		}

	}

	@Override
	public LFSOutputStream put(String path, String userName, boolean overwrite) throws HadesException {
		checkModel();
		Validator.verifyPath(path, true);

		try {
			InnerPath inner = InnerPath.parse(path);
			if (inner == null) {
				String cluster = balancer.getCluster(path, userName);
				// A null cluster means the balancer has none for userName, reported as 70023.
				if (cluster == null)
					throw new ClientUserException(70023, "doesn't support " + userName);
				String newPath = InnerPath.build(cluster, userName, path);
				return buildOutStream(cluster, userName, newPath, 0, overwrite);
			}
			return buildOutStream(inner.getCluster(), inner.getUserName(), inner.getPath(), 0, overwrite);
		} catch (HadesException he) {
			APILogger.error(String.format(PUT_ERROR_MESSAGE, path), he);
			throw he;
		} catch (Exception t) {
			APILogger.error(String.format(PUT_ERROR_MESSAGE, path), t);
			throw new ClientOperationException(70040, t.getMessage(), t);
		}
	}

	/**
	 * Creates the file on cluster after verifying that userName has WRITE there for maxSize. The
	 * user's auth value becomes the file mode, so 493 (octal 0755) gives rwxr-xr-x. Replication,
	 * block size and buffer come from the cluster config, with defaults 3, 32768 and 4096. The
	 * path is stored on the stream so put callers can return it.
	 */
	protected LFSOutputStream buildOutStream(String cluster, String userName, String path, long maxSize,
			boolean overwrite) throws HadesException, IOException {
		UserInfo info = clientConfig.getUserInfo().get(userName);
		Validator.verifyUserInfo(info, cluster, userName, maxSize, Permission.WRITE);

		DFSClient dfs = fsCache.get(cluster);
		Configuration config = clientConfig.getConfigs(cluster);
		int auth = clientConfig.getUserInfo().get(userName).getAuth();
		// With rpc.check.user set, the thread's Hadoop user becomes userName before create, so the
		// create call runs as that user.
		if (config.getBoolean(RPT_CHECK_USER, false))
			setCurrentUser(SecurityHeader.mkHeader(info));

		LFSOutputStream out = new LFSOutputStream(new FSDataOutputStream(dfs.create(path, new FsPermission((short) auth),
				overwrite, (short) config.getInt("dfs.replication", 3), config.getLong("fs.local.block.size", 32768),
				// no progress reporting
				null, config.getInt("io.file.buffer.size", 4096)), null));
		out.setFileRealPath(path);
		return out;
	}

	@Override
	public InputStream get(String filePath) throws HadesException {
		checkModel();
		try {
			DFSClient dfs = getFileSystem(filePath, Permission.READ, 0);
			return new DFSDataInputStream(dfs.open(filePath));
		} catch (IOException e) {
			APILogger.error(String.format(GET_ERROR_MESSAGE, filePath), e);
			throw new ClientOperationException(70050, String.format(ERROR_MESSAGE, filePath), e);
		}
	}

	@Reserved
	public byte[] get(String path, long maxSize) throws HadesException {
		InputStream in = get(path);
		try {
			return IOUtils.readFully(in, maxSize, true);
		} catch (IOException e) {
			APILogger.error(String.format(GET_ERROR_MESSAGE, path), e);
			throw new ClientOperationException(70050, String.format(ERROR_MESSAGE, path), e);
		}
	}

	@Override
	public void get(String path, String localPath) throws HadesException {
		File f = new File(localPath);
		if (f.isFile())
			throw new ClientArgumentException(70030, String.format("[LFS Client] local file path %s exist!", localPath));
		InputStream in = get(path);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			IOUtils.copyBytes(in, out, 4096, true);
		} catch (IOException e) {
			APILogger.error(String.format(GET_ERROR_MESSAGE, path), e);
			throw new ClientArgumentException(70051, String.format("[LFS Client] %s to %s error happen!", path,
					localPath), e);
		}
	}

	@Override
	public void get(String path, OutputStream out) throws HadesException {
		InputStream in = get(path);
		try {
			IOUtils.copyBytes(in, out, 4096, false);
		} catch (IOException e) {
			APILogger.error(String.format(GET_ERROR_MESSAGE, path), e);
			throw new ClientOperationException(70051, String.format(ERROR_MESSAGE, path), e);
		} finally {
			try {
				IOUtils.cleanup(in, out);
			} catch (IOException e) {
				throw new ClientOperationException(70150, String.format("[LFS Client] close stream error! %s", path), e);
			}
		}
	}

	@Override
	public String mkdir(String path, String userName) throws HadesException {
		checkModel();
		Validator.verifyPath(path);
		try {
			InnerPath inner = InnerPath.parse(path);
			String cluster = null;
			String newPath = null;
			if (inner == null) {
				cluster = balancer.getCluster(path, userName);
				if (cluster == null)
					throw new ClientUserException(70023, "doesn't support " + userName);
				newPath = InnerPath.build(cluster, userName, path);
			} else {
				newPath = inner.getPath();
				cluster = inner.getCluster();
			}
			UserInfo user = clientConfig.getUserInfo().get(userName);
			Validator.verifyUserInfo(user, cluster, userName, 0, Permission.WRITE);
			DFSClient dfs = fsCache.get(cluster);
			Configuration config = clientConfig.getConfigs(cluster);
			int auth = user.getAuth();
			if (config.getBoolean(RPT_CHECK_USER, false))
				setCurrentUser(SecurityHeader.mkHeader(user));

			boolean success = dfs.mkdirs(newPath, new FsPermission((short) auth));
			if (!success)
				throw new ClientOperationException(70070, "Create file is false");
			return newPath;
		} catch (IOException e) {
			APILogger.error(String.format("Mkdir for %s error!", path), e);
			throw new ClientOperationException(70070, String.format("[LFS Client] %s error happen!", path), e);
		}
	}

	@Reserved
	public String rename(String path, String newName) throws HadesException {
		checkModel();
		try {
			DFSClient dfs = getFileSystem(path, Permission.MODIFY, 0);

			if (newName == null || newName.length() == 0)
				throw new HadesException(70030, String.format("[LFS Client] file new name %s is null!", newName));

			boolean success = dfs.rename(path, newName);
			if (!success)
				throw new ClientOperationException(70080, "Rename file is false");
			return newName;
		} catch (IOException e) {
			APILogger.error(String.format("Rename %s error!", path), e);
			throw new ClientOperationException(70080, String.format(ERROR_MESSAGE, path), e);
		}
	}

	/**
	 * Raw listing used by moveToTrash's recursion; returns the listPaths result as it is, which
	 * may be null.
	 */
	private FileStatus[] listReal(String path) throws HadesException {
		checkModel();
		DFSClient dfs = getFileSystem(path, Permission.READ, 0);
		try {
			return dfs.listPaths(path);
		} catch (IOException e) {
			APILogger.error(String.format("List %s error!", path), e);
			throw new ClientOperationException(70110, String.format(ERROR_MESSAGE, path), e);
		}
	}

	@Override
	public LFSFileStatus[] list(String path) throws HadesException {
		checkModel();
		DFSClient dfs = getFileSystem(path, Permission.READ, 0);
		try {
			FileStatus[] real = dfs.listPaths(path);
			if (real == null) {
				throw new ClientOperationException(70110, "file or director doesn't exist! ");
			}
			LFSFileStatus[] fileinfo = new LFSFileStatus[real.length];
			for (int i = 0; i < real.length; i++) {
				fileinfo[i] = LFSFileStatus.convert(real[i]);
			}
			return fileinfo;
		} catch (IOException e) {
			APILogger.error(String.format("List %s error!", path), e);
			throw new ClientOperationException(70110, String.format(ERROR_MESSAGE, path), e);
		}
	}

	@Override
	public LFSFileStatus view(String path) throws HadesException {
		checkModel();
		DFSClient dfs = getFileSystem(path, Permission.READ, 0);
		try {
			LFSFileStatus real = LFSFileStatus.convert(dfs.getFileInfo(path));
			if (real == null)
				throw new ClientOperationException(70110, "file or director doesn't exist! ");
			return real;
		} catch (IOException e) {
			APILogger.error(String.format("View %s error!", path), e);
			throw new ClientOperationException(70120, String.format(ERROR_MESSAGE, path), e);
		}
	}

	@Override
	public LFSOutputStream append(String path) throws HadesException {
		checkModel();
		DFSClient dfs = getFileSystem(path, Permission.WRITE, 0);
		try {
			InnerPath inner = InnerPath.parse(path);
			Configuration config = clientConfig.getConfigs(inner.getCluster());
			// The returned stream's position continues from the current end of the file.
			return new LFSOutputStream(((ZKDFSClient) dfs).append(path, config.getInt("io.file.buffer.size", 4096)));
		} catch (IOException e) {
			APILogger.error(String.format("Append %s error!", path), e);
			throw new ClientOperationException(70120, String.format(ERROR_MESSAGE, path), e);
		}
	}

	@Override
	@Deprecated
	public byte[] abbrimg(String path, int width, int height, ImageUtils.TYPE type) throws HadesException {
		ImageQueue.Image image = new ImageQueue.Image();
		image.setHeight(height);
		image.setWidth(width);
		image.setType(type);
		return abbrimg(path, image);
	}

	@Override
	public byte[] abbrimg(String path, ImageQueue.Image image) throws HadesException {
		checkModel();
		Validator.verifyPath(path);
		if (image == null)
			throw new ClientArgumentException(70030, "[LFS Client] image param is null");

		if (image.getWidth() <= 0 || image.getHeight() <= 0)
			throw new ClientArgumentException(70030, String.format(
					"[LFS Client] width %s and height %s are invalid!!", image.getWidth(), image.getHeight()));

		String host = null;
		if (monitor != null)
			host = monitor.getThumbnailsServer(path);
		if (host != null)
			return abbrRemote(host, path, image);
		else
			throw new ClientOperationException(70130, "Can't support local thumbnail!!");
	}

	@Override
	public String putImage(byte[] data, String path, String userName, boolean overwrite, ImageQueue.Image... image)
			throws HadesException {
		checkModel();
		if (monitor == null)
			throw new ClientArgumentException(70030,
					"[LFS Client] image param [monitor] is null, please check the client.config!");
		if (image == null)
			throw new ClientArgumentException(70030, "[LFS Client] image param [image] is null");
		Validator.verifyPath(path);
		LFSOutputStream out = null;
		try {
			InnerPath inner = InnerPath.parse(path);
			String cluster = null;
			String tmpPath = null;
			String tmpUserName = null;
			if (inner == null) {
				cluster = balancer.getCluster(path, userName);
				if (cluster == null)
					throw new ClientUserException(70023, "doesn't support " + userName);
				tmpPath = InnerPath.build(cluster, userName, path);
				tmpUserName = userName;
			} else {
				cluster = inner.getCluster();
				tmpPath = inner.getPath();
				tmpUserName = inner.getUserName();
			}
			Configuration config = clientConfig.getConfigs(cluster);
			// Per-cluster limits. With the defaults, data over 5 * 1024 * 1024 = 5,242,880 bytes
			// or more than 3 Image specs is refused with 70030, so a 6,000,000-byte upload fails,
			// and so do 4 specs.
			int maxImageSize = config.getInt("pre.image.size", 5 * 1024 * 1024);
			int maxImageCount = config.getInt("pre.image.count", 3);
			if (data.length > maxImageSize || image.length > maxImageCount)
				throw new ClientOperationException(70030, String.format(
						"[LFS Client] Don't satisfy the extra condition! imageSize:%d, imageCount:%d", data.length,
						image.length));

			out = buildOutStream(cluster, tmpUserName, tmpPath, 0, overwrite);

			out.write(data, 0, data.length);
			out.close();
			ImageQueue q = ImageQueue.getQueue(monitor.getImageQueueServer(path), false);
			// The queue entry carries the userName argument, not the user taken from an inner
			// path.
			q.putImage(out.getFileRealPath(), userName, image);

			return out.getFileRealPath();
		} catch (HadesException he) {
			APILogger.error(String.format(PUT_ERROR_MESSAGE, path), he);
			throw he;
		} catch (Exception t) {
			APILogger.error(String.format(PUT_ERROR_MESSAGE, path), t);
			throw new ClientOperationException(70041, String.format("[LFS Client] file path %s write error!", path), t);
		} finally {
			try {
				IOUtils.cleanup(out);
			} catch (IOException e) {
				throw new ClientOperationException(70150, String.format("[LFS Client] close stream error! %s", path), e);
			}
		}
	}

	private byte[] abbrRemote(String host, String path, ImageQueue.Image image) throws HadesException {
		try {
			StringBuilder surl = new StringBuilder("");
			surl.append("http://").append(host).append(path);
			surl.append("?op=abbrimg");
			InnerPath inner = InnerPath.parse(path);
			if (inner == null)
				throw new ClientArgumentException(70030, "[LFS Client] path is invalid!");
			UserInfo user = clientConfig.getUserInfo().get(inner.getUserName());
			surl.append("&lcsid=").append(user.getLcsID());
			surl.append("&sign=").append(makeSign(new StringBuilder(path).append("|").append(image.getWidth())
					.append("|").append(image.getHeight()).toString(), user.getLcsKey()));
			surl.append("&width=").append(image.getWidth());
			surl.append("&height=").append(image.getHeight());
			URL url = new URL(surl.toString());
			APILogger.info(new StringBuilder("Get Extra image from ").append(host).toString());
			HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setRequestProperty("user-agent", "mozilla/4.0 (compatible; msie 6.0; windows 2000)");
			httpUrlConnection.setRequestProperty("Content-type", "application/x-java-serialized-object");
			httpUrlConnection.setRequestProperty("path", path);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.connect();
			if (httpUrlConnection.getResponseCode() != 200) {
				throw new ClientOperationException(70130, new String(IOUtils.readFully(httpUrlConnection
						.getErrorStream(), 0, true)));
			} else {
				InputStream inStrm = httpUrlConnection.getInputStream();
				return IOUtils.readFully(inStrm, 0, true);
			}
		} catch (Exception t) {
			APILogger.error(new StringBuilder("Get Extra image from ").append(host).toString(), t);
			throw new ClientOperationException(70130, t);
		}

	}

	/**
	 * Tells whether the trash copy TRASH/userName/path exists. Callers must pass an inner path,
	 * since parse's result is used without a null check.
	 */
	private boolean existTrash(String path, String userName) throws HadesException {
		InnerPath inner = InnerPath.parse(path);
		String cluster = inner.getCluster();
		DFSClient dfs = fsCache.get(cluster);
		String trashPath = new StringBuilder(TRASH).append("/").append(userName).append(path).toString();
		try {
			return dfs.exists(trashPath);
		} catch (IOException e) {
			APILogger.error(new StringBuilder("TrashFilesExist ").append(path).append(" error!").toString(), e);
			throw new ClientOperationException(70100, String.format(ERROR_MESSAGE, path), e);
		}
	}

	/**
	 * Lists the trash copy of path with no permission check; the result may be null.
	 */
	private FileStatus[] listTrashTrue(String path, String userName) throws HadesException {
		checkModel();
		InnerPath inner = InnerPath.parse(path);
		DFSClient dfs = fsCache.get(inner.getCluster());

		try {
			String listpath = new StringBuilder(TRASH).append("/").append(userName).append(path).toString();
			return dfs.listPaths(listpath);
		} catch (IOException e) {
			APILogger.error(String.format("Listtrash %s error!", path), e);
			throw new ClientOperationException(70110, String.format(ERROR_MESSAGE, path), e);
		}
	}

	@Override
	public LFSFileStatus[] listTrash(String path) throws HadesException {
		checkModel();
		Validator.verifyPath(path);
		InnerPath inner = InnerPath.parse(path);
		if (inner == null) {
			throw new ClientArgumentException(70030, String.format("path [%s] is invalid hades path!", path));
		}

		String userName = inner.getUserName();
		String cluster = inner.getCluster();
		UserInfo user = clientConfig.getUserInfo().get(userName);
		Validator.verifyUserInfo(user, cluster, userName, 0, Permission.READ);
		DFSClient dfs = fsCache.get(cluster);
		try {
			String listpath = new StringBuilder(TRASH).append("/").append(userName).append(path).toString();
			FileStatus[] real = dfs.listPaths(listpath);
			if (real == null)
				throw new ClientOperationException(70110, "file or folder doesn't exist! ");

			LFSFileStatus[] fileinfo = new LFSFileStatus[real.length];
			for (int i = 0; i < real.length; i++) {
				fileinfo[i] = LFSFileStatus.convert(real[i]);
				// "//trashalice" and "/trash/alice" are both 12 characters for user alice, so a
				// status path /trash/alice/d/f becomes /d/f.
				String str = new StringBuilder("/").append(TRASH).append(userName).toString();
				String rPath = fileinfo[i].getPath().substring(str.length());
				fileinfo[i].setPath(rPath);
			}
			return fileinfo;
		} catch (IOException e) {
			APILogger.error(String.format("Listtrash %s error!", path), e);
			throw new ClientOperationException(70110, String.format(ERROR_MESSAGE, path), e);
		}
	}

	/**
	 * Makes an empty directory to stand for an empty source directory: the trash copy
	 * TRASH/userName/path for MOVE, the original path for RECOVER. When rpc.check.user is set, the
	 * user becomes the thread's Hadoop user first. An IOException is logged and gives false.
	 */
	private boolean mkdirTrash(String path, String userName, TrashAction action) throws HadesException {
		String newpath = null;
		UserInfo user = clientConfig.getUserInfo().get(userName);
		InnerPath inner = InnerPath.parse(path);
		String cluster = inner.getCluster();
		DFSClient dfs = fsCache.get(cluster);
		Configuration config = clientConfig.getConfigs(cluster);
		if (config.getBoolean(RPT_CHECK_USER, false))
			setCurrentUser(SecurityHeader.mkHeader(user));
		boolean success = false;
		try {
			if (action.getValue().equals(TrashAction.MOVE.toString())) {
				newpath = new StringBuilder(TRASH).append("/").append(userName).append(path).toString();
			} else if (action.getValue().equals(TrashAction.RECOVER.toString())) {
				newpath = path;
			}
			success = dfs.mkdirs(newpath, new FsPermission((short) 2));
		} catch (IOException e) {
			APILogger.error(new StringBuilder("mkdirTrash path=[").append(newpath).append("] failed!!").toString(), e);
		}

		return success;
	}

	/**
	 * Copies path into trash recursively: directories are walked, each file is read with get and
	 * written by putTrash, and an empty directory gets an empty trash directory. Returns true only
	 * if a file was copied at this level; the results of the recursive calls are ignored. A
	 * failure is rethrown, so delete stops before deleteTrue.
	 */
	private boolean moveToTrash(String path, String userName) throws HadesException {
		String pathone;
		String dstpath = "";
		boolean flag = false;
		InputStream in;
		try {
			FileStatus[] status = listReal(path);
			if (status == null) {
				throw new ClientOperationException(70110, "file or folder doesn't exist! ");
			}
			if (status.length == 0) {
				mkdirTrash(path, userName, TrashAction.MOVE);
			}

			for (FileStatus stat : status) {
				// toUri().getPath() drops any scheme and authority from the Hadoop Path and keeps
				// only the path part used in later calls.
				pathone = stat.getPath().toUri().getPath();
				if (stat.isDir()) {
					moveToTrash(pathone, userName);
				} else {
					in = get(pathone);
					dstpath = putTrash(in, pathone, userName, true);
					flag = true;
				}
			}
		} catch (HadesException e) {
			APILogger.error(new StringBuilder("moveToTrash,move file [").append(path).append("] to [").append(dstpath)
					.append("] failed !").toString(), e);
			throw e;
		}

		return flag;
	}

	@Override
	public boolean recovery(String path) throws HadesException {
		checkModel();
		Validator.verifyPath(path);
		boolean flag = false;
		InnerPath inner = InnerPath.parse(path);
		if (inner == null) {
			throw new ClientArgumentException(70030, String.format("[LFS Client] file path %s is not a valid Hades path!", path));
		}
		String userName = inner.getUserName();
		UserInfo user = clientConfig.getUserInfo().get(userName);
		Validator.verifyUserInfo(user, inner.getCluster(), userName, 0, Permission.WRITE);

		flag = existTrash(path, userName);
		if (flag) {
			// The trash copy is deleted after recover returns; a failed recovery throws and
			// keeps the trash data.
			flag = recover(path, userName);
			deleteTrash(path, userName);
		} else {
			throw new ClientArgumentException(70030, String.format("[LFS Client] recover file or director is not exist! path=%s", path));
		}

		return flag;
	}

	/**
	 * Copies the trash copy of path back, recursively. An empty listing recreates path as an empty
	 * directory and returns mkdirTrash's result. Each file is written with put(in, topath,
	 * userName, true), so existing files are overwritten and the user's size limit applies.
	 */
	private boolean recover(String path, String userName) throws HadesException {
		String pathone;
		String dstpath = "";
		boolean flag = false;
		InputStream in;

		try {
			FileStatus[] status = listTrashTrue(path, userName);
			if (status.length == 0) {
				flag = mkdirTrash(path, userName, TrashAction.RECOVER);
				return flag;
			}

			for (FileStatus stat : status) {
				pathone = stat.getPath().toUri().getPath();
				// Strips "/trash/" + userName: for user alice the prefix is 6 + 5 + 1 = 12, so
				// /trash/alice/d/f becomes /d/f.
				int prefix = TRASH.length() + userName.length() + 1;
				String topath = pathone.substring(prefix, pathone.length());
				if (stat.isDir()) {
					recover(topath, userName);
				} else {
					in = getTrash(pathone, userName);
					try {
						dstpath = put(in, topath, userName, true);
					} finally {
						try {
							// put(InputStream, ...) closes only its output, so the trash input
							// stream is closed here.
							in.close();
						} catch (IOException e) {
							APILogger.error(String.format(GET_ERROR_MESSAGE, pathone), e);
						}
					}
					flag = true;
				}
			}
		} catch (HadesException e) {
			APILogger.error(new StringBuilder("recover file [").append(path).append("] to [").append(dstpath).append("] failed !").toString(), e);
			throw e;
		}

		return flag;
	}

	/**
	 * Recursively deletes the trash copy of path; a failure is only logged.
	 */
	private void deleteTrash(String path, String userName) {
		InnerPath inner = InnerPath.parse(path);
		DFSClient dfs = fsCache.get(inner.getCluster());
		try {
			dfs.delete(new StringBuilder(TRASH).append("/").append(userName).append(path).toString(), true);
		} catch (IOException e) {
			APILogger.error("deleteTrash file or folder failed!", e);
		}
	}

	@Override
	public void delete(String path) throws HadesException {
		try {
			checkModel();
			Validator.verifyPath(path);
			InnerPath inner = InnerPath.parse(path);
			if (inner == null) {
				throw new ClientArgumentException(70030, String.format("[LFS Client] file path %s is not a valid Hades path!", path));
			}
			String userName = inner.getUserName();
			UserInfo user = clientConfig.getUserInfo().get(userName);
			Validator.verifyUserInfo(user, inner.getCluster(), userName, 0, Permission.DELETE);

			if (existTrash(path, userName))
				deleteTrash(path, userName);
			moveToTrash(path, userName);
			deleteTrue(path, true);
		} catch (HadesException e) {
			APILogger.error(new StringBuilder("deleteToTrash [").append(path).append("] failed!").toString(), e);
			throw new ClientOperationException(70060, String.format(ERROR_MESSAGE, path), e);
		}
	}

	/**
	 * Opens a trash file for reading. The original path, found by dropping the trash prefix as in
	 * recover, is parsed only to pick the cluster; no permission check is made.
	 */
	private InputStream getTrash(String path, String userName) throws HadesException {
		int prefix = TRASH.length() + userName.length() + 1;
		String topath = path.substring(prefix, path.length());
		InnerPath inner = InnerPath.parse(topath);
		String cluster = inner.getCluster();
		DFSClient dfs = fsCache.get(cluster);
		try {
			return new DFSDataInputStream(dfs.open(path));
		} catch (IOException e) {
			APILogger.error(String.format(GET_ERROR_MESSAGE, path), e);
			throw new ClientOperationException(70050, String.format(ERROR_MESSAGE, path), e);
		}
	}

	/**
	 * Copies in to TRASH/userName/realpath on realpath's cluster, written as userName through
	 * buildOutStream. Both streams are closed in finally, including the one moveToTrash opened
	 * with get. Any IOException is reported as 70041.
	 */
	private String putTrash(InputStream in, String realpath, String userName, boolean overwrite) throws HadesException {
		checkModel();
		LFSOutputStream out = null;
		InnerPath inner = InnerPath.parse(realpath);
		String fileTo = new StringBuilder(TRASH).append("/").append(userName).append(realpath).toString();
		try {
			out = buildOutStream(inner.getCluster(), userName, fileTo, 0, overwrite);
			IOUtils.copyBytes(in, out, 4096, 0, false);
			return out.getFileRealPath();
		} catch (IOException ioe) {
			APILogger.error(String.format(PUT_ERROR_MESSAGE, fileTo), ioe);
			throw new ClientArgumentException(70041, "[LFS Client] inputstream is too large!", ioe);
		} catch (Exception t) {
			APILogger.error(String.format(PUT_ERROR_MESSAGE, fileTo), t);
			throw new ClientOperationException(70041, String.format("[LFS Client] file path %s write error!", fileTo), t);
		} finally {
			try {
				IOUtils.cleanup(in, out);
			} catch (IOException e) {
				throw new ClientOperationException(70150, String.format("[LFS Client] close stream error! %s", fileTo), e);
			}
		}
	}

	/**
	 * Resolves a path to its cluster's client for exists, get, list, view, rename, append,
	 * deleteTrue and listReal. The path must parse as an inner path, its user must hold auth for
	 * filesize, and the cluster must be in fsCache; otherwise the call fails with 70030. With
	 * rpc.check.user set, the user becomes the thread's current user.
	 */
	private DFSClient getFileSystem(String path, Permission auth, long filesize) throws HadesException {
		Validator.verifyPath(path);
		InnerPath inner = InnerPath.parse(path);
		if (inner == null) {
			throw new ClientArgumentException(70030, String.format("[LFS Client] file path %s is not a valid Hades path!", path));
		}
		UserInfo info = clientConfig.getUserInfo().get(inner.getUserName());
		Validator.verifyUserInfo(info, inner.getCluster(), inner.getUserName(), filesize, auth);
		DFSClient fs = fsCache.get(inner.getCluster());
		if (fs != null) {
			if (clientConfig.getConfigs(inner.getCluster()).getBoolean(RPT_CHECK_USER, false))
				setCurrentUser(SecurityHeader.mkHeader(info));
		} else {
			throw new ClientArgumentException(70030, String.format("[LFS Client] file path %s is not a valid path!", path));
		}
		return fs;
	}

	// The in-house RPC carried this header to the namenode with each call; stock Hadoop has no such
	// header, so the user becomes the thread's current user.
	private static void setCurrentUser(SecurityHeader header) {
		// The user is given a single group with the same name as the user.
		UserGroupInformation.setCurrentUser(new UnixUserGroupInformation(header.getUserName(),
				new String[] { header.getUserName() }));
	}

	/**
	 * Guard at the start of most operations; it returns false whenever it does not throw, and
	 * callers ignore the result.
	 */
	protected boolean checkModel() throws HadesException {
		if (safemodel.get())
			throw new ClientArgumentException(70012, "Configuration is running");
		return false;
	}

	/**
	 * The first call creates a LoadBalancer over fsCache; later calls reload the existing
	 * balancer, which must be a LoadBalancer for the cast. The monitor is created only on the
	 * first call and gets this client, fsCache, the config's MD5 and its settings.
	 */
	public void reload(ClientConfig clientConfig) throws Exception {
		safemodel.set(true);
		if (balancer == null) {
			balancer = new LoadBalancer(fsCache, clientConfig.getUserInfo(), clientConfig.getConfigMap());
		} else {
			((LoadBalancer) balancer).load(clientConfig.getUserInfo(), clientConfig.getConfigMap());
		}

		if (monitor == null)
			monitor = new Monitor(clientConfig.getZkServer(), clientConfig.getAppCategory(), this, clientConfig.getMD5(),
					fsCache, clientConfig.isUpConf(), clientConfig.getConfigMap());

		safemodel.set(false);

	}

	/**
	 * Makes clientConfig current and writes its serialized form to clientFilePath, closing the
	 * stream even on failure; clientFilePath must have been set by one of the loaders.
	 */
	public void saveToLocal(ClientConfig clientConfig) throws Exception {
		this.clientConfig = clientConfig;
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new FileOutputStream(clientFilePath));
			clientConfig.write(out);
		} finally {
			if (out != null)
				out.close();
		}
	}

	/**
	 * The stream from loadCertPath is parsed by ClientConfig.readFields. The comma list from
	 * getClientlog, e.g. "a,b" split to [a, b], sets the logger's map, and reload then builds the
	 * balancer and monitor. IOException becomes 70011 and other exceptions 70010; the stream is
	 * always closed.
	 */
	private void init() throws HadesException {
		DataInputStream stream = null;
		try {
			stream = new DataInputStream(loadCertPath());
			clientConfig = new ClientConfig();
			clientConfig.readFields(stream);
			if (!StringUtils.isEmpty(clientConfig.getClientlog()))
				APILogger.setLogsMap(Arrays.asList(clientConfig.getClientlog().split(",")));
			reload(clientConfig);
		} catch (IOException e) {
			APILogger.error("Load lfs cert error", e);
			throw new ClientInitException(70011, e.getMessage(), e);
		} catch (Exception t) {
			APILogger.error("Load lfs cert error", t);
			throw new ClientInitException(70010, t.getMessage(), t);
		} finally {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
					APILogger.error("Close cert file error", e);
				}
		}
	}

	/**
	 * Sources are tried in order: the system-property file, the /client.config resource, the
	 * /WEB-INF/classes/client.config resource, then a classpath entry. A resource's URI path is
	 * recorded as clientFilePath, and resource errors become 70050.
	 */
	private InputStream loadCertPath() throws HadesException {
		if (loadFromSystem() != null) {
			return loadFromSystem();
		} else {
			try {
				URL url = ClientImpl.class.getResource(APP_CERTFILE);
				if (url == null) {
					url = ClientImpl.class.getResource(WEB_CERTFILE);
					if (url == null)
						return loadFromCP();
					clientFilePath = url.toURI().getPath();
					APILogger.info(new StringBuilder("Load client.config in ").append(clientFilePath)
							.toString());
					return url.openStream();
				}
				clientFilePath = url.toURI().getPath();
				APILogger.info(new StringBuilder("Load client.config at ").append(clientFilePath)
						.toString());
				return url.openStream();
			} catch (Exception e) {
				throw new ClientOperationException(70050, e);
			}
		}
	}

	/**
	 * Scans java.class.path for the first entry containing "client.config". Entries are split on
	 * ":" when os.name contains "linux", e.g. "Linux", and on ";" otherwise, e.g. "Windows 10". A
	 * matching entry that is not an existing regular file ends the scan with 70010, and so does
	 * finding no match.
	 */
	private InputStream loadFromCP() throws HadesException {
		String classPath = System.getProperty("java.class.path");
		String osName = System.getProperty("os.name");
		String sep = (osName != null) && (osName.toLowerCase().indexOf("linux") >= 0) ? ":" : ";";
		String[] libs = classPath.split(sep);
		for (String str : libs) {
			if (str.indexOf("client.config") >= 0) {
				APILogger.info(new StringBuilder("Load client.config in classpath:").append(str)
						.toString());
				File f = new File(str);
				if (!(f.exists() && f.isFile()))
					throw new ClientInitException(70010, new StringBuilder(str).append(" doesn't exist in local filesystem.")
							.toString());
				clientFilePath = f.getPath();
				try {
					return new FileInputStream(f);
				} catch (FileNotFoundException e) {
					APILogger.error("Close cert file error", e);
				}
			}
		}
		throw new ClientInitException(70010, "client.config file doesn't exist in classpath");
	}

	/**
	 * Returns null when the hds.cert.path property is unset or does not name an existing regular
	 * file, so loadCertPath falls back to the classpath; any exception becomes 70010.
	 */
	private InputStream loadFromSystem() throws HadesException {
		File f = null;
		String fileS = null;
		try {
			if (System.getProperty(SYSTEM_CERTFILE) == null) {
				return null;
			}
			fileS = System.getProperty(SYSTEM_CERTFILE);
			f = new File(fileS);
			if (!(f.exists() && f.isFile())) {
				return null;
			}
			clientFilePath = fileS;
			APILogger.info(new StringBuilder("Load client.config in System: ").append(clientFilePath).toString());
			return new FileInputStream(f);

		} catch (Exception e) {
			APILogger.error(new StringBuilder("client.config file doesn't exist at system path[ClientPath]!").toString());
			throw new ClientInitException(70010, "client.config file doesn't exist at system path[ClientPath]!");
		}
	}

	@Override
	@Deprecated
	public String buildPath(String path, String type, long MaxTime, int counts, int concurrent) throws HadesException {
		throw new ClientArgumentException(71000, "this method stop service!");
	}

	/**
	 * Signs content with lcsKey through BaseArithmetic.makeSign and URL-encodes the result as
	 * UTF-8. Any failure, the empty-key check included, is replaced by 70030 "make sign error
	 * happen!".
	 */
	private String makeSign(String content, String lcsKey) throws HadesException {
		try {
			if (StringUtils.isEmpty(lcsKey))
				throw new ClientArgumentException(70030, "lcsKey is required.");
			return URLEncoder.encode(BaseArithmetic.makeSign(content, lcsKey), "UTF-8");
		} catch (Exception e) {
			throw new ClientArgumentException(70030, "make sign error happen!");
		}
	}

	@Reserved
	public void setEncrypt(IArithmetic encrypt) {
	}
}
