package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.uc.paysdk.core.CoreDispatcher;
import cn.uc.paysdk.core.ui.app.PayMainLayout;
import cn.uc.paysdk.core.ui.app.PayMainLayout2;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.SDKActivity;

/** The start (J1 initialise, J2 start a payment) through CoreDispatcher, and the errors they rest on. */
public class StartTest extends PayCenterTestBase {

	@Test
	public void initThenPayOpensTheCashier() {
		init(initBundle(GAME_ID, 1));
		assertEquals(1, (int) successes.get(0));
		ActivityController<SDKActivity> sdk = pay(order("6.00"));
		assertNotNull(find(screen(sdk), PayMainLayout2.class));
		assertNotNull(find(screen(sdk), PayMainLayout.class));
		assertNotNull(findText(screen(sdk), "6.00"));
	}

	@Test
	public void initWithoutBundleOrGameIdIsRefused() {
		CoreDispatcher.getInstance().call(Commands.Init, null, game, listener);
		init(initBundle("", 1));
		assertEquals(0, errors.get(0).getCode());
		assertEquals(0, errors.get(1).getCode());
	}

	@Test
	public void unknownGameIsRefusedWith4107() {
		init(initBundle("800404", 1));
		assertEquals(0, successes.size());
		assertTrue(errors.get(0).getMessage().contains("4107"));
		Bundle order = order("1.00");
		order.putString("game_id", "800404");
		assertNull(pay(order));
	}

	@Test
	public void payBeforeInitGives4095() {
		Bundle order = order("1.00");
		order.putString("game_id", "800009");
		Bundle result = CoreDispatcher.getInstance().call(Commands.Pay, order, game, listener);
		assertEquals(-1, result.getInt("status"));
		assertEquals(4095, errors.get(0).getCode());
	}

	@Test
	public void badAmountGivesMinus3() {
		init(initBundle(GAME_ID, 1));
		assertNull(pay(order("six")));
		assertEquals(-3, errors.get(0).getCode());
	}
}
