/*
 * Builds the order panel when initView runs. It shows the goods text, adds one radio button per
 * configured pay type and preselects one, then wires the coupon text and the pay button to the
 * PayFrgAction. The money figures are static fields of PayCenterFrg. refreshMoney reads them and
 * is called again when the coupon changes. setOrderInfo and setPayFrgAction must be called before
 * initView, because it reads the order and its listeners call the action.
 */
package com.lenovo.payplus.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lenovo.payplus.PayInitManager;
import com.lenovo.payplus.action.PayFrgAction;
import com.lenovo.payplus.bean.PayTypeBean;
import com.lenovo.payplus.charge.Order;
import com.lenovo.payplus.ui.base.LeBaseView;
import com.lenovo.payplus.uitils.ResourceProxy;
import com.lenovo.payplus.uitils.SpannableUtils;

import java.util.List;

/**
 * The cashier's order panel: goods and amount, what the balance and the coupon cover, the pay
 * types for the rest, and the pay button. Money figures come from PayCenterFrg.
 */
public class PayOrderCenterView extends LeBaseView {
    private Order orderRequest;
    private PayFrgAction payFrgAction;
    private TextView tvAmount, tvBalance, tvCoupon, tvCharge;
    private RadioGroup rgPayTypes;
    private PayTypeBean payType;

    public PayOrderCenterView(Activity activity, ViewGroup viewParent) {
        super(activity, viewParent, ResourceProxy.getLayout(activity, "com_lenovo_layout_pay_order_center"));
    }

    public void setOrderInfo(Order order) {
        this.orderRequest = order;
    }

    public void setPayFrgAction(PayFrgAction action) {
        this.payFrgAction = action;
    }

    @Override
    public void initView() {
        TextView tvGoods = findView("com_lenovo_tv_order_goods");
        tvGoods.setText(orderRequest.getOrderDesc());
        tvAmount = findView("com_lenovo_tv_order_amount");
        tvBalance = findView("com_lenovo_tv_order_balance");
        tvCoupon = findView("com_lenovo_tv_order_coupon");
        tvCharge = findView("com_lenovo_tv_order_charge");
        tvCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payFrgAction.onShowCouponLists();
            }
        });
        rgPayTypes = findView("com_lenovo_rg_pay_types");
        List<PayTypeBean> types = PayInitManager.INIT.payTypes;
        if (types != null) {
            for (int i = 0; i < types.size(); i++) {
                PayTypeBean type = types.get(i);
                RadioButton rb = new RadioButton(mContext);
                // Each id is the list index plus one, and the change listener subtracts one to
                // find the type again. For example, the third type gets id 3 and maps back to
                // payTypes.get(2).
                rb.setId(i + 1);
                rb.setText(type.getPayTypeName(mContext));
                rb.setCompoundDrawablesWithIntrinsicBounds(type.getPayTypeIc(mContext), 0, 0, 0);
                rgPayTypes.addView(rb);
                // The first type is taken and checked, then replaced by any later type that
                // matches defaultPayType. With several matches the last one wins; with none the
                // first type stays.
                if (payType == null || type.payType == PayInitManager.INIT.defaultPayType) {
                    payType = type;
                    rgPayTypes.check(rb.getId());
                }
            }
        }
        rgPayTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                payType = PayInitManager.INIT.payTypes.get(checkedId - 1);
            }
        });
        findView("com_lenovo_btn_order_pay").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When balance and coupon cover the whole amount, the order is paid in V-coins and
                // no pay type is needed. Otherwise the button does nothing until a pay type is
                // chosen.
                if (PayCenterFrg.chargeAmount <= 0) {
                    orderRequest.saveWithPayType(mContext, PayTypeBean.VB);
                    payFrgAction.onDoPay(orderRequest);
                } else if (payType != null) {
                    orderRequest.saveWithPayType(mContext, payType.getPayPlusType());
                    payFrgAction.onDoCharge(orderRequest);
                }
            }
        });
        refreshMoney();
    }

    /**
     * Shows the figures PayCenterFrg worked out for the chosen coupon.
     */
    public void refreshMoney() {
        // initView has not run yet, so there are no views to update.
        if (tvAmount == null) {
            return;
        }
        tvAmount.setText(SpannableUtils.feeToRNY(mContext, "com_lenovo_pay_rnb", PayCenterFrg.amount));
        tvBalance.setText(SpannableUtils.feeToRNY(mContext, "com_lenovo_pay_order_balance", PayCenterFrg.deductByBalance));
        // With a coupon applied, its value is shown; otherwise the number of available coupons is
        // shown.
        tvCoupon.setText(PayCenterFrg.couponRealCoin > 0
                ? SpannableUtils.feeToRNY(mContext, "com_lenovo_pay_order_coupon", PayCenterFrg.couponRealCoin)
                : SpannableUtils.formatStr(mContext, "com_lenovo_pay_order_coupons", String.valueOf(PayCenterFrg.couponNums)));
        tvCharge.setText(SpannableUtils.feeToRNY(mContext, "com_lenovo_pay_order_charge", PayCenterFrg.chargeAmount));
        // Pay types are hidden when nothing is left to charge, in line with the pay button
        // choosing V-coin payment in that case.
        rgPayTypes.setVisibility(PayCenterFrg.chargeAmount > 0 ? View.VISIBLE : View.GONE);
    }
}
