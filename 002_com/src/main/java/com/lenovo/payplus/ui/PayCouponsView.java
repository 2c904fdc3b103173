/*
 * Coupon picker that lists VoucherBean items in a ListView through the inner MyAdapter and tracks
 * one chosen coupon in couponBeanSelect. That field is seeded from PayCenterFrg.couponBeanSelect
 * when the view is constructed. Tapping a usable coupon selects it and closes the view, the "no
 * use coupon" button clears the current selection and closes, and back simply closes. When the
 * view is removed, onRemove passes couponBeanSelect to payFrgAction.onBackCoupon, even if its
 * isSelected flag is now false. setCouponBeans has to come before initView, because the adapter
 * captures the list reference there.
 */
package com.lenovo.payplus.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.payplus.action.PayFrgAction;
import com.lenovo.payplus.bean.VoucherBean;
import com.lenovo.payplus.ui.base.LeBaseView;
import com.lenovo.payplus.uitils.ResourceProxy;
import com.lenovo.payplus.uitils.SpannableUtils;
import com.lenovo.payplus.view.CheckView;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券页面
 */
public class PayCouponsView extends LeBaseView {
    private ImageView com_lenovo_iv_coupons_back;
    private LinearLayout com_lenovo_ll_no_coupons;
    private ListView com_lenovo_lv_coupons;
    /**
     * Starts as an empty list, so a view built without setCouponBeans shows no rows.
     */
    private List<VoucherBean> couponBeans = new ArrayList<>();
    private PayFrgAction payFrgAction;
    public void setPayFrgAction(PayFrgAction action) {
        this.payFrgAction = action;
    }

    public void setCouponBeans(List<VoucherBean> couponBeans) {
        this.couponBeans = couponBeans;
    }

    private MyAdapter couponsAdapter;
    private TextView com_lenovo_tv_no_use_coupon;
    /**
     * A field initializer, so it copies whatever PayCenterFrg.couponBeanSelect holds at
     * construction time. Later row binding and clicks replace it.
     */
    private VoucherBean couponBeanSelect =  PayCenterFrg.couponBeanSelect;

    public PayCouponsView(Context context, ViewGroup viewParent) {
        super(context, viewParent, ResourceProxy.getLayout(context, "com_lenovo_layout_pay_coupons"));
    }

    @Override
    public void initView() {
        com_lenovo_iv_coupons_back = (ImageView) findView("com_lenovo_iv_coupons_back");
        com_lenovo_iv_coupons_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
        com_lenovo_ll_no_coupons = (LinearLayout) findView("com_lenovo_ll_no_coupons");
        com_lenovo_tv_no_use_coupon = (TextView) findView("com_lenovo_tv_no_use_coupon");

        com_lenovo_lv_coupons = (ListView) findView("com_lenovo_lv_coupons");
        // The adapter keeps the same list reference as this view, not a copy made here.
        couponsAdapter = new MyAdapter(getContext(), couponBeans);
        com_lenovo_lv_coupons.setAdapter(couponsAdapter);
        couponsAdapter.notifyDataSetChanged();
        // The no-coupons panel is only hidden when there is at least one coupon; otherwise it
        // keeps the layout's visibility.
        if (couponBeans != null && couponBeans.size() > 0) {
            com_lenovo_ll_no_coupons.setVisibility(View.GONE);
        }
        com_lenovo_tv_no_use_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag on the shared bean but keeps the reference, so onRemove still
                // reports it, now unselected.
                if (couponBeanSelect!=null && couponBeanSelect.isSelected)
                        couponBeanSelect.isSelected = false;
                remove();

            }
        });
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // Skipped when no coupon was ever selected or seeded, so the caller hears nothing in that
        // case.
        if (payFrgAction != null && couponBeanSelect != null)
            payFrgAction.onBackCoupon(couponBeanSelect);
    }

    class MyAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * The default is replaced by the constructor argument.
         */
        private List<VoucherBean> couponBeans = new ArrayList<>();

        public MyAdapter(Context context, List<VoucherBean> couponBeans) {
            this.mContext = context;
            this.couponBeans = couponBeans;
        }

        @Override
        public int getCount() {
            return couponBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return couponBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated once and recycled afterwards; the ViewHolder is stored in the tag
            // to avoid repeated lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceProxy.getLayout(getContext(), "com_lenovo_item_coupon_view"), parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final VoucherBean data = couponBeans.get(position);

            // vbIsLimit marks an unusable coupon. Every style choice below passes !vbIsLimit, so
            // usable rows get the first resource name and limited ones the second.
            holder.itemView.setBackgroundResource(getBackground(!data.vbIsLimit, "com_lenovo_corner_coupon_use_7_bg", "com_lenovo_corner_coupon_unuse_7_bg"));
            holder.tv_payment.setTextColor(getColor(!data.vbIsLimit, "com_lenovo_pay_center_blue", "com_lenovo_pay_coupon_unuser_rbn"));
            holder.tv_coupon_rule.setTextColor(getColor(!data.vbIsLimit, "com_lenovo_pay_center_text_gray", "com_lenovo_pay_coupon_unuser_text"));
            holder.tv_coupon_name.setTextColor(getColor(!data.vbIsLimit, "com_lenovo_pay_center_text", "com_lenovo_pay_coupon_unuser_text"));
            holder.tv_coupon_data.setTextColor(getColor(!data.vbIsLimit, "com_lenovo_pay_center_text_gray", "com_lenovo_pay_coupon_unuser_text"));
            // A limited row hides the check mark and shows the unusable badge. A usable row makes
            // the badge INVISIBLE rather than GONE, so its space is kept.
            holder.cv_coupon_select.setVisibility(data.vbIsLimit ? View.GONE : View.VISIBLE);
            holder.iv_coupon_unuse.setVisibility(data.vbIsLimit ? View.VISIBLE : View.INVISIBLE);
            holder.tv_coupon_details_content.setTextColor(getColor(!data.vbIsLimit, "com_lenovo_pay_center_text_gray", "com_lenovo_pay_coupon_unuser_text"));
            holder.cv_coupon_select.setChecked(data.isSelected);
            // Binding a row whose bean is already selected also records it, so a preselected
            // coupon becomes the selection once it is displayed.
            if (data.isSelected)
                couponBeanSelect = data;
            // Only usable rows get a listener. Passing null clears a listener left on a recycled
            // row.
            holder.itemView.setOnClickListener(!data.vbIsLimit ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: A is selected and B is tapped, so A is cleared, B turns true, the
                    // list redraws, couponBeanSelect becomes B and the view closes. Tapping A
                    // again while it is selected toggles it to false and redraws. The view then
                    // stays open, with couponBeanSelect still pointing at the now unselected A.
                    if (couponBeanSelect != null && !couponBeanSelect.equals(data)) {
                        couponBeanSelect.isSelected = false;
                        data.isSelected = !data.isSelected;
                    } else
                        data.isSelected = !data.isSelected;

                    notifyDataSetChanged();
                    if (data.isSelected) {
                        couponBeanSelect = data;
                        remove();
                    }
                }
            } : null);
            // The rule detail is built from vbLimitDesc.
            String content = SpannableUtils.formatStr(mContext, "com_lenovo_pay_coupon_item_rule_tip", data.vbLimitDesc);
            holder.tv_coupon_details_content.setText(content);
            // Falls back to a default name when the coupon has none.
            if (TextUtils.isEmpty(data.vCurrencyCouponsName))
                holder.tv_coupon_name.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_coupon_default_name"));
            else
                holder.tv_coupon_name.setText(data.vCurrencyCouponsName);
            holder.tv_coupon_data.setText(SpannableUtils.formatStr(mContext, ResourceProxy.getString(mContext, "com_lenovo_pay_coupon_item_end_time"), data.expireDate));
            // Full-reduction coupons show their threshold from fullReductInfo_full, while others
            // show a generic limit text. Both branches show availableAmount as the amount.
            if (data.isFullReduct()) {
                holder.tv_coupon_rule.setText(SpannableUtils.formatStr(mContext, "com_lenovo_pay_coupon_item_rule", data.fullReductInfo_full));
                holder.tv_payment.setText(SpannableUtils.feeToRNY(mContext, "com_lenovo_pay_rnb", data.availableAmount));
            } else {
                holder.tv_coupon_rule.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_coupon_item_limit"));
                holder.tv_payment.setText(SpannableUtils.feeToRNY(mContext, "com_lenovo_pay_rnb", data.availableAmount));
            }
            return convertView;
        }

        /**
         * Resolves the chosen colour name to an id, then to a colour value through
         * Context.getColor, which needs API 23 or later.
         */
        private int getColor(boolean isUser, String colorSuccess, String colorUnuser) {
            return mContext.getColor(isUser ? ResourceProxy.getColor(mContext, colorSuccess) : ResourceProxy.getColor(mContext, colorUnuser));
        }

        /**
         * Returns a drawable resource id, used with setBackgroundResource.
         */
        private int getBackground(boolean isUser, String backgroundUseSuccess, String backgroundUnuse) {
            return ResourceProxy.getDrawable(mContext, isUser ? backgroundUseSuccess : backgroundUnuse);
        }

        class ViewHolder {
            public View itemView;
            public TextView tv_payment, tv_coupon_rule, tv_coupon_name, tv_coupon_data, tv_coupon_details_content;
            public FrameLayout fl_coupon_select;
            public CheckView cv_coupon_select;
            public ImageView iv_coupon_unuse;

            public ViewHolder(View itemView) {
                this.itemView = itemView;
                tv_payment = (TextView) itemView.findViewById(ResourceProxy.getId(mContext, "com_lenovo_coupon_tv_payment"));
                tv_coupon_rule = (TextView) itemView.findViewById(ResourceProxy.getId(mContext, "com_lenovo_tv_coupon_rule"));
                tv_coupon_name = (TextView) itemView.findViewById(ResourceProxy.getId(mContext, "com_lenovo_tv_coupon_name"));
                tv_coupon_data = (TextView) itemView.findViewById(ResourceProxy.getId(mContext, "com_lenovo_tv_coupon_data"));
                fl_coupon_select = (FrameLayout) itemView.findViewById(ResourceProxy.getId(mContext, "com_lenovo_fl_coupon_select"));
                // The CheckView is created in code and added to the frame once per inflated row,
                // because holders are only built for new rows.
                cv_coupon_select = new CheckView(mContext);
                fl_coupon_select.addView(cv_coupon_select);
                iv_coupon_unuse = (ImageView) itemView.findViewById(ResourceProxy.getId(mContext, "com_lenovo_iv_coupon_unuse"));
                tv_coupon_details_content = (TextView) itemView.findViewById(ResourceProxy.getId(mContext, "com_lenovo_tv_coupon_details_content"));

            }
        }
    }

}
