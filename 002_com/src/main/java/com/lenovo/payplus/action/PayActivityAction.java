/*
 * Implemented by PayCenterActivity and by the caller it forwards to. onPayResult delivers the
 * result strings and onCloseActivity ends the cashier screen.
 */
package com.lenovo.payplus.action;

/**
 * The cashier's host: gets the payment result (1001 paid, 1002 failed) and closes the cashier.
 */
public interface PayActivityAction {

    /**
     * @param resultCode 1001 or 1002
     * @param cpStr      "cpOrderId&resultCode"
     * @param resultStr  "resultPrefix&feeId&cpOrderId"
     */
    void onPayResult(int resultCode, String cpStr, String resultStr);

    void onCloseActivity();
}
