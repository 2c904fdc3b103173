/*
 * Routes a payment request either to an H5 activity or to a QR bitmap returned through the
 * callback, chosen by the request's product code. The single INIT constant holds the callback and
 * the cached request. The callback must be set before start is called. startH5Pay reads the
 * request that start stored.
 */
package com.lenovo.payplussdk.launch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lenovo.payplussdk.api.PayH5Activity;
import com.lenovo.payplussdk.api.PayPlusCallBack;
import com.lenovo.payplussdk.api.ProductCode;
import com.lenovo.payplussdk.api.ZXingUtils;
import com.lenovo.payplussdk.util.PayFlow;
import com.lenovo.payplussdk.request.PayRequest;

/**
 * 支付跳转逻辑
 * 1、跳转H5页面
 * 2、生成二维码
 */
public enum PayLauncher {

    /**
     * This is the only instance, so callback and request are process-wide state shared by all
     * callers.
     */
    INIT;

    /**
     * 支付结果回调
     */
    public PayPlusCallBack callback;
    /**
     * 缓存请求参数
     */
    private PayRequest request;

    /**
     * 跳转H5页面或生成二维码
     *
     * @param host      发起支付的页面
     * @param paramBean 支付请求参数
     * @param url       支付链接
     */
    public final void start(Activity host, PayRequest paramBean, String url) {
        // This is stored first because startH5Pay and the QR branch read the order id, product
        // code and QR size from this field.
        request = paramBean;
        PayFlow.prepare();
        // The checks are separate ifs, not else-if; a code matching none of the four types only
        // runs PayFlow.prepare and never reaches the callback.
        String productCode = paramBean.getProductCode();
        //移动支付
        if (TextUtils.equals(productCode, ProductCode.WX_MB.getType())) {
            //H5
            startH5Pay(host, url);
        }
        //代扣
        if (TextUtils.equals(productCode, ProductCode.WX_DK_MB.getType())) {
            //h5
            startH5Pay(host, url);
        }
        //扫码支付
        if (TextUtils.equals(productCode, ProductCode.WX_SC.getType()) || TextUtils.equals(productCode, ProductCode.WX_DK_SC.getType())) {
            //二维码
            Bitmap bitmap = ZXingUtils.createQRImage(url, request.qrWidth, request.qrHeight);
            //将url，bitmap返给业务
            callback.onBackQR(url, bitmap);
        }
    }

    /**
     * 打开H5
     *
     * @param activity 发起支付的页面
     * @param url      支付链接
     */
    private void startH5Pay(Activity activity, String url) {
        PayH5Activity.setPlusCallBack(callback);
        PayH5Activity.startActivity(activity, request.getProductCode(), request.getOrderId(), url);
    }

}
