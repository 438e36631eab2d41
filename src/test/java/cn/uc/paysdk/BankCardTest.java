/*
 * Robolectric UI tests of the bank card flow in the SDK activity. Each test restarts the pay
 * centre server from PayCenterTestBase and empties BankCardNetwork.cardList. It then opens the
 * cashier as user 10001, who has two bound cards, as 10002, who has none, or as 10004. Helpers
 * drive the UI with clicks and synthetic touch events. They then poll with settle until the
 * expected view, text or server state appears, giving up after 250 rounds. Assertions read the
 * screen and also the server's records: order fields such as bind_id, bank_code, card_tail,
 * code_verified and pay_status, the sent SMS codes, and the fail reports.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.uc.paysdk.core.paytype.bankcard.BankCardPayView;
import cn.uc.paysdk.core.paytype.bankcard.BankCardValidator;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardNetwork;
import cn.uc.paysdk.core.paytype.bankcard.view.BankCardInputView;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.PayWebView;
import cn.uc.paysdk.core.ui.WebPageView;
import cn.uc.paysdk.core.ui.app.AppPayTypeListView2;
import cn.uc.paysdk.core.ui.app.PayMainLayout;
import cn.uc.paysdk.core.ui.app.PopupManager;
import cn.uc.paysdk.core.ui.app.TitleMorePopupMenu;
import cn.uc.paysdk.core.ui.app.VerificationCodeView;
import cn.uc.paysdk.core.ui.customviews.IconLabelBar;
import cn.uc.paysdk.core.ui.customviews.ListViewCompat;
import cn.uc.paysdk.core.ui.customviews.LoadingButton;
import cn.uc.paysdk.core.ui.customviews.SlideView;
import cn.uc.paysdk.core.ui.customviews.TopBarView;
import cn.uc.paysdk.face.SDKActivity;

/**
 * Bank card (list, add, pay with a listed card, SMS code, unbind) and the title menu, through
 * the cashier against a fresh stand-in per test (unbinding changes its data).
 */
public class BankCardTest extends PayCenterTestBase {

	/**
	 * Controller of the activity the current test opened; openCashier sets it and back() presses
	 * back on it.
	 */
	private ActivityController<SDKActivity> sdk;

	/**
	 * Root view of that activity's screen; every find and findText in the helpers searches below
	 * it.
	 */
	private View s;

	@Before
	public void freshPayCenter() {
		// cardList is static, so it is emptied here; otherwise cards loaded by an earlier test
		// would still be listed.
		stopPayCenter();
		startPayCenter();
		BankCardNetwork.cardList.clear();
	}

	/** Opens the cashier of the user's order and picks 银行卡 in the pay-type list. */
	private void openBankCards(String user) throws InterruptedException {
		openCashier(user);
		find(find(s, PayMainLayout.class), IconLabelBar.class).performClick();
		// Only user 10001 has bound cards, so its card page is recognised by the (5678) card's
		// label. Any other user is expected to land on the add-card row.
		pickBankCard(user.equals("10001") ? "招商银行信用卡(5678)" : "马上添加");
	}

	/** Taps 银行卡 in the shown pay-type list and waits for the bank card page. */
	private void pickBankCard(String shown) throws InterruptedException {
		Thread.sleep(600); // the list takes no tap in its first 500 ms
		// idleFor advances the main looper clock by a second, so delayed posts run before the
		// list's rows are searched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView types = find(find(s, AppPayTypeListView2.class), ListView.class);
		// Clicks every row that contains the text; performItemClick takes the row view, its
		// position and an id, here 0.
		for (int i = 0; i < types.getChildCount(); i++) {
			if (findText(types.getChildAt(i), "银行卡") != null) {
				types.performItemClick(types.getChildAt(i), i, 0);
			}
		}
		waitFor(shown);
	}

	private void openCashier(String user) {
		// The order is 6.00 and carries the user and a session id built from it, so user 10001
		// gets session "sid-10001".
		init(initBundle(GAME_ID, 1));
		Bundle order = order("6.00");
		order.putString("user_id", user);
		order.putString("session_id", "sid-" + user);
		sdk = pay(order);
		s = screen(sdk);
	}

	private TextView waitFor(String text) throws InterruptedException {
		// Up to 250 rounds of settle, each an idle plus a 20 ms sleep, about five seconds before
		// the assertion reports the missing text.
		for (int i = 0; i < 250 && findText(s, text) == null; i++) {
			settle();
		}
		assertNotNull("shown: " + text, findText(s, text));
		return findText(s, text);
	}

	private static void settle() throws InterruptedException {
		// idle runs pending main-looper work; the sleep gives background threads time between
		// rounds.
		idle();
		Thread.sleep(20);
	}

	private void back() {
		sdk.get().onBackPressed();
		idle();
	}

	private static String orderId() {
		// The order id is read from the pay session's channel info, and it is the key that
		// server.orders() is looked up by.
		return PayOrderSession.getChannelInfo(null).getOrderId();
	}

	private VerificationCodeView tapCard(int row) throws InterruptedException {
		ListView cards = find(s, ListViewCompat.class);
		cards.performItemClick(cards.getChildAt(row), row, 0);
		// Stops at whichever appears first, the code page or a pay web page. A null return
		// therefore means the card went straight to a web page, or nothing showed in time.
		for (int i = 0; i < 250 && find(s, VerificationCodeView.class) == null && find(s, PayWebView.class) == null; i++) {
			settle();
		}
		return find(s, VerificationCodeView.class);
	}

	/** Submits the code; waits until the pay centre took it, or the page or a failure shows again. */
	private void enterCode(VerificationCodeView page, String code) throws InterruptedException {
		find(page, EditText.class).setText(code);
		find(page, LoadingButton.class).performClick();
		for (int i = 0; i < 250 && !page.isShown() && findText(s, "支付失败") == null
				&& !server.orders().get(orderId()).optBoolean("code_verified"); i++) {
			settle();
		}
		idle(); // the page's own posts (the loading view) run even when the pay centre answered at once
	}

	@Test
	public void listsBoundCards() throws Exception {
		openBankCards("10001");
		// User 10001's first card is listed, and the list holds exactly the two bound cards.
		assertNotNull(findText(s, "工商银行储蓄卡(1234)"));
		assertEquals(2, find(s, ListViewCompat.class).getCount());
		// The query dialog was shown while the cards loaded, and it is closed once they arrived.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在查询，请稍候…", shadowOf(dialog).getMessage().toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void addsACardAndShowsTheBankPage() throws Exception {
		openBankCards("10002");
		((View) findText(s, "马上添加").getParent()).performClick();
		BankCardInputView input = find(s, BankCardInputView.class);
		EditText number = find(input, EditText.class);
		LoadingButton next = find(input, LoadingButton.class);
		// This number fails the check digit; the field regroups the digits in fours with spaces.
		number.setText("6222021234567895");
		assertEquals("6222 0212 3456 7895", number.getText().toString());
		next.performClick();
		assertNotNull(findText(input, "校验未通过"));

		// Changing only the last digit to 4 makes the number pass, so the order reaches the bank
		// page and the server records the last four digits as card_tail.
		number.setText("6222021234567894");
		next.performClick();
		for (int i = 0; i < 250 && find(s, BankCardPayView.class) == null; i++) {
			settle();
		}
		WebView page = find(find(s, BankCardPayView.class), WebView.class);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/bank?order=" + orderId()));
		assertEquals("7894", server.orders().get(orderId()).getString("card_tail"));
		// The first back closes the bank page and returns to the input view; the second returns to
		// the card page with its add row.
		back();
		assertNull(find(s, BankCardPayView.class));
		assertNotNull(find(s, BankCardInputView.class));
		back();
		assertNull(find(s, BankCardInputView.class));
		assertNotNull(findText(s, "马上添加"));
	}

	@Test
	public void unknownCardBankFailsThePayment() throws Exception {
		openBankCards("10002");
		((View) findText(s, "马上添加").getParent()).performClick();
		BankCardInputView input = find(s, BankCardInputView.class);
		find(input, EditText.class).setText("4111111111111111");
		find(input, LoadingButton.class).performClick();
		waitFor("支付失败");
		assertNull(find(s, BankCardPayView.class));
	}

	@Test
	public void paysWithACodeCard() throws Exception {
		openBankCards("10001");
		// Row 0 is a card that asks for an SMS code, and tapping it stores its bind id B10001-1 on
		// the order.
		VerificationCodeView page = tapCard(0);
		assertEquals("B10001-1", server.orders().get(orderId()).getString("bind_id"));
		// server.lastCode is the code the server sent for this order, so the correct code is
		// entered.
		enterCode(page, server.lastCode(orderId()));
		assertTrue(server.orders().get(orderId()).optBoolean("code_verified"));
		assertEquals("02", server.orders().get(orderId()).getString("pay_status"));
		assertNotNull(findText(s, "正在支付"));
		awaitHeard(2);
		assertEquals(Arrays.asList(1, 2), successes); // init, then the order waits for the pay centre
	}

	@Test
	public void paysWithANoCodeCardAtOnce() throws Exception {
		openBankCards("10001");
		// Row 1 needs no code: tapCard returns null because a pay web page, not the code page,
		// ended its wait.
		assertNull(tapCard(1));
		WebView page = find(find(s, PayWebView.class), WebView.class);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/bank?order=" + orderId()));
		assertEquals("B10001-2", server.orders().get(orderId()).getString("bind_id"));
	}

	@Test
	public void cashierPayButtonPaysWithTheFirstCard() throws Exception {
		openBankCards("10001");
		// Two backs leave the card page and the pay-type list, so the cashier's own pay button is
		// tested.
		back();
		back();
		assertTrue(find(s, PayMainLayout.class).isShown());
		find(find(s, PayMainLayout.class), LoadingButton.class).performClick();
		for (int i = 0; i < 250 && find(s, VerificationCodeView.class) == null; i++) {
			settle();
		}
		VerificationCodeView page = find(s, VerificationCodeView.class);
		assertNotNull(page);
		// The stored bank_code belongs to the first bound card, which shows which card the button
		// paid with.
		assertEquals("ICBC", server.orders().get(orderId()).getString("bank_code"));
		enterCode(page, server.lastCode(orderId()));
		assertTrue(server.orders().get(orderId()).optBoolean("code_verified"));
	}

	/** A card the pay centre confirms by its confirm number alone: the pay button opens its bank page. */
	@Test
	public void cashierPayButtonConfirmsACardWithoutFlag() throws Exception {
		openCashier("10004");
		find(find(s, PayMainLayout.class), IconLabelBar.class).performClick();
		// The card page is visited once, as in the other cashier tests, before two backs return to
		// the cashier.
		pickBankCard("建设银行储蓄卡(0001)");
		back();
		back();
		find(find(s, PayMainLayout.class), LoadingButton.class).performClick();
		for (int i = 0; i < 250 && find(s, BankCardPayView.class) == null; i++) {
			settle();
		}
		WebView page = find(find(s, BankCardPayView.class), WebView.class);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/bank?order=" + orderId()));
	}

	@Test
	public void codeHasThreeTries() throws Exception {
		openBankCards("10001");
		VerificationCodeView page = tapCard(0);
		// A two-digit code fails the local format check: the hint shows and no try is counted.
		find(page, EditText.class).setText("12");
		find(page, LoadingButton.class).performClick();
		assertNotNull(findText(page, "请输入正确的短信验证码"));
		assertEquals(0, page.retryCount);
		// The first two wrong codes are counted one by one and the page stays open; the third
		// wrong code below ends the payment.
		for (int i = 1; i <= 2; i++) {
			enterCode(page, "000000");
			assertNotNull(findText(page, "验证码错误，请重新输入"));
			assertEquals(i, page.retryCount);
		}
		enterCode(page, "000000");
		waitFor("支付失败");
		assertFalse(page.isShown());
		// The fail report reaches the server asynchronously, so the test polls until one is
		// recorded.
		for (int i = 0; i < 250 && server.failReports().isEmpty(); i++) {
			settle();
		}
		assertEquals(orderId(), server.failReports().get(0).optString("order_id"));
		awaitHeard(2);
		// Two callbacks were heard: init success and exactly one error.
		assertEquals(1, errors.size());
	}

	@Test
	public void codeResendCountsDownAndStopsAtTheLimit() throws Exception {
		openBankCards("10001");
		VerificationCodeView page = tapCard(0);
		// The resend label starts at 60 s and is not clickable while it counts down.
		TextView resend = findText(page, "重发(60s)");
		assertFalse(resend.isClickable());
		// Four resend rounds. After 58 s the label is still counting. After 4 s more (62 s in all)
		// it reads 重发 and is clickable. Each click then waits until the server has sent a new
		// code.
		for (int sent = 1; sent < 5; sent++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
			assertFalse(resend.isClickable());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals("重发", resend.getText().toString());
			assertTrue(resend.isClickable());
			String code = server.lastCode(orderId());
			resend.performClick();
			for (int i = 0; i < 250 && code.equals(server.lastCode(orderId())); i++) {
				settle();
			}
		}
		// After the fourth resend the page reports too many requests. Another 62 s shows the
		// countdown no longer makes resend clickable.
		for (int i = 0; i < 250 && findText(page, "获取验证码次数过多") == null; i++) {
			settle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		assertFalse(resend.isClickable());
		assertNotNull(findText(page, "获取验证码次数过多"));
	}

	/** Slides the card row open, taps its unbind button and waits until the list has one card less. */
	private ListView unbind(int position) throws InterruptedException {
		ListView cards = find(s, ListViewCompat.class);
		int count = cards.getCount();
		View row = cards.getChildAt(position);
		// Touches land in the row's vertical middle. The swipe starts 10 px from the right edge
		// and moves 300 px left in two steps, and the row must then be scrolled open.
		int y = row.getTop() + row.getHeight() / 2;
		int x = row.getWidth() - 10;
		touch(cards, MotionEvent.ACTION_DOWN, x, y);
		touch(cards, MotionEvent.ACTION_MOVE, x - 150, y);
		touch(cards, MotionEvent.ACTION_MOVE, x - 300, y);
		touch(cards, MotionEvent.ACTION_UP, x - 300, y);
		assertTrue(row.getScrollX() > 0);
		// A tap at the same right-edge point now hits the revealed unbind button.
		touch(cards, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y);
		touch(cards, MotionEvent.ACTION_UP, row.getWidth() - 10, y);
		// The unbind counts as done once the static card list shrinks. idle then lets the list
		// refresh before its row count is checked.
		for (int i = 0; i < 250 && BankCardNetwork.cardList.size() == count; i++) {
			settle();
		}
		idle();
		assertEquals(count - 1, cards.getCount());
		return cards;
	}

	@Test
	public void unbindsASlidOpenRow() throws Exception {
		openBankCards("10001");
		unbind(1);
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertNull(findText(s, "招商银行"));
		assertNotNull(findText(s, "工商银行储蓄卡(1234)"));

		// the card left can be chosen, and its bind id stays behind when a new card is added
		assertNotNull(tapCard(0));
		assertEquals("B10001-1", server.orders().get(orderId()).getString("bind_id"));
		back(); // to the pay-type list
		// With one card left, the add row reads 继续添加 instead of 马上添加.
		pickBankCard("继续添加");
		((View) findText(s, "继续添加").getParent()).performClick();
		BankCardInputView input = find(s, BankCardInputView.class);
		find(input, EditText.class).setText("6228480012345671");
		find(input, LoadingButton.class).performClick();
		for (int i = 0; i < 250 && find(s, BankCardPayView.class) == null; i++) {
			settle();
		}
		// The stored bank_code is the new card's, not the one of the card left in the list.
		assertEquals("ABC", server.orders().get(orderId()).getString("bank_code"));
	}

	/** A row slid open stays open after a slight second drag, and open() opens a closed row. */
	@Test
	public void slidOpenRowsStayOpen() throws Exception {
		openBankCards("10001");
		ListView cards = find(s, ListViewCompat.class);
		SlideView row = (SlideView) cards.getChildAt(1);
		int y = row.getTop() + row.getHeight() / 2;
		int x = row.getWidth() / 2;
		touch(cards, MotionEvent.ACTION_DOWN, x, y);
		// A 300 px left drag from the row's middle opens it.
		touch(cards, MotionEvent.ACTION_MOVE, x - 300, y);
		touch(cards, MotionEvent.ACTION_UP, x - 300, y);
		assertTrue(row.isOpened());
		// A 50 px drag on an already open row does not close it.
		touch(cards, MotionEvent.ACTION_DOWN, x, y);
		touch(cards, MotionEvent.ACTION_MOVE, x - 50, y);
		touch(cards, MotionEvent.ACTION_UP, x - 50, y);
		assertTrue(row.isOpened());

		SlideView first = (SlideView) cards.getChildAt(0);
		first.open();
		assertTrue(first.isOpened());
	}

	/** The row left shows the card now at its place, and the add button shows again. */
	@Test
	public void unbindingTheFirstCardRelabelsTheRowLeft() throws Exception {
		openBankCards("10001");
		unbind(0);
		assertNotNull(findText(s, "招商银行信用卡(5678)"));
		assertNull(findText(s, "工商银行"));
		assertNotNull(findText(s, "继续添加"));
	}

	private static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the meta state is 0. idle after each event
		// lets posted scrolls and clicks run.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	@Test
	public void titleMenuOpensHelpAndUnbindsTheFirstCard() throws Exception {
		openBankCards("10001");
		back();
		back();
		tapMenu("帮助与反馈");
		WebView help = find(find(s, WebPageView.class), WebView.class);
		assertTrue(shadowOf(help).getLastLoadedUrl().startsWith("http://helpdesk.example/selfservices/"));
		assertFalse(PopupManager.getInstance().isShowing()); // the menu closed itself
		click(s, "关闭");
		assertNull(find(s, WebPageView.class));
		// The menu's unbind entry removes the first card, so B10001-2 moves to index 0 of the card
		// list.
		tapMenu("解绑银行卡");
		for (int i = 0; i < 250 && BankCardNetwork.cardList.size() == 2; i++) {
			settle();
		}
		assertEquals("B10001-2", BankCardNetwork.cardList.get(0).getBindId());
		// The latest dialog, opened for the unbind, is closed again once the list has shrunk.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the cashier now pays with the no-code card left: at once, no code page
		find(find(s, PayMainLayout.class), LoadingButton.class).performClick();
		for (int i = 0; i < 250 && find(s, PayWebView.class) == null; i++) {
			settle();
		}
		assertTrue(shadowOf(find(find(s, PayWebView.class), WebView.class)).getLastLoadedUrl().endsWith("/bank?order=" + orderId()));
		// The stored bank_code is that of the card left after the unbind.
		assertEquals("CMB", server.orders().get(orderId()).getString("bank_code"));
		assertNull(find(s, VerificationCodeView.class));
	}

	/** Opens the title bar's menu (TopBarView → PopupManager → TitleMorePopupMenu) and taps a row. */
	private void tapMenu(String title) {
		find(s, TopBarView.class).getChildAt(1).performClick(); // title, menu button, back button
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof TitleMorePopupMenu);
		ListView list = find(popup.getContentView(), ListView.class);
		// The popup's list is measured and laid out by hand at 500 x 500, so its rows have bounds
		// for the touches below.
		list.measure(0, 0);
		list.layout(0, 0, 500, 500);
		View row = (View) findText(list, title).getParent();
		touch(row, MotionEvent.ACTION_DOWN, 5, 5);
		touch(row, MotionEvent.ACTION_UP, 5, 5);
	}

	@Test
	public void validatorChecksAndGroupsCardNumbers() {
		// A valid number passes with spaces. Changing its last digit breaks the check. A 12-digit
		// and a 20-digit number fail, and so do dashes as separators.
		assertTrue(BankCardValidator.isValid("6222 0212 3456 7894"));
		assertFalse(BankCardValidator.isValid("6222 0212 3456 7895"));
		assertFalse(BankCardValidator.isValid("4111 1111 1111"));
		assertFalse(BankCardValidator.isValid("62220212345678941234"));
		assertFalse(BankCardValidator.isValid("6222-0212-3456-7894"));
		// format groups digits by the given size and separator and leaves a short last group: 10
		// digits give 4+4+2, and 23 digits give 4+4+4+4+3.
		assertEquals("6222 0212 34", BankCardValidator.format("6222021234", 4, " "));
		assertEquals("6222 0212 3456 7894 123", BankCardValidator.format("62220212345678941234567", 4, " "));
	}
}
