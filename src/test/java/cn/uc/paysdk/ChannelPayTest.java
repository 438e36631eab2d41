/*
 * Robolectric tests of each pay channel reached from the cashier, built on ChannelTestBase helpers
 * (open, pick, tap, waitFor) and on the orders the pay centre server records. A test opens the
 * cashier with a style number and an amount, then chooses a channel by row text or by the pay
 * button. It then checks what left the SDK: the next started Intent's package or type, a web
 * page's loaded URL, or the order fields the server stored. It also checks what the game's
 * callback heard. Some tests change shared state first to reach one branch: installed packages, a
 * plugin file in the cache directory, cached pay configs or the session balance.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.data.cache.PayConfigCache;
import cn.uc.paysdk.core.handler.PayHandler;
import cn.uc.paysdk.core.paytype.bankcard.BankCardPayView;
import cn.uc.paysdk.core.request.model.CardConfig;
import cn.uc.paysdk.core.request.model.PayChannel;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.PayWebView;
import cn.uc.paysdk.core.ui.app.AppPayCardView;
import cn.uc.paysdk.core.ui.app.AppPayTypeListView2;
import cn.uc.paysdk.core.ui.app.LoadingView;
import cn.uc.paysdk.core.ui.app.PayMainLayout;
import cn.uc.paysdk.core.ui.customviews.GroupedEditView;
import cn.uc.paysdk.core.ui.customviews.IconLabelBar;
import cn.uc.paysdk.core.ui.customviews.LoadingButton;
import cn.uc.paysdk.core.ui.widgets.ExitPayTipView;
import cn.uc.paysdk.core.ui.widgets.InstallPluginView;
import cn.uc.paysdk.core.ui.widgets.PayProResultView;
import cn.uc.paysdk.lib.global.GlobalVars;

/**
 * Alipay, WeChat and its plugin, balance points, the prepaid card and the H5 pages from the
 * cashier, against the pay centre stand-in: each hands the order on and the game hears the
 * outcome (unpaid: 2, waiting for the pay centre) once.
 */
public class ChannelPayTest extends ChannelTestBase {

	/**
	 * Pops the next Intent the application recorded, or null when nothing more was started. Tests
	 * use the null to prove a tap started nothing.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Registers a minimal package with the shadow package manager, so the SDK sees that app as
	 * installed.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 1;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The game heard init success and then exactly one "waiting for the pay centre". */
	private void assertPendingOnce() throws InterruptedException {
		awaitHeard(2);
		assertEquals(Arrays.asList(1, 2), successes);
		assertTrue(errors.isEmpty());
	}

	private JSONObject currentOrder() {
		return server.orders().get(PayOrderSession.getChannelInfo(null).getOrderId());
	}

	@Test
	public void alipayRowHandsTheOrderToAlipay() throws Exception {
		View cashier = open(0, "6.00");
		tap(findText(cashier, "支付宝"));
		tap(findText(cashier, "确认支付"));
		Intent alipay = nextStarted();
		assertEquals("com.eg.android.AlipayGphone", alipay.getPackage());
		// The current session's order id travels to the started app as the order_id extra.
		assertEquals(PayOrderSession.getChannelInfo(null).getOrderId(), alipay.getStringExtra("order_id"));
		assertNotNull(find(screen(sdk), PayProResultView.class));
		assertPendingOnce();
		assertNotNull(waitFor("正在支付"));
	}

	/** The pay centre failed the order: a failure text, and the closed result page's countdown spares the next screen. */
	@Test
	public void failedOrderThenPayAgainAtOnce() throws Exception {
		init(initBundle(GAME_ID, 0));
		Bundle order = order("6.00");
		String orderId = order.getString("cp_order_id");
		// Seeds the server with this order already at pay_status "01" before paying, so paying it
		// ends with 支付失败 and an error callback.
		server.orders().put(orderId, new JSONObject().put("order_id", orderId).put("pay_status", "01"));
		sdk = pay(order);
		tap(findText(screen(sdk), "支付宝"));
		tap(findText(screen(sdk), "确认支付"));
		assertNotNull(waitFor("支付失败"));
		assertNull(findText(screen(sdk), "success"));
		awaitHeard(2);
		assertEquals("订单支付失败", errors.get(0).getMessage());

		sdk.get().finish(); // the player leaves and pays again within the 3 s
		sdk.pause().stop().destroy();
		sdk = pay(order("7.00"));
		// Five seconds is longer than the closed result page's countdown. The new screen must show
		// no exit tip, and its activity must not be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(find(screen(sdk), ExitPayTipView.class));
		assertFalse(sdk.get().isFinishing());
	}

	@Test
	public void alipayFromTheStyle1PayButton() throws Exception {
		View cashier = open(1, "6.00");
		tap(find(cashier, LoadingButton.class));
		assertEquals("com.eg.android.AlipayGphone", nextStarted().getPackage());
		assertPendingOnce();
		assertNotNull(find(screen(sdk), LoadingView.class));
	}

	@Test
	public void style1ListDoesNotTakeWechatAsTheBalanceType() throws Exception {
		open(1, "6.00");
		pick("微信");
		assertEquals(1, ShadowToast.shownToastCount()); // "暂不支持该支付方式"
		assertNotNull(find(screen(sdk), ListView.class));
	}

	/** A tapped channel starts once: the list takes no second tap while its payment starts. */
	@Test
	public void style1ListTakesNoSecondTapWhilePaying() throws Exception {
		open(1, "6.00");
		pick("支付宝");
		assertEquals("com.eg.android.AlipayGphone", nextStarted().getPackage());
		ListView list = find(screen(sdk), ListView.class);
		View row = (View) findText(list, "支付宝").getParent();
		// Waits past the first 500 ms in which the list ignores taps anyway, so a tap rejected
		// here is due to the running payment.
		Thread.sleep(550);
		long now = SystemClock.uptimeMillis();
		// A down and up at the row's top plus 5 px form a second tap on the same row.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, row.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, row.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(nextStarted());
	}

	/** The balance row's shortfall text goes once the balance covers the amount. */
	@Test
	public void balanceRowDropsItsShortfallOnceTheBalanceCovers() throws Exception {
		open(1, "100.00");
		// The balance arrives asynchronously; the test polls up to 250 × 20 ms, about five
		// seconds, until the session holds one.
		for (int i = 0; i < 250 && PayOrderSession.getChannelInfo(null).getUserBalance() == null; i++) {
			Thread.sleep(20);
		}
		tap(find(screen(sdk), IconLabelBar.class));
		assertNotNull(findText(screen(sdk), "余额不足"));
		// Raising the balance to 200.00, above the 100.00 due, and refreshing the list by hand
		// redraws the row without the shortfall text.
		PayOrderSession.getChannelInfo(null).setUserBalance("200.00");
		find(screen(sdk), AppPayTypeListView2.class).refreshList();
		idle();
		assertNull(findText(screen(sdk), "余额不足"));
	}

	/**
	 * The first init copies a downloaded plugin (the build's own resource package stands in for it:
	 * any APK the package manager reads) to the shared storage and offers it for installation; a
	 * copy another app replaced there is not offered.
	 */
	@Test
	public void wechatAsksForItsPluginThenPaysThroughIt() throws Exception {
		// Mounted external storage with registered space stats lets the SDK copy the plugin there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		File download = new File(RuntimeEnvironment.getApplication().getCacheDir(), "UCPaySDK/jars/weixin_security_plugin.jar");
		download.getParentFile().mkdirs();
		Files.copy(new File("target/resources.ap_").toPath(), download.toPath());
		// Clearing the flag makes the next open run a first init, which is when the plugin is
		// copied.
		GlobalVars.sdkInitialized = false;
		View cashier = open(0, "6.00");
		tap(findText(cashier, "微信"));
		tap(findText(cashier, "确认支付"));
		assertNotNull(find(screen(sdk), InstallPluginView.class));
		// Cancel only closes the install prompt; paying again shows it again.
		tap(findText(screen(sdk), "取消"));
		assertNull(find(screen(sdk), InstallPluginView.class));
		tap(findText(screen(sdk), "确认支付"));
		tap(findText(screen(sdk), "立即安装"));
		Intent installer = nextStarted();
		// The installer Intent carries the APK MIME type, and its data path points at the copied
		// file.
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertNull(find(screen(sdk), InstallPluginView.class));

		// Overwriting the copy with one byte changes the file, so the next install tap starts
		// nothing.
		Files.write(new File(installer.getData().getPath()).toPath(), new byte[] { 1 });
		tap(findText(screen(sdk), "确认支付"));
		tap(findText(screen(sdk), "立即安装"));
		assertNull(nextStarted());

		// With com.tencent.mm and the plugin package installed, paying goes straight to the
		// plugin.
		install("com.tencent.mm");
		install("cn.uc.paysdk.security.plugin.jy");
		tap(findText(screen(sdk), "确认支付"));
		assertEquals("cn.uc.paysdk.security.plugin.jy", nextStarted().getPackage());
		assertPendingOnce();
	}

	/** A pay type no handler pays is a failure the caller hears, not a crash. */
	@Test
	public void payTypeWithoutHandlerFails() throws Exception {
		open(1, "6.00");
		final List<Integer> heard = new ArrayList<Integer>();
		// The callback runs before payByMethod returns, so the list can be checked on the next
		// line.
		PayCtrl.payByMethod(sdk.get(), "BANK", PayOrderSession.getChannelInfo(null), new PayCtrl.PayCallback() {
			public void onResult(int status, Bundle bundle) {
				heard.add(status);
			}
		});
		assertEquals(Arrays.asList(PayHandler.STATUS_FAILURE), heard);
	}

	@Test
	public void balancePointsCreateTheOrderAndOpenItsPage() throws Exception {
		open(1, "6.00");
		for (int i = 0; i < 250 && PayOrderSession.getChannelInfo(null).getUserBalance() == null; i++) {
			Thread.sleep(20);
		}
		pick("余额");
		assertNotNull(findText(screen(sdk), "余额"));
		tap(find(screen(sdk), LoadingButton.class));
		for (int i = 0; i < 250 && find(screen(sdk), PayWebView.class) == null; i++) {
			Thread.sleep(20);
			idle();
		}
		assertNotNull(find(screen(sdk), PayWebView.class));
		// The server stored the order with channel_no UPOINT.
		assertEquals("UPOINT", currentOrder().getString("channel_no"));
		assertPendingOnce();
	}

	@Test
	public void prepaidCardChecksFaceNumberAndPassword() throws Exception {
		open(1, "15.00");
		pick("充值卡");
		AppPayCardView page = find(screen(sdk), AppPayCardView.class);
		EditText[] fields = new EditText[2];
		for (int i = 0, n = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof GroupedEditView) {
				fields[n++] = ((GroupedEditView) page.getChildAt(i)).getEditText();
			}
		}
		EditText number = fields[0];
		EditText password = fields[1];

		tap(findText(page, "10元")); // below the amount due: not offered
		assertNotNull(findText(page, "请选择充值卡面值"));
		tap(findText(page, "20元"));
		// A 20元 face over the 15.00 due leaves 5.0, which the page says goes to the account.
		assertNotNull(findText(page, "余额5.0元，将转存到您的U点账户"));
		// This number and password pair is rejected by the page's length check.
		number.setText("1234567890123456");
		password.setText("123456789012345678");
		tap(findText(page, "确认支付"));
		assertNotNull(findText(page, "请输入正确的充值卡卡号和密码"));

		// With 300元 and a 19-digit number, the page rejects that face for this card.
		tap(findText(page, "300元"));
		number.setText("1234567890123456789");
		tap(findText(page, "确认支付"));
		assertNotNull(findText(page, "充值卡不支持该面值充值"));

		tap(findText(page, "20元"));
		// The number and password lengths decide which operator label the page shows: 15 and 19
		// digits give one label, 17 and 18 the other.
		number.setText("123456789012345");
		password.setText("1234567890123456789");
		assertNotNull(findText(page, "联通充值卡"));
		number.setText("12345678901234567");
		password.setText("123456789012345678");
		assertNotNull(findText(page, "移动充值卡"));
		// No order exists before confirming; choosing a face and typing the card details create
		// none.
		assertNull(currentOrder());
		tap(findText(page, "确认支付"));
		for (int i = 0; i < 250 && find(screen(sdk), PayWebView.class) == null; i++) {
			Thread.sleep(20);
			idle();
		}
		assertNotNull(find(screen(sdk), PayWebView.class));
		// The server stored card_type 301 for the card that was confirmed.
		assertEquals("301", currentOrder().getString("card_type"));
		assertPendingOnce();
		assertEquals("15.00", PayOrderSession.getChannelInfo(null).getAmount()); // the face value went alone
	}

	/** A card channel whose config names no card type takes no face: no payment starts. */
	@Test
	public void prepaidCardWithoutCardTypesDoesNotPay() throws Exception {
		PayConfigCache.configs.clear(); // the config this init fetches, not an earlier test's
		open(1, "15.00");
		// Waits for the config this init fetched under the session key, then empties each card
		// channel's card types before the card page opens.
		for (int i = 0; i < 250 && PayConfigCache.configs.get(CommonVars.sessionKey) == null; i++) {
			Thread.sleep(20);
		}
		for (PayChannel<?> channel : PayConfigCache.configs.get(CommonVars.sessionKey).getPayInfo().getChannels()) {
			if (PayChannel.TYPE_CARD.equals(channel.getType())) {
				((CardConfig) channel.getConfig()).getCardTypes().clear();
			}
		}
		pick("充值卡");
		AppPayCardView page = find(screen(sdk), AppPayCardView.class);
		tap(findText(page, "20元"));
		tap(findText(page, "确认支付"));
		assertNotNull(findText(page, "充值卡不支持该面值充值"));
		assertNull(currentOrder());
	}

	@Test
	public void h5PagesOpenThenBackClosesThem() throws Exception {
		open(1, "6.00");
		pick("QQ钱包");
		// The H5 channel opens inside BankCardPayView, and its URL carries type=QQ_H5.
		for (int i = 0; i < 250 && find(screen(sdk), BankCardPayView.class) == null; i++) {
			Thread.sleep(20);
			idle();
		}
		assertNotNull(findText(find(screen(sdk), BankCardPayView.class), "QQ钱包支付"));
		WebView page = find(find(screen(sdk), BankCardPayView.class), WebView.class);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("type=QQ_H5"));
		assertEquals("QQ_H5", currentOrder().getString("pay_type"));
		assertPendingOnce();

		sdk.get().onBackPressed();
		idle();
		assertNull(find(screen(sdk), BankCardPayView.class));
		assertNull(findText(screen(sdk), "正在处理订单"));
		sdk.get().onBackPressed(); // the hidden list, then the cashier
		idle();

		// A second H5 channel can start after the first page was closed, and the server's order
		// now has pay_type WECHAT_H5.
		pick("微信H5");
		assertNotNull(waitFor("微信H5支付"));
		assertEquals("WECHAT_H5", currentOrder().getString("pay_type"));
	}

	@Test
	public void h5FromThePayButtonBackShowsTheCashierAgain() throws Exception {
		init(initBundle(GAME_ID, 1));
		Bundle order = order("6.00");
		// With pay_type QQ_H5 in the order, the pay button opens that H5 page and the cashier
		// layout is removed while it shows; back brings the cashier back.
		order.putString("pay_type", "QQ_H5");
		sdk = pay(order);
		tap(find(screen(sdk), LoadingButton.class));
		for (int i = 0; i < 250 && find(screen(sdk), BankCardPayView.class) == null; i++) {
			Thread.sleep(20);
			idle();
		}
		assertNull(find(screen(sdk), PayMainLayout.class));
		sdk.get().onBackPressed();
		idle();
		assertNull(find(screen(sdk), BankCardPayView.class));
		assertNotNull(find(screen(sdk), PayMainLayout.class));
	}
}
