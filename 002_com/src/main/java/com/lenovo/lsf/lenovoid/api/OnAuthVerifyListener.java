/*
 * Receives the result of a real-name authentication check, or its failure.
 */
package com.lenovo.lsf.lenovoid.api;

public interface OnAuthVerifyListener {

    void onBackSuccess(boolean verifySuccess, int errorCode, String errorMsg);

    void onBackFailed(int errorCode, String errorMsg);

}
