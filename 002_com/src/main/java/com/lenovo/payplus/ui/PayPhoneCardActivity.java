/*
 * Loads the card values from PhoneCardBiz and shows them as a single-choice list. On submit it
 * checks that a value, a number and a password are given. charge first creates the charge order at
 * the cashier through ChargeBiz, and only if that succeeds passes the card details to the payment
 * platform. The caller gets RESULT_OK only when the platform reports success; every failure leaves
 * the screen open and shows a toast.
 */
package com.lenovo.payplus.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.payplus.bean.PayCardLimitBean;
import com.lenovo.payplus.biz.ChargeBiz;
import com.lenovo.payplus.biz.PhoneCardBiz;
import com.lenovo.payplus.callback.ChargeCallback;
import com.lenovo.payplus.charge.Order;
import com.lenovo.payplus.uitils.ResourceProxy;
import com.lenovo.payplussdk.api.PayPlusCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Recharge with a prepaid phone card: pick the card's value, enter its number and password; the
 * charge order goes to the cashier, the card to the payment platform. On success the order is
 * saved with chargeFlag set, for the cashier to reload the balance.
 */
public class PayPhoneCardActivity extends Activity {
    private static final String ORDER = "order";
    /**
     * Kept in the same order as the adapter's rows, so a checked list position indexes the
     * matching card.
     */
    private final List<PayCardLimitBean> cards = new ArrayList<PayCardLimitBean>();
    private ArrayAdapter<String> adapter;
    private ListView lvAmounts;
    private Order order;

    public static void startPhoneCardActivity(Activity activity, Order order, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PayPhoneCardActivity.class).putExtra(ORDER, order), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getLayout(this, "com_lenovo_activity_pay_phone_card"));
        order = (Order) getIntent().getSerializableExtra(ORDER);
        lvAmounts = (ListView) findViewById(ResourceProxy.getId(this, "com_lenovo_lv_card_amounts"));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
        lvAmounts.setAdapter(adapter);
        lvAmounts.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        PhoneCardBiz.INIT.initPhoneCardData(new PhoneCardBiz.PayCardCallBack() {
            @Override
            public void onCallBack(final List<PayCardLimitBean> list) {
                // The card list and the adapter are both updated on the UI thread, in the same
                // pass, so they stay aligned.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cards.addAll(list);
                        for (PayCardLimitBean card : list) {
                            adapter.add(card.cardLimit);
                        }
                    }
                });
            }
        });
        findViewById(ResourceProxy.getId(this, "com_lenovo_btn_card_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = lvAmounts.getCheckedItemPosition();
                String number = text("com_lenovo_et_card_number");
                String password = text("com_lenovo_et_card_password");
                // getCheckedItemPosition returns a negative value (INVALID_POSITION) when no row
                // is checked.
                if (checked < 0 || number.length() == 0 || password.length() == 0) {
                    toast("com_lenovo_pay_card_input_error");
                    return;
                }
                charge(cards.get(checked), number, password);
            }
        });
    }

    private void charge(final PayCardLimitBean card, final String number, final String password) {
        ChargeBiz.INIT.doChargePay(this, order, new ChargeCallback() {
            @Override
            public void onSuccess(Order charged) {
                // cardLimit is the row's label and is parsed as the card's value, so "50" gives
                // 50.
                ChargeBiz.INIT.intentPhoneSdk(PayPhoneCardActivity.this, charged, Integer.parseInt(card.cardLimit),
                        card.cardType, number, password, new PayPlusCallBack() {
                            @Override
                            public void onSucess(String code, String message, String data) {
                                // The order from the Intent is marked and saved, not the charged
                                // order passed to the callback.
                                order.chargeFlag = true;
                                order.saveToPrefs(PayPhoneCardActivity.this);
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailed(String code, String message, String data) {
                                toast("com_lenovo_lsf_pay_charge_error");
                            }
                        });
            }

            @Override
            public void onFailed(Order failed) {
                toast("com_lenovo_pay_data_error");
            }

            @Override
            public void onError() {
                toast("com_lenovo_pay_net_error");
            }
        });
    }

    private String text(String idName) {
        // Trimmed, so input made only of spaces counts as empty.
        return ((EditText) findViewById(ResourceProxy.getId(this, idName))).getText().toString().trim();
    }

    private void toast(String stringName) {
        Toast.makeText(this, ResourceProxy.getString(this, stringName), Toast.LENGTH_SHORT).show();
    }
}
