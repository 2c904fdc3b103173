/*
 * Shows a QR-code payment screen and reflects each stage of that payment. initView binds the
 * controls and at once asks the PayFrgAction for a QR charge. The action reports back through
 * onCallBackQr (the code image or a refresh prompt) and onQueryBackOr (a status query result). It
 * also calls onPaySuccess or onLimitCallBack, which replace the code area with a final state
 * panel. isBuySuccess and isChargeSuccess collect those results and are passed to onBackGame when
 * the user leaves. setPayFrgAction must be called before initView runs, since initView uses the
 * action with no null check.
 */
package com.lenovo.payplus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.payplus.action.PayFrgAction;
import com.lenovo.payplus.biz.QueryBiz;
import com.lenovo.payplus.charge.Order;
import com.lenovo.payplus.ui.base.LeBaseView;
import com.lenovo.payplus.uitils.ResourceProxy;
import com.lenovo.payplus.uitils.SpannableUtils;
import com.lenovo.payplussdk.api.ProductCode;

import java.util.HashMap;

public class PayCenterQrView extends LeBaseView {
    /**
     * May stay null; the tip text then falls back to the generic label.
     */
    private Order orderRequest;
    private ImageView com_lenovo_iv_qr_close_back, com_lenovo_iv_qr, com_lenovo_iv_qr_state;
    private LinearLayout com_lenovo_ll_qr, com_lenovo_ll_qr_refrsh, com_lenovo_ll_qr_state;
    private TextView com_lenovo_pay_qr_error, com_lenovo_tv_qr_state, com_lenovo_tv_qr_back;
    private ProgressBar com_lenovo_pay_qr_pb;
    private PayFrgAction payFrgAction;
    private TextView com_lenovo_tv_pay_qr_tip;
    /**
     * Payment and charge outcomes gathered from the callbacks; both start false and are only read
     * when reporting back through onBackGame.
     */
    private boolean isBuySuccess = false;
    private boolean isChargeSuccess = false;

    public void setOrderInfo(Order model) {
        this.orderRequest = model;
    }

    public void setPayFrgAction(PayFrgAction action) {
        this.payFrgAction = action;
    }

    public PayCenterQrView(Context context, ViewGroup viewParent) {
        // The layout id is looked up by resource name rather than through a generated R constant.
        super(context, viewParent, ResourceProxy.getLayout(context, "com_lenovo_layout_pay_qr_code"));
    }

    @Override
    public void initView() {
        com_lenovo_iv_qr_close_back = (ImageView) findView("com_lenovo_iv_qr_close_back");
        // The close button reports the outcomes with a final argument of false, releases
        // QueryBiz.INIT and removes the view. The back text below passes true and does neither of
        // the other two steps.
        com_lenovo_iv_qr_close_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payFrgAction.onBackGame(isBuySuccess, isChargeSuccess, false);
                QueryBiz.INIT.release();
                PayCenterQrView.this.remove();
            }
        });
        com_lenovo_ll_qr = (LinearLayout) findView("com_lenovo_ll_qr");
        com_lenovo_iv_qr = (ImageView) findView("com_lenovo_iv_qr");
        com_lenovo_pay_qr_pb = (ProgressBar) findView("com_lenovo_pay_qr_pb");
        com_lenovo_tv_pay_qr_tip = (TextView) findView("com_lenovo_tv_pay_qr_tip");
        setTipText(com_lenovo_tv_pay_qr_tip);

        com_lenovo_ll_qr_refrsh = (LinearLayout) findView("com_lenovo_ll_qr_refrsh");
        // Hidden until a QR request fails.
        com_lenovo_ll_qr_refrsh.setVisibility(View.GONE);
        // A refresh shows the spinner again and hides itself before requesting a new charge; the
        // result comes back through onCallBackQr.
        com_lenovo_ll_qr_refrsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com_lenovo_pay_qr_pb.setVisibility(View.VISIBLE);
                com_lenovo_ll_qr_refrsh.setVisibility(View.GONE);
                payFrgAction.onDoQrCharge();
            }
        });
        com_lenovo_pay_qr_error = (TextView) findView("com_lenovo_pay_qr_error");

        com_lenovo_ll_qr_state = (LinearLayout) findView("com_lenovo_ll_qr_state");
        com_lenovo_ll_qr_state.setVisibility(View.GONE);
        com_lenovo_iv_qr_state = (ImageView) findView("com_lenovo_iv_qr_state");
        com_lenovo_tv_qr_state = (TextView) findView("com_lenovo_tv_qr_state");
        com_lenovo_tv_qr_back = (TextView) findView("com_lenovo_tv_qr_back");
        com_lenovo_tv_qr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payFrgAction.onBackGame(isBuySuccess, isChargeSuccess, true);

            }
        });
        // Starts the first QR request as soon as the views are bound.
        payFrgAction.onDoQrCharge();
    }

    private void setTipText(TextView tv) {
        // Stays "App" when the order is missing or its payType matches neither WX_SC nor ALI_SC.
        // For example, a payType equal to ALI_SC.getType() replaces it with the ali text resource.
        String wxOrzhifubao = "App";
        if (orderRequest != null && TextUtils.equals(orderRequest.payType, ProductCode.WX_SC.getType()))
            wxOrzhifubao = mContext.getString(ResourceProxy.getString(mContext, "com_lenovo_lsf_pay_goods_weixin_text"));
        if (orderRequest != null && TextUtils.equals(orderRequest.payType, ProductCode.ALI_SC.getType()))
            wxOrzhifubao = mContext.getString(ResourceProxy.getString(mContext, "com_lenovo_pay_type_ali_text"));
        String tipStr = SpannableUtils.formatStr(mContext, "com_lenovo_pay_qr_tip",wxOrzhifubao);
        // Pairs the label with a hex colour for textColorChange, so only that word of the
        // formatted tip is recoloured.
        HashMap map = new HashMap();
        map.put(wxOrzhifubao, "#579DFF");
        tv.setText(SpannableUtils.textColorChange(tipStr, map));
        // LinkMovementMethod lets any clickable spans in the tip respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onCallBackQr(boolean isSuccess, Bitmap qrImage) {
        com_lenovo_ll_qr_refrsh.setVisibility(View.GONE);
        com_lenovo_pay_qr_pb.setVisibility(View.GONE);
        // Clears the previous image first, so a failed refresh does not keep showing an old code.
        com_lenovo_iv_qr.setImageResource(0);
        com_lenovo_ll_qr.setVisibility(View.VISIBLE);
        if (isSuccess && qrImage != null) {
            com_lenovo_iv_qr.setImageBitmap(qrImage);
        } else {
            com_lenovo_ll_qr_refrsh.setVisibility(View.VISIBLE);
        }
        // Set on both success and failure; onQueryBackOr relies on this and overwrites it
        // afterwards.
        com_lenovo_pay_qr_error.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_qr_error"));
    }

    /**
     * A successful query only records isChargeSuccess and leaves the screen alone. A failure
     * reuses the failed-QR path of onCallBackQr, then replaces its error text. The order matters
     * because onCallBackQr sets the first error message.
     */
    public void onQueryBackOr(boolean isSuccess) {
        if (isSuccess)
            isChargeSuccess = isSuccess;
        else {
            onCallBackQr(isSuccess, null);
            com_lenovo_pay_qr_error.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_qr_error1"));
        }
    }

    /**
     * errorMsg is a string resource name resolved through ResourceProxy, not text shown as-is. The
     * state panel replaces the QR area either way.
     */
    public void onPaySuccess(boolean isBuySuccess, String errorMsg) {
        this.isBuySuccess = isBuySuccess;
        com_lenovo_ll_qr_state.setVisibility(View.VISIBLE);
        int imageBackground = this.isBuySuccess ? ResourceProxy.getDrawable(mContext, "com_lenovo_ic_qe_pay_success") : ResourceProxy.getDrawable(mContext, "com_lenovo_ic_qe_pay_error");
        com_lenovo_iv_qr_state.setBackgroundResource(imageBackground);
        int state = this.isBuySuccess ? ResourceProxy.getString(mContext, "com_lenovo_lsf_pay_charge_success") : ResourceProxy.getString(mContext, errorMsg);
        com_lenovo_tv_qr_state.setText(state);
        com_lenovo_ll_qr.setVisibility(View.GONE);

    }

    /**
     * Shows the same state panel as onPaySuccess, always with the error icon and the limit
     * message, and leaves both outcome flags untouched.
     */
    public void onLimitCallBack() {
        com_lenovo_ll_qr.setVisibility(View.GONE);

        com_lenovo_ll_qr_state.setVisibility(View.VISIBLE);
        int imageBackground = ResourceProxy.getDrawable(mContext, "com_lenovo_ic_qe_pay_error");
        com_lenovo_iv_qr_state.setBackgroundResource(imageBackground);
        int state =  ResourceProxy.getString(mContext,  "com_lenovo_pay_limit_error");
        com_lenovo_tv_qr_state.setText(state);
    }
}
