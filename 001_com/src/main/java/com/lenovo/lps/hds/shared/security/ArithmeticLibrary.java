/*
 * Keeps one shared table that maps an arithmetic type code to a ready instance, so callers can
 * pick an encoding by its code. The static block fills the table once, when the class is first
 * used, with the four built-in arithmetics under their IAType values. Callers then look up
 * entries, add their own under a code of their choosing, or reset the table to the built-ins. Only
 * the reset holds a lock, and it locks the map object itself.
 */
package com.lenovo.lps.hds.shared.security;

import com.lenovo.lps.hds.shared.exception.HadesException;
import com.lenovo.lps.hds.shared.exception.client.ClientInitException;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the available arithmetics, keyed by their type value.
 * 
 * <p>
 * Basic algorithms have been prepared. It also opens the flexible algorithm
 * loading, your own encryption algorithm classes can be introduced to HFS.
 * 
 */
public class ArithmeticLibrary {

    /**
     * arithmetic dictionary
     */
    private static Map<String, IArithmetic> iaMap = null;

    static {

        // The table is filled before any static method can run, so lookups never see a null map.
        init();
    }

    private ArithmeticLibrary() {}

    /**
     * Function for initialize the ArithmeticLibrary
     */
    private static void init() {
        // A new map is made on each call; reloadArithmetic calls this with the old map's lock
        // held.
        iaMap = new HashMap<String, IArithmetic>();
        iaMap.put(IArithmetic.IAType.BASE64.getValue(), new BaseArithmetic());
        iaMap.put(IArithmetic.IAType.DES.getValue(), new DesArithmetic());
        iaMap.put(IArithmetic.IAType.AES.getValue(), new AesArithmetic());
        iaMap.put(IArithmetic.IAType.PBE.getValue(), new PbeArithmetic());
    }

    /**
     * get the key <iaType> arithmetic
     * 
     * <p>
     * if not exist, throw the exception.
     * 
     * @param iaType
     *            {@link IArithmetic.IAType}
     * @return the arithmetic
     * @throws HadesException
     *             if arithmetic not exists
     */
    public static IArithmetic getArithmetic(String iaType)
            throws HadesException {

        // An unknown code, including null, is rejected here, so callers never get a null
        // arithmetic back.
        if (!iaMap.containsKey(iaType)) {
            throw new ClientInitException(70010L,
                    "This arithmetic not exists");
        }
        return iaMap.get(iaType);
    }

    /**
     * put a algorithm class into the reference
     * 
     * @param iaType
     *            {@link IArithmetic.IAType}
     * @param arithmetic
     */
    public static void addArithmetic(String iaType, IArithmetic arithmetic) {
        // An existing code is overwritten, so a built-in such as "03" can be replaced; a reload
        // brings back the built-ins.
        iaMap.put(iaType, arithmetic);
    }

    public static void reloadArithmetic() {
        synchronized (iaMap) {
            iaMap.clear();
            init();
        }
    }

}
