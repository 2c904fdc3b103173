package com.lenovo.lps.hds.shared.util.ip;

/**An exception that denotes an IP address in an invalid format
 */
public class IPFormatException extends java.lang.IllegalArgumentException {

	/**
	 * Unchecked, like IllegalArgumentException, so parsing callers need not declare it; most
	 * throws here carry no message.
	 */
	private static final long serialVersionUID = 1L;

    public IPFormatException() {
        super();
        
    }

    public IPFormatException(String s) {
        super(s);
        
    }


}
