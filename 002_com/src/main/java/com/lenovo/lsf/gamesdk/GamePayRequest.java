/*
 * Collects payment parameters as string pairs in insertion order and validates them before
 * payment. bulid returns the same map when the external order number, price and private info pass
 * its checks, and null after logging the first check that fails.
 */
package com.lenovo.lsf.gamesdk;

import com.veltefen.messagesdk.utils.LogUtil;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;

/**
 * 支付请求参数 Example: GamePayRequest request = new GamePayRequest();
 * request.addParam(GamePayRequest.Key.WARES_ID, testWareId);
 * request.addParam(GamePayRequest.Key.EX_ORDER_NO, "16" + gen());
 * request.addParam(GamePayRequest.Key.PRICE, testMoney);
 * request.addParam(GamePayRequest.Key.QUANTITY, "1");
 * request.addParam(GamePayRequest.Key.CPP_RIVATE_INFO, "p_r_i_" + i);
 * LenovoGameApi.doPay(activity, "", request, payResult);
 */
public class GamePayRequest {
    /**
     * 支付调用格式问题
     */
    static final String TAG_APP = "GamePayRequest";
    /**
     * 外部订单号限制50位（CP方订单号）
     */
    static final int EXORDER_MAX_LENGTH = 50;

    /**
     * 支付参数集合
     */
    protected LinkedHashMap<String, String> params;

    /**
     * 等号
     */
    private static final String EQUALS = "=";
    /**
     * 参数分隔符
     */
    private static final String SEPORATOR = "&";

    /**
     * 默认构造函数
     */
    public GamePayRequest() {
        if (this.params == null) {
            this.params = new LinkedHashMap<String, String>();
        }
    }

    /**
     * 添加支付参数的内容
     * 
     * @param key
     *            参数key
     * @param value
     *            参数value
     */
    public void addParam(final String key, final String value) {
        // A repeated key replaces the earlier value but keeps its original position in the order.
        this.params.put(key, value);
    }

    /**
     * 添加支付参数的内容
     * 
     * @param key
     *            参数key
     * @param value
     *            参数value
     */
    public void addParam(final String key, final long value) {
        // Stored as the decimal string, so addParam(PRICE, 100L) stores "100".
        this.params.put(key, String.valueOf(value));
    }

    /**
     * 参数key
     * 
     */
    public class Key {
        /**
         * 道具id
         */
        public static final String WARES_ID = "waresid";
        /**
         * 外部订单号
         */
        public static final String EX_ORDER_NO = "exorderno";
        /**
         * 总的道具的金额
         */
        public static final String PRICE = "price";
        /**
         * 道具数量
         */
        public static final String QUANTITY = "quantity";
        /**
         * CP私有信息
         */
        public static final String CPP_RIVATE_INFO = "cpprivateinfo";
    }

    public LinkedHashMap<String, String> bulid() {
            // 支付数据格式校验
            if (this.params != null) {
                String externalOrderID = this.params
                        .get(GamePayRequest.Key.EX_ORDER_NO);
                // Concatenating with "" turns a missing price into the text "null", which
                // isNumeric rejects, so price stays 0 and passes the limit check; "1.5" or "-3"
                // behave the same way.
                String paramsPrice = "" + this.params.get(Key.PRICE);
                String cppInfo = this.params.get(Key.CPP_RIVATE_INFO);

                long price = 0;
                if (isNumeric(paramsPrice)) {
                    price = Long.parseLong(paramsPrice);
                }

                // Required and at most 50 characters; a 51-character order number is rejected.
                if (TextUtils.isEmpty(externalOrderID)) {
                    LogUtil.e(TAG_APP, "外部订单号不能为空");
                    return null;
                } else if (externalOrderID.length() > EXORDER_MAX_LENGTH) {
                    LogUtil.e(TAG_APP, "外部订单号长度不能超过50位");
                    return null;
                }
                // The two characters refused are the ones this class names as the key-value and
                // parameter separators.
                if (externalOrderID.contains(EQUALS)
                        || externalOrderID.contains(SEPORATOR)) {
                    LogUtil.e(TAG_APP, "外部订单号不能包含=和&");
                    return null;
                }
                // The cap is inclusive: 5000000 passes, 5000001 is rejected.
                if (price > 5000000) {
                    LogUtil.e(TAG_APP, "订单支付金额过大，请检查金额");
                    return null;
                }

                // 限制cpprivateinfo 长度小于128
                if (!TextUtils.isEmpty(cppInfo) && cppInfo.length() >= 128) {
                    // Reached for 128 characters or more, so at most 127 pass; a null or empty
                    // value skips the check.
                    LogUtil.e(TAG_APP, "cp附加信息长度大于128，请检查");
                    return null;
                }

        }

        // The map itself is returned, not a copy, so later addParam calls change what the caller
        // already holds.
        return this.params;
    }

    public boolean isNumeric(final String data) {
        // Null and empty give false; otherwise the pattern must match the whole string, so only
        // strings made entirely of ASCII digits pass.
        if (TextUtils.isEmpty(data)) { return false; }

        Pattern p = Pattern.compile("[0-9]*");

        Matcher m = p.matcher(data);

        if (!m.matches()) { return false; }

        return true;
    }
}
