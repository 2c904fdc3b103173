/*
 * Hex codec for the Encoder interface. Each byte becomes two lowercase hex digits, and decode
 * reverses this two characters at a time.
 */
package com.lenovo.lps.userservice.ticket.policy.support;

/**
 * 十六进制数据编码解码工具
 * 
 */
public class Base16Encoder implements Encoder {

	public Base16Encoder() {
	}

	@Override
	public String encode(byte[] src) throws Exception {
		StringBuffer strbuf = new StringBuffer(src.length * 2);
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xff treats the byte as 0–255. For example, 0x0A gives 10, which is
			// below 0x10, so it is padded to "0a", and -1 gives "ff".
			if (((int) src[i] & 0xff) < 0x10) {
				// 小于十六的补零处理
				strbuf.append("0");
			}
			strbuf.append(Long.toString((int) src[i] & 0xff, 16));
		}
		return strbuf.toString();
	}

	@Override
	public byte[] decode(String hexString) throws Exception {
		// An odd length is rejected before decoding. Non-hex pairs make Integer.parseInt throw
		// NumberFormatException, and either letter case is accepted.
		if (hexString.length() % 2 == 1) {
			throw new Exception("格式非法！");
		}
		byte[] bts = new byte[hexString.length() / 2];
		for (int i = 0; i < bts.length; i++) {
			// A pair such as "ff" parses to 255, and the cast wraps it to the byte -1.
			bts[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return bts;
	}
}
