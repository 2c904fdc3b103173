/*
 * Each test logs in through Cashier, orders goods through doPay, then works the cashier screens by
 * hand. Intents started for a result are built into real activities, payment types are picked by
 * label, and platform results are fed back with receiveResult. Requests and paid state live in the
 * shared billing server, so tests compare against request counts and re-add what they use up; the
 * callback code lands in results, 1001 for a paid order and 1002 for an unpaid one.
 */
package com.example.reapergame;

import static com.example.reapergame.LenovoIdTest.click;
import static com.example.reapergame.LenovoIdTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lenovo.lsf.gamesdk.GamePayRequest;
import com.lenovo.lsf.gamesdk.LenovoGameApi;
import com.lenovo.payplus.crypto.Base64Codec;
import com.lenovo.payplus.ui.PayCenterActivity;
import com.lenovo.payplus.ui.PayPhoneCardActivity;
import com.lenovo.payplussdk.api.Billing;
import com.lenovo.payplussdk.api.PayH5Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Paying from the example game: the cashier, the charge at the payment platform stand-in, the result. */
@RunWith(RobolectricTestRunner.class)
public class GamePayTest {
	private final Cashier cashier = new Cashier();
	/**
	 * Result codes from the pay callback, in order.
	 */
	private final List<Integer> results = new ArrayList<>();

	@Before
	public void start() throws Exception {
		cashier.start();
	}

	@After
	public void stop() throws Exception {
		cashier.stop();
	}

	/** Orders two of the goods G1 and waits for the cashier's order panel. */
	private Activity openCashier(String orderNo) throws Exception {
		GamePayRequest request = new GamePayRequest();
		request.addParam(GamePayRequest.Key.WARES_ID, "G1");
		request.addParam(GamePayRequest.Key.EX_ORDER_NO, orderNo);
		request.addParam(GamePayRequest.Key.PRICE, 600);
		request.addParam(GamePayRequest.Key.QUANTITY, "2");
		request.addParam(GamePayRequest.Key.CPP_RIVATE_INFO, "level-3");
		LenovoGameApi.doPay(cashier.game, orderNo, request, (code, sign, info) -> results.add(code));
		// doPay starts the cashier for a result; its intent is taken from the game's queue and
		// built into a real PayCenterActivity.
		final Activity pay = Robolectric.buildActivity(PayCenterActivity.class, startedForResult(cashier.game, PayCenterActivity.class)).setup().get();
		// The pay button exists only once the order panel has loaded.
		Billing.waitUntil(() -> pay.findViewById(id(pay, "com_lenovo_btn_order_pay")) != null);
		return pay;
	}

	/**
	 * A field because it is assigned inside waitUntil lambdas, which cannot assign a local
	 * variable.
	 */
	private Intent started;

	/** The next Activity the given one started for a result that is of that type. */
	private static Intent startedForResult(Activity from, Class<? extends Activity> type) {
		// Takes intents off the queue until one matches; the ones it skips are dropped, and null
		// means none matched.
		for (ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null;) {
			if (type.getName().equals(i.intent.getComponent().getClassName())) {
				return i.intent;
			}
		}
		return null;
	}

	private void payWith(Activity pay, String typeName) {
		// Payment types are RadioButtons with ids 1, 2, 3 and so on; the loop stops at the first
		// missing id and clicks each button whose label matches.
		for (int i = 1; pay.findViewById(i) != null; i++) {
			RadioButton type = (RadioButton) pay.findViewById(i);
			if (type.getText().toString().equals(typeName)) {
				type.performClick();
			}
		}
		click(pay, "com_lenovo_btn_order_pay");
	}

	@Test
	public void anUnpaidChargeEndsTheOrderWith1002() throws Exception {
		// The billing server is shared by all tests, so only the requests after this count are
		// checked.
		int before = Cashier.billing().requests().size();
		Activity pay = openCashier("order-1");
		// 2 x 6.00, the 2.00 coupon off, no balance
		assertEquals("To pay ¥10.00", ((TextView) pay.findViewById(id(pay, "com_lenovo_tv_order_charge"))).getText().toString());
		payWith(pay, "WeChat Pay");
		Billing.waitUntil(() -> (started = startedForResult(pay, PayH5Activity.class)) != null);
		// The payment page returns cancelled, so the cashier queries the charge, finds it unpaid,
		// and ends the order with 1002.
		shadowOf(pay).receiveResult(started, Activity.RESULT_CANCELED, null);
		Billing.waitUntil(() -> !results.isEmpty());

		assertEquals("[1002]", results.toString());
		List<String> asked = Cashier.billing().requests().subList(before, Cashier.billing().requests().size());
		assertTrue(asked.toString(), asked.containsAll(Arrays.asList("/cashier/charge", "/api/v1/pay/trade", "/cashier/charge/query")));
	}

	@Test
	public void aChargeThePlatformGetsPaidBuysTheGoodsFromTheBalance() throws Exception {
		Activity pay = openCashier("order-4");
		payWith(pay, "WeChat Pay");
		Billing.waitUntil(() -> (started = startedForResult(pay, PayH5Activity.class)) != null);
		// The charge is marked paid before the page returns OK, so the query finds it paid and the
		// cashier buys from the balance, giving 1001.
		Cashier.billing().setPaid(Cashier.billing().lastChargeOrderId());
		shadowOf(pay).receiveResult(started, Activity.RESULT_OK, null);
		Billing.waitUntil(() -> !results.isEmpty());
		Cashier.billing().addCoupon("CP-again", "Welcome", 200); // this order spent the coupon

		assertEquals("[1001]", results.toString());
		assertTrue(Cashier.billing().requests().contains("/cashier/pay"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void badOrderParametersShowTheDataErrorDialog() {
		GamePayRequest request = new GamePayRequest();
		request.addParam(GamePayRequest.Key.WARES_ID, "G1");
		request.addParam(GamePayRequest.Key.EX_ORDER_NO, "a=b");
		// The request carries only the goods id and an order number containing '=', and an empty
		// order id is passed; the facade shows the data error dialog and starts no screen.
		LenovoGameApi.doPay(cashier.game, "", request, (code, sign, info) -> results.add(code));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("The order data is wrong",
				((TextView) dialog.findViewById(id(cashier.game, "com_lenovo_tv_dialog_state"))).getText().toString());
		assertEquals(null, shadowOf(cashier.game).getNextStartedActivity());
	}

	@Test
	public void aQrChannelShowsTheTradeAsQrCode() throws Exception {
		Activity pay = openCashier("order-2");
		payWith(pay, "WeChat QR code");
		// The QR image is set asynchronously, so the test waits for a drawable before checking
		// that it holds a bitmap.
		Billing.waitUntil(() -> ((ImageView) pay.findViewById(id(pay, "com_lenovo_iv_qr"))).getDrawable() != null);

		assertNotNull(((BitmapDrawable) ((ImageView) pay.findViewById(id(pay, "com_lenovo_iv_qr"))).getDrawable()).getBitmap());
	}

	@Test
	public void aPhoneCardChargeListsTheCardValues() throws Exception {
		Activity pay = openCashier("order-3");
		payWith(pay, "Phone card");
		// Choosing phone card makes the cashier start the card activity for a result; its amount
		// list fills only after loading, hence the wait.
		final Activity card = Robolectric.buildActivity(PayPhoneCardActivity.class, startedForResult(pay, PayPhoneCardActivity.class)).setup().get();
		final ListView amounts = (ListView) card.findViewById(id(card, "com_lenovo_lv_card_amounts"));
		Billing.waitUntil(() -> amounts.getAdapter().getCount() > 0);

		List<Object> values = new ArrayList<>();
		for (int i = 0; i < amounts.getAdapter().getCount(); i++) {
			values.add(amounts.getAdapter().getItem(i));
		}
		assertEquals("[10, 20, 30, 50, 100]", values.toString());
	}

	@Test
	public void theCashierSigningKeyDecodesWithOrWithoutPadding() {
		// One input has no '=' padding and the other has one '=' at its end, and both decode.
		assertEquals("[97, 98, 99]", Arrays.toString(Base64Codec.decode("YWJj")));
		assertEquals("[97, 98]", Arrays.toString(Base64Codec.decode("YWI=")));
	}
}
