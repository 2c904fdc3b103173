/*
 * Talks to the certification endpoint for the real-name check. doCheckRealAuth queries the user's
 * status with a GET, then either reports it or opens the certification screen; doRegistRealAuth
 * submits an encrypted ID number and name with a POST. Both build a parameter map, sign it with
 * RSA2 and add the signature last. Both send realm and token headers and parse the reply into
 * RegistAuthResult. Outcomes reach the caller through OnAuthVerifyListener as onBackSuccess or
 * onBackFailed, from the enqueue callbacks. INIT is the enum's one shared instance.
 */
package com.lenovo.lsf.lenovoid.userauth.biz;

import android.content.Context;

import com.lenovo.lsf.lenovoid.api.OnAuthVerifyListener;
import com.lenovo.lsf.lenovoid.util.DeviceInfo2;
import com.lenovo.lsf.lenovoid.util.LenovoLog;
import com.lenovo.lsf.lenovoid.util.RealmUtil;
import com.lenovo.lsf.lenovoid.ui.RegistRealAuthActivity;
import com.lenovo.lsf.lenovoid.userauth.bean.RegistAuthResult;
import com.lenovo.pop.http.PayManager;
import com.lenovo.pop.http.RequestBuilder;
import com.lenovo.pop.util.RequestParams;
import com.lenovo.pop.http.Response;
import com.lenovo.pop.util.SdkUtil;

/**
 * 查询授权请求
 */
public enum AuthVerifyBiz {
    INIT;

    private static final String TAG = "authverify";

    /**
     * Callers pass one of these check types, and RegistAuthResult's config helpers match it
     * against the login or pay status.
     */
    public static final int CHECK_BY_CP_LOGIN = 1;//cp登录过程中验证实名
    public static final int CHECK_BY_PAY = 2;//支付前置验证

    /**
     * The reply code 10000 is treated as success; certificationStatus 1 means certification is
     * already done.
     */
    private static final int AUTH_RESULT_SUCCESS = 10000;
    private static final int VERIFY_AUTH_END = 1;//认证状态完成

    /**
     * 查询用户实名认证结果
     *
     * @param context context
     * @param st st
     * @param checkType 1:登录验证 2：支付验证
     * @param callBack 回调
     */
    public final void doCheckRealAuth(final Context context, final String st, final int checkType, final OnAuthVerifyListener callBack) {
        // An exception thrown in this block is printed and swallowed, and no callback is made for
        // it.
        try {
            RequestParams params = new RequestParams();//所有参数
            params.put("appId", SdkUtil.getAppId());
            params.put("openAppId", RealmUtil.getRealm(context));
            params.put("sign_type", "RSA2");
            // The signature covers appId, openAppId and sign_type; sign is added only after
            // signing, so it is not in the signed map.
            String sign = SdkUtil.sign(params.map);
            params.put("sign", sign);

            String realm = RealmUtil.getRealm(context);
            // Pay checks replace the realm header with a fixed value, and finalRealm hands that
            // same value on to the certification screen.
            if (checkType == CHECK_BY_PAY) {
                realm = "cashier.example";
            }
            // A final copy, so the anonymous callback can capture it.
            final String finalRealm = realm;
            RequestBuilder.get(SdkUtil.getBaseUrl() + "game-ms-user-identify-core/api/gameCertification/certification")
                    .header("realm", realm)
                    .header("token", st)
                    .params(params)
                    .enqueue(new PayManager<RegistAuthResult>(RegistAuthResult.class) {

                        // onError reports whatever these hold: 0 and "error" unless a parsed reply
                        // has already replaced them.
                        int code;
                        String message = "error";

                        @Override
                        public void onSuccess(Response response) {
                            super.onSuccess(response);
                            LenovoLog.debugTagged("doCheckRealAuth", "onSuccess getResult:" + response.message);
                            // A missing or wrongly typed body returns without any callback.
                            if (null == response.data || !(response.data instanceof RegistAuthResult)) {
                                return;
                            }
                            RegistAuthResult result = (RegistAuthResult) response.data;
                            code = result.code;
                            message = result.message;
                            // Success needs both code 10000 and a data block; otherwise
                            // onBackFailed gets the server's code and message. For example, code
                            // 10000 with null data still fails, with code 10000.
                            if (code == AUTH_RESULT_SUCCESS && result.data != null) {
                                if (callBack != null) {
                                    // Already certified: reports true with args and pi, then
                                    // stops.
                                    if (result.data.certificationStatus == VERIFY_AUTH_END) {//认证完成
                                        callBack.onBackSuccess(true, result.data.args, result.data.pi);
                                        return;
                                    }
                                    //认证未完成
                                    RegistAuthResult.DataBean.VerifyConfigStatusBean verifyConfigStatus = result.data.verifyConfigStatus;
                                    // Not certified: when the config requires verification for
                                    // this check type, the screen opens with the forced flag and
                                    // takes the callback. A null config or a closed status falls
                                    // through to onBackSuccess(false, ...).
                                    if (verifyConfigStatus != null && verifyConfigStatus.isNeedVerify(checkType)) {
                                        //需要验证用户实名认证
                                        RegistRealAuthActivity.doRegistRealAuth(context, st, finalRealm, verifyConfigStatus.isForceVerify(checkType), callBack);
                                        return;
                                    }
                                    callBack.onBackSuccess(false, result.data.args, result.data.pi);
                                }
                                // Returns even when callBack is null, so a success code never
                                // reaches the failure branch below.
                                return;
                            }

                            if (callBack != null) {
                                callBack.onBackFailed(code, message);
                            }
                        }

                        @Override
                        public void onError(Response response) {
                            super.onError(response);
                            if (callBack != null) {
                                callBack.onBackFailed(code, message);
                            }
                        }

                    });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 实名认证
     *
     * @param context context
     * @param st st
     * @param idNumber idNumber
     * @param name name
     * @param realm realm
     * @param callBack callBack
     */
    public final void doRegistRealAuth(Context context, String st, String idNumber, String name, String realm, final OnAuthVerifyListener callBack) {
        // Same signing order as doCheckRealAuth, but the ID number and name are encrypted before
        // signing, and device and SDK details are added.
        RequestParams params = new RequestParams();//所有参数
        params.put("appId", SdkUtil.getAppId());
        params.put("deviceModel", DeviceInfo2.getDeviceModel());
        params.put("idNumber", SdkUtil.encrypt(idNumber));//加密
        params.put("name", SdkUtil.encrypt(name));//加密
        params.put("openAppId", RealmUtil.getRealm(context));
        params.put("osVersion", DeviceInfo2.getOsVersion());
        params.put("sdkVersion", "V2.8.2");//标识sdk的版本号

        params.put("sign_type", "RSA2");
        String sign = SdkUtil.sign(params.map);
        params.put("sign", sign);//设置签名

        // A POST to the same path the status query uses, sent as JSON; the realm comes from the
        // caller rather than being derived here.
        RequestBuilder.post(SdkUtil.getBaseUrl() + "game-ms-user-identify-core/api/gameCertification/certification")
                .header("realm", realm)
                .header("token", st).params(params).asJson().enqueue(new PayManager<RegistAuthResult>(RegistAuthResult.class) {

                    int code;
                    String message = "error";
                    boolean isVerify;

                    @Override
                    public void onSuccess(Response response) {
                        super.onSuccess(response);
                        // An unusable body returns without any callback.
                        if (null == response.data || !(response.data instanceof RegistAuthResult)) {
                            return;
                        }

                        LenovoLog.debug("doRegistRealAuth relust:" + response.message);

                        RegistAuthResult result = (RegistAuthResult) response.data;
                        code = result.code;
                        message = result.message;
                        if (code == AUTH_RESULT_SUCCESS && result.data != null) {
                            if (callBack != null) {
                                // True only for status 1, so a successful submission that leaves
                                // the user uncertified reports false rather than failing.
                                isVerify = result.data.certificationStatus == VERIFY_AUTH_END;
                                callBack.onBackSuccess(isVerify, result.data.args, result.data.pi);
                            }
                            return;
                        }

                        if (callBack != null) {
                            callBack.onBackFailed(code, message);
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onBackFailed(code, message);
                        }
                    }

                });
    }
}
