/*
 * Drives the SDK screen to each way it can end without a payment, and checks what the game's
 * listener heard and that the screen finished. Each test calls init with a ui style and then pays
 * an order through the base class. It then presses back, taps a button by its exact text, or
 * answers the permission request. assertClosed pauses, stops and destroys the finished screen, so
 * a later pay in the same test can open a new one.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.CoreDispatcher;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.request.AuthHelper;
import cn.uc.paysdk.core.request.AuthStore;
import cn.uc.paysdk.core.ui.app.AppPopupView;
import cn.uc.paysdk.core.ui.app.PayMainLayout2;
import cn.uc.paysdk.core.ui.widgets.ExitPayTipView;
import cn.uc.paysdk.core.ui.widgets.NoPaytypeTipView;
import cn.uc.paysdk.core.ui.widgets.PreferentialView;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.SDKActivity;

/**
 * The SDK screen ending without a payment: cancel through the exit tip, no channel or no
 * network, the permission run.
 */
public class ExitTest extends PayCenterTestBase {

	/** The auth tip the stand-in gives game 800001 */
	private static final String AUTH_TIP = "授权成功";

	@Test
	public void cancelInStyle0ThenPayAgain() {
		init(initBundle(GAME_ID, 0));
		ActivityController<SDKActivity> sdk = pay(order("6.00"));
		// In uiStyle 0, back opens the exit tip. '继续支付' only dismisses it, so a second back is
		// needed before '放弃支付' cancels.
		sdk.get().onBackPressed();
		idle();
		tap(find(screen(sdk), ExitPayTipView.class), "继续支付");
		assertNull(find(screen(sdk), ExitPayTipView.class));
		sdk.get().onBackPressed();
		idle();
		tap(find(screen(sdk), ExitPayTipView.class), "放弃支付");
		assertCanceledAndClosed(sdk);
		// After the cancel has closed the screen, a new order must open a fresh cashier again.
		assertNotNull(find(screen(pay(order("7.00"))), PreferentialView.class));
	}

	@Test
	public void cancelInStyle1ThenPayAgain() {
		init(initBundle(GAME_ID, 1));
		ActivityController<SDKActivity> sdk = pay(order("6.00"));
		// In uiStyle 1, the first popup's '取消' dismisses it without cancelling the payment.
		backKey(sdk);
		tap(find(screen(sdk), AppPopupView.class), "取消");
		assertNull(find(screen(sdk), AppPopupView.class));
		backKey(sdk);
		// The confirmation body '确定取消支付吗？' contains '确定' too, which is why tap matches the exact
		// text.
		assertNotNull(findText(screen(sdk), "确定取消支付吗？"));
		tap(find(screen(sdk), AppPopupView.class), "确定");
		assertCanceledAndClosed(sdk);
		assertNotNull(find(screen(pay(order("7.00"))), PayMainLayout2.class));
	}

	/** An order for operator billing only, on a phone without a SIM card, has no channel. */
	@Test
	public void noChannelShowsTheAuthText() {
		init(initBundle(GAME_ID, 0));
		// An empty operator name gives the operator-only order no usable channel.
		CommonVars.operatorName = "";
		ActivityController<SDKActivity> sdk = pay(operatorOnlyOrder());
		NoPaytypeTipView tip = find(screen(sdk), NoPaytypeTipView.class);
		assertNotNull(findText(tip, AUTH_TIP));
		tap(tip, "返回");
		assertClosed(sdk);

		// The same order in uiStyle 1 shows a popup carrying both the no-channel text and the auth
		// tip, and its '确定' reports code 4 to the game.
		init(initBundle(GAME_ID, 1));
		sdk = pay(operatorOnlyOrder());
		AppPopupView popup = find(screen(sdk), AppPopupView.class);
		assertNotNull(findText(popup, "无可用支付方式"));
		assertNotNull(findText(popup, AUTH_TIP));
		tap(popup, "确定");
		assertEquals(4, errors.get(0).getCode());
		assertClosed(sdk);
	}

	/** An auth reply without a tip: the screen's own text, not the reply's "success". */
	@Test
	public void noChannelWithoutAuthTipShowsTheDefaultText() throws Exception {
		init(initBundle(GAME_ID, 0));
		// Stores an auth reply that has a msg but no tip before paying, so the tip view must fall
		// back to its own text.
		AuthStore.save(GAME_ID, "{\"code\":1,\"msg\":\"success\",\"data\":{\"pay_types\":\"CMCC\"}}");
		CommonVars.operatorName = "";
		NoPaytypeTipView tip = find(screen(pay(operatorOnlyOrder())), NoPaytypeTipView.class);
		assertNull(findText(tip, "success"));
		assertNotNull(findText(tip, "暂无可用的支付方式"));
	}

	@Test
	public void noNetworkShowsTheTip() throws InterruptedException {
		init(initBundle(GAME_ID, 1));
		// With no active network in the shadow, the SDK sees no connection.
		connectivity().setActiveNetworkInfo(null);
		ActivityController<SDKActivity> sdk = pay(order("6.00"));
		AppPopupView popup = find(screen(sdk), AppPopupView.class);
		assertNotNull(findText(popup, "网络未连接"));
		tap(popup, "确定");
		assertClosed(sdk);

		// Without network from the start: init can't authorise, pay re-authorises in the background.
		init(initBundle(GAME_ID, 0));
		// Calls Pay directly rather than pay(), because the start request arrives later. The loop
		// peeks for up to 100 × 50 ms = 5 s without consuming the request, so startSdk can still
		// take it.
		CoreDispatcher.getInstance().call(Commands.Pay, order("6.00"), game, listener);
		for (int i = 0; i < 100 && shadowOf(game).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
		}
		idle();
		assertNotNull(find(screen(startSdk()), NoPaytypeTipView.class));
	}

	@Test
	public void permissionRunReauthorisesWhenGrantedAndFinishes() {
		init(initBundle(GAME_ID, 0));
		// Clearing the auth result first lets the assertion below show that the grant triggered a
		// fresh authorisation.
		AuthHelper.setAuthResult(null);
		ActivityController<SDKActivity> sdk = permissionRun();
		answer(sdk, PackageManager.PERMISSION_GRANTED);
		assertEquals(AUTH_TIP, AuthHelper.getAuthResult());
		assertClosed(sdk);

		AuthHelper.setAuthResult(null);
		sdk = permissionRun();
		// A denial leaves the auth result null, but the screen still finishes.
		answer(sdk, PackageManager.PERMISSION_DENIED);
		assertNull(AuthHelper.getAuthResult());
		assertTrue(sdk.get().isFinishing());
	}

	private ActivityController<SDKActivity> permissionRun() {
		PayCtrl.startSdkActivity(3, new String[] { Manifest.permission.READ_PHONE_STATE }, false);
		ActivityController<SDKActivity> sdk = startSdk();
		// The screen must have asked for exactly this permission and must still be open while it
		// waits for the answer.
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(sdk.get()).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(sdk.get().isFinishing());
		return sdk;
	}

	private static void answer(ActivityController<SDKActivity> sdk, int grant) {
		// Delivers the answer as the system would, with request code 1. It then runs the main
		// looper so the SDK's reaction happens before the caller asserts.
		sdk.get().onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { grant });
		idle();
	}

	/** The game heard "User Canceled" (4) and the SDK Activity closed. */
	private void assertCanceledAndClosed(ActivityController<SDKActivity> sdk) {
		assertEquals(4, errors.get(0).getCode());
		assertEquals("User Canceled", errors.get(0).getMessage());
		assertClosed(sdk);
	}

	/** The SDK Activity finished; the system then destroys it (status 2). */
	private static void assertClosed(ActivityController<SDKActivity> sdk) {
		assertTrue(sdk.get().isFinishing());
		// The controller only moves the Activity through its lifecycle when told to, and idle runs
		// whatever destruction posts.
		sdk.pause().stop().destroy();
		idle();
	}

	private Bundle operatorOnlyOrder() {
		// Limiting pay_type to CMCC leaves no channel when the operator name is empty.
		Bundle order = order("6.00");
		order.putString("pay_type", "CMCC");
		return order;
	}

	private org.robolectric.shadows.ShadowConnectivityManager connectivity() {
		return shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	private static void backKey(ActivityController<SDKActivity> sdk) {
		// Sends back as a key-down event rather than calling onBackPressed.
		sdk.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Taps the shown button whose text is exactly the given text (tip bodies contain the button words). */
	private static void tap(View view, String text) {
		TextView button = button(view, text);
		// The text doubles as the failure message, so a failing test names the button it could not
		// find.
		assertNotNull(text, button);
		button.performClick();
		idle();
	}

	private static TextView button(View view, String text) {
		// Requires an equal, shown text, so a body that merely contains the word is passed over.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
			return (TextView) view;
		}
		// Searches depth-first in child order, so when two shown buttons share a text the earlier
		// one is tapped.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
