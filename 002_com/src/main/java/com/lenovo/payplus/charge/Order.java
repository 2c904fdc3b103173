/*
 * A payment order whose request fields all live in one parameter map keyed by name. Chained
 * setters fill it. prepareParams then adds device and app identity, applies any configured goods
 * entry and computes the amount. The order can be Java-serialized into shared preferences and read
 * back later with load. The payType field and the result and flag fields travel with it through
 * that round trip.
 */
package com.lenovo.payplus.charge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lenovo.payplus.PayInitManager;
import com.lenovo.payplus.bean.GoodsListBean;
import com.lenovo.payplus.bean.ResultBodyBean;
import com.lenovo.payplus.uitils.LeMachineHelper;
import com.lenovo.payplus.uitils.ToolUtils;
import com.lenovo.payplussdk.api.ProductCode;
import com.lenovo.pop.util.PreferenceHelper;
import com.lenovo.pop.util.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class Order
  implements Serializable
{
  public boolean chargeFlag;
  public boolean hasGoods;
  /**
   * Read by isScPay and isSzfPay and set by saveWithPayType; setPayType writes the separate
   * payType request parameter instead, not this field.
   */
  public String payType;
  public ResultBodyBean result;
  /**
   * Holds every request field; all setters and getters below read and write this map by key.
   */
  protected RequestParams params;

  public Order()
  {
    if (this.params == null)
      this.params = new RequestParams();
  }

  public final RequestParams getParams()
  {
    return this.params;
  }

  public final boolean isScPay()
  {
    return (TextUtils.equals(this.payType, ProductCode.WX_SC.getType())) || (TextUtils.equals(this.payType, ProductCode.ALI_SC.getType()));
  }

  public final boolean isSzfPay()
  {
    return TextUtils.equals(this.payType, ProductCode.SZF.getType());
  }

  /**
   * Reads back the object that saveToPrefs stored under the same key.
   */
  public static Order load(Context context)
  {
    PreferenceHelper.init(context);
    return (Order)PreferenceHelper.readObject("orderRequest");
  }

  /**
   * Preconditions: the quantity parameter must hold an integer string, and so must fee after any
   * goods price is applied, since both are parsed with Integer.parseInt.
   */
  public final Order prepareParams()
  {
    this.params.put("imei", LeMachineHelper.getIMEI());
    this.params.put("imsi", LeMachineHelper.getIMSI());
    // Without an IMSI the IMEI fills the imsi slot as well.
    if (TextUtils.isEmpty(LeMachineHelper.getIMSI()))
    {
    	this.params.put("imsi", LeMachineHelper.getIMEI());
    }
    RequestParams requestParams = this.params;
    // append the channel to the CP order id
    if (!TextUtils.isEmpty(PayInitManager.INIT.channel))
      setCpOrderId(getCpOrderId() + "@@" + PayInitManager.INIT.channel);
    requestParams.put("channel", PayInitManager.INIT.channel);
    this.params.put("appID", PayInitManager.INIT.appId);
    this.params.put("authName", PayInitManager.INIT.authName);
    this.params.put("osType", "2");
    this.params.put("macId", LeMachineHelper.getMacAddress());
    this.params.put("terminalID", ToolUtils.getTerminalId(PayInitManager.appContext, LeMachineHelper.getIMEI()));
    this.params.put("rsaVer", "1.0");
    this.params.put("cashierVer", "1.0");
    GoodsListBean goods = null;
    String feeId = getFeeId();
    PayInitManager initManager = PayInitManager.INIT;
    // Goods are looked up by the feeID parameter; a missing map or key leaves goods null, so the
    // caller's fee and quantity are used unchanged.
    if ((initManager.goodsMap != null) && (initManager.goodsMap.containsKey(feeId)))
      goods = initManager.goodsMap.get(feeId);
    int quantity = Integer.parseInt(this.params.get("quantity"));
    int fee;
    String orderDesc;
    if (goods != null)
    {
      this.hasGoods = true;
      // fee type 1 is charged once, other types take the configured price
      if (goods.feeType == 1)
        quantity = 1;
      else
        setFee("" + goods.price);
      orderDesc = goods.feeName;
      this.params.put("orderDesc", orderDesc);
    }
    fee = Integer.parseInt(getFee());
    // A zero or negative fee clears hasGoods even when a goods entry matched.
    if (fee <= 0)
      this.hasGoods = false;
    // For example, fee 100 and quantity 3 give amount 300; goods of fee type 1 force quantity 1,
    // so the amount equals the fee; other goods priced 50 with quantity 3 give 150.
    String amount = fee * quantity + "";
    this.params.put("amount", amount);
    return this;
  }

  /**
   * Java-serializes the whole order, Base64-encodes it and stores the text under the key load
   * reads; if any field cannot be serialized, the exception is logged and nothing is stored.
   */
  public final void saveToPrefs(Context context)
  {
	  PreferenceHelper.init(context);
	  String key = "orderRequest";
	  try
      {
        SharedPreferences.Editor editor = PreferenceHelper.preferences.edit();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        new ObjectOutputStream(stream).writeObject(this);
        String encoded = new String(Base64.encode(stream.toByteArray(), 0));
        editor.putString(key, encoded);
        // apply writes to disk in the background, while commit, used below API 9, blocks until
        // written.
        if (Build.VERSION.SDK_INT >= 9)
        {
          editor.apply();
          return;
        }
        editor.commit();
        return;
      }
      catch (Exception e)
      {
        Log.e("test", "saveObject error", e);
      }
  }

  /**
   * Sets the field that isScPay and isSzfPay check before saving, so a reloaded order keeps the
   * chosen pay type.
   */
  public final void saveWithPayType(Context context, String payType)
  {
    this.payType = payType;
    saveToPrefs(context);
  }

  /**
   * Each setter returns this so calls can be chained.
   */
  public final Order setCpOrderId(String cpOrderId)
  {
    this.params.put("cpOrderID", cpOrderId);
    return this;
  }

  public final Order setCpPrivate(String cpPrivate)
  {
    this.params.put("cpPrivate", cpPrivate);
    return this;
  }

  public final Order setFee(String fee)
  {
    this.params.put("fee", fee);
    return this;
  }

  public final Order setPayType(String payType)
  {
    this.params.put("payType", payType);
    return this;
  }

  public final Order setQuantity(String quantity)
  {
    this.params.put("quantity", quantity);
    return this;
  }

  public final String getAmount()
  {
    return this.params.get("amount");
  }

  public final String getCpOrderId()
  {
    return this.params.get("cpOrderID");
  }

  public final String getFee()
  {
    return this.params.get("fee");
  }
  public final String getFeeId()
  {
    return this.params.get("feeID");
  }
  public final String getOrderDesc()
  {
    return this.params.get("orderDesc");
  }
  public final Order setFeeId(String feeId)
  {
    this.params.put("feeID", feeId);
    return this;
  }

  public final Order setChargeOrderId(String chargeOrderId)
  {
    this.params.put("chargeOrderId", chargeOrderId);
    return this;
  }

  public final Order setChargeAmount(String chargeAmount)
  {
    this.params.put("chargeAmount", chargeAmount);
    return this;
  }

  public final String getChargeAmount()
  {
    return this.params.get("chargeAmount");
  }
}
