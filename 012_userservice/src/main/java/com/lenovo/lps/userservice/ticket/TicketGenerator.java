/*
 * Builds and checks login tickets for a service realm in two formats. In a legacy "B" ticket, a
 * version char and a format-indicator char come before a Base64 or Base16 encoding of a fixed
 * binary layout, which may be AES-encrypted and HMAC-signed. "Z" tickets are encoded and decoded
 * through TGTGenerator and STGenerator. getTicketFormatIndeicator turns realm flags into the
 * indicator that both generateTicket and parse use, so the issuing and checking sides must see the
 * same realm settings. The overloads that take no AES key read the static key, so setTGTAesKey
 * must run before them. Parsing goes version, indicator match, decode, decrypt, HMAC (with an old
 * key allowed until its deadline), then unpacking.
 */
package com.lenovo.lps.userservice.ticket;

import com.lenovo.lps.log.Log;
import com.lenovo.lps.userservice.model.ServiceRealm;
import com.lenovo.lps.userservice.ticket.exception.InvalidTicketGrantingTicketException;
import com.lenovo.lps.userservice.ticket.exception.TicketException;
import com.lenovo.lps.userservice.ticket.policy.support.Base16Encoder;
import com.lenovo.lps.userservice.ticket.policy.support.Base64;
import com.lenovo.lps.userservice.ticket.policy.support.Base64Encoder;
import com.lenovo.lps.userservice.utils.ByteTool;
import com.lenovo.lps.userservice.utils.CryptTool;

import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class TicketGenerator {
	private static final Log log = Log.getInstance(TicketGenerator.class);

	private static final Base64Encoder base64Encoder = new Base64Encoder();
	private static final Base16Encoder base16Encoder = new Base16Encoder();

	public final static String TICKET_VERSION = "B";

	/**
	 * Shared by every caller in the process; it stays null until setTGTAesKey runs, and each later
	 * call replaces it.
	 */
	private static Key TGT_GLOBAL_AESKEY = null;

	public static void setTGTAesKey(Key aesKey) {
		TGT_GLOBAL_AESKEY = aesKey;
	}

	/**
	 * Copies identity and realm data into a Z-version TGT, draws three fresh 16-byte random values
	 * and encodes it through TGTGenerator. If encoding throws, the error is only logged and the
	 * ticket is returned without setValue having been called, so callers must check getValue.
	 */
	public static TGTTicket generateTGT(ServiceRealm realm, long nUserId, int nAccountType, String deviceId, long bindPid, String deviceIdType, int clientType, Map extraInfo) {
		TGTTicket ticketInfo = new TGTTicket();
		ticketInfo.setVersion("Z");
		ticketInfo.setCategory(nAccountType);
		ticketInfo.setUserId(nUserId);
		ticketInfo.setDeviceId(deviceId);
		ticketInfo.setRealmPid((int) realm.getId());
		ticketInfo.setRealm(realm.getRealm());
		ticketInfo.setBindPid(bindPid);
		ticketInfo.setDeviceIdType(deviceIdType);
		ticketInfo.setData(extraInfo);
		ticketInfo.setClientType(clientType);
		ticketInfo.setPasswordTime(realm.getPasswordTime());

		// account type 2 uses the IMEI ttl
		if (nAccountType == 2) {
			ticketInfo.setTtl(realm.getTtlImei());
		} else {
			ticketInfo.setTtl(realm.getTtl());
		}

		// One value belongs to the TGT itself; the other two are kept as inner and outer ST random
		// data for service tickets issued later from this TGT.
		byte[] tgtRD = CryptTool.getNextSecureRandom(16);
		byte[] stInnerRD = CryptTool.getNextSecureRandom(16);
		byte[] stOuterRD = CryptTool.getNextSecureRandom(16);

		ticketInfo.setRandomData(tgtRD);
		// The TGT random bytes double as the session id in hex, so 16 bytes give a 32-char id.
		ticketInfo.setSessionId(ByteTool.byte2Hex(tgtRD));

		ticketInfo.setInnerSTRandomData(stInnerRD);
		ticketInfo.setOuterSTRandomData(stOuterRD);
		try {
			String tgtValue = TGTGenerator.genTGT(ticketInfo, realm.getEncryptAesKey(), realm.getHmacKey());
			ticketInfo.setValue(tgtValue);
		} catch (Exception ee) {
			log.error(ee);
		}
		return ticketInfo;
	}

	/**
	 * Identity fields (user, category, device, bind pid) come from the parsed TGT, while realm id,
	 * ttl and version come from the target realm. randomData arrives as a hex string. A realm
	 * token version above 1 sends the ticket to the Z path; otherwise the legacy indicator for the
	 * TGT's category decides whether the random bytes are embedded.
	 */
	public static TicketInfo generateST(ServiceRealm realm, TicketInfo tgt, String randomData, String sessionId) {
		TicketInfo ticketInfo = new TicketInfo();
		ticketInfo.setCategory(tgt.getCategory());
		ticketInfo.setUserId(tgt.getUserId());
		ticketInfo.setDeviceId(tgt.getDeviceId());
		ticketInfo.setRealmPid((int) realm.getId());
		ticketInfo.setRealm(realm.getRealm());
		ticketInfo.setBindPid(tgt.getBindPid());
		ticketInfo.setDeviceIdType(tgt.getDeviceIdType());

		// A null or empty session id is left unset, so getDataPart then writes no sid field.
		if (sessionId != null && sessionId.length() > 0) {
			ticketInfo.setSessionId(sessionId);
		}

		if (tgt.getCategory() == 2)
			ticketInfo.setTtl(realm.getTtlImei());
		else
			ticketInfo.setTtl(realm.getTtl());

		if (realm.getTokenVersion() > 1) {
			ticketInfo.setVersion(TicketInfo.VERSION_Z);
			ticketInfo.setClientType(tgt.getClientType());
			ticketInfo.setRandomData(CryptTool.hexString2Byte(randomData));
			// On the Z path, encryption is recorded only as alg 1 on the ticket; the legacy
			// indicator is never built.
			if (realm.getFEncryption() == 1) {
				ticketInfo.setAlg(1);
			}
			return generateST_Z(realm, ticketInfo);
		} else {
			TicketFormatIndeicator tfi = getTicketFormatIndeicator(realm, tgt.getCategory());

			if (tfi.isRandomDataCheck()) {
				ticketInfo.setRandomData(CryptTool.hexString2Byte(randomData));
			}

			String tgtValue = generateTicket(tfi, ticketInfo, realm.getHmacKey());
			ticketInfo.setValue(tgtValue);

			return ticketInfo;
		}
	}

	/**
	 * Uses the realm's own AES and HMAC keys; an exception is only logged, leaving the value
	 * unset.
	 */
	public static TicketInfo generateST_Z(ServiceRealm realm, TicketInfo ticketInfo) {
		try {
			String tgtValue = STGenerator.genST(ticketInfo, realm.getEncryptAesKey(), realm.getHmacKey());
			ticketInfo.setValue(tgtValue);
		} catch (Exception ee) {
			log.error(ee);
		}
		return ticketInfo;
	}

	public static String generateTicket(TicketFormatIndeicator formatIndicator, TicketInfo ticketInfo,
			Key hmacKey) {
		// Always writes version "B" and uses the static key, so encryption here depends on
		// setTGTAesKey having been called.
		return generateTicket(TICKET_VERSION, formatIndicator, ticketInfo, TGT_GLOBAL_AESKEY, hmacKey);
	}

	/**
	 * The data part is built first, including its HMAC, and then encrypted as a whole, so the MAC
	 * covers the plaintext. The result is version + indicator string + encoded bytes. Encode value
	 * 1 means Base64 and any other value means Base16. An encoder failure returns null instead of
	 * throwing.
	 */
	public static String generateTicket(String version, TicketFormatIndeicator formatIndicator, TicketInfo ticketInfo,
			Key aesKey, Key hmacKey) {

		byte[] dataPart = getDataPart(formatIndicator, ticketInfo, hmacKey);
		if (formatIndicator.isEncrpt()) {
			dataPart = CryptTool.encryptAES(aesKey, dataPart);
		}
		String ret = version + formatIndicator.toString();
		try {
			if (1 == formatIndicator.getEncode()) {
				return ret + base64Encoder.encode(dataPart);
			} else {
				return ret + base16Encoder.encode(dataPart);
			}
		} catch (Exception ee) {
			return null;
		}
	}

	/**
	 * The fixed header is 26 bytes: 8 user id + 1 category + 4 realm pid + 8 issue date + 4 ttl +
	 * 1 other-data length. Random data raises it to 42. For example, with random data, 30 bytes of
	 * key=value text and an HMAC, the array is 42 + 30 + 16 = 88 bytes.
	 */
	public static byte[] getDataPart(TicketFormatIndeicator formatIndicator, TicketInfo ticketInfo, Key hmacKey) {
		int length = 0;
		if (formatIndicator.isRandomDataCheck()) {
			length = 42;
		} else {
			length = 26;
		}

		StringBuffer otherDataBuf = new StringBuffer();

		try {

		    // The pid key is always written first, even with an empty value when bindPid is not
		    // positive, so each later field can start with '&'; parseDataPart turns an empty pid
		    // into -1.
		    otherDataBuf.append(TicketInfo.Key_BindPid).append("=");
			if (ticketInfo.getBindPid() > 0) {
			    otherDataBuf.append(base64Encoder.encode(String.valueOf(ticketInfo.getBindPid())
					.getBytes("utf-8")));
            }
			if (ticketInfo.getDeviceId() != null && ticketInfo.getDeviceId().length() > 0) {
                otherDataBuf.append("&").append(TicketInfo.Key_DeviceID).append("=");
				// Values are stored as Base64 of their UTF-8 bytes, and getOtherDataValue decodes
				// them the same way.
				otherDataBuf.append(base64Encoder.encode(ticketInfo.getDeviceId().getBytes("utf-8")));
            }

			if (ticketInfo.getSessionId() != null && ticketInfo.getSessionId().length() > 0) {
				otherDataBuf.append("&").append(TicketInfo.Key_SessionID).append("=");
				otherDataBuf.append(base64Encoder.encode(ticketInfo.getSessionId().getBytes("utf-8")));
			}

			if (ticketInfo.getDeviceIdType() != null && ticketInfo.getDeviceIdType().length() > 0) {
				otherDataBuf.append("&").append(TicketInfo.Key_DeviceIdType).append("=");
				otherDataBuf.append(base64Encoder.encode(ticketInfo.getDeviceIdType().getBytes("utf-8")));
			}
		} catch (Exception ee) {
			throw new TicketGenerateException(ee);
		}

		// No charset is given here, and parseDataPart's new String likewise uses none, so both
		// sides use the platform default.
		byte[] byteOtherData = otherDataBuf.toString().getBytes();

		length += byteOtherData.length;

		if (formatIndicator.isHmac()) {
			length += 16;
		}

		// length matches exactly what is written below, so a write beyond it throws
		// BufferOverflowException instead of truncating.
		byte[] temp = new byte[length];
		// wrap is the static ByteBuffer method, so bbuf is backed by temp in the default
		// big-endian order, and bbuf.array() returns temp itself.
		ByteBuffer bbuf = MappedByteBuffer.wrap(temp);

		// the uuid of the user
		bbuf.putLong(ticketInfo.getUserId());

		// format length 8 byte

		// the id of registered account category
		bbuf.put((byte) ticketInfo.getCategory());

		// format length 1 byte

		// the id of the realm
		bbuf.putInt(ticketInfo.getRealmPid());

		// format length 4 byte

		// the time when this ticket granted
		ticketInfo.setIssueDate(System.currentTimeMillis());
		// The issue time is also stored on the caller's ticketInfo as a side effect.
		bbuf.putLong(ticketInfo.getIssueDate());

		// format length 8 byte

		// the ttl of this ticket
		bbuf.putInt(ticketInfo.getTtl());

		// format length 4 byte

		// the random data
		if (formatIndicator.isRandomDataCheck()) {
			// Must be exactly the 16 bytes that the length of 42 reserves; a null array throws
			// NullPointerException.
			bbuf.put(ticketInfo.getRandomData());
			// format length 16 byte
		}

		// The other-data length is stored in a single byte, and parseDataPart reads it back as an
		// unsigned byte, so the key=value string must stay under 256 bytes to be read back intact.
		bbuf.put((byte) byteOtherData.length);
		bbuf.put(byteOtherData);

		// the last 16byte should be the 128bit Hmac data
		if (formatIndicator.isHmac()) {
			// At this point the buffer position equals length - 16, so the MAC covers every byte
			// already written and fills the reserved tail.
			byte[] coarseData = ArrayUtils.subarray(bbuf.array(), 0, length - 16);
			byte[] hmacData = CryptTool.HMACSHA256_128(hmacKey, coarseData);
			bbuf.put(hmacData);
			// format length 16 byte
		}

		return bbuf.array();
	}

	/**
	 * Uses version "B" and the static AES key.
	 */
	public static TicketInfo parse(String ticketValue, TicketFormatIndeicator stdTFI,
			Key hmacKey, Key oldHmacKey, long oldHmacKeyDeadTime) {
		return parse(TICKET_VERSION, ticketValue, stdTFI, TGT_GLOBAL_AESKEY, hmacKey, oldHmacKey, oldHmacKeyDeadTime);
	}

	/**
	 * Returns null instead of throwing when the value, the indicator or a key that stdTFI requires
	 * is missing, so the parse below can rely on those keys.
	 */
	public static TicketInfo parseST(String ticketValue, TicketFormatIndeicator stdTFI, Key aesKey, Key hmacKey, Key oldHmacKey, long oldHmacKeyDeadTime) {
		if (ticketValue == null) {
			return null;
		}
		if (stdTFI == null) {
			log.debug("parseST, TicketFormatIndeicator is null");
			return null;
		}
		if (stdTFI.isEncrpt() && aesKey == null) {
			log.debug("TicketFormatIndeicator.isEncrpt() is true, but aesKey is null");
			return null;
		}
		if (stdTFI.isHmac() && hmacKey == null) {
			log.debug("TicketFormatIndeicator.isHmac() is true, but hmacKey is null");
			return null;
		}
		return parse(TICKET_VERSION, ticketValue, stdTFI, aesKey, hmacKey, oldHmacKey, oldHmacKeyDeadTime);
	}

	// ticket layout: version char, format indicator char, then the encoded data part
	public static TicketInfo parse(String version, String ticketValue, TicketFormatIndeicator stdTFI, Key aesKey, Key hmacKey, Key oldHmacKey, long oldHmacKeyDeadTime) {

		// ticketValue must be non-null and at least two chars long, or substring throws.
		if (!version.equals(ticketValue.substring(0, 1))) {
			log.debug("invalid version : " + ticketValue.substring(0, 1));
			return null;
		}

		TicketFormatIndeicator formatIndicator = TicketFormatIndeicator.parse(ticketValue.substring(1, 2));

		// Hmac and random-data settings must match what the server requires, and a ticket must be
		// encrypted where the server requires it, so a ticket cannot drop its own checks by carrying
		// a different indicator char; the encode flag is taken from the ticket itself.
		if (stdTFI.isHmac() != formatIndicator.isHmac() || stdTFI.isRandomDataCheck() != formatIndicator.isRandomDataCheck()
				|| (stdTFI.isEncrpt() && !formatIndicator.isEncrpt())) {
			log.debug("The validation type of ticket is not match the request of server!");
			return null;
		}

		byte[] decodedData = null;
		try {
			if (1 == formatIndicator.getEncode()) {
				decodedData = base64Encoder.decode((ticketValue.substring(2)));
			} else {
				decodedData = base16Encoder.decode((ticketValue.substring(2)));
			}
		} catch (Exception ee) {
			log.debug("base64(or base16) decode failed! " + ee.getMessage());
			return null;
		}

		// The ticket's own flag decides decryption; the check above has already rejected a plain
		// ticket where the server requires encryption.
		if (formatIndicator.isEncrpt()) {
			decodedData = CryptTool.decryptAES(aesKey, decodedData);
		}

		if (formatIndicator.isHmac()) {
			// The last 16 bytes are the MAC, and the rest is the data that getDataPart signed.
			byte[] hmacData = ArrayUtils.subarray(decodedData, decodedData.length - 16, decodedData.length);

			// A payload shorter than 16 bytes gives a shorter slice, because subarray clamps a
			// negative start to 0, and a null payload gives null; both cases are rejected.
			if (hmacData == null || hmacData.length != 16) {
				log.debug("hmac is null, hmac check failed ! ");
				return null;
			}

			byte[] srcHmacData = ArrayUtils.subarray(decodedData, 0, decodedData.length - 16);

			byte[] temHmaxData = CryptTool.HMACSHA256_128(hmacKey, srcHmacData);

			if (!byteCompare(hmacData, temHmaxData)) {
				log.debug("hmac check failed! ");
				// The old key is tried only while oldHmacKeyDeadTime is positive and not yet
				// passed; for example, a deadline of 0 turns the fallback off.
				if ((oldHmacKeyDeadTime < 1) || (System.currentTimeMillis() > oldHmacKeyDeadTime)) {
					return null;
				}

				byte[] temOldHmaxData = CryptTool.HMACSHA256_128(oldHmacKey, srcHmacData);
				if (!byteCompare(hmacData, temOldHmaxData)) {
					log.debug("old hmac check failed! ");
					return null;
				} else {
					log.debug("old hmac check ok! ");
				}
			}
		}

		return parseDataPart(formatIndicator, decodedData);

	}

	/**
	 * Joins the signed byte values with commas, so {1, -2} gives "1,-2".
	 */
	private static String getByteArrayString(byte[] bs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bs.length; i++) {
			if (i < bs.length - 1) {
				sb.append(bs[i]).append(",");
			} else {
				sb.append(bs[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * An empty first array counts as a mismatch. MessageDigest.isEqual compares the whole array
	 * instead of stopping at the first differing byte.
	 */
	private static boolean byteCompare(byte[] byteA, byte[] byteB) {
		if (byteA == null || byteB == null || byteA.length == 0) {
			return false;
		}
		return MessageDigest.isEqual(byteA, byteB);
	}

	/**
	 * Reads fixed offsets: 0-7 user id, 8 category, 9-12 realm pid, 13-20 issue date and 21-24
	 * ttl, then 25-40 random data when enabled. The length byte sits at 25 or 41. Any HMAC tail is
	 * ignored, because the length byte bounds the key=value text.
	 */
	public static TicketInfo parseDataPart(TicketFormatIndeicator formatIndicator, byte[] dataPart) {
		TicketInfo ticketInfo = new TicketInfo();

		byte[] userIdPart = ArrayUtils.subarray(dataPart, 0, 8);
		ticketInfo.setUserId(ByteTool.bytes2long(userIdPart));

		// The category is read as a signed byte, so a stored value above 127 comes back negative.
		ticketInfo.setCategory(dataPart[8]);
		ticketInfo.setRealmPid(ByteTool.byte2int(dataPart, 9));

		byte[] issueDatePart = ArrayUtils.subarray(dataPart, 13, 21);
		ticketInfo.setIssueDate(ByteTool.bytes2long(issueDatePart));

		ticketInfo.setTtl(ByteTool.byte2int(dataPart, 21));

		int otherDataStart = -1;

		if (formatIndicator.isRandomDataCheck()) {
			ticketInfo.setRandomData(ArrayUtils.subarray(dataPart, 25, 41));
			otherDataStart = 41;
		} else {
			otherDataStart = 25;
		}

		// otherData = dataPart[otherDataStart:otherDataEnd]
		int otherDataLeng = dataPart[otherDataStart] & 0xFF;
		// For example, a start of 41 with a length byte of 30 reads bytes 42 to 71, and the end is
		// 72.
		int nOtherDataEndExclusive = otherDataStart + 1 + otherDataLeng;
		byte[] otherDataBytes = ArrayUtils.subarray(dataPart, otherDataStart + 1, nOtherDataEndExclusive);
		String otherData = new String(otherDataBytes);

		log.debug("otherData : " + otherData);
		// A missing or empty pid becomes -1.
		String pid = getOtherDataValue(TicketInfo.Key_BindPid, otherData);
		if (pid != null && pid.length() > 0) {
			ticketInfo.setBindPid(Long.parseLong(pid));
		} else {
			ticketInfo.setBindPid(-1);
		}
		String did = getOtherDataValue(TicketInfo.Key_DeviceID, otherData);
		ticketInfo.setDeviceId(did);
		String sid = getOtherDataValue(TicketInfo.Key_SessionID, otherData);
		ticketInfo.setSessionId(sid);
		String dt = getOtherDataValue(TicketInfo.Key_DeviceIdType, otherData);
		ticketInfo.setDeviceIdType(dt);
		return ticketInfo;
	}

	/**
	 * Copies nLength bytes starting at nStart; arraycopy throws if that range falls outside
	 * srcByte.
	 */
	public static byte[] byteSubArray(byte[] srcByte, int nStart, int nLength) {
		byte[] ret = new byte[nLength];
		System.arraycopy(srcByte, nStart, ret, 0, nLength);

		return ret;
	}

	/**
	 * A null realm gives null. An encode value of 0 means Base16 and any other value means Base64,
	 * while the other flags are true only when equal to 1. Category 2 reads randomDataCheckPid;
	 * every other category reads randomDataCheck.
	 */
	public static TicketFormatIndeicator getTicketFormatIndeicator(ServiceRealm realm, int nAccountType) {
		if (realm == null) {
			return null;
		}

		TicketFormatIndeicator idecicator = new TicketFormatIndeicator();

		if (realm.getEncode() == 0) {
			idecicator.setEncode(0);
		} else {
			idecicator.setEncode(1);
		}

		if (realm.getFEncryption() == 1) {
			idecicator.setEncrpt(true);
		} else {
			idecicator.setEncrpt(false);
		}

		if (realm.getFValidation() == 1) {
			idecicator.setHmac(true);
		} else {
			idecicator.setHmac(false);
		}

		if (nAccountType == 2) {
			if (realm.getRandomDataCheckPid() == 1)
				idecicator.setRandomDataCheck(true);
			else
				idecicator.setRandomDataCheck(false);
		}

		else {
			if (realm.getRandomDataCheck() == 1)
				idecicator.setRandomDataCheck(true);
			else
				idecicator.setRandomDataCheck(false);
		}

		return idecicator;
	}

	// return null if not exist the specific key; else return value
	private static String getOtherDataValue(String otherDataName, String otherDataPart) {
		if (otherDataPart == null || otherDataPart.length() == 0)
			return null;
		// Uses the first "key=" match; the value runs to the next '&' or to the end. For example,
		// for "did" in "pid=MTIz&did=YWJj", n is 9, m is -1 and the value starts at 13, giving
		// "YWJj".
		int n = otherDataPart.indexOf(otherDataName + "=");
		if (n == -1) {
			log.debug(otherDataName + "not found in otherDataPart");
			return null;
		}
		String value = null;
		int m = otherDataPart.indexOf("&", n);
		if (m == -1)
            value = otherDataPart.substring(n + otherDataName.length() + 1);
        else
            value = otherDataPart.substring(n + otherDataName.length() + 1, m);
        if (value == null) {
            log.debug(otherDataName + "'s value not found in otherDataPart");
            return null;
        } else {
            // A decode failure throws TicketParseException, while the other misses in this method
            // return null.
            try {
                value = new String(base64Encoder.decode(value), "utf-8");
                return value;
            } catch (Exception ee) {
                log.debug("decode(base64) " + otherDataName + "'s value[" + value + "] failed, Exception : " + ee.getMessage());
                throw new TicketParseException(ee);
            }
        }
	}

	// restores the '=' padding of a base64 string
	public static String trimBase64Str(String str) {
		// A length that is 2 mod 4 gains "==" and 3 mod 4 gains "=", so "YWI" becomes "YWI=";
		// lengths that are 0 or 1 mod 4 are returned unchanged.
		if (str.length() % 4 == 0)
			return str;
		else if (str.length() % 4 == 2)
			return str + "==";
		else if (str.length() % 4 == 3)
			return str + "=";
		else
			return str;
	}

	/**
	 * Checks a Z-format TGT: version char "Z", then Base64 whose padding is restored by
	 * trimBase64Str. Every failure throws InvalidTicketGrantingTicketException carrying isLpstgt
	 * instead of returning null. Decryption tries the current AES key first and the old one only
	 * while its deadline lies ahead. The HMAC check over getNoSignatureData falls back to the old
	 * HMAC key in the same way.
	 */
	public static TicketInfo parseTGT(boolean isLpstgt, String ticketValue, Key aesKey, Key oldAesKey, long oldAesKeyDeadTime, Key hmacKey, Key oldHmacKey, long oldHmacKeyDeadTime) throws TicketException {
		String v = ticketValue.substring(0, 1);
		if (!TicketInfo.VERSION_Z.equals(v)) {
			log.debug("wrong version : " + v);
			throw new InvalidTicketGrantingTicketException(isLpstgt);
		}

		byte[] byteData = null;
		try {
			byteData = Base64.decode(trimBase64Str(ticketValue.substring(1)), 16);
		} catch (Exception ee) {
			log.debug("invalid base64 format");
			throw new InvalidTicketGrantingTicketException(isLpstgt);
		}

		TicketInfo tgt = null;
		try {
			tgt = TGTGenerator.decode(aesKey, byteData);
		} catch (Exception ee) {
			log.debug("use new AES key decode failed!");
			// An oldAesKeyDeadTime of 0 or one already passed skips the old key, so tgt stays null
			// and is rejected below.
			if (oldAesKeyDeadTime > System.currentTimeMillis()) {
				log.debug("use old AES decode ... ");
				try {
					tgt = TGTGenerator.decode(oldAesKey, byteData);
				} catch (Exception eex) {
					log.debug("use old AES decode failed ");
				}
			}

		}

		if (tgt == null) {
			log.debug("invalid tgt, decode failed! ");
			throw new InvalidTicketGrantingTicketException(isLpstgt);
		}
		// Rejects a decoded service ticket offered in place of a TGT.
		if (tgt.getType() != TicketInfo.TYPE_TGT) {
			log.debug("invalid tgt, it is st! ");
			throw new InvalidTicketGrantingTicketException(isLpstgt);
		}
		byte[] hmacData = tgt.getHmacData();
		byte[] srcHmacData = tgt.getNoSignatureData();
		byte[] temHmaxData = CryptTool.HMACSHA256_128(hmacKey, srcHmacData);

		if (!byteCompare(hmacData, temHmaxData)) {
			log.debug("hmac check failed! ");
			if (oldHmacKeyDeadTime > System.currentTimeMillis()) {
				byte[] temOldHmaxData = CryptTool.HMACSHA256_128(oldHmacKey, srcHmacData);
				if (!byteCompare(hmacData, temOldHmaxData)) {
					log.debug("old hmac check failed! ");
					throw new InvalidTicketGrantingTicketException(isLpstgt);
				}
			} else {
				throw new InvalidTicketGrantingTicketException(isLpstgt);
			}
		}
		return tgt;
	}
}
