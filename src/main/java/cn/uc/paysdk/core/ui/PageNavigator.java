package cn.uc.paysdk.core.ui;

import cn.uc.paysdk.lib.logger.Logs;

/**
 * Page-flow tracker of the SDK screens: which page and pay step are shown and since when, how the
 * screen was left, and the click and input events of the pay pages. Everything is reported as
 * business events through Logs.event.
 */
public class PageNavigator {
	private static final String TAG = "PageNavigator";

	/** Where the cashier was opened from (1 = a pay call); sent with the exit events. */
	public static int fromPage = 0;

	/** How the screen was left (2 = close button or header back). */
	public static int closeType = 0;

	/** Current pay step (3 bank SMS code, 4 operator SMS code, 5 phone number, -1 none). */
	public static int step = -1;

	/** Time the current page or step was shown. */
	public static long lastTime = 0;

	/** Time the pay call came in. */
	public static long startTime = 0;

	/** Last status shown on the result page. */
	public static int lastStatus = -1;

	/** Links of the promo notice shown on the cashier. */
	public static String trail = "";

	/** Enter and exit animations of the page change in progress (0 = none). */
	public static int animIn = 0;
	public static int animOut = 0;

	/** Page shown and not yet reported as left, -1 if none. */
	public static int pendingPage = -1;

	/**
	 * Starts a new page flow: the step, its time, the close type and the last status are cleared.
	 * fromPage is kept.
	 */
	public static void reset() {
		step = -1;
		lastTime = System.currentTimeMillis();
		closeType = 0;
		lastStatus = -1;
	}

	/** A page (1 = SMS code page) is shown. */
	public static void setPage(int page) {
		pendingPage = page;
		lastTime = System.currentTimeMillis();
		Logs.event(TAG, "ShowPage", "page=" + page + "&from=" + fromPage);
	}

	public static void setStep(int page) { setPage(page); }

	/** Reports the pending page as left, with its step, close type and time shown. */
	public static void popPage() {
		Logs.event(TAG, "LeavePage", "page=" + pendingPage + "&step=" + step + "&close=" + closeType
				+ "&time=" + (System.currentTimeMillis() - lastTime));
		pendingPage = -1;
	}

	public static void setTransition(int in, int out) {
		animIn = in;
		animOut = out;
	}

	/** The cashier is shown. */
	public static void markStart() {
		lastTime = System.currentTimeMillis();
		Logs.event(TAG, "ShowCashier", "from=" + fromPage + "&time=" + (lastTime - startTime) + "&notice=" + trail);
	}

	/** The title menu is opened over the page. */
	public static void closePage() {
		Logs.event(TAG, "ClosePage", "step=" + step + "&close=" + closeType);
	}

	public static void onInitFinished() {
		Logs.event(TAG, "InitFinished", "time=" + System.currentTimeMillis());
	}

	/** A named step of the pay flow (e.g. "StartPay"), with the time since the pay call. */
	public static void recordStep(String name) {
		Logs.event(TAG, name, "time=" + (System.currentTimeMillis() - startTime));
	}

	/** A request to the pay centre and how long it took. */
	public static void recordRequest(String url, String service, long costMs, String info) {
		Logs.event(TAG, "Request", "service=" + service + "&url=" + url + "&cost=" + costMs + "&info=" + info);
	}

	/** The pay type the cashier preselects. */
	public static void recordPayType(String payType) {
		Logs.event(TAG, "DefaultPayType", "payType=" + payType);
	}

	public static void recordPayClick() {
		Logs.event(TAG, "ClickPay", "from=" + fromPage);
	}

	public static void recordPreferentialOpen() {
		Logs.event(TAG, "ShowPreferential", "from=" + fromPage);
	}

	public static void onPrivilegeEntryClick() {
		Logs.event(TAG, "ClickPrivilege", "from=" + fromPage);
	}

	/** A click on a pay-type row or list. */
	public static void recordPayTypeClick(String orderOrOpenId, String amount, String payType, String action, String extra) {
		Logs.event(TAG, action, "id=" + orderOrOpenId + "&amount=" + amount + "&payType=" + payType + "&extra=" + extra);
	}

	public static void reportEvent(String openId, String balance, String payType, String action, String reduceType) { recordPayTypeClick(openId, balance, payType, action, reduceType); }

	/**
	 * An input check (SMS code, phone number, card number). Only the length of the input is
	 * reported, never the typed value.
	 */
	public static void report(boolean ok, String input, String field) {
		Logs.event(TAG, "InputCheck", "field=" + field + "&ok=" + ok + "&len=" + (input == null ? 0 : input.length()) + "&step=" + step);
	}

	public static void reportVerifyCode(boolean ok, String input, String field) { report(ok, input, field); }

	public static void navigate(boolean ok, String input, String field) { report(ok, input, field); }

	public static void trackCardNumberCheck(boolean ok, String input, String field) { report(ok, input, field); }

	/** The promo notice link is opened. */
	public static void reportLink(String link) {
		Logs.event(TAG, "ClickNotice", "link=" + link);
	}

	public static void trackAddCard(String payType, String amount, boolean refreshed) {
		Logs.event(TAG, "AddBankCard", "payType=" + payType + "&amount=" + amount + "&refreshed=" + refreshed);
	}

	public static void trackCardSelected(String payType, String amount, String bindId) {
		Logs.event(TAG, "SelectBankCard", "payType=" + payType + "&amount=" + amount + "&bindId=" + bindId);
	}

	public static void trackNextStep() {
		Logs.event(TAG, "BankCardNext", "step=" + step);
	}
}
