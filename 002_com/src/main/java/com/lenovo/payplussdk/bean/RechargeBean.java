/*
 * Holds a cardTypeCombine code, its name and a list of denomination strings, each tagged with a
 * FieldName key.
 */
package com.lenovo.payplussdk.bean;

import com.lenovo.payplussdk.util.FieldName;

import java.util.List;

public class RechargeBean {

    @FieldName(value = "cardTypeCombine")
    public String cardTypeCombine;
    @FieldName(value = "cardTypeCombineName")
    public String cardTypeCombineName;
    @FieldName(value = "denomination")
    public List<String> denomination;
}
