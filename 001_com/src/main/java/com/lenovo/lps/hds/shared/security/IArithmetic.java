package com.lenovo.lps.hds.shared.security;

import com.lenovo.lps.hds.shared.exception.HadesException;

import java.io.Serializable;

/** 
 * Encryption algorithm used to encode and decode text.
 * 
 * <p>
 * Basic algorithms have been prepared. It also opens the flexible algorithm
 * loading, your own encryption algorithm classes can be introduced to HDS.
 * 
 */
public interface IArithmetic extends Serializable {

    /**
     * default encoding
     */
    public final static String ARI_CHARACTER_SET = "UTF-8";

    /**
     * key, from the system property lfs.arithmetic.key; the default key without it
     */
    public final static String ARI_KEY = System.getProperty("lfs.arithmetic.key", "CHANGEME");

    public String encode(String sText) throws HadesException;

    public String decode(String sCode) throws HadesException;
    
    public String getType();

    /**
     * Arithmetic type used to identify the encryption method
     * 
     */
    public static enum IAType {
        BASE64("01"), DES("02"), AES("03"),PBE("04");

        private final String value;

        IAType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
