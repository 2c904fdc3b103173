/*
 * Holds a response code and msg, plus a list of RechargeBean entries.
 */
package com.lenovo.payplussdk.bean;

import com.lenovo.payplussdk.util.FieldName;

import java.util.List;

public class SzfRechargeBean {

    @FieldName(value = "code")
    public String code;
    @FieldName(value = "msg")
    public String msg;
    /**
     * The Java field is rechargeBeans but its FieldName key is data.
     */
    @FieldName(value = "data")
    public List<RechargeBean> rechargeBeans;
}
