/*
 * Builds and reads tickets whose payload is a string of short keyed fields joined by '&'. genTGT
 * stamps the current time and has getUserData turn the TicketInfo into that string. getDataPart
 * then puts the string behind a 7-byte header, AES-CBC encrypts it under a fresh IV when alg is
 * non-zero, appends an HMAC tag and Base64-encodes the result. genTGT prefixes that result with
 * the ticket version. decode takes already-decoded bytes apart into a new TicketInfo, and
 * trimBase64Str restores '=' padding a caller may have stripped.
 */
package com.lenovo.lps.userservice.ticket;

import com.lenovo.lps.log.Log;
import com.lenovo.lps.userservice.ticket.policy.support.Base64;
import com.lenovo.lps.userservice.utils.ByteTool;
import com.lenovo.lps.userservice.utils.CryptTool;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.security.Key;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang.ArrayUtils;

public class TGTGenerator {

	private static final Log log = Log.getInstance(TGTGenerator.class);
	
	/**
	 * Every call builds a new Cipher from this transformation. With PKCS5 padding the ciphertext
	 * is the plaintext length rounded up to the next multiple of 16, so 40 bytes become 48 and 48
	 * become 64.
	 */
	public static final String XFORM = "AES/CBC/PKCS5Padding";

	/**
	 * 加密
	 * 
	 * @param key
	 *            密钥
	 * @param iv
	 * @param inpBytes
	 *            原文
	 * @return 加密后的文字
	 * @throws Exception
	 */
	public static byte[] encrypt(Key key, byte[] iv, byte[] inpBytes)
			throws Exception {
		Cipher cipher = Cipher.getInstance(XFORM);
		// For AES in CBC mode the IV must be 16 bytes or init rejects it; getDataPart always
		// passes 16 random bytes.
		IvParameterSpec ips = new IvParameterSpec(iv);

		cipher.init(Cipher.ENCRYPT_MODE, key, ips);

		return cipher.doFinal(inpBytes);
	}

	/**
	 * 解密
	 * 
	 * @param key
	 *            密钥
	 * @param iv
	 * @param inpBytes
	 *            密文
	 * @return 解密后的文字
	 * @throws Exception
	 */
	public static byte[] decrypt(Key key, byte[] iv, byte[] inpBytes)
			throws Exception {
		Cipher cipher = Cipher.getInstance(XFORM);
		IvParameterSpec ips = new IvParameterSpec(iv);

		// 初始化解密操作
		cipher.init(Cipher.DECRYPT_MODE, key, ips);
		// A wrong key, a wrong IV or altered ciphertext usually fails here with a padding
		// exception instead of returning bytes.
		return cipher.doFinal(inpBytes);

	}
	

	/**
	 * 组装用户数据串 (name=value, 以&分隔)
	 * @param ti
	 * @param vts
	 * @param otherData
	 * @return
	 * @throws Exception
	 */
	public static String getUserData(TicketInfo ti, long vts, Map otherData)
			throws Exception {

		// Fields go out in fixed order: a, b, c, d, e, h, i, then the optional j and o, p, q, then
		// otherData. decode matches them by key, not by position.
		StringBuffer buf = new StringBuffer(1024);
		buf.append("a").append("=");
		buf.append(ti.getUserId());

		buf.append("&").append("b").append("=");
		buf.append(ti.getClientType());

		buf.append("&").append("c").append("=");
		// Category is normalised: 2 stays 2, and any other value, including 0, is written as 1.
		buf.append(ti.getCategory() == 2 ? 2 : 1);

		buf.append("&").append("d").append("=");
		buf.append(ti.getRealmPid());

		buf.append("&").append("e").append("=");
		// String values are URL-encoded so an '&' or '=' inside them cannot split a field on
		// decode. A null session id makes URLEncoder throw NullPointerException.
		buf.append(URLEncoder.encode(ti.getSessionId(), "UTF-8"));

		buf.append("&").append("h").append("=");
		// h carries the ts string, which genTGT sets to the current milliseconds before this runs;
		// decode reads it back as the issue date.
		buf.append(ti.getTs());

		buf.append("&").append("i").append("=");
		buf.append(ti.getTtl());

		// j is written only when a password time is set, and it carries the vts argument, not the
		// password time itself.
		if (ti.getPasswordTime() > 0) {
			// 密码下次强制修改时间
			buf.append("&").append("j").append("=");
			buf.append(vts);
		}
		// Device fields are added only for client type 2; for other types decode leaves them
		// unset.
		if (2 == ti.getClientType()) {
			buf.append("&").append("o").append("=");
			buf.append(URLEncoder.encode(ti.getDeviceId(), "UTF-8"));

			buf.append("&").append("p").append("=");
			buf.append(URLEncoder.encode(ti.getDeviceIdType(), "UTF-8"));

			buf.append("&").append("q").append("=");
			buf.append(ti.getBindPid());
		}
		
		if (otherData != null) {
			Iterator it = otherData.keySet().iterator();
			String key = null;
			while(it.hasNext()) {
				key = (String) it.next();
				// Keys from otherData are appended without encoding, and values go through
				// toString, so a null value throws. decode puts any key it does not know into its
				// data map.
				buf.append("&").append(key).append("=");
				buf.append(URLEncoder.encode(otherData.get(key).toString(), "UTF-8"));
			}
		}
		if(log.isDebugEnabled()) {
			log.debug("user data length: " + buf.length());
		}
		return buf.toString();
	}
	
	
	public static String getDataPart(TicketInfo ticketInfo, Key encKey, Key signKey, String userData) throws Exception {		
		// A new 16-byte IV is drawn on every call and stored on ticketInfo, even when alg is 0 and
		// the IV is not written.
		byte[] iv = CryptTool.getNextSecureRandom(16);
		ticketInfo.setIv(iv);
		
		byte[] bData = null;
		byte[] temp = null;
		// 数据加密
		int alg = ticketInfo.getAlg();
		// Layout is version byte 2, type 1, alg, a 4-byte length, the IV only when alg is above 0,
		// then the data. Example: 40 bytes of user data with alg 1 encrypt to 48, so temp is 7 +
		// 16 + 48 = 71 bytes.
		if (alg == 0) {
			bData = userData.getBytes();
			temp = new byte[7 + bData.length];
		} else {
			bData = encrypt(encKey, iv, userData.getBytes());
			temp = new byte[7 + 16 + bData.length];
		}
		ByteBuffer bbuf = MappedByteBuffer.wrap(temp);
		// PQCS number and type
		// 表示TGT的PQCS版本
		bbuf.put((byte) 2);
		// type
		bbuf.put((byte) 1);
		// alg
		bbuf.put((byte) alg);
		// length of the user data, always written as 0
		bbuf.putInt(0);
		// IV
		if (alg > 0) {
			bbuf.put(iv);
		}
		bbuf.put(bData);
		// Compute the HMACSHA256 of the above content
		// Signature
		byte[] signature = CryptTool.HMACSHA256_128(signKey, temp);

		// 拼成形象Part
		// SpecialPart + SignaturePart
		byte[] temp2 = new byte[temp.length + signature.length];
		// The tag covers everything in temp (header, IV and data) and is appended after it. decode
		// expects it to be the last 16 bytes, making the 71-byte example 87 bytes before Base64.
		ByteBuffer bbuf2 = MappedByteBuffer.wrap(temp2);
		bbuf2.put(temp);
		bbuf2.put(signature);

		// URL-safe Base64
		return Base64.encodeBytes(temp2, 16);
	}
	
	/**
	 * 产生TGT
	 * 在此过程，把creatTime参数也算准备出来了，原则上应该直接执行本方法即可
	 * @param ticketInfo
	 * @param dataEncryptKey
	 * @param signKey
	 * @return
	 * @throws Exception
	 */
	public static String genTGT(TicketInfo ticketInfo, Key dataEncryptKey, Key signKey) throws Exception {
		// ts must be set before getUserData runs, because that method writes it as field h.
		String ts = String.valueOf(System.currentTimeMillis());
		ticketInfo.setTs(ts);
		
		String userData = getUserData(ticketInfo, ticketInfo.getVts(),
				ticketInfo.getData());
		
		// getDataPart also replaces the IV held on ticketInfo.
		String dataPart = getDataPart(ticketInfo, dataEncryptKey, signKey, userData);
		// version + 形象Part
		return ticketInfo.getVersion() + dataPart;
	}
	
	
	/**
	 * 解码TGT
	 * @param key
	 * @param byteData
	 * @return
	 * @throws Exception
	 */
	 public static TicketInfo decode(Key key, byte[] byteData) throws Exception {
		 	// Reverses getDataPart. Byte 0 is read as the small version, so any version prefix and
		 	// the Base64 must already be removed. The last 16 bytes are split off as the tag.
		 	TicketInfo info = new TicketInfo();
		 	info.setVersion("Z");
		 	// trim the last 16 bytes
		 	byte[] byteSignature = ArrayUtils.subarray(byteData, byteData.length - 16, byteData.length);
		 	byte[] noSignatureData = ArrayUtils.subarray(byteData, 0, byteData.length - 16);
		 	// Both the signed bytes and the tag are kept on info; this method itself does not
		 	// compare them.
		 	info.setNoSignatureData(noSignatureData);
		 	info.setHmacData(byteSignature);
		 	
		 	info.setSmallVersion("" + ByteTool.unsignedByteToInt(noSignatureData[0]));
		 	info.setAlg(ByteTool.unsignedByteToInt(noSignatureData[2]));
		 	info.setType(ByteTool.unsignedByteToInt(noSignatureData[1]));
		 	// length of user data
		 	byte[] byteLength = ArrayUtils.subarray(noSignatureData, 3, 7);
		 	// 要先检查ldata的加密与解密
		 	byte[] data = null;
		 	
		 	// Only alg 1 is decrypted, using bytes 7 to 22 as the IV; any other alg is read as
		 	// text from byte 7.
		 	if(info.getAlg() == 1) {
		 		// IV
			 	byte[] byteIV = ArrayUtils.subarray(noSignatureData, 7, 23);
			 	info.setIv(byteIV);
			 	data = ArrayUtils.subarray(noSignatureData, 23, noSignatureData.length);
			 	data = decrypt(key, byteIV, data);
		 	} else {
		 		data = ArrayUtils.subarray(noSignatureData, 7, noSignatureData.length);
		 	}
		 	
		 	String strData = new String(data, "UTF-8");
		 	String[] ds = strData.split("&");
		 	String[] nv = null;
		 	Hashtable<String, String> dataMap = new Hashtable<String, String>();
		 	for(int i = 0; i < ds.length; i++) {
		 		// Limit -1 keeps an empty value, so "k=" gives ["k", ""]. A known key with no '='
		 		// makes nv[1] throw ArrayIndexOutOfBoundsException, and a non-numeric a, b or h
		 		// throws NumberFormatException.
		 		nv = ds[i].split("=", -1);
		 		if("a".equals(nv[0])) {
		 			info.setUserId(Long.parseLong(nv[1]));
		 		} else if("e".equals(nv[0])) {
		 			info.setSessionId(URLDecoder.decode(nv[1], "UTF-8"));
		 		} else if("h".equals(nv[0])) {
		 			info.setIssueDate(Long.parseLong(nv[1]));
		 		} else if("i".equals(nv[0])) {
		 			info.setTtl(Integer.parseInt(nv[1]));
		 		} else if("c".equals(nv[0])) {
		 			info.setCategory(Integer.parseInt(nv[1]));
		 		} else if("b".equals(nv[0])) {
		 			info.setClientType(Integer.parseInt(nv[1]));
		 		} else if("d".equals(nv[0])) {
		 			info.setRealmPid(Integer.parseInt(nv[1]));
		 		} else if("j".equals(nv[0])) {
		 			info.setVts(Long.parseLong(nv[1]));
		 		} else if("o".equals(nv[0])) {
		 			info.setDeviceId(URLDecoder.decode(nv[1], "UTF-8"));
		 		} else if("p".equals(nv[0])) {
		 			info.setDeviceIdType(URLDecoder.decode(nv[1], "UTF-8"));
		 		} else if("q".equals(nv[0])) {
		 			info.setBindPid(Long.parseLong(nv[1]));
		 		} else {  //可以允许多个或其他
		 			// Unknown keys land here, with an empty string when there is no '='; a
		 			// repeated key keeps its last value.
		 			dataMap.put(nv[0], nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
		 		}
		 	}
		 	info.setData(dataMap);
		    return info;
	 }
	 
	 
	 public static String trimBase64Str(String str) {
		 // Restores stripped Base64 padding: a length of 6 gets "==" and a length of 7 gets "=".
		 // Lengths divisible by 4, or leaving remainder 1, are returned unchanged.
		 if(str.length() % 4 == 0) {
			 return str;
		 } else if(str.length() % 4 == 2) {
			 return str + "==";
		 } else if(str.length() % 4 == 3) {
			 return str + "=";
		 }
		 return str;
	 }
	
}
