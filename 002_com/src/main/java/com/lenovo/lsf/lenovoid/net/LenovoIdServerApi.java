/*
 * Wraps the account server's HTTP endpoints. These cover registration, ticket-granting tickets
 * (TGT) and service tickets (ST), password changes, SMS and image verification codes, one-key SMS
 * registration, game-center links and real-name checks. Nearly every method follows one path:
 * gather device and locale values from DeviceInfo2 and list them as name/value pairs in a String
 * array; resolve the "uss" base URL through ServerInfo; send with HttpUtil.request or the retrying
 * HttpUtil.requestRetryHttp; then turn the response into a result through HttpParser,
 * HttpJsonParser or an HttpUtil handler. Failures come back as values rather than exceptions: int
 * methods return -201 or -203, String methods return "USS-..." codes, and the real-name methods
 * return short String arrays. Two pieces of state link calls: the TGT read from AccountStore under
 * "TgtData" by user name, and the static imageCodeTag, which getVerfyImageCode sets and the
 * three-argument getRegistByPhoneVC sends back.
 */
package com.lenovo.lsf.lenovoid.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.net.HttpUtil.RequestMethod;
import com.lenovo.lsf.lenovoid.storage.AccountStore;
import com.lenovo.lsf.lenovoid.util.DeviceInfo2;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.Md5Hasher;
import com.lenovo.lsf.lenovoid.util.ReflectUtil;
import com.lenovo.lsf.lenovoid.util.SimUtils;
import com.lenovo.lsf.lenovoid.util.OneKeyInfo;
import com.lenovo.lsf.lenovoid.util.SdkUtils;
import com.lenovo.lsf.lenovoid.biz.ImageLoadBiz;
import com.lenovo.pop.http.AsyncTaskRunner;
import com.lenovo.pop.http.ExecutorType;
import com.lenovo.pop.util.ServerConfig;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class LenovoIdServerApi {
    private static final String TAG = "LenovoIdServerApi";

    /**
     * Sent as the Content-Type header by most requests. Several GET calls send it too, while
     * getverificationstatus, addAccountByToken, getStData and getStCredentialByServer pass null
     * headers instead.
     */
    private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
    private static final String ACCOUNT_EMAIL = "email";
    private static final String ACCOUNT_MSISDN = "msisdn";
    /**
     * These constants use a different spelling from the "USS-0x02xx" literals returned elsewhere.
     * addAccountByToken, bindingThirdPartyAccount and getOneKeyRegisterDataNew return them, so
     * code that matches result strings has to expect both forms.
     */
    private static final String USS_200 = "USS-0200";
    private static final String USS_201 = "USS-0201";
    /**
     * Only registerAccount sends this, as the value of its "getcode" parameter.
     */
    private static final String GETCODE_LINK = "n";
    /**
     * getVerfyImageCode's background task sets this to the current time in milliseconds. The
     * three-argument getRegistByPhoneVC later sends it as "serialKey". The image must therefore be
     * requested before the code is submitted, so that both requests carry the same tag; until then
     * the empty initial value is what gets sent.
     */
    public static String imageCodeTag = "";

    /**
     * Return account type according to the given account instance.
     *
     * @param account A account instance.
     * @return The account type. It's "email" or "msisdn".
     */
    private static String getType(String account) {
        if (account != null) {
            return account.contains("@") ? ACCOUNT_EMAIL : ACCOUNT_MSISDN;
        } else {
            return ACCOUNT_MSISDN;
        }
    }

    /**
     * Register a new account on the server.
     *
     * @param context  Context for current application.
     * @param account  Account instance
     * @param password Account password.
     * @param token    String from Server side.
     * @param code     String from Server side.
     * @param city     Registration location.
     * @return Result code of the response, -201 without device id, -203 on network error.
     */
    public static int registerAccount(Context context, String account, String password,
            String token, String code, String city) {
        // Stays 0 if an exception other than HttpUtilException is thrown. The outer catch discards
        // it and control falls through to the return.
        int result = 0;
        try {
            String deviceid = DeviceInfo2.getDeviceId(context);
            // Without a device id no request is made; -201 comes back before any network work.
            if (deviceid == null) {
                return -201;
            }

            String type = getType(account);
            String lang = DeviceInfo2.getLang(context);
            String source = DeviceInfo2.getSource(context);
            String deviceidtype = DeviceInfo2.getDeviceIdType(context);
            String devicecategory = DeviceInfo2.getDeviceCategory();
            String devicevendor = DeviceInfo2.getDeviceVendor();
            String devicefamily = DeviceInfo2.getDeviceFamily();
            String devicemodel = DeviceInfo2.getDeviceModel();
            String osversion = DeviceInfo2.getOsVersion();
            String imsi = DeviceInfo2.getImsi(context);

            // The array is read as consecutive name, value pairs, so every entry added must come
            // with its partner. Here "t" carries the token and "c" the code, which are the same
            // names forgetPassword uses.
            String[] params = new String[] {
                    "lang", lang, "source", source, "deviceidtype", deviceidtype, "deviceid",
                    deviceid, "devicecategory", devicecategory, "devicevendor", devicevendor,
                    "devicefamily", devicefamily, "devicemodel", devicemodel, "osversion",
                    osversion, "getcode", GETCODE_LINK, "t", token, "c", code, "reglocation", city,
                    "password", password, "imsi", imsi
            };

            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String[] accNames = new String[] {
                    type, account
            };
            // The account goes in the query string, not in the body. The pair {type, account} is
            // passed to HttpUtil.urlencode and appended after "?", so the server receives the
            // account under "email" or "msisdn".
            String path = "accounts/1.2/user/newdevice?"
                    + HttpUtil.urlencode(accNames);

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", CONTENTTYPE);

            HttpResponse response;
            try {
                // This is a single attempt through HttpUtil.request, not the retrying variant. A
                // transport failure arrives as HttpUtilException and is reported as -203.
                response = HttpUtil.request(RequestMethod.POST, ussServerUrl, path,
                        params, headers);
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "registerAccount", e);
                return -203;
            }
            // The int result comes from the HTTP status alone through handleStatusCodeRetInt; no
            // body is parsed here.
            result = HttpUtil.handleStatusCodeRetInt(response);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Get the verification information of an account.
     *
     * @param context  Context for current application.
     * @param account A Instance of account.
     * @param dqa  Password of the account.
     * @return Result code of the response, -203 on network error.
     */
    public static int getVerifyInfo(Context context, String account,
            String dqa) {
        // Stays 0 when an unexpected exception is swallowed by the empty outer catch.
        int result = 0;
        try {
            String lang = DeviceInfo2.getLang(context);
            String source = DeviceInfo2.getSource(context);
            String type = getType(account);
            // Unlike registerAccount, the account travels among the request parameters under its
            // type name, and dqa is sent as "password".
            String[] params = new String[] {
                    type, account, "password", dqa, "lang", lang, "source", source
            };

            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String path = "accounts/1.2/v/getinfo";

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", CONTENTTYPE);

            HttpResponse response;
            try {
                // Sent as a single GET attempt, with the form Content-Type header still attached.
                response = HttpUtil.request(RequestMethod.GET, ussServerUrl, path,
                        params, headers);
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "getVerifyInfo", e);
                return -203;
            }

            result = HttpUtil.handleStatusCodeRetInt(response);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Get the status of the verify from server side.
     *
     * @param context  Context for current application.
     * @param username A instance of account.
     * @return The verification data, or "USS-0x0200" when it can't be parsed,
     * "USS-0x0202" when no TGT is stored, "USS-0x0203" on network exception.
     */
    public static String getverificationstatus(Context context, String username) {
        LenovoLog.info("fastonekey", "--LenovoIdServerApi-getverificationstatus-username :" + username);
        String retData = null;
        try {
            String lang = DeviceInfo2.getLang(context);
            // The stored TGT is looked up by user name in AccountStore's "TgtData" entries. If
            // none is found, the server is never contacted and "USS-0x0202" is returned.
            String tgt = AccountStore.getInstance().getUserIdByName(context,
                    "TgtData", username);
            if (tgt == null) {
                return "USS-0x0202";
            }

            String source = DeviceInfo2.getSource(context);
            String[] params = new String[] {
                    "lpsutgt", tgt, "lang", lang, "source", source
            };
            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String path = "accounts/1.2/v/getverificationstatus";
            HttpResponse response = null;
            try {
                // This request uses the retrying call, which also needs the Context, and sends no
                // headers.
                response = HttpUtil.requestRetryHttp(context, RequestMethod.GET, ussServerUrl,
                        path, params, null);
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "getverificationstatus", e);
                return "USS-0x0203";
            }

            // Only a 200 body is parsed. If parsing yields null the result becomes "USS-0x0200";
            // any other status is mapped to an error string by handleErrorRetStr.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                retData = HttpParser.parseVerificationData(response);
                if (retData == null) {
                    retData = "USS-0x0200";
                }
            } else {
                retData = HttpUtil.handleErrorRetStr(response);
            }
        } catch (Exception e) {
        }
        // retData is still null here if an unexpected exception was swallowed above.
        LenovoLog.info("fastonekey", "--LenovoIdServerApi-getverificationstatus-retData :" + retData);
        return retData;
    }

    /**
     * Get Tgt data from server side.
     *
     * @param context     Context for current application.
     * @param username    Username.
     * @param password    Password
     * @param useOneKPass Annotate whether password key is a OneKeyPassword or not.
     * @return String value of the tgt data
     */
    public static String getTgtData(Context context, String username, String password,
            boolean useOneKPass) {
        // Remains null if an exception other than HttpUtilException escapes into the empty catch.
        String tgtData = null;

        try {
            String deviceid = DeviceInfo2.getDeviceId(context);
            if (deviceid == null) {
                // The String form of the missing-device-id code; registerAccount returns the int
                // -201 instead.
                return "USS-0x0201";
            }

            String type = getType(username);
            String lang = DeviceInfo2.getLang(context);
            String source = DeviceInfo2.getSource(context);
            String deviceidtype = DeviceInfo2.getDeviceIdType(context);
            String devicecategory = DeviceInfo2.getDeviceCategory();
            String devicevendor = DeviceInfo2.getDeviceVendor();
            String devicefamily = DeviceInfo2.getDeviceFamily();
            String devicemodel = DeviceInfo2.getDeviceModel();
            String osversion = DeviceInfo2.getOsVersion();
            String imsi = DeviceInfo2.getImsi(context);
            // Hashing happens before the useOneKPass choice. A one-key password is therefore
            // digested exactly like a normal one, and only the parameter name it is sent under
            // changes.
            String md5 = Md5Hasher.getInstance().md5(password);
            // The password is sent as the MD5 digest of its MD5 digest.
            password = Md5Hasher.getInstance().md5(md5);

            // Sent as "passwordEncryptionType" next to the digested password; the value is passed
            // through unchanged.
            int passwordEncryptionType = 1;

            // "osname" is always "Android" here. The password field is named "onekpass" or
            // "password" depending on useOneKPass.
            String[] params = new String[] {
                    "lang", lang, "source", source, "deviceidtype", deviceidtype, "deviceid",
                    deviceid, "devicecategory", devicecategory, "devicevendor", devicevendor,
                    "devicefamily", devicefamily, "devicemodel", devicemodel, "osversion",
                    osversion, "osname", "Android",
                    useOneKPass ? "onekpass" : "password",
                    password, "imsi", imsi, "passwordEncryptionType",
                    String.valueOf(passwordEncryptionType)
            };

            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String[] accNames = new String[] {
                    type, username
            };

            String path = null;
            // The one-key flow posts to the get2 endpoint, and the plain flow posts to get. Both
            // append the URL-encoded account the same way.
            if (useOneKPass) {
                path = "authen/1.2/tgt/user/get2?"
                        + HttpUtil.urlencode(accNames);
            } else {
                path = "authen/1.2/tgt/user/get?"
                        + HttpUtil.urlencode(accNames);
            }
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", CONTENTTYPE);

            HttpResponse response;
            try {
                // One-key requests go through requestRetryHttp, while plain password logins make a
                // single HttpUtil.request attempt.
                if (useOneKPass) {
                    response = HttpUtil.requestRetryHttp(context, RequestMethod.POST,
                            ussServerUrl, path,
                            params, headers);
                } else {
                    response = HttpUtil.request(RequestMethod.POST, ussServerUrl, path,
                            params, headers);
                }
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "getTgtData", e);
                return "USS-0x0203";
            }

            // A 200 response is parsed into TGT data, with "USS-0x0200" when nothing can be read.
            // Any other status becomes the server's error string.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                tgtData = HttpParser.parseTgtData(response);
                if (tgtData == null) {
                    tgtData = "USS-0x0200";
                }
            } else {
                tgtData = HttpUtil.handleErrorRetStr(response);
            }

        } catch (Exception e) {
        }

        // Either a TGT, a "USS-..." code, or null after a swallowed exception.
        return tgtData;
    }

    /**
     * Get a tgt by a token of the given realm.
     *
     * @param context       Context for current application.
     * @param realm         Type of the token.
     * @param singleleToken The token.
     * @return String value of the tgt data
     */
    public static String addAccountByToken(Context context, String realm,
            String singleleToken) {
        // Exchanges a service token for a TGT. The token is sent as "passvalue" with passtype
        // "lpsust", together with its realm; no account name is involved.
        LenovoLog.info("fastonekey", "--LenovoIdServerApi-addAccountByToken-authTokenType :" + realm);
        String retData = null;
        try {
            String deviceid = DeviceInfo2.getDeviceId(context);
            if (deviceid == null) {
                // Returns the USS_201 constant rather than the "USS-0x0201" literal that
                // getTgtData uses for the same case.
                return USS_201;
            }

            String lang = DeviceInfo2.getLang(context);
            String source = DeviceInfo2.getSource(context);
            String deviceidtype = DeviceInfo2.getDeviceIdType(context);
            String devicecategory = DeviceInfo2.getDeviceCategory();
            String devicevendor = DeviceInfo2.getDeviceVendor();
            String devicefamily = DeviceInfo2.getDeviceFamily();
            String devicemodel = DeviceInfo2.getDeviceModel();
            String imsi = DeviceInfo2.getImsi(context);

            // Unlike getTgtData, this request carries no osversion or osname, and it is sent
            // without the Content-Type header.
            String[] params = new String[] {
                    "lang", lang, "source", source, "deviceidtype", deviceidtype, "deviceid",
                    deviceid, "devicecategory", devicecategory, "devicevendor", devicevendor,
                    "devicefamily", devicefamily, "devicemodel", devicemodel, "imsi", imsi,
                    "passtype", "lpsust", "passvalue", singleleToken, "realm", realm
            };

            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String path = "authennoup/1.0/tgt/getbypass";

            HttpResponse response;
            try {
                response = HttpUtil.requestRetryHttp(context, RequestMethod.POST,
                        ussServerUrl,
                        path, params, null);
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "addAccountByToken", e);
                return "USS-0x0203";
            }
            // The response is handled like getTgtData: a parsed TGT, "USS-0x0200" when parsing
            // fails, or the server error string.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                retData = HttpParser.parseTgtData(response);
                if (retData == null) {
                    retData = "USS-0x0200";
                }
            } else {
                retData = HttpUtil.handleErrorRetStr(response);
            }

        } catch (Exception e) {
        }
        // retData is null here only if an unexpected exception was swallowed.
        LenovoLog.info("fastonekey", "--LenovoIdServerApi-addAccountByToken-retData :" + retData);
        return retData;
    }

    /**
     * Bind a third-party account.
     *
     * @param context       Context for current application.
     * @param username      Username.
     * @param password      The password or password-key.
     * @param packagename   App key.
     * @param accesstoken   Access-token value.
     * @param refreshtoken  Refresh-token value.
     * @param oauthversion  The OAuth version.
     * @param thirdpartname The name of the third party.
     * @param thirddesc     Description of the third-party account
     * @param useOneKPass   Annotate whether password key is a OneKeyPassword or not.
     * @param regist        Whether regist to third-party account or not.
     * @return String of data get from Server side
     */
    public static String bindingThirdPartyAccount(Context context, String username, String password,
            String packagename, String accesstoken, String refreshtoken, String oauthversion,
            String thirdpartname, String thirddesc, boolean useOneKPass, int regist) {
        // Holds the result returned to the caller: TGT data, a "USS-..." code, or null after a
        // swallowed exception.
        String tgtData = null;
        HttpResponse response = null;
        try {
            String deviceid = DeviceInfo2.getDeviceId(context);
            if (deviceid == null) {
                return USS_201;
            }

            String type = getType(username);
            String lang = DeviceInfo2.getLang(context);
            String source = DeviceInfo2.getSource(context);
            String deviceidtype = DeviceInfo2.getDeviceIdType(context);
            String devicecategory = DeviceInfo2.getDeviceCategory();
            String devicevendor = DeviceInfo2.getDeviceVendor();
            String devicefamily = DeviceInfo2.getDeviceFamily();
            String devicemodel = DeviceInfo2.getDeviceModel();
            String imsi = DeviceInfo2.getImsi(context);

            // useOneKPass changes two parameter names: "onekpass" and "name" instead of "password"
            // and "thirdpartyname". The password is sent exactly as passed in, with no hashing
            // here, and a null thirddesc is sent as an empty string.
            String[] params = new String[] {
                    "lang", lang, "source", source, "deviceidtype", deviceidtype, "deviceid",
                    deviceid, "devicecategory", devicecategory, "devicevendor", devicevendor,
                    "devicefamily", devicefamily, "devicemodel", devicemodel, "imsi", imsi,
                    useOneKPass ? "onekpass" : "password",
                    password,
                    useOneKPass ? "name" : "thirdpartyname",
                    thirdpartname, "appkey", packagename,
                    "accesstoken", accesstoken,
                    "refreshtoken", refreshtoken,
                    "oauthversion", oauthversion,
                    "regist", String.valueOf(regist),
                    "thirddesc", (thirddesc == null ? "" : thirddesc)
            };

            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String[] accounts = new String[] {
                    type, username
            };
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", CONTENTTYPE);

            String path;
            // The one-key flow reuses a get2 endpoint at version 1.4; otherwise the request goes
            // to the third-party bind endpoint.
            if (useOneKPass) {
                path = "authen/1.4/tgt/user/get2?"
                        + HttpUtil.urlencode(accounts);
            } else {
                path = "authenthird/1.0/thirdLoginBind?"
                        + HttpUtil.urlencode(accounts);
            }
            try {
                // Only the one-key flow uses the retrying request; the bind endpoint gets a single
                // attempt.
                if (useOneKPass) {
                    response = HttpUtil.requestRetryHttp(context, RequestMethod.POST, ussServerUrl,
                            path, params,
                            headers);
                } else {
                    response = HttpUtil.request(RequestMethod.POST, ussServerUrl, path, params,
                            headers);
                }
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "bindingThirdPartyAccount", e);
                return "USS-0x0203";
            }
            // A null response is treated the same as a network exception.
            if (response == null) {
                return "USS-0x0203";
            }
            // Each endpoint has its own success parser: parseTgtData for the one-key flow and
            // parseApi68TgtData for the bind endpoint.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                if (useOneKPass) {
                    tgtData = HttpParser.parseTgtData(response);
                } else {
                    tgtData = HttpParser.parseApi68TgtData(response);
                }
                if (tgtData == null) {
                    // The fallback here is USS_200 ("USS-0200"), not the "USS-0x0200" literal used
                    // by the sibling methods.
                    tgtData = USS_200;
                }
            } else {
                // Errors are read with the matching parser: handleErrorRetStr for the one-key flow
                // and HttpJsonParser.parseError for the bind endpoint.
                if (useOneKPass) {
                    tgtData = HttpUtil.handleErrorRetStr(response);
                } else {
                    tgtData = HttpJsonParser.parseError(response);
                }
            }

        } catch (Exception e) {
        }
        return tgtData;
    }

    /**
     * Renew the stored tgt on the server side.
     *
     * @param context  Context for current application.
     * @param username Username.
     * @return tgt data get from Server side
     */
    public static String getNewTgtData(Context context, String username) {
        LenovoLog.info("fastonekey", "--LenovoIdServerApi-getNewTgtData-username :" + username);
        String retData = null;
        try {
            // Only a TGT already stored for this user can be renewed; without one the method
            // returns "USS-0x0202" and makes no request.
            String tgt = AccountStore.getInstance().getUserIdByName(context,
                    "TgtData", username);
            if (tgt == null) {
                return "USS-0x0202";
            }

            String lang = DeviceInfo2.getLang(context);
            String source = DeviceInfo2.getSource(context);
            String[] params = new String[] {
                    "source", source, "lang", lang, "lpsutgt", tgt
            };
            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String path = "authen/1.2/tgt/renew";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", CONTENTTYPE);

            HttpResponse response = null;
            try {
                response = HttpUtil.requestRetryHttp(context, RequestMethod.POST, ussServerUrl,
                        path, params,
                        headers);
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "getNewTgtData", e);
                return "USS-0x0203";
            }
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                // A successful renewal is read with parseNewTgtData, not parseTgtData, and a null
                // parse becomes "USS-0x0200".
                retData = HttpParser.parseNewTgtData(response);
                if (retData == null) {
                    retData = "USS-0x0200";
                }
            } else {
                retData = HttpUtil.handleErrorRetStr(response);
            }

        } catch (Exception e) {
        }
        // Null here means an unexpected exception was swallowed.
        LenovoLog.info("fastonekey", "--LenovoIdServerApi-getNewTgtData-retData :" + retData);
        return retData;
    }

    /**
     * Get St data from server by the given tgt and package credentials.
     *
     * @param context      Context for current application.
     * @param realm        A instance of Realm.
     * @param username     Username.
     * @param tid          The tgt data.
     * @param packagename  Package name.
     * @param PackageCheck Package signature.
     * @param srvname      Name of the app
     * @return St data get from Server side
     */
    public static String getStCredentialByServer(Context context, String realm, String username,
            String tid, String packagename, String PackageCheck, String srvname) {
        LenovoLog.info("fastonekey", "--LenovoIdServerApi-getStCredentialByServer-rid :" + realm +
                "  userName:" + username + "  packageName:" + packagename
                +
                "  packageSign:" + PackageCheck + "  appName:" + srvname
        );
        String retData = null;
        // The TGT comes from the caller rather than from AccountStore. A null value is rejected
        // before the try block, so no device lookup or request happens.
        if (tid == null) {
            return "USS-0x0202";
        }

        try {
            String tgtData = tid;
            String source = DeviceInfo2.getSource(context);
            String lang = DeviceInfo2.getLang(context);
            // Besides the TGT and realm, the calling package's name, signature and app name are
            // sent, so the ticket is requested on behalf of that package.
            String[] params = new String[] {
                    "source", source, "lang", lang, "lpsutgt", tgtData, "realm", realm,
                    "packagename", packagename, "packagesign", PackageCheck, "appname", srvname
            };
            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String path = "authen/1.2/st/getbycredential";
            LenovoLog.debugTagged(TAG,
                    "getbycredential realid = " + realm);

            HttpResponse response = null;
            try {
                response = HttpUtil.requestRetryHttp(context, RequestMethod.GET, ussServerUrl,
                        path, params,
                        null);
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "getStCredentialByServer", e);
                // Before returning, a network failure is recorded as a failed "lenovoid_getst"
                // analytics event carrying the exception message.
                AnalyticsDataHelper.trackEventFail(
                        "lenovoid_getst",
                        "getst_network_exception", e.getMessage());
                return "USS-0x0203";
            }

            // The non-200 case is checked first and mapped to the server's error string.
            if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                retData = HttpUtil.handleErrorRetStr(response);
            } else {
                retData = HttpParser.parseSTData(response);
                // A parsed value that is empty or already a USS code is replaced by "USS-0x0200".
                // That value is returned at once, so the final log line is skipped.
                if (SdkUtils.isUssOrEmpty(retData)) {
                    return "USS-0x0200";
                }
            }

        } catch (Exception e) {
        }
        LenovoLog.info("fastonekey", "--LenovoIdServerApi-getStCredentialByServer-retData :" + retData);
        return retData;
    }

    /**
     * Get St data from Server by the stored tgt.
     *
     * @param context  Context for current application.
     * @param realm    A instance of Realm.
     * @param username Username.
     * @return St data get from Server side
     */
    public static String getStData(Context context, String realm, String username) {
        LenovoLog.info("fastonekey", "--LenovoIdServerApi-getStData-rid :" + realm + "  username:" +
                username);
        String retData = null;
        try {
            // Unlike getStCredentialByServer, the TGT is read from AccountStore for this user
            // name.
            String tgtData = AccountStore.getInstance().getUserIdByName(context,
                    "TgtData", username);
            if (tgtData == null) {
                return "USS-0x0202";
            }

            String source = DeviceInfo2.getSource(context);
            String lang = DeviceInfo2.getLang(context);
            String[] params = new String[] {
                    "source", source, "lang", lang, "lpsutgt", tgtData, "realm", realm
            };
            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String path = "authen/1.2/st/get";

            HttpResponse response = null;
            try {
                // Sent as GET with retries and no headers; a transport failure is tracked as the
                // same analytics event as in getStCredentialByServer.
                response = HttpUtil.requestRetryHttp(context, RequestMethod.GET, ussServerUrl,
                        path, params,
                        null);
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "getStData", e);
                AnalyticsDataHelper.trackEventFail(
                        "lenovoid_getst",
                        "getst_network_exception", e.getMessage());
                return "USS-0x0203";
            }

            if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                retData = HttpUtil.handleErrorRetStr(response);
            } else {
                retData = HttpParser.parseSTData(response);
                // Empty or USS-coded parse results collapse to "USS-0x0200" and are returned
                // directly.
                if (SdkUtils.isUssOrEmpty(retData)) {
                    return "USS-0x0200";
                }
            }

        } catch (Exception e) {
        }
        LenovoLog.info("fastonekey", "--LenovoIdServerApi-getStData-retData :" + retData);
        return retData;
    }

    /**
     * Modify the password, from oldpass to newpass.
     *
     * @param context     Context for current application.
     * @param oldpass     The original password.
     * @param newpass     The new given password, which will be used to replace the original password.
     * @param accountName An instance of Account.
     * @return Result code of the response, -203 on network error.
     */
    public static int setPasswdInfo(Context context, String oldpass, String newpass,
            String accountName) {
        // Stays 0 when an unexpected exception is swallowed by the empty catch.
        int result = 0;

        try {
            String type = getType(accountName);
            String source = DeviceInfo2.getSource(context);
            String lang = DeviceInfo2.getLang(context);
            // Both passwords are sent exactly as passed in; unlike getTgtData, nothing is hashed
            // here.
            String[] params = new String[] {
                    "source", source, "lang", lang, "password", oldpass, "newpassword", newpass
            };

            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String[] accNames = new String[] {
                    type, accountName
            };
            // The account is placed in the query string under its type, as in registerAccount.
            String path = "accounts/1.2/passwd/modify?"
                    + HttpUtil.urlencode(accNames);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", CONTENTTYPE);

            HttpResponse response;
            try {
                response = HttpUtil.request(RequestMethod.POST, ussServerUrl, path,
                        params, headers);
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "setPasswdInfo", e);
                return -203;
            }

            // The result is derived from the HTTP status only.
            result = HttpUtil.handleStatusCodeRetInt(response);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Reset the password when you forget.
     *
     * @param context     Context for current application.
     * @param accountName A instance of account.
     * @param dqa         The inforamtion from the server side.
     * @param dqq         The inforamtion from the server side.
     * @return Result code of the response, -203 on network error.
     */
    public static int forgetPassword(Context context, String accountName, String dqa, String dqq) {
        int result = 0;
        try {
            String type = getType(accountName);
            String source = DeviceInfo2.getSource(context);
            String lang = DeviceInfo2.getLang(context);
            // dqa and dqq are sent as "t" and "c", the same names registerAccount uses for its
            // token and code.
            String[] params = new String[] {
                    "source", source, "lang", lang, "t", dqa, "c", dqq
            };

            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String[] accNames = new String[] {
                    type, accountName
            };
            // The account is placed in the query string under its type name.
            String path = "accounts/1.2/passwd/forgot?"
                    + HttpUtil.urlencode(accNames);

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", CONTENTTYPE);

            HttpResponse response;
            try {
                response = HttpUtil.request(RequestMethod.POST, ussServerUrl, path,
                        params, headers);
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "forgetPassword", e);
                return -203;
            }

            // The int result comes from the status code through handleStatusCodeRetInt.
            result = HttpUtil.handleStatusCodeRetInt(response);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Get UserInfo according to the given authToken.
     *
     * @param context   Context for current application.
     * @param authToken Token generated from server side.
     * @param realm     A contant string.
     * @return UserInfo instance.
     */
    public static UserInfo getUserInfoByToken(Context context, String authToken, String realm) {
        // Begins as an empty UserInfo, so every path that reaches the end returns an object, with
        // errors recorded through setError.
        UserInfo userinfo = new UserInfo();
        LenovoLog.info("fastonekey", "--LenovoIdServerApi-getUserInfoByToken");
        try {
            String lang = DeviceInfo2.getLang(context);
            // The service ticket is sent as "lpsust" together with the realm it was issued for.
            String[] params = new String[] {
                    "lang", lang, "realm", realm, "lpsust", authToken
            };

            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String path = "verifyst/1.2/getuserinfo";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", CONTENTTYPE);

            HttpResponse response;
            try {
                // Sent as GET with retries; a transport failure sets "USS-0x0203" on the fresh
                // object.
                response = HttpUtil.requestRetryHttp(context, RequestMethod.GET, ussServerUrl,
                        path, params,
                        null);
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "getUserInfoByToken", e);
                userinfo.setError("USS-0x0203");
                return userinfo;
            }
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                // On 200 the object is replaced by whatever HttpJsonParser.parseUserInfo builds.
                userinfo = HttpJsonParser.parseUserInfo(response);
            } else {
                String err = HttpJsonParser.parseError(response);
                // An empty error string from the parser is reported as "USS-0x0200" so the caller
                // always sees some error code.
                if (TextUtils.isEmpty(err)) {
                    userinfo.setError("USS-0x0200");
                } else {
                    userinfo.setError(err);
                }
            }
        } catch (Exception e) {
            // Other exceptions are printed and the method returns whatever userinfo holds at that
            // moment.
            e.printStackTrace();
        }
        LenovoLog.info("fastonekey", "--LenovoIdServerApi-getUserInfoByToken-userinfo :" + userinfo);
        return userinfo;
    }

    /**
     * Logout from server side.
     *
     * @param context Context for current application.
     * @param account Account string
     * @param tgt     Tgt string
     * @return Result code of the response, -203 on network error.
     */
    public static int logout(Context context, String account, String tgt) {
        int result = 0;
        try {

            String source = DeviceInfo2.getSource(context);
            String lang = DeviceInfo2.getLang(context);
            // The TGT is supplied by the caller rather than read from AccountStore.
            String[] params = new String[] {
                    "source", source, "lang", lang, "lpsutgt", tgt
            };

            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String path = "authen/1.2/clientlogout";

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", CONTENTTYPE);
            HttpResponse response = null;

            try {
                // Logout posts with retries, and a transport failure becomes -203.
                response = HttpUtil.requestRetryHttp(context, RequestMethod.POST,
                        ussServerUrl, path,
                        params, headers);
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "logout", e);
                return -203;
            }
            // Otherwise the status code alone decides the int result.
            result = HttpUtil.handleStatusCodeRetInt(response);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Picks the subscriber id of slot 0, then of slot 1, taking the first non-empty one. It
     * returns null when both are empty.
     */
    private static String getImsi(Context context) {
        String imsi = null;
        String imsi1 = SimUtils.getSubscriberId(context, 0);
        String imsi2 = SimUtils.getSubscriberId(context, 1);
        if (!TextUtils.isEmpty(imsi1)) {
            imsi = imsi1;
        } else if (!TextUtils.isEmpty(imsi2)) {
            imsi = imsi2;
        }
        return imsi;
    }

    /**
     * Get the operator of Sim card.
     *
     * @param context Context for current application.
     * @param imsi    IMSI info
     * @return String value of SimOperator
     */
    private static String getSimOperator(Context context, String imsi) {
        // Tries the TelephonyManager SIM operator first; getSimString may replace it with a list
        // element or with the IMSI prefix.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String SimOperator = tm.getSimOperator();
        SimOperator = getSimString(imsi, SimOperator);
        if (SimOperator != null) {
            SimOperator = SimOperator.trim();
        }
        // A non-empty value ends the search; the reflection fallback below runs only when nothing
        // was found.
        if (!TextUtils.isEmpty(SimOperator)) {
            return SimOperator;
        }

        if (SimOperator == null) {
            // Reflection looks up a static getDefault(Context) on
            // "android.provider.MultiSIMUtils". A null result ends the search with null.
            Object obj = ReflectUtil
                    .invokeStatic("android.provider.MultiSIMUtils", "getDefault",
                            new Class[] {
                                    Context.class
                            },
                            new Object[] {
                                    context
                            });
            if (obj == null) {
                return null;
            }

            // Asks that object for the slot 0 subscriber id and takes its first five characters
            // when it is longer than five.
            String subscriberId = (String) ReflectUtil.invokeInstance(obj, "getSubscriberId",
                    new Class[] {
                            int.class
                    },
                    Integer.valueOf(0));
            if (subscriberId != null && subscriberId.length() > 5) {
                return subscriberId.substring(0, 5);
            }

            // Falls back to slot 1 under the same length rule. If neither id qualifies,
            // SimOperator stays null.
            subscriberId = (String) ReflectUtil.invokeInstance(obj, "getSubscriberId",
                    new Class[] {
                            int.class
                    },
                    Integer.valueOf(1));
            if (subscriberId != null && subscriberId.length() > 5) {
                SimOperator = subscriberId.substring(0, 5);
            }
        }

        return SimOperator;
    }

    /**
     * Get the currently registerd operator in Radio
     *
     * @param context Context for current application.
     * @param imsi    IMSI info
     * @return String value of the operator
     */
    private static String getNetworkOperator(Context context, String imsi) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Starts from the registered network operator and normalizes it through getSimString with
        // the same IMSI.
        String NetworkOperator = tm.getNetworkOperator();
        NetworkOperator = getSimString(imsi, NetworkOperator);
        LenovoLog.debugTagged(TAG,
                "getNetworkOperator getSimOperator = " + NetworkOperator);

        // An empty network value falls back to the full getSimOperator chain.
        if (TextUtils.isEmpty(NetworkOperator)) {
            NetworkOperator = getSimOperator(context, imsi);
            LenovoLog.debugTagged(TAG,
                    "getNetworkOperator getSimOperator = " + NetworkOperator);
        }
        return NetworkOperator;
    }

    // Picks an operator code out of a (possibly comma separated) list, else the IMSI prefix.
    private static String getSimString(String imsi, String Operator) {
        String result = null;
        // A null or blank operator falls back to the IMSI's first five characters, for example
        // "123456789" gives "12345". An IMSI of five characters or fewer leaves the result null.
        if (Operator == null || Operator.trim().length() <= 0) {
            if (imsi != null && imsi.length() > 5) {
                result = imsi.substring(0, 5);
            }
        } else {
            // A single value without a comma is returned exactly as given, untrimmed.
            if (!Operator.contains(",")) {
                return Operator;
            } else {
                // In a comma list, element 0 is checked first and then element 1, and the first
                // one containing "46" wins. For example "31026,46002" gives "46002", while
                // "12345,67890" leaves the result null. Elements after the second are never
                // examined.
                String[] temp = Operator.split(",");
                if (temp.length > 0) {
                    if (temp[0].contains("46")) {
                        return temp[0];
                    } else if (temp[1].contains("46")) {
                        return temp[1];
                    }
                } else {
                    // split drops trailing empty strings, so an operator made only of commas, such
                    // as ",", yields an empty array and lands here on the IMSI prefix.
                    if (imsi != null && imsi.length() > 5) {
                        result = imsi.substring(0, 5);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Get the data on key-registration.
     *
     * @param context Context for current application.
     * @return One key retrieve information.
     */
    public static OneKeyInfo getOneKeyRegisterDataNew(Context context) {
        OneKeyInfo info = null;
        try {
            String deviceid = DeviceInfo2.getDeviceId(context);
            if (deviceid == null) {
                // Missing device id is reported inside a OneKeyInfo through errorMessage rather
                // than as a null return.
                info = new OneKeyInfo();
                info.errorMessage = USS_201;
                return info;
            }
            // Both operator lookups use this one IMSI, so the reported IMSI, SIM operator and
            // network operator stay consistent.
            String imsi = getImsi(context);
            String SimOperator = getSimOperator(context, imsi);
            String NetworkOperator = getNetworkOperator(context, imsi);
            LenovoLog.debugTagged(TAG, "start imsi = " + imsi + ",simoperator = "
                    + SimOperator + ",networkoperator = " + NetworkOperator);
            // A network operator that is null, empty, the text "null" or "00000" is replaced by
            // the SIM operator before being sent as "no".
            if (NetworkOperator == null || TextUtils.isEmpty(NetworkOperator)
                    || "null".equals(NetworkOperator)
                    || "00000".equals(NetworkOperator)) {
                NetworkOperator = SimOperator;
                LenovoLog.debugTagged(TAG, "use simoperator instead of networkoperator");
            }

            String msource = DeviceInfo2.getSource(context);
            String lang = DeviceInfo2.getLang(context);
            String deviceidtype = DeviceInfo2.getDeviceIdType(context);
            String devicecategory = DeviceInfo2.getDeviceCategory();
            String devicevendor = DeviceInfo2.getDeviceVendor();
            String devicefamily = DeviceInfo2.getDeviceFamily();
            String devicemodel = DeviceInfo2.getDeviceModel();
            // nextInt(999999) yields 0 to 999998, and values below 100000 are shifted up by
            // 100000. The result always has six digits, for example 4321 becomes "104321" and
            // 523000 stays "523000".
            int randNum = (new SecureRandom()).nextInt(999999);
            String password = randNum < 100000 ? String.valueOf(randNum + 100000) : String
                    .valueOf(randNum);
            // Sent with "type" fixed to "1"; "so" and "no" carry the SIM and network operator
            // codes worked out above.
            String[] params = new String[] {
                    "password", password, "source", msource, "deviceidtype", deviceidtype,
                    "deviceid", deviceid, "devicecategory", devicecategory, "devicevendor",
                    devicevendor, "devicefamily", devicefamily, "devicemodel", devicemodel,
                    "lang", lang, "type", "1", "imsi", imsi, "so", SimOperator, "no",
                    NetworkOperator
            };

            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String path = "accounts/1.4/user/new/sms";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", CONTENTTYPE);

            HttpResponse response;
            try {
                response = HttpUtil.requestRetryHttp(context, RequestMethod.POST, ussServerUrl,
                        path, params,
                        headers);
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "getOneKeyRegisterDataNew", e);
                // Unlike the other failure paths, a network exception returns null with no error
                // message.
                return null;
            }

            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                info = HttpParser.parseOneKeyRegisterData(response);
                if (info != null) {
                    // The locally generated password is attached to the parsed info, so the caller
                    // receives the exact value that was sent.
                    info.password = password;
                }
            } else {
                LenovoLog.debugTagged(TAG, "imsi = " + imsi + ",simoperator = "
                        + SimOperator + ",networkoperator = " + NetworkOperator);
                String error = HttpUtil.handleErrorRetStr(response);
                // A non-200 status still returns an object, with the server's error string in
                // errorMessage.
                info = new OneKeyInfo();
                info.errorMessage = error;
            }
        } catch (Exception e) {
        }
        // Null here means the network request failed, the parser returned null, or an exception
        // was swallowed.
        return info;
    }

    /**
     * Get the OneKeyRegister result .
     *
     * @param context Context for current application.
     * @param ok      One key information generated from server side.
     * @return String value of One Key Register result.
     */
    public static String getOneKeyRegisterResultNew(Context context, String ok) {
        String retData = null;
        try {
            // The one-key value from the registration step is sent as "k", with "type" fixed to
            // "1" as in getOneKeyRegisterDataNew.
            String[] params = new String[] {
                    "k", ok, "type", "1"
            };

            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String path = "accounts/1.4/user/q/sms";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", CONTENTTYPE);

            HttpResponse response = null;
            try {
                response = HttpUtil.requestRetryHttp(context, RequestMethod.POST, ussServerUrl,
                        path, params,
                        headers);
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "getOneKeyRegisterResultNew", e);
                return "USS-0x0203";
            }

            // A 200 response returns the parsed result, or "USS-0x0200" when nothing could be
            // parsed. Any other status falls through to the error string.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                retData = HttpParser.parseOneKeyRegisterResult(response);
                if (retData != null) {
                    return retData;
                } else {
                    return "USS-0x0200";
                }
            }

            retData = HttpUtil.handleErrorRetStr(response);

        } catch (Exception e) {
        }
        // Null only when an unexpected exception was swallowed.
        return retData;
    }

    public static String modifyPassword(Context context, String userName, int vcType, String code,
            String fastpassword, String dqq) {
        // Starts as an empty string, so network failures and swallowed exceptions both return "".
        String retData = "";
        try {
            String type = getType(userName);
            String lang = DeviceInfo2.getLang(context);
            // Uses DeviceInfo2.getSourceCode rather than getSource, matching the signed branch of
            // getVerifyCode.
            String source = DeviceInfo2.getSourceCode(context);
            String deviceidtype = DeviceInfo2.getDeviceIdType(context);
            String osversion = DeviceInfo2.getOsVersion();
            String realm = "cashier.example";

            // The new password is sent together with the SMS verification code, under a fixed
            // realm.
            String[] params = new String[] {
                    "username", userName, "realm", realm,
                    "source", source, "verifycode", code,
                    "newpassword", fastpassword
            };

            String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
            String[] accNames = new String[] {
                    type, userName
            };
            String path = "accounts/1.5/mpwd";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", CONTENTTYPE);

            HttpResponse response = null;
            try {
                // A single GET attempt is made; the response is interpreted by
                // HttpUtil.handlempwdResponse.
                response = HttpUtil.request(RequestMethod.GET, ussServerUrl, path,
                        params, headers);
            } catch (HttpUtilException e) {
                LenovoLog.errorWithThrowable(TAG, "modifyPassword", e);
                return "";
            }

            retData = HttpUtil.handlempwdResponse(response);
        } catch (Exception e) {
        }
        return retData;
    }

    public static ResponseResult getRegistByPhoneVC(Context context, String account) {
        String areacode = "";
        // account must be non-null, because startsWith runs before any guard. A leading "+" is
        // treated as a three-character area code, so "+44123456" splits into "+44" and "123456";
        // longer prefixes are not handled.
        if (account.startsWith("+")) {
            areacode = account.substring(0, 3);
            account = account
                    .substring(3, account.length());
        }
        // The type is taken from the stripped number, which makes it "msisdn" unless an "@" is
        // present.
        String type = getType(account);
        String lang = DeviceInfo2.getLang(context);
        String[] params = new String[] {
                "type", "1", "lang", lang,
                "areacode", areacode
        };

        String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
        String[] accNames = new String[] {
                type, account
        };
        String path = "accounts/1.4/sendSmsCode?"
                + HttpUtil.urlencode(accNames);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", CONTENTTYPE);

        HttpResponse response = null;
        try {
            response = HttpUtil.requestRetryHttp(context, RequestMethod.POST, ussServerUrl,
                    path, params,
                    headers);
        } catch (HttpUtilException e) {
            LenovoLog.debugWithThrowable(TAG, "getRegistByPhoneVC", e);
            return ResponseResult.EXCEPTION;
        }

        // The error body is parsed whatever the status. An empty error falls back to the numeric
        // status, for example 200 becomes "200", and ResponseResult.getResponse maps that string
        // to a result.
        String err = HttpParser.parseError(response);
        int statusCode = response.getStatusLine().getStatusCode();
        if (TextUtils.isEmpty(err)) {
            err = Integer.toString(statusCode);
        }

        return ResponseResult.getResponse(err);
    }

    public static ResponseResult getRegistByPhoneVC(Context context, String account,
            String VerifyCode) {
        String areacode = "";
        // The same three-character area-code split as the single-argument overload; account must
        // be non-null.
        if (account.startsWith("+")) {
            areacode = account.substring(0, 3);
            account = account
                    .substring(3, account.length());
        }
        String type = getType(account);
        String lang = DeviceInfo2.getLang(context);
        // Adds the image captcha: "serialKey" is the tag from the last getVerfyImageCode call and
        // "code" is the text the user typed.
        String[] params = new String[] {
                "type", "1", "lang", lang,
                "areacode", areacode, "serialKey", imageCodeTag,
                "code", VerifyCode
        };

        String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
        String[] accNames = new String[] {
                type, account
        };
        String path = "accounts/1.4/sendSmsCode?"
                + HttpUtil.urlencode(accNames);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", CONTENTTYPE);

        HttpResponse response = null;
        try {
            response = HttpUtil.requestRetryHttp(context, RequestMethod.POST, ussServerUrl,
                    path, params,
                    headers);
        } catch (HttpUtilException e) {
            LenovoLog.debugWithThrowable(TAG, "getRegistByPhoneVC", e);
            return ResponseResult.EXCEPTION;
        }

        // Like the other overload, the parsed error, or else the status code as text, selects the
        // ResponseResult.
        String err = HttpParser.parseError(response);
        int statusCode = response.getStatusLine().getStatusCode();
        if (TextUtils.isEmpty(err)) {
            err = Integer.toString(statusCode);
        }

        return ResponseResult.getResponse(err);
    }

    public static String getVerifyCode(Context context, String userName, int vcType, String areaCode,
            String st) {
        String type = getType(userName);
        String lang = DeviceInfo2.getLang(context);
        String[] params;
        // vcType chooses the parameter set: 4 and 5 send the caller's st as "lpsutgt" with the
        // area code; 2 sends a signed request by phone number; any other value sends only type,
        // lang and area code.
        if (vcType == 5
                || vcType == 4) {
            params = new String[] {
                    "type", String.valueOf(vcType), "lang", lang,
                    "areacode", areaCode, "lpsutgt", st
            };
        } else if (vcType == 2) {
            String realm = "cashier.example";
            String source = DeviceInfo2.getSourceCode(context);
            String signkey = "SIGN_KEY_PLACEHOLDER";
            // The signature input is signkey, userName, realm, source and the decimal vcType
            // joined in that order. It is hashed with SHA-256 and hex-encoded in lowercase by
            // Hex.encodeHex, so changing any part or the order changes "sign".
            String encodeStr = signkey + userName + realm + source
                    + String.valueOf(vcType);
            String sign = new String(Hex.encodeHex(DigestUtils.sha256(encodeStr)));
            params = new String[] {
                    "phone", userName, "lang", lang,
                    "realm", realm, "source", source,
                    "type", String.valueOf(vcType), "sign", sign
            };
        } else {
            params = new String[] {
                    "type", String.valueOf(vcType), "lang", lang,
                    "areacode", areaCode
            };
        }

        String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
        String[] accNames = new String[] {
                type, userName
        };
        // No query string is added here; userName reaches the server only as "phone" in the vcType
        // 2 branch.
        String path = "accounts/1.5/sendSmsCode";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", CONTENTTYPE);

        HttpResponse response = null;
        try {
            // Sent as GET with retries. A network failure returns "", and otherwise
            // HttpUtil.handleSendSmsCodeResponse decides the result.
            response = HttpUtil.requestRetryHttp(context, RequestMethod.GET, ussServerUrl,
                    path, params,
                    headers);
        } catch (HttpUtilException e) {
            LenovoLog.debugWithThrowable(TAG, "getVerifyCode", e);
            return "";
        }

        return HttpUtil.handleSendSmsCodeResponse(response);
    }

    public static String regLogin(Context context, String phoneNum, String verifyCode, String areaCode) {
        // Drops a three-character "+" prefix from the number; the area code travels separately in
        // areaCode. Nothing here is inside a try, so unchecked exceptions reach the caller.
        if (phoneNum.startsWith("+")) {
            phoneNum = phoneNum.substring(3, phoneNum.length());
        }
        String deviceid = DeviceInfo2.getDeviceId(context);
        if (deviceid == null) {
            return "USS-0x0201";
        }

        String type = getType(phoneNum);
        String lang = DeviceInfo2.getLang(context);
        String source = DeviceInfo2.getSource(context);
        String deviceidtype = DeviceInfo2.getDeviceIdType(context);
        String devicecategory = DeviceInfo2.getDeviceCategory();
        String devicevendor = DeviceInfo2.getDeviceVendor();
        String devicefamily = DeviceInfo2.getDeviceFamily();
        String devicemodel = DeviceInfo2.getDeviceModel();
        String osversion = DeviceInfo2.getOsVersion();
        String imsi = DeviceInfo2.getImsi(context);

        // The SMS code stands in for a password, so a successful call both registers and logs in,
        // returning a TGT.
        String[] params = new String[] {
                "lang", lang, "code", verifyCode,
                "source", source, "deviceidtype", deviceidtype,
                "deviceid", deviceid, "devicecategory",
                devicecategory, "devicevendor", devicevendor,
                "devicefamily", devicefamily, "devicemodel",
                devicemodel, "osversion", osversion, "imsi", imsi,
                "areacode", areaCode
        };

        String ussServerUrl = ServerInfo.queryServerUrl(context, "uss");
        String[] accNames = new String[] {
                type, phoneNum
        };
        String path = "accounts/1.4/regLogin?" + HttpUtil.urlencode(accNames);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", CONTENTTYPE);

        HttpResponse response = null;
        try {
            response = HttpUtil.requestRetryHttp(context, RequestMethod.POST, ussServerUrl,
                    path, params,
                    headers);
        } catch (HttpUtilException e) {
            LenovoLog.debugWithThrowable(TAG, "regLogin", e);
            return "USS-0x0203";
        }

        String retData = null;
        // Results follow the getTgtData convention: a TGT, "USS-0x0200" when parsing fails, or the
        // server's error string.
        if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
            retData = HttpParser.parseTgtData(response);
            if (retData == null) {
                retData = "USS-0x0200";
            }
        } else {
            retData = HttpUtil.handleErrorRetStr(response);
            LenovoLog.debugTagged(TAG, "regLogin failed: " + retData);
        }

        return retData;
    }

    public static boolean isAccountCanUse(Context context, String account) {
        final String SERVICE_NAME = "uss";
        String ussServerUrl = ServerInfo.queryServerUrl(context, SERVICE_NAME);
        String type = getType(account);
        String[] accNames = new String[] {
                type, account
        };
        // Posts the account in the query string with no body parameters.
        String path = "accounts/1.4/getUid?"
                + HttpUtil.urlencode(accNames);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", CONTENTTYPE);

        HttpResponse response = null;
        try {
            response = HttpUtil.requestRetryHttp(context, RequestMethod.POST, ussServerUrl, path,
                    null,
                    headers);
            int err = HttpJsonParser.parserIntError(response);
            // Only a parsed error of 103 means the account can be used. Any other value, or a
            // network failure, returns false.
            if (err == 103) {
                LenovoLog.debugTagged(TAG,
                        "isAccountCanUse:can use this account = " + account);
                return true;
            }
        } catch (HttpUtilException e) {
            LenovoLog.debugWithThrowable(TAG, "isAccountUsed", e);
        }

        return false;
    }

    public static int isAccountExist(Context context, String account) {
        final String SERVICE_NAME = "uss";
        String ussServerUrl = ServerInfo.queryServerUrl(context, SERVICE_NAME);
        String type = getType(account);
        String[] accNames = new String[] {
                type, account
        };
        String path = "accounts/1.4/getUid?"
                + HttpUtil.urlencode(accNames);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", CONTENTTYPE);

        HttpResponse response = null;
        try {
            response = HttpUtil.requestRetryHttp(context, RequestMethod.POST, ussServerUrl, path,
                    null,
                    headers);
            // Returns the parsed error value as is, so the caller interprets it; a network failure
            // gives -203.
            int err = HttpJsonParser.parserIntError(response);
            LenovoLog.debugTagged(TAG,
                    "isAccountExist exist = " + err);
            return err;
        } catch (HttpUtilException e) {
            LenovoLog.debugWithThrowable(TAG, "isAccountExist", e);
        }
        return -203;
    }

    public static boolean getGameCenterUrl(Context context, String realm, String pn,
            List<FloatViewInfo> tList, String token, String openAppId) {
        AccountStore.getInstance();
        // A missing visit time is sent as "0". After each successful call the stored time is
        // updated, so the next request sends the time of the last success.
        String lastTime = AccountStore.getLastVisitTime(context);
        if (lastTime == null) {
            lastTime = "0";
        }
        boolean ret = false;
        String[] params = new String[] {
                "pn", pn,
                "realm", realm,
                "lastTime", lastTime,
                "token", token,
                "openAppId", openAppId,
        };
        // The server base comes from the "lenovo.gamecenter.server" system property when set,
        // otherwise from the built-in default.
        String serverUrl = System.getProperty("lenovo.gamecenter.server", "http://gamecenter.example/business/");
        String path = "game_sdk!getAppLink.action";
        LenovoLog.debugTagged(TAG, "getGameCenterUrl="
                + serverUrl);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", CONTENTTYPE);
        HttpResponse response = null;
        try {
            response = HttpUtil.requestRetryHttp(context, RequestMethod.GET, serverUrl,
                    path, params,
                    headers);
        } catch (HttpUtilException e) {
            LenovoLog.debugWithThrowable(TAG, "getGameCenterUrl", e);
            e.printStackTrace();
            return ret;
        }
        // The parser fills the caller's tList and reports success; the list is only as complete as
        // the parser leaves it.
        ret = HttpJsonParser.parserGameCenterInfo(response, tList);
        if (ret) {
            // Only a successful parse records the visit time, in seconds, so a failed call resends
            // the previous lastTime.
            String timemark = Long.toString(SdkUtils.currentTimeSeconds());
            AccountStore.getInstance();
            AccountStore.saveLastVisitTime(context, timemark);
        }
        return ret;
    }

    public static String[] requestRealAuthInfo(Context context, String userId, String source) {
        LenovoLog.info("fastonekey", "--LenovoIdServerApi--requestRealAuthInfo :" + userId);
        String[] params = new String[] {
                "c", "getVerifiedConf",
                "userID", userId,
                "source", source
        };

        String path = "mobile_charge_for_game_center.xhtml";
        // These real-name calls go to ServerConfig's server, not to the "uss" server used above.
        String ussServerUrl = ServerConfig.getServerUrl();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", CONTENTTYPE);
        HttpResponse response = null;
        try {
            response = HttpUtil.requestRetryHttp(context, RequestMethod.POST, ussServerUrl, path,
                    params,
                    headers);
        } catch (HttpUtilException e) {
            LenovoLog.debugWithThrowable(TAG, "checkRealAuthBySDK=", e);
            // A network failure returns {"0", ""}; a response always produces "1" as the first
            // element.
            return new String[] {
                    "0", ""
            };
        }
        return handleRequestRealAuthInfoResponse(response);

    }


    private static String[] handleRequestRealAuthInfoResponse(HttpResponse response) {

        String retData = "";
        try {
            // Reads the whole body as text; if reading fails, the body stays "" but the status
            // element is still "1".
            retData = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LenovoLog.debugTagged(TAG, "handleRequestRealAuthInfoResponse : " + retData);
        return new String[] {
                "1", retData
        };
    }

    public static String[] checkRealAuthBySDK(Context context, String st, String realmId) {
        LenovoLog.info("fastonekey", "--LenovoIdServerApi--checkRealAuthBySDK :" + realmId);
        String[] params = new String[] {
                "st", st,
                "realm", realmId
        };

        String path = "mobile_query_real_identify.xhtml";
        String ussServerUrl = ServerConfig.getServerUrl();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", CONTENTTYPE);
        HttpResponse response = null;
        try {
            response = HttpUtil.requestRetryHttp(context, RequestMethod.POST, ussServerUrl, path,
                    params,
                    headers);
        } catch (HttpUtilException e) {
            LenovoLog.debugWithThrowable(TAG, "checkRealAuthBySDK.HttpUtilException=", e);

            // A network failure returns {"3", ""}; otherwise HttpUtil.handleCheckRealAuthResponse
            // builds the array.
            return new String[] {
                    "3", ""
            };
        }
        return HttpUtil.handleCheckRealAuthResponse(response);

    }


    public static String[] registRealAuthBySDK(Context context, String st, String realmId,
            String idNumber, String realName) {
        // The ID number and real name are sent as given, together with the service ticket and
        // realm.
        String[] params = new String[] {
                "st", st,
                "idnumber", idNumber,
                "realname", realName,
                "realm", realmId
        };

        String ussServerUrl = ServerConfig.getServerUrl();
        String path = "mobile_verify_real_identity.xhtml";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", CONTENTTYPE);
        HttpResponse response = null;
        try {
            response = HttpUtil.requestRetryHttp(context, RequestMethod.POST, ussServerUrl, path,
                    params,
                    headers);
        } catch (HttpUtilException e) {
            LenovoLog.debugTagged("realauth", "checkRealAuth="
                    + e.toString());
            // A network failure returns a four-element array {"00", "0", "0", ""}, the same length
            // as the success result built by handleRegistRealAuthResponse.
            return new String[] {
                    "00", "0", "0", ""
            };
        }
        LenovoLog.debugTagged("realauth", "response=" + response.toString()
        );
        return HttpUtil.handleRegistRealAuthResponse(response);

    }

    public static void getVerfyImageCode(final Context context, final ImageView imageView,
            final ImageLoadingListener listener) {
        try {
            // The URL is built on a background executor; this method returns before the image
            // loads.
            AsyncTaskRunner.getInstance().execute(ExecutorType.DEFAULT, new Runnable() {
                @Override
                public void run() {
                    // The tag is replaced on every request, so only the most recently requested
                    // image matches what getRegistByPhoneVC sends as serialKey.
                    imageCodeTag = String.valueOf(System.currentTimeMillis());
                    String serverUrl = ServerInfo.queryServerUrl(context, "uss");
                    String path = "capt/1.2/getimage";

                    String source = DeviceInfo2.getSource(context);
                    // The URL is built by plain concatenation: the "uss" base, the path, then
                    // source and the tag as "t", so the server can tie the image to the tag.
                    String url = serverUrl + path + "?" + "source" + "=" + source + "&t=" + imageCodeTag;
                    // The load is posted to the main looper, because an ImageView may only be
                    // touched on the UI thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoadBiz.INIT.loadImage(url, imageView, listener);
                            LenovoLog.debugTagged("getVerfyImageCode", "url=" + url);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // This catches only failures while submitting the task; exceptions thrown inside
            // either Runnable are not caught here.
            LenovoLog.errorWithThrowable(TAG, "getVerfyImageCode", e);
        }
    }
}
