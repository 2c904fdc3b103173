package com.lenovo.lps.reaper.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.zip.Deflater;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class CommonUtils {
	private static final String tag = CommonUtils.class.getName();

	private CommonUtils() {

	}

	/**
	 * Whether has the specified permission in AndroidManifest.xml
	 * 
	 * @param context
	 *            the current application's Context
	 * @param permission
	 *            permission to check
	 * @return true if has that permission; false otherwise
	 */
	public static boolean hasPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		int result = pm.checkPermission(permission, packageName);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Copy file
	 * 
	 * @param srFile
	 *            source file
	 * @param dtFile
	 *            target file
	 * @return true if copy success, or false
	 */
	public static boolean copyFile(String srFile, String dtFile) {
		FileInputStream fi = null;
		FileOutputStream fo = null;
		try {
			fi = new FileInputStream(srFile);
			FileChannel in = fi.getChannel();// 得到对应的文件通道
			fo = new FileOutputStream(dtFile);
			FileChannel out = fo.getChannel();// 得到对应的文件通道
			out.transferFrom(in, 0, in.size());
		} catch (IOException e) {
			Logger.errorTagged(tag, "", e);
			return false;
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException e) {
				}
			}

			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e) {
				}
			}
		}

		return true;
	}

	/**
	 * @param command
	 *            system command
	 * @param condition
	 *            filter
	 * @return result string after executing system command and filtering
	 */
	public static String execAndFilter(String command, String condition) {
		Process process = null;
		LineNumberReader input = null;
		InputStream fis = null;
		StringBuilder sb = new StringBuilder();
		try {
			process = Runtime.getRuntime().exec(command);
			fis = process.getInputStream();
			input = new LineNumberReader(new InputStreamReader(fis, "UTF-8"));

			String line = null;
			int idx = 0;
			while ((line = input.readLine()) != null) {

				if (line.toLowerCase().indexOf(condition) != -1) {
					if (idx > 0) {
						sb.append("\n");
					}
					sb.append(line);
					idx++;
				}

			}

		} catch (Exception ex) {
			Logger.errorTagged(tag, "", ex);
			return ex.getMessage();
		} finally {
			try {
				input.close();
				fis.close();
				process.destroy();
			} catch (Exception e) {
			}
		}
		return sb.toString();
	}

	/**
	 * @param command
	 *            system command
	 * @return result string after executing system command
	 */
	public static String execCommand(String command) {
		return execAndFilter(command, "");
	}

	/**
	 * @param url
	 *            url address
	 * @return http status code, -1 if exception occurs or url is null
	 */
	public static int getHttpStatusCode(String url) {
		if (url == null || url.length() == -1) {
			return -1;
		}
		if (!url.startsWith("http")) {
			url = "http://" + url;
		}
		HttpResponse response = null;

		DefaultHttpClient client = null;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
			HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
			client = new DefaultHttpClient(httpParams);

			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));

			HttpGet get = new HttpGet(url);
			get.addHeader("Connection", "close");
		
			response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();

			return statusCode;
		} catch (Exception ex) {
			Logger.errorTagged(tag, "", ex);
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return -1;
	}

	/**
	 * @param url
	 *            url address
	 * @return resolved ip addresses, store in string separated by ',', empty
	 *         if no ip resolved
	 */
	public static String resolveIpAddresses(String url) {
		StringBuilder ips = new StringBuilder();
		try {
			InetAddress[] addresses = InetAddress.getAllByName(url);
			for (int i = 0; i < addresses.length; i++) {
				if (i > 0) {
					ips.append(",");
				}
				byte[] bips = addresses[i].getAddress();
				for (int j = 0; j < bips.length; j++) {
					if (j > 0) {
						ips.append(".");
					}
					ips.append(bips[j] & 0xFF);
				}
			}
		} catch (Exception e) {
			Logger.errorTagged(tag, "", e);
		}

		return ips.toString();
	}

	/**
	 * @param str
	 *            string to encode
	 * @return utf-8 encoded string
	 */
	public static String urlEncode(String str) {
		String encodeStr = "";
		try {
			if (str == null)
				return "";
			
			encodeStr = URLEncoder.encode(str, "UTF-8");			
			encodeStr = encodeStr.replace("+", "%20");      
			
		} catch (UnsupportedEncodingException e) {
			Log.e(tag, "exception when encode, str is: " + str);
			encodeStr = str;
		}
		return encodeStr;
	}

	/**
	 * Replaces matches in the string with "?".
	 * 
	 * @param str
	 *            string to escape
	 * @return the replaced string, "" if str is null or empty
	 */
	public static String escapeString(String str) {
		if (str == null || str.length() == 0)
			return "";

		try {
			return str.replaceAll("", "?");
		} catch (Exception e) {
			Log.e(tag, "exception when replace, str is: " + str);
			return str;
		}
	}

	/**
	 * Compress input data using Deflater class.
	 * 
	 * @param data
	 *            Data to be compressed.
	 * @return The compressed data.
	 */
	public static byte[] compress(byte[] data) {
		if (data == null) {
			return null;
		}

		if (data.length == 0) {
			return new byte[0];
		}

		Deflater compresser = new Deflater();
		compresser.setLevel(Deflater.BEST_COMPRESSION);
		compresser.setInput(data);
		compresser.finish();

		// make the output stream's capacity the same as the input data
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		byte[] buf = new byte[1024];
		while (!compresser.finished()) {
			int i = compresser.deflate(buf);
			bos.write(buf, 0, i);
		}

		try {
			bos.close();
		} catch (IOException e) {
			Log.e(tag, "exception when close output stream. " + e.getMessage());
		}
		compresser.end();
		return bos.toByteArray();
	}

	/**
	 * Write content to a specified file on sd card
	 * 
	 * @param fileName
	 *            File name to be write. File path should be "/xxx/yyy/abc.txt"
	 * @param content
	 *            Content to save
	 */
	public static void writeSdCardFile(String fileName, String content) {
		if (content == null || content.length() == 0) {
			return;
		}
		FileOutputStream fos = null;
		String sDStateString = Environment.getExternalStorageState();
		Logger.infoTagged(tag, "sDStateString: " + sDStateString);

		if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// eg: get "/mnt/sdcard"
				File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ fileName);
				Logger.infoTagged(tag, "sdcard file path: " + destDir.getAbsolutePath());
				// prepare file directory
				if (!destDir.getParentFile().exists() && !destDir.getParentFile().mkdirs()) {
					Log.e(tag, "fail to create directory on sd card.");
					return;
				}

				// prepare file
				if (!destDir.exists() && !destDir.createNewFile()) {
					Log.e(tag, "fail to create file on sd card.");
					return;
				}

				fos = new FileOutputStream(destDir);
				fos.write(content.getBytes("UTF-8"));
				fos.flush();
			} catch (Exception e) {
				Logger.errorTagged(tag, "", e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ex) {
					}
					fos = null;
				}
			}
		}
	}

	/**
	 * Read string data from whole file
	 * 
	 * @param fileName
	 *            File to read. Full file name is in "/xxx/yyy.txt" format
	 * @return byte[] contents of whole file, if file doesn't exist or fail to
	 *         read, return null
	 */
	public static byte[] readSdCardFile(String fileName) {
		String sDStateString = Environment.getExternalStorageState();
		Logger.infoTagged(tag, "sDStateString: " + sDStateString);

		if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File fileObj = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ fileName);
				if (!fileObj.exists()) {
					return null;
				}

				return readFileBytes(fileObj);

			} catch (Exception ex) {
				Logger.errorTagged(tag, "", ex);
			}
		}

		return null;
	}

	private static byte[] readFileBytes(File fileObj) throws IOException {
		byte[] bytes = new byte[(int) fileObj.length()];
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(fileObj);
			// Read in the bytes
			int offset = 0;
			int numRead;
			do {
				numRead = fis.read(bytes, offset, bytes.length - offset);
				offset += numRead;
			} while (numRead > 0);

			// Ensure all the bytes have been read in
			if (offset < bytes.length) {
				throw new IOException("Could not completely read file " + fileObj.getName());
			}
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}

		}

		return bytes;
	}
}
