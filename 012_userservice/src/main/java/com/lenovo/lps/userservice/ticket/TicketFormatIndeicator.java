/*
 * Packs four ticket format flags into one hex digit character: bit 0 picks Base64 over Base16, bit
 * 1 encryption, bit 2 HMAC and bit 3 the random data check. parse turns a character in '0'-'9' or
 * 'A'-'F' into an instance by its index in HEX_ASCII. toByte rebuilds the character from the
 * fields, so parse(x).toByte() returns x for every valid x.
 */
package com.lenovo.lps.userservice.ticket;

import java.io.Serializable;

/**
 * <ul>
 * <li>[1]编码, 默认base64. bit0</li>
 * <li>[2]加密 bit1</li>
 * <li>[4]HMAC bit2</li>
 * <li>[8]randomDataCheck, 检查或不检查randomData. bit3</li>
 * </ul>
 * 
 */
public class TicketFormatIndeicator implements Serializable {
    
    /**
     * <ul>
     * <li>0000 &nbsp;0x30</li>
     * <li>0001 &nbsp;0x31</li>
     * <li>0010 &nbsp;0x32</li>
     * <li>0011 &nbsp;0x33</li>
     * <li>0100 &nbsp;0x34</li>
     * <li>0101 &nbsp;0x35</li>
     * <li>0110 &nbsp;0x36</li>
     * <li>0111 &nbsp;0x37</li>
     * <li>1000 &nbsp;0x38</li>
     * <li>1001 &nbsp;0x39</li>
     * <li>1010 &nbsp;0x41</li>
     * <li>1011 &nbsp;0x42</li>
     * <li>1100 &nbsp;0x43</li>
     * <li>1101 &nbsp;0x44</li>
     * <li>1110 &nbsp;0x45</li>
     * <li>1111 &nbsp;0x46</li>
     * </ul>
     */
    private static final byte[] HEX_ASCII = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
        'F' };
    /** 0表示BASE16编码 */
    public static final int ENCODE_BASE16 = 0;
    /** 1表示BASE64编码 */
    public static final int ENCODE_BASE64 = 1;
    /** 0表示不加密 */
    public static final boolean ENCRPT_NO = false;
    /** 1表示加密 */
    public static final boolean ENCRPT_YES = true;
    /** 0表示不计算HMAC */
    public static final boolean HMAC_NO = false;
    /** 1表示计算HMAC */
    public static final boolean HMAC_YES = true;
    /** 0表示不检查randomData */
    public static final boolean RANDOM_DATA_CHECK_NO = false;
    /** 1表示检查randomData */
    public static final boolean RANDOM_DATA_CHECK_YES = true;
    /** 编码方式 */
    private int encode = ENCODE_BASE64;
    /** 是否加密 */
    private boolean encrpt;
    /** 是否计算HMAC */
    private boolean hmac;
    /** 是否检查randomData */
    private boolean randomDataCheck;
    
    public int getEncode() {
        return encode;
    }
    
    /**
     * Any int is accepted, but toByte treats every value other than ENCODE_BASE64 as Base16.
     */
    public void setEncode(int encode) {
        this.encode = encode;
    }
    
    public boolean isEncrpt() {
        return this.encrpt;
    }
    
    public void setEncrpt(boolean encrpt) {
        this.encrpt = encrpt;
    }
    
    public boolean isHmac() {
        return this.hmac;
    }
    
    public void setHmac(boolean hmac) {
        this.hmac = hmac;
    }
    
    public boolean isRandomDataCheck() {
        return this.randomDataCheck;
    }
    
    public void setRandomDataCheck(boolean randomDataCheck) {
        this.randomDataCheck = randomDataCheck;
    }
    
    /**
     * Stores the values as given, with no checks.
     */
    public TicketFormatIndeicator(int encode, boolean encrpt, boolean hmac, boolean randomDataCheck) {
        this.encode = encode;
        this.encrpt = encrpt;
        this.hmac = hmac;
        this.randomDataCheck = randomDataCheck;
    }
    
    /**
     * Leaves encode at ENCODE_BASE64 and all three flags false, so toByte gives '1'.
     */
    public TicketFormatIndeicator() {
        super();
    }
    
    /**
     * 根据表示格式的串构造TicketFormatIndeicator
     * 
     * @param hexString
     *            表示格式的串, 0~9A~F
     * @return TicketFormatIndeicator, 若串不合要求, 则返回null
     */
    public static TicketFormatIndeicator parse(String hexString) {
        // Only a one-character string is accepted; null, empty or longer input gives null. For
        // '0'-'F' the default-charset byte is the ASCII code.
        if (hexString == null || hexString.length() != 1) {
            return null;
        }
        return parse(hexString.getBytes()[0]);
    }
    
    /**
     * 根据表示格式的值构造TicketFormatIndeicator
     * 
     * @param hexValue
     *            表示格式的值, 0~9A~F
     * @return TicketFormatIndeicator, 若串不合要求, 则返回null
     */
    public static TicketFormatIndeicator parse(byte hexValue) {
        int nValue = -1;
        // A linear search over the 16 characters. Lowercase 'a'-'f' or any other byte leaves
        // nValue at -1, and the method returns null.
        for (int i = 0; i < HEX_ASCII.length; i++) {
            if (HEX_ASCII[i] == hexValue) {
                nValue = i;
                break;
            }
        }
        if (0 > nValue) {
            return null;
        }
        TicketFormatIndeicator indeicator = new TicketFormatIndeicator();
        // Each bit of the index sets one flag. Example: 'D' is index 13, binary 1101, so Base64,
        // no encryption, HMAC on and random data check on.
        if (1 == (nValue & 1)) {
            indeicator.setEncode(ENCODE_BASE64);
        } else {
            indeicator.setEncode(ENCODE_BASE16);
        }
        if (2 == (nValue & 2)) { // NOSONAR
            indeicator.setEncrpt(ENCRPT_YES);
        } else {
            indeicator.setEncrpt(ENCRPT_NO);
        }
        if (4 == (nValue & 4)) { // NOSONAR
            indeicator.setHmac(HMAC_YES);
        } else {
            indeicator.setHmac(HMAC_NO);
        }
        if (8 == (nValue & 8)) { // NOSONAR
            indeicator.setRandomDataCheck(RANDOM_DATA_CHECK_YES);
        } else {
            indeicator.setRandomDataCheck(RANDOM_DATA_CHECK_NO);
        }
        return indeicator;
    }
    
    @Override
    public String toString() {
        // A single ASCII byte decoded with the default charset, which gives back the flag
        // character.
        return new String(new byte[] { this.toByte() });
    }
    
    /**
     * 取对应字符数据byte格式(0-9A-F)
     * 
     * @return hex ascii 0-9A-F
     */
    public byte toByte() {
        // Inverse of parse: the same bits are set from the fields and the sum indexes HEX_ASCII.
        // Base16 with only encryption gives 2, the character '2'.
        int n = 0;
        if (ENCODE_BASE64 == this.encode) {
            n = 1;
        }
        if (this.encrpt) {
            n = n | 2;
        }
        if (this.hmac) {
            n = n | 4;
        }
        if (this.randomDataCheck) {
            n = n | 8;
        }
        return HEX_ASCII[n];
    }
    
    /**
     * @param args
     */
    public static void main(String[] args) {
        // Demo only: prints the parse and toByte round trips. The loop stops at 16, so the 'G' and
        // 'H' at the end of str, for which parse would return null, are never used.
        System.out.println("0".getBytes().length);
        
        System.out.println(ENCRPT_YES ? 4 : 0);
        System.out.println(ENCRPT_NO ? 4 : 0);
        
        System.out.println(HMAC_YES ? 8 : 0);
        System.out.println(2);
        
        String str = "0123456789ABCDEFGH";
        char cc;
        for (int i = 0; i < 16; i++) {
            cc = str.substring(i, i + 1).charAt(0);
            byte b = TicketFormatIndeicator.parse(String.valueOf(cc)).toByte();
            System.out.println(cc + " : " + TicketFormatIndeicator.parse(String.valueOf(cc)).toString());
            System.out.println("" + (byte) cc + " : " + b);
        }
    }
    
}
