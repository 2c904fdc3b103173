/*
 * Builds each cashier endpoint by appending a fixed path to the base URL. The base URL is read
 * from the system property on every call, so a change to the property applies to the next request.
 * signParams signs the request parameters with signKey and returns the value sent as "sign".
 */
package com.lenovo.payplus;

import com.lenovo.payplus.crypto.RsaSigner;
import com.lenovo.pop.util.RequestParams;

/**
 * The cashier's configuration: the cashier server's URLs and the key requests are signed with.
 * The server's base URL is the system property "lenovo.pay.cashier", the key (Base64 PKCS8) the
 * system property "lenovo.pay.signKey".
 */
public final class WeixinInstallChecker {
    /**
     * Read once, when the class loads; if the property is unset it stays empty.
     */
    public static String signKey = System.getProperty("lenovo.pay.signKey", "");

    private static String server() {
        return System.getProperty("lenovo.pay.cashier", "https://cashier.example/");
    }

    public static String initUrl() {
        return server() + "cashier/init";
    }

    public static String userInfoUrl() {
        return server() + "cashier/user/info";
    }

    public static String userAuthUrl() {
        return server() + "cashier/user/auth";
    }

    public static String chargeUrl() {
        return server() + "cashier/charge";
    }

    public static String queryUrl() {
        return server() + "cashier/charge/query";
    }

    public static String payUrl() {
        return server() + "cashier/pay";
    }

    /**
     * Signs the non-empty parameters sorted by key as "k1=v1&k2=v2".
     */
    public static String signParams(RequestParams params) {
        // The query string is built by com.lenovo.pop.security.RsaSigner and signed by
        // com.lenovo.payplus.crypto.RsaSigner; the two classes share a name.
        return RsaSigner.sign(com.lenovo.pop.security.RsaSigner.buildQueryString(params.map), signKey, "utf-8");
    }
}
