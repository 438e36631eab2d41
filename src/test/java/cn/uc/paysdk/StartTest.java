/*
 * Drives initialisation and payment start through CoreDispatcher against the pay-centre server
 * started for the test class, then checks which cashier opens and which codes reach the game's
 * listener. Results are read in arrival order from the successes and errors lists the base class
 * fills.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.uc.paysdk.common.sign.ParamSigner;
import cn.uc.paysdk.core.CoreDispatcher;
import cn.uc.paysdk.core.ui.app.PayMainLayout;
import cn.uc.paysdk.core.ui.app.PayMainLayout2;
import cn.uc.paysdk.core.ui.widgets.PreferentialView;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.SDKActivity;

/** The start (initialise, start a payment) through CoreDispatcher, and the errors they rest on. */
public class StartTest extends PayCenterTestBase {

	@Test
	public void initThenPayOpensTheCashier() {
		init(initBundle(GAME_ID, 1));
		// A successful init is reported as status 1.
		assertEquals(1, (int) successes.get(0));
		ActivityController<SDKActivity> sdk = pay(order("6.00"));
		// uiStyle 1 shows both PayMainLayout2 and PayMainLayout, with the order amount on screen.
		assertNotNull(find(screen(sdk), PayMainLayout2.class));
		assertNotNull(find(screen(sdk), PayMainLayout.class));
		assertNotNull(findText(screen(sdk), "6.00"));
	}

	@Test
	public void uiStyle0OpensPreferentialView() {
		init(initBundle(GAME_ID, 0));
		PreferentialView cashier = find(screen(pay(order("6.00"))), PreferentialView.class);
		assertNotNull(findText(cashier, "6.00"));
		assertNotNull(findText(cashier, "支付宝"));
		assertNull(findText(cashier, "银行卡")); // the grid offers only what its pay button pays
	}

	/** The auth request is signed over this string (the stand-in checks it the same way). */
	@Test
	public void signStringSortsKeysAndSkipsSignAndEmptyValues() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", "1.0");
		params.put("game_id", "800001");
		params.put("sign", "abc");
		params.put("biz_id", "");
		params.put("req_data", "{\"a\":\"b c\"}");
		// Keys come out sorted, while sign and the empty biz_id are dropped; the second call also
		// skips version and URL-encodes values, so braces and quotes become %7B and %22 and the
		// space becomes +.
		assertEquals("game_id=800001&req_data={\"a\":\"b c\"}&version=1.0", ParamSigner.buildSignString(params, null, false));
		assertEquals("game_id=800001&req_data=%7B%22a%22%3A%22b+c%22%7D", ParamSigner.buildSignString(params, new String[] { "version" }, true));
	}

	@Test
	public void initWithoutBundleOrGameIdIsRefused() {
		// A null bundle and an empty game_id are each refused with code 0, in that order.
		CoreDispatcher.getInstance().call(Commands.Init, null, game, listener);
		init(initBundle("", 1));
		assertEquals(0, errors.get(0).getCode());
		assertEquals(0, errors.get(1).getCode());
	}

	@Test
	public void unknownGameIsRefusedWith4107() {
		init(initBundle("800404", 1));
		assertEquals(0, successes.size());
		// The refusal message carries the server's 4107, and a pay for that game opens no SDK
		// screen.
		assertTrue(errors.get(0).getMessage().contains("4107"));
		Bundle order = order("1.00");
		order.putString("game_id", "800404");
		assertNull(pay(order));
	}

	/** The pay runs for the game last initialised; here its init was refused (statics persist). */
	@Test
	public void payBeforeInitGives4095() {
		init(initBundle("800009", 1));
		Bundle order = order("1.00");
		order.putString("game_id", "800009");
		// Called directly instead of pay() to read the returned status; index 1 skips the refused
		// init's error.
		Bundle result = CoreDispatcher.getInstance().call(Commands.Pay, order, game, listener);
		assertEquals(-1, result.getInt("status"));
		assertEquals(4095, errors.get(1).getCode());
	}

	@Test
	public void badAmountGivesMinus3() {
		init(initBundle(GAME_ID, 1));
		// A non-numeric amount is refused with -3 before any SDK screen opens.
		assertNull(pay(order("six")));
		assertEquals(-3, errors.get(0).getCode());
	}
}
