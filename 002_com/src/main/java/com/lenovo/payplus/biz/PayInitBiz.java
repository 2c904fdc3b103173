/*
 * Fetches cashier configuration and user information with RSA-signed requests. Each hex reply is
 * decrypted with AesHexCipher and parsed on an IO executor, and the result is delivered on the
 * main looper. initSdk runs the configuration fetch on an IO executor and wraps its callback, so a
 * failure still reports success when loaclInitInfo is non-null. getUserInfo follows the same path
 * for a UserInitBean: sign, send, decrypt, parse, then post. Parms holds the request field names,
 * and the VALUE_ constants hold the version values sent with them.
 */
package com.lenovo.payplus.biz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.payplus.WeixinInstallChecker;
import com.lenovo.payplus.bean.InitInfo;
import com.lenovo.payplus.bean.UserInitBean;
import com.lenovo.payplus.callback.InitInfoCallBack;
import com.lenovo.payplus.callback.InitUserCallBack;
import com.lenovo.payplus.crypto.RsaSigner;
import com.lenovo.payplus.uitils.LogUtil;
import com.lenovo.pop.http.AsyncTaskRunner;
import com.lenovo.pop.http.ExecutorType;
import com.lenovo.pop.http.JsonParser;
import com.lenovo.pop.http.PayManager;
import com.lenovo.pop.http.RequestBuilder;
import com.lenovo.pop.http.Response;
import com.lenovo.pop.security.AesHexCipher;

public enum PayInitBiz {
    INIT;
    /**
     * When non-null, this is reported as success after a failed configuration fetch; no method
     * here assigns it.
     */
    private InitInfo loaclInitInfo = null;

    public static final String VALUE_CASHIER_VER = "1.0";
    public static final String VALUE_RSA_VER = "1.0";
    public static final String VALUE_CONFIG_VER = "1.0";
    
    public class Parms{
    	  public static final String CASHIER_VER 	= "cashierVer";
    	  public static final String RSA_VER 		= "rsaVer";
    	  public static final String CONFIG_VER 	= "configVer";
    	  public static final String APP_ID 		= "appID";
    	  public static final String NONCE 			= "nonce";
    	  public static final String SIGN 			= "sign";
    	  public static final String AUTH_NAME 		= "authName";
    	  public static final String AMOUNT 		= "amount";
    }

    public final void initSdk(final Activity activity, final String appID, final InitInfoCallBack initInfoCallBack) {
        // AsyncTaskRunner.init is called before every execute, here and in both reply handlers.
        AsyncTaskRunner.init();
        AsyncTaskRunner.execute(ExecutorType.IO, new Runnable() {
            @Override
            public void run() {
                // The config version sent is always VALUE_CONFIG_VER.
                getInitInfo(activity, VALUE_CONFIG_VER, appID, new InitInfoCallBack() {
                    @Override
                    public void onSuccess(Response response, InitInfo initInfo) {
                        initInfoCallBack.onSuccess(response, initInfo);
                    }

                    @Override
                    public void onError(Response response) {
                        // A failed fetch falls back to the stored InitInfo and passes the error
                        // response alongside it.
                        if(loaclInitInfo != null){
                            initInfoCallBack.onSuccess(response, loaclInitInfo);
                        }else{
                            initInfoCallBack.onError(response);
                        }

                    }


                });

            }
        });

    }


    private void getInitInfo(final Activity activity, final String configVer, final String appID, final InitInfoCallBack listener) {
        // The nonce is the current epoch milliseconds; the same string is signed and sent as the
        // nonce parameter.
        final String nonce   	   = String.valueOf(System.currentTimeMillis());
        // Only appID, cashierVer and nonce are signed, in that fixed order; configVer and rsaVer
        // are sent without being signed.
        String sinStr  = getSinStr(appID, VALUE_CASHIER_VER, nonce);
        final String sign = RsaSigner.sign(sinStr, WeixinInstallChecker.signKey, "utf-8");
        RequestBuilder.create(WeixinInstallChecker.initUrl())
                .signParam(Parms.SIGN, sign)
                .param(Parms.CASHIER_VER, VALUE_CASHIER_VER)
                .param(Parms.CONFIG_VER, configVer)
                .param(Parms.RSA_VER, VALUE_RSA_VER)
                .param(Parms.NONCE, nonce)
                .param(Parms.APP_ID, appID)
                .responseKey("body")
                .enqueue(new PayManager<InitInfo>(InitInfo.class) {
                    @Override
                    public void onSuccess(final Response response) {
                        AsyncTaskRunner.init();
                        AsyncTaskRunner.execute(ExecutorType.IO, new Runnable() {
                            @Override
                            public void run() {

                                // The code decrypts response.message, not response.data, on an IO
                                // thread, then posts the outcome to the main looper so listeners
                                // run on the UI thread.
                                final String decryptHex = AesHexCipher.decryptHex(response.message);
                                LogUtil.i("initSdk", "getInitInfo = " + decryptHex);
                                final InitInfo initInfo = JsonParser.parse(InitInfo.class, decryptHex);
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reply counts as success only if it parsed and has a
                                        // body with a non-null goodsList. Otherwise onError
                                        // receives the original response.
                                        if(initInfo != null && initInfo.body != null && initInfo.body.goodsList != null){
                                            listener.onSuccess(response, initInfo);
                                        }else{
                                            listener.onError(response);
                                        }

                                    }
                                });
                            }
                        });

                    }

                    @Override
                    public void onError(Response response) {
                        listener.onError(response);
                        LogUtil.i("initSdk", "---initSdk onError----");
                    }
                });
    }

	/**
	 * With appid "a1", cashirver "1.0" and nince "1700", the result is
	 * "appID=a1&cashierVer=1.0&nonce=1700".
	 */
	private String getSinStr(String appid, String cashirver, String nince) {
		final String sinStr = String.format("appID=%s&cashierVer=%s&nonce=%s", appid, cashirver,nince);
		LogUtil.i("initSdk", "---initSdk signStr----=" + sinStr);
		return sinStr;
	}
	
	/**
	 * Uses the same request pattern as getInitInfo but for user data. amount is sent but not
	 * signed, because the signed string holds only appID, authName and the nonce.
	 */
	public final void getUserInfo(final Activity activity,final String authName,final String  amount,String appID,final InitUserCallBack listener) {

        final String nonce   	   = String.valueOf(System.currentTimeMillis());
        String sinStr  = getUserSinStr(appID, authName, nonce);
        final String sign = RsaSigner.sign(sinStr, WeixinInstallChecker.signKey, "utf-8");

        RequestBuilder.create(WeixinInstallChecker.userInfoUrl())
                .signParam(Parms.SIGN, sign)		//请求参数签名
                .param(Parms.AUTH_NAME,authName)
                .param(Parms.AMOUNT,amount)
                .param(Parms.RSA_VER, VALUE_RSA_VER)
                .param(Parms.NONCE, nonce)
                .param(Parms.APP_ID, appID)
                .responseKey("body")
                .enqueue(new PayManager<UserInitBean>(UserInitBean.class) {
							@Override
							public void onSuccess(final Response response) {
								AsyncTaskRunner.init();
								AsyncTaskRunner.execute(ExecutorType.IO,
										new Runnable() {

											@Override
											public void run() {

												final String decryptHex = AesHexCipher
														.decryptHex(response.message);
												LogUtil.i("initSdk",
														"getUserInfo = "
																+ decryptHex);
												final UserInitBean initInfo = JsonParser
														.parse(UserInitBean.class, decryptHex);

												Handler handler = new Handler(
														Looper.getMainLooper());
												handler.post(new Runnable() {
													@Override
													public void run() {

														// Unlike the configuration reply, any non-null
														// UserInitBean counts as success; its fields are not
														// checked.
														if (initInfo != null) {
															listener.onSuccess(
																	response,
																	initInfo);
														} else {
															listener.onError(response);
														}

													}
												});
											}
										});
							}

							@Override
							public void onError(Response response) {
                        listener.onError(response);
                        LogUtil.i("initSdk", "---initSdk onError----");
							}
						});
	}

	/**
	 * getUserInfo passes its nonce as the third argument, so the string has the form
	 * "appID=…&authName=…&nonce=…".
	 */
	private String getUserSinStr(String appid, String authname,String  amount) {
		final String sinStr = String.format("appID=%s&authName=%s&nonce=%s", appid, authname,amount);
		LogUtil.i("initSdk", "---initSdk getUserSinStr----=" + sinStr);
		return sinStr;
	}

}
