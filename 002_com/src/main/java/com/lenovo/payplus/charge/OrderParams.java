/*
 * Converts a raw parameter map into an Order. It copies the wares id, external order number and
 * private info as they are. Price and quantity are kept only when they are plain digit strings;
 * otherwise the defaults are used.
 */
package com.lenovo.payplus.charge;

import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;

public final class OrderParams
{
  protected LinkedHashMap<String, String> params;

  public OrderParams()
  {
    if (this.params == null)
      this.params = new LinkedHashMap();
  }

  public OrderParams(LinkedHashMap<String, String> params)
  {
    this.params = params;
  }

  /**
   * Accepts only non-empty strings of the digits 0 to 9, so signs, spaces and decimal points fail.
   */
  private static boolean isNumeric(String value)
  {
    if (TextUtils.isEmpty(value))
      return false;
    if (!Pattern.compile("[0-9]*").matcher(value).matches())
      return false;
    return true;
  }

  public final Order toOrder()
  {
    Order order = null;
    // Only a null map passed to the second constructor makes this return null.
    if (this.params != null)
    {
      String waresId = this.params.get("waresid");
      String exOrderNo = this.params.get("exorderno");
      // Concatenation turns a missing value into the text "null", which fails isNumeric and yields
      // fee 0; a missing or non-numeric quantity yields count 1.
      String price = "" + this.params.get("price");
      String quantity = "" + this.params.get("quantity");
      String cpPrivateInfo = this.params.get("cpprivateinfo");
      long fee = 0L;
      if (isNumeric(price))
        fee = Long.parseLong(price);
      int count = 1;
      if (isNumeric(quantity))
        count = Integer.parseInt(quantity);
      order = new Order();
      order.setFeeId(waresId);
      order.setCpOrderId(exOrderNo);
      order.setFee(String.valueOf(fee));
      order.setQuantity(String.valueOf(count));
      order.setCpPrivate(cpPrivateInfo);
    }
    return order;
  }
}
