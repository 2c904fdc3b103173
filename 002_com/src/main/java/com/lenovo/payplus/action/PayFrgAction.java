/*
 * Callbacks a payment screen uses to hand user actions to its host: choosing or listing coupons,
 * charging, paying, QR charging and returning to the game.
 */
package com.lenovo.payplus.action;

import com.lenovo.payplus.bean.VoucherBean;
import com.lenovo.payplus.charge.Order;

public abstract interface PayFrgAction
{
  public abstract void onBackCoupon(VoucherBean voucher);

  public abstract void onBackGame(boolean success, boolean charged, boolean exit);

  public abstract void onDoCharge(Order order);

  public abstract void onDoPay(Order order);

  public abstract void onDoQrCharge();

  public abstract void onShowCouponLists();
}
