/*
 * Holds a response's code, msg and data strings, each tagged with a FieldName key.
 */
package com.lenovo.payplussdk.bean;

import com.lenovo.payplussdk.util.FieldName;

public class BackBean {

    @FieldName(value = "code")
    public String code;
    @FieldName(value = "msg")
    public String msg;
    @FieldName(value = "data")
    public String data;
}
