/*
 * Sends a charge order to the server and, when the reply has result code 0 and a body, stores that
 * body on the order, saves the order, reports success and sends two analytics events. Other
 * replies reach the callback through onError or onFailed. The single constant INIT is the shared
 * instance. intentPayPlusSdk and intentPhoneSdk then build a payment request from the order and
 * pass it to the PayPlusClient held by PayInitManager.INIT. Both read order.result.chargeOrderId,
 * so they need an order whose result was set by a successful charge.
 */
package com.lenovo.payplus.biz;

import android.app.Activity;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.payplus.WeixinInstallChecker;
import com.lenovo.payplus.bean.PayResultBean;
import com.lenovo.payplus.callback.ChargeCallback;
import com.lenovo.payplus.charge.Order;
import com.lenovo.payplus.PayInitManager;
import com.lenovo.payplus.stats.PayTracker;
import com.lenovo.payplus.uitils.LogUtil;
import com.lenovo.payplus.uitils.Uitils;
import com.lenovo.payplussdk.api.PayPlusCallBack;
import com.lenovo.payplussdk.api.PayPlusClient;
import com.lenovo.payplussdk.api.ProductCode;
import com.lenovo.payplussdk.request.PayRequest;
import com.lenovo.payplussdk.request.PaySzfRequest;
import com.lenovo.pop.http.PayManager;
import com.lenovo.pop.http.RequestBuilder;
import com.lenovo.pop.http.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

public enum ChargeBiz {
    INIT;

    /**
     * 第三方充值
     */
    public final void doChargePay(final Activity activity, final Order order, final ChargeCallback doChargeListener) {

        // The order's parameters are both posted and passed to signParams to make the "sign"
        // value, so any parameter added to the order is also signed.
        RequestBuilder.create(WeixinInstallChecker.chargeUrl())
        .params(order.getParams())
        .signParam("sign", WeixinInstallChecker.signParams(order.getParams()))
        .responseKey("body")
        .enqueue(new PayManager<PayResultBean>(PayResultBean.class) {
                    @Override
                    public void onSuccess(Response response) {
                        if (!TextUtils.isEmpty(response.message)) {
                            LogUtil.i("cardCharge", "---cardCharge onSuccess：" + response.message);
                        }
                        // A reply whose data is null or not a PayResultBean goes to onError, the
                        // same path as a transport failure.
                        if (response.data != null && response.data instanceof PayResultBean) {
                            final PayResultBean result = (PayResultBean) response.data;
                            chargeResult(activity, order, result, doChargeListener);
                        } else {
                            doChargeListener.onError();
                        }
                    }

							@Override
							public void onError(Response response) {
										doChargeListener
												.onError();
							};
                });
    }

    /**
     * Sorts the server result into two outcomes: code 0 with a body is success; every other case
     * logs a message, specific for the listed codes, and ends in onFailed.
     */
    private void chargeResult(Activity activity, Order order, final PayResultBean result, final ChargeCallback doChargeListener) {
        LogUtil.d("cardCharge", "response=" + result.resultCode + "=msg=" + result.errorMsg);
        // Success needs both a zero code and a body, because the body supplies the order result
        // and the transID used below. Code 0 with a null body falls through to onFailed.
        if (result.resultCode == 0 && result.body != null) {
            order.result = result.body;
            // The result is set before saving, so the saved order includes it, and before
            // onSuccess, so the callback sees it.
            order.saveToPrefs(activity);
            doChargeListener.onSuccess(order);

            // 上报充值统计
            PayTracker tracker = PayTracker.INIT;
            String resultCode = String.valueOf(result.resultCode);
            // fee and vamount both come from order.getFee(); a fee of 600 gives "600" in each
            // field.
            String fee = String.valueOf(order.getFee());
            String vamount = String.valueOf(order.getFee());
            String transID = result.body.transID;
            // The first event map sends the tracker's openAppId as both channel and app id. A null
            // or empty childChannel is sent as an empty string.
            ParamMap sdkMap = new ParamMap();
            sdkMap.putExtra("SPECIAL_TOKEN", "YOUR_SDK_REAPER_TOKEN");
            sdkMap.putExtra("SPECIAL_V_NAME", "SDK.V2.8.2");
            sdkMap.putExtra("SPECIAL_V_CODE", "20151224");
            sdkMap.putExtra("SPECIAL_CHANNEL", tracker.openAppId);
            sdkMap.putExtra("SPECIAL_APPID", tracker.openAppId);
            sdkMap.putExtra("transid", transID);
            sdkMap.putExtra("fee", fee);
            sdkMap.putExtra("vamount", vamount);
            sdkMap.putExtra("resultcode", resultCode);
            sdkMap.putExtra("childChannel", TextUtils.isEmpty(tracker.childChannel) ? "" : tracker.childChannel);
            // Both trackEvent calls share one try. If the first throws, the second event is
            // skipped and the exception goes to trackThrowable instead of the caller.
            try {
                AnalyticsTracker.getInstance().trackEvent("VBCharge", "vbcharge", "", 0, sdkMap);
                ParamMap gameCenterMap = new ParamMap();
                gameCenterMap.putExtra("openappid", tracker.openAppId);
                gameCenterMap.putExtra("lenovoid", TextUtils.isEmpty(tracker.lenovoId) ? "" : tracker.lenovoId);
                gameCenterMap.putExtra("SPECIAL_V_NAME", "LenovoGameCenter20151224");
                gameCenterMap.putExtra("SPECIAL_TOKEN", "YOUR_GAMECENTER_REAPER_TOKEN");
                gameCenterMap.putExtra("SPECIAL_V_CODE", "1");
                gameCenterMap.putExtra("SPECIAL_CHANNEL", "lestore");
                gameCenterMap.putExtra("childChannel", TextUtils.isEmpty(tracker.childChannel) ? "" : tracker.childChannel);
                LogUtil.e("test", "childChannel = " + tracker.childChannel);
                AnalyticsTracker.getInstance().trackEvent("VBCharge", "vbcharge", "", 0, gameCenterMap);
            } catch (Exception e) {
                AnalyticsTracker.getInstance().trackThrowable(e);
            }
            // This return keeps the success path from reaching onFailed below.
            return;
        } else if (result.resultCode == 220) {
            LogUtil.i("cardCharge", "---cardCharge onError：该订单已经处理成功，直接给CP返回成功：" + result.errorMsg);
        } else if (result.resultCode == 106) {
            LogUtil.i("cardCharge", "---cardCharge onError：余额不足，重新调用初始化接口，重新打开弹窗：" + result.errorMsg);
        } else if (result.resultCode == 2) {
            LogUtil.i("cardCharge", "---cardCharge onError：登录过期：" + result.errorMsg);
        } else if (result.resultCode == 331) {
            LogUtil.i("cardCharge", "---cardCharge onError：账号数据异常，请重新购买：" + result.errorMsg);
        }else if (result.resultCode == 220) {
            LogUtil.i("cardCharge", "---cardCharge onError：该订单已经处理成功，直接给CP返回成功：" + result.errorMsg);
        }else if (result.resultCode == 9) {
            LogUtil.i("cardCharge", "---cardCharge onError：会话超时：" + result.errorMsg);
        }else if (result.resultCode == 11) {
            LogUtil.i("cardCharge", "---cardCharge onError：商品价格已过期："+ result.errorMsg);
        }
        // Every non-success code reaches this line whether or not a branch above logged it, so 220
        // also ends in onFailed.
        doChargeListener.onFailed(order);

    }
    
    /**启动支付平台
     * */
    public final void intentPayPlusSdk(Activity activity,Order order,PayPlusCallBack payPlusCallBack){
    	// The client, notifyUrl, userId and userAccount all come from PayInitManager.INIT, so that
    	// object must be set up before this call.
    	PayPlusClient payCleint=PayInitManager.INIT.payClient;
    	
    	PayRequest payRequest = new PayRequest(payCleint);
        
        
      
        String payChannel = order.payType;
        // Only the two scan-code product types get a QR code size, set square from a
        // density-scaled 190.
        if(TextUtils.equals(payChannel, ProductCode.WX_SC.getType())
        || TextUtils.equals(payChannel, ProductCode.ALI_SC.getType())){
        	   int ewmSize 	 = Uitils.getDensityDimen(activity,190);
        	   payRequest.qeCodeSize(ewmSize, ewmSize);
        }
        payRequest.notifyUrl(PayInitManager.INIT.notifyUrl);
        // The nonce is the local time to the second as 14 digits, so two requests made in the same
        // second share a nonce.
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMddHHmmss" );
   		String nonceStr=formatter.format(new Date());
        payRequest.productCode(payChannel);
        payRequest.outOrderId(order.result.chargeOrderId);
        // The amount paid comes from getChargeAmount, not from the getFee value reported to
        // analytics.
        payRequest.payFee(order.getChargeAmount());
        payRequest.goodsName(order.getOrderDesc());
        payRequest.nonceStr(nonceStr);
        payRequest.userId(PayInitManager.INIT.userId);
        payRequest.userAccount(PayInitManager.INIT.userAccount);
        payCleint.pay(activity, payRequest, payPlusCallBack); 
    }
    
    /**启动手机卡支付平台
     * */
    public final void intentPhoneSdk(Activity activity, Order order, int phoneFee,String cardType, String cardNumber,String cardPwd,PayPlusCallBack payPlusCallBack) {
    	// Follows the same steps as intentPayPlusSdk but builds a PaySzfRequest. The fee is the
    	// phoneFee argument as a string rather than a value from the order, card type, number and
    	// password are added, and no QR size is set.
    	PayPlusClient payCleint=PayInitManager.INIT.payClient;
    	PaySzfRequest paySZFRequest=new PaySzfRequest(payCleint);
    	String payChannel = order.payType;
        paySZFRequest.notifyUrl(PayInitManager.INIT.notifyUrl);
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMddHHmmss" );
   		String nonceStr=formatter.format(new Date());
        paySZFRequest.productCode(payChannel);
        paySZFRequest.outOrderId(order.result.chargeOrderId);
        paySZFRequest.payFee(String.valueOf(phoneFee));
        paySZFRequest.goodsName(order.getOrderDesc());
        paySZFRequest.nonceStr(nonceStr);
        paySZFRequest.userId(PayInitManager.INIT.userId);
        paySZFRequest.userAccount(PayInitManager.INIT.userAccount);
        paySZFRequest.cardType(cardType);
		paySZFRequest.cardNumber(cardNumber);
		paySZFRequest.cardPassword(cardPwd);
        payCleint.pay(activity, paySZFRequest, payPlusCallBack); 
    }
}
