/*
 * Builds and reads service tickets. genST stamps the time and serialises the ticket fields into a
 * URL-encoded key=value string. It packs that behind a 7-byte header, encrypts it with a fresh IV
 * unless alg is 0, appends an HMAC and Base64-encodes the result behind the version string.
 * parseST reverses this: it drops the one-character prefix, restores Base64 padding, checks the
 * HMAC over the raw bytes, then decrypts and parses through decode, accepting only type 0. Both
 * key checks can fall back to an old key until that key's deadline passes.
 */
package com.lenovo.lps.userservice.ticket;

import com.lenovo.lps.log.Log;
import com.lenovo.lps.userservice.ticket.exception.InvalidServiceTicketException;
import com.lenovo.lps.userservice.ticket.exception.TicketException;
import com.lenovo.lps.userservice.ticket.policy.support.Base64;
import com.lenovo.lps.userservice.utils.ByteTool;
import com.lenovo.lps.userservice.utils.CryptTool;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang.ArrayUtils;

public class STGenerator {

    private static final Log log = Log.getInstance(STGenerator.class);
    public static final String XFORM = "AES/CBC/PKCS5Padding"; //AES Configuration --> AES/CBC/PKCS5Padding
    
    public static Key newKey() throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance("DES");
        kg.init(56);
        return kg.generateKey();
    }

    /**
     * PKCS5 padding rounds the output up to the next multiple of 16 bytes: 20 input bytes give 32,
     * and 16 input bytes also give 32.
     */
    public static byte[] encrypt(Key key, byte[] iv, byte[] inpBytes) throws Exception {
        Cipher cipher = Cipher.getInstance(XFORM);
        IvParameterSpec ips = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, ips);
        return cipher.doFinal(inpBytes);
    }

    public static byte[] decrypt(Key key, byte[] iv, byte[] inpBytes) throws Exception {
        Cipher cipher = Cipher.getInstance(XFORM);
        IvParameterSpec ips = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, key, ips);
        return cipher.doFinal(inpBytes);
    }

    /**
     * Keys a, b, c, d, e, h and i are always written. j is written only when the password time is
     * positive, and o, p and q only for client type 2; every otherData entry follows. String
     * values are URL-encoded so that '&' and '=' cannot break decode's split. Example: user 5,
     * client type 1 and category 0 start the string as a=5&b=1&c=1.
     */
    public static String getUserData(TicketInfo ti, long vts, Map otherData) throws Exception {
        StringBuffer buf = new StringBuffer(1024);

        buf.append("a").append("=");
        buf.append(ti.getUserId());

        buf.append("&").append("b").append("=");
        buf.append(ti.getClientType());

        buf.append("&").append("c").append("=");
        // Any category other than 2, including 0, is written as 1.
        buf.append((ti.getCategory() == 2) ? 2 : 1);

        buf.append("&").append("d").append("=");
        buf.append(ti.getRealmPid());

        buf.append("&").append("e").append("=");
        buf.append(URLEncoder.encode(ti.getSessionId(), "UTF-8"));

        buf.append("&").append("h").append("=");
        buf.append(ti.getTs());

        buf.append("&").append("i").append("=");
        buf.append(ti.getTtl());

        // The j value is the vts argument, not the password time tested here.
        if (ti.getPasswordTime() > 0) {
            buf.append("&").append("j").append("=");
            buf.append(vts);
        }

        if (2 == ti.getClientType()) {
            buf.append("&").append("o").append("=");
            buf.append(URLEncoder.encode(ti.getDeviceId(), "UTF-8"));

            buf.append("&").append("p").append("=");
            buf.append(URLEncoder.encode(ti.getDeviceIdType(), "UTF-8"));

            buf.append("&").append("q").append("=");
            buf.append(ti.getBindPid());
        }

        // Entries follow the map's iteration order. Keys are written unencoded. A key equal to a
        // known letter, such as a, would be read back by decode as that field rather than landing
        // in the data map.
        if (otherData != null) {
            Iterator it = otherData.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                buf.append("&").append(key).append("=");
                buf.append(URLEncoder.encode(otherData.get(key).toString(), "UTF-8"));
            }
        }

        if (log.isDebugEnabled()) {
            log.debug(buf.toString());
        }

        return buf.toString();
    }

    /**
     * Layout: byte 0 is small version 2, byte 1 is type 0 and byte 2 is alg. Bytes 3 to 6 hold a
     * zero int, then comes a 16-byte IV only when alg is not 0, then the payload, then the
     * signature over all of these. Example: a 100-byte payload gives 107 bytes with alg 0; with
     * alg 1 it encrypts to 112 bytes, so 23 + 112 = 135.
     */
    public static String getDataPart(TicketInfo ticketInfo, Key key, Key signatureKey, String data) throws Exception {
        // A new IV is drawn and stored on the ticket on every call, even when alg 0 leaves it out
        // of the bytes.
        byte[] iv = CryptTool.getNextSecureRandom(16);
        ticketInfo.setIv(iv);

        byte[] bData = null;

        byte[] temp = null;
        int alg = ticketInfo.getAlg();
        if (alg == 0) {
            bData = data.getBytes();
            temp = new byte[7 + bData.length];
        } else {
            bData = encrypt(key, iv, data.getBytes());
            temp = new byte[23 + bData.length];
        }

        // wrap is ByteBuffer's static method, so every put writes straight into temp.
        ByteBuffer bbuf = MappedByteBuffer.wrap(temp);
        bbuf.put((byte) 2); //represent ticket small version 2
        bbuf.put((byte) 0); //ticket type, 0 for service ticket
        bbuf.put((byte) alg); //0: plain text, 1: use AES
        bbuf.putInt(0); //reserved part for further, default 0
        if (alg > 0) {
            bbuf.put(iv); //only put when need iv
        }
        bbuf.put(bData);

        byte[] signature = CryptTool.HMACSHA256_128(signatureKey, temp);

        byte[] temp2 = new byte[temp.length + signature.length];
        ByteBuffer bbuf2 = MappedByteBuffer.wrap(temp2);
        bbuf2.put(temp);
        bbuf2.put(signature);

        return Base64.encodeBytes(temp2, 16);
    }

  

    /**
     * The timestamp must be set before getUserData reads it as h. Calling this twice on one
     * TicketInfo replaces its ts and IV, so each call gives a different ticket.
     */
    public static String genST(TicketInfo ticketInfo, Key aesKey, Key hmacKey) throws Exception {
        String ts = String.valueOf(System.currentTimeMillis());
        ticketInfo.setTs(ts);

        String userData = getUserData(ticketInfo, ticketInfo.getVts(), ticketInfo.getData());
        String dataPart = getDataPart(ticketInfo, aesKey, hmacKey, userData);

        return ticketInfo.getVersion() + dataPart;
    }

    /**
     * Takes the Base64-decoded bytes without the version prefix. The last 16 bytes are stored as
     * the HMAC but are not verified here; parseST checks them before calling decode. Any small
     * version other than 2 throws.
     */
    public static TicketInfo decode(Key key, byte[] byteData) throws Exception {

        TicketInfo info = new TicketInfo();

        // Always set to "Z" here, whatever prefix the ticket string carried.
        info.setVersion("Z");

        byte[] byteSignature = ArrayUtils.subarray(byteData, byteData.length - 16, byteData.length);
        byte[] noSignatureData = ArrayUtils.subarray(byteData, 0, byteData.length - 16);

        info.setNoSignatureData(noSignatureData);
        info.setHmacData(byteSignature);

        int smallVersion = ByteTool.unsignedByteToInt(noSignatureData[0]);
        if (smallVersion != 2) {
            throw new Exception("invalid version " + smallVersion + ", expected 2");
        }
        info.setSmallVersion(String.valueOf(smallVersion));

        info.setAlg(ByteTool.unsignedByteToInt(noSignatureData[2]));
        info.setType(ByteTool.unsignedByteToInt(noSignatureData[1]));
        byte[] byteExpires = ArrayUtils.subarray(noSignatureData, 3, 7);

        byte[] data = null;
        // Only alg 1 is decrypted, using the IV from bytes 7 to 22 and the ciphertext from byte 23
        // on. Any other alg is read as plain text from byte 7.
        if (info.getAlg() == 1) {
            byte[] byteIV = ArrayUtils.subarray(noSignatureData, 7, 23);
            info.setIv(byteIV);
            data = ArrayUtils.subarray(noSignatureData, 23, noSignatureData.length);
            data = decrypt(key, byteIV, data);
        } else {
            data = ArrayUtils.subarray(noSignatureData, 7, noSignatureData.length);
        }

        String strData = new String(data, "UTF-8");
        String[] ds = strData.split("&");
        Hashtable<String, String> dataMap = new Hashtable<String, String>();

        for (int i = 0; i < ds.length; i++) {

            // Values never contain '&' or '=' because they are URL-encoded; a known key with no
            // value, such as an empty device id, reads back as empty.
            String[] nv = ds[i].split("=", -1);
            // Numeric fields go through parse calls, so an empty or non-numeric value throws
            // NumberFormatException and the whole decode fails.
            if ("a".equals(nv[0])) {
                info.setUserId(Long.parseLong(nv[1]));
                continue;
            }
            if ("e".equals(nv[0])) {
                info.setSessionId(URLDecoder.decode(nv[1], "UTF-8"));
                continue;
            }
            if ("h".equals(nv[0])) {
                info.setIssueDate(Long.parseLong(nv[1]));
                continue;
            }
            if ("i".equals(nv[0])) {
                info.setTtl(Integer.parseInt(nv[1]));
                continue;
            }
            if ("c".equals(nv[0])) {
                info.setCategory(Integer.parseInt(nv[1]));
                continue;
            }
            if ("b".equals(nv[0])) {
                info.setClientType(Integer.parseInt(nv[1]));
                continue;
            }

            if ("d".equals(nv[0])) {
                info.setRealmPid(Integer.parseInt(nv[1]));
                continue;
            }
            if ("j".equals(nv[0])) {
                info.setVts(Long.parseLong(nv[1]));
                continue;
            }
            if ("o".equals(nv[0])) {
                info.setDeviceId(URLDecoder.decode(nv[1], "UTF-8"));
                continue;
            }
            if ("p".equals(nv[0])) {
                info.setDeviceIdType(URLDecoder.decode(nv[1], "UTF-8"));
                continue;
            }
            if ("q".equals(nv[0])) {
                info.setBindPid(Long.parseLong(nv[1]));
                continue;
            }

            // A pair without '=' gives a one-element array and is stored with an empty value. A
            // pair such as k=a%26b stores k as a&b.
            dataMap.put(nv[0], (nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : ""));

        }

        info.setData(dataMap);

        return info;
    }
    
    
    /**
     * Returns the decoded ticket or throws InvalidServiceTicketException carrying isLpsst. The
     * HMAC is checked on the raw bytes before any decryption, so bytes that fail it never reach
     * the cipher or the parser. A null or empty ticketValue fails inside the first try and is
     * reported the same way.
     */
    public static TicketInfo parseST(boolean isLpsst, String ticketValue,
            Key aesKey, Key oldAesKey, long oldAesKeyDeadTime, Key hmacKey,
            Key oldHmacKey, long oldHmacKeyDeadTime) throws TicketException {
        TicketInfo st = null;
        
        // base64 format check
        byte[] byteData = null;
        try {
            // substring(1) drops the version character that genST put in front; trimBase64Str adds
            // back any missing '=' padding.
            byteData = Base64.decode(trimBase64Str(ticketValue.substring(1)), 16);
            st = null;
        } catch (Exception ee) {
            log.debug("invalid base64 format");
            throw new InvalidServiceTicketException(isLpsst);
        }
        
        // use hmacKey to check before decoding
        if (byteData == null || byteData.length < 16) {
            log.debug("invalid st, too short! ");
            throw new InvalidServiceTicketException(isLpsst);
        }
        // The last 16 bytes are the signature and the rest is what it covers, the same split that
        // decode makes.
        byte[] hmacData = ArrayUtils.subarray(byteData, byteData.length - 16, byteData.length);
        byte[] srcHmacData = ArrayUtils.subarray(byteData, 0, byteData.length - 16);
        byte[] temHmaxData = CryptTool.HMACSHA256_128(hmacKey, srcHmacData);
        if (!byteCompare(hmacData, temHmaxData))
        {
            log.debug("hmac check failed! ");
            // While oldHmacKeyDeadTime is still later than the current time in milliseconds, a
            // signature made with the old key is accepted. After that deadline, a mismatch with
            // the current key is final.
            if (oldHmacKeyDeadTime > System.currentTimeMillis())
            {
                byte[] temOldHmaxData = CryptTool.HMACSHA256_128(oldHmacKey, srcHmacData);
                if (!byteCompare(hmacData, temOldHmaxData))
                {
                    log.debug("old hmac check failed! ");
                    throw new InvalidServiceTicketException(isLpsst);
                }
            }
            else
            {
                throw new InvalidServiceTicketException(isLpsst);
            }
        }
        
        // parse & decode
        // use new AesKey to decode
        try {
            byteData = Base64.decode(trimBase64Str(ticketValue.substring(1)), 16);
            st = STGenerator.decode(aesKey, byteData);
        } catch (Exception e) {
            // use old Key to check
            log.debug("use new AES key decode failed!");
            // Any exception from the current-key decode leads here, not only a cipher error. The
            // old key is then tried through TGTGenerator.decode, and if that also throws, st stays
            // null.
            if (oldAesKeyDeadTime > System.currentTimeMillis())
            {
                log.debug("use old AES decode ... ");
                try {
                    st = TGTGenerator.decode(oldAesKey, byteData);
                } catch (Exception eex) {
                    log.debug("use old AES decode failed ");
                }
            }
        }
        
        // decode failed
        if (st == null) {
            log.debug("invalid st, decode failed! ");
            throw new InvalidServiceTicketException(isLpsst);
        }
        
        // only service tickets (type 0) are accepted
        if (st.getType() != 0) {
            log.debug("invalid st, it is tgt! ");
            throw new InvalidServiceTicketException(isLpsst);
        }
        
        return st;
    }
    
    /**
     * Null on either side counts as a mismatch; otherwise MessageDigest.isEqual compares the
     * length and every byte.
     */
    private static boolean byteCompare(byte[] byteA, byte[] byteB)
    {
        if (byteA == null || byteB == null)
        {
            return false;
        }
        return MessageDigest.isEqual(byteA, byteB);
    }
    
    /**
     * Pads to a multiple of four with '=': a string of length 10 (remainder 2) gets ==, and one of
     * length 11 gets =. A string with remainder 1 is returned unchanged.
     */
    public static String trimBase64Str(String str) {
        if ((str.length() % 4) == 0) {
            return str;
        }
        if ((str.length() % 4) == 2) {
            return str + "==";
        }
        if ((str.length() % 4) == 3) {
            return str + "=";
        }
        return str;
    }

}
