/*
 * Builds a list of phone-card denominations on an IO thread from PayInitManager.INIT.rechargeList.
 * Each distinct denomination becomes one PayCardLimitBean, and the list is sorted by numeric
 * value. Each entry then receives the cardTypeCombine of every recharge type that offers that
 * amount. The finished list goes to PayCardCallBack.onCallBack on the worker thread, not the main
 * thread.
 */
package com.lenovo.payplus.biz;

import com.lenovo.payplus.PayInitManager;
import com.lenovo.payplus.bean.PayCardLimitBean;
import com.lenovo.payplussdk.bean.RechargeBean;
import com.lenovo.pop.http.AsyncTaskRunner;
import com.lenovo.pop.http.ExecutorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum PhoneCardBiz {
    INIT;

    public final void initPhoneCardData(final PayCardCallBack cardCallBack) {

        AsyncTaskRunner.init();
        AsyncTaskRunner.execute(ExecutorType.IO, new Runnable() {

            public void run() {
                List<RechargeBean> pRechargeList = PayInitManager.INIT.rechargeList;
                List<PayCardLimitBean> rechargeList = new ArrayList<PayCardLimitBean>();
                // When the list is null the callback gets an empty list.
                if (null != pRechargeList) {
                    for (RechargeBean pRechargeLis : pRechargeList) {
                        RechargeBean typeItem = pRechargeLis;
                        if (typeItem.denomination != null) {
                            for (Object cardTypes : typeItem.denomination) {
                                // Each denomination entry is cast to String. Duplicates are
                                // skipped through List.contains, so whether two amounts count as
                                // the same depends on PayCardLimitBean's equals.
                                PayCardLimitBean valueBean = new PayCardLimitBean((String) cardTypes);
                                if (!rechargeList.contains(valueBean))
                                    rechargeList.add(valueBean);
                            }
                        }
                    }
                    // 额度比较
                    Collections.sort(rechargeList, new Comparator<PayCardLimitBean>() {
                        public int compare(PayCardLimitBean item1, PayCardLimitBean item2) {
                            // Values are compared as ints, so "50" sorts before "100". If either
                            // value fails to parse, compare returns 1 and item1 is placed after
                            // item2.
                            try {
                                int value = Integer.parseInt(item1.cardLimit);
                                int value2 = Integer.parseInt(item2.cardLimit);
                                if (value < value2) {
                                    return -1;
                                } else if (value == value2) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return 1;
                            }
                        }
                    });

                    // 把支持此金额的类型放到对应结构体中
                    for (PayCardLimitBean limitBean : rechargeList) {
                        for (RechargeBean type : pRechargeList) {
                            if (type.denomination != null) {
                                // One amount can collect several keys when several card types list
                                // it, and a type with a null denomination list adds none.
                                if (type.denomination.contains(limitBean.cardLimit)) {
                                    limitBean.addKey(type.cardTypeCombine);
                                }
                            }
                        }
                    }
                }
                cardCallBack.onCallBack(rechargeList);
            }
        });
    }

    public interface PayCardCallBack {
         public void onCallBack(List<PayCardLimitBean> pRechargeList);
    }

}
