/*
 * Has the same shape as BackBean: code, msg and data strings tagged with FieldName keys.
 */
package com.lenovo.payplussdk.bean;

import com.lenovo.payplussdk.util.FieldName;

public class TradeBean {

    @FieldName(value = "code")
    public String code;
    @FieldName(value = "msg")
    public String msg;
    @FieldName(value = "data")
    public String data;
}
