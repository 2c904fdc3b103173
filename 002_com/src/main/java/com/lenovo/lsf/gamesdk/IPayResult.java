package com.lenovo.lsf.gamesdk;

/**
 * The game's callback for doPay.
 */
public interface IPayResult {

    /**
     * @param resultCode LenovoGameApi.PAY_SUCCESS or PAY_FAIL
     * @param signValue  "exorderno&resultCode"
     * @param resultInfo "appId&waresid&exorderno"
     */
    void onPayResult(int resultCode, String signValue, String resultInfo);
}
