package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.widgets.ExitPayTipView;
import cn.uc.paysdk.core.ui.widgets.PayConfirmView;
import cn.uc.paysdk.core.ui.widgets.PayProResultView;
import cn.uc.paysdk.core.ui.widgets.SmsPayConfirmView;
import cn.uc.paysdk.core.ui.widgets.SmsSendFailView;
import cn.uc.paysdk.core.ui.widgets.VerificationCodeView;
import cn.uc.paysdk.lib.global.GlobalVars;

/**
 * Operator SMS on the uiStyle-0 cashier: with the carrier SDK, a confirm card; without it, the
 * phone number checked against the SIM's operator, the pay centre's SMS route (billing SMS, or the
 * composer when sending fails) and its code route (code page, resend, three tries). The game hears
 * each outcome once.
 */
public class SmsPayTest extends ChannelTestBase {

	/** A device whose SMS sending is refused. */
	@Implements(SmsManager.class)
	public static class RefusingSmsManager extends ShadowSmsManager {
		@Implementation
		protected void sendTextMessage(String to, String center, String text, PendingIntent sent, PendingIntent delivered) {
			throw new SecurityException("SEND_SMS refused");
		}
	}

	private final String channel = GlobalVars.payChannel;
	private final boolean operatorSms = GlobalVars.operatorSmsSupported;

	/** A phone with the given SIM and number opens the uiStyle-0 cashier on its operator's card. */
	private void openOnOperator(String simOperator, String phone, String operatorRow, boolean carrierSdkUp) {
		useSim(simOperator, phone, carrierSdkUp);
		sdk = pay(order("6.00"));
		tap(findText(screen(sdk), operatorRow));
		tap(findText(screen(sdk), "确认支付"));
	}

	/** The SDK starts (uiStyle 0) on a phone with the given SIM and number. */
	private void useSim(String simOperator, String phone, boolean carrierSdkUp) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator(simOperator);
		shadowOf(tm).setLine1Number(phone);
		GlobalVars.sdkInitialized = false; // the SDK reads the SIM on its first init
		init(initBundle(GAME_ID, 0));
		if (!carrierSdkUp) { // the carrier billing SDK failed to start: InitCtrl leaves these
			GlobalVars.payChannel = "OTHER";
			GlobalVars.operatorSmsSupported = false;
		}
	}

	/** Without the carrier SDK the operator row leads to the pay centre's phone number card. */
	private View openWithSim(String simOperator, String phone, String operatorRow) {
		openOnOperator(simOperator, phone, operatorRow, false);
		return find(screen(sdk), SmsPayConfirmView.class);
	}

	@Test
	public void carrierSdkRouteConfirmsAndCloses() throws Exception {
		openOnOperator("46000", "13800138000", "中国移动", true);
		tap(findText(find(screen(sdk), PayConfirmView.class), "立即支付"));
		assertTrue(sdk.get().isFinishing());
		awaitHeard(2);
		assertEquals("10658000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(Arrays.asList(1, 2), successes);
	}

	/** Unicom bills by code: with the carrier SDK up its order still goes to the code page. */
	@Test
	public void unicomWithTheCarrierSdkPaysByCode() throws Exception {
		openOnOperator("46001", "13012345678", "中国联通", true);
		tap(findText(find(screen(sdk), SmsPayConfirmView.class), "确认支付"));
		assertNotNull(waitFor("提交"));
		assertNotNull(find(screen(sdk), VerificationCodeView.class));
	}

	/** Without a session a Unicom order, which bills by code, opens the cashier like one with a session. */
	@Test
	public void orderWithoutSessionOnUnicomOpensTheCashier() throws Exception {
		useSim("46001", "13012345678", true);
		CommonVars.sessionId = "";
		Bundle order = order("5.00");
		order.remove("session_id");
		order.putString("pay_type", "CMCC,CUCC,CTCC");
		sdk = pay(order);
		assertNotNull(sdk);
		tap(findText(screen(sdk), "确认支付"));
		tap(findText(screen(sdk), "确认支付"));
		assertNotNull(waitFor("提交"));
		submitCode(server.lastCode(orderId()));
		awaitHeard(2);
		assertEquals(Arrays.asList(1, 2), successes);
	}

	/** The contact line shows and dials customer service, not the phone's own number. */
	@Test
	public void contactLineDialsCustomerService() {
		useSim("46000", "13800138000", true);
		sdk = pay(order("6.00"));
		tap(findText(screen(sdk), "客服电话：(010)55501234-1000"));
		assertEquals("tel:(010)555012341000", shadowOf(sdk.get()).getNextStartedActivity().getDataString());
	}

	@After
	public void forgetSim() {
		CommonVars.operatorName = "";
		GlobalVars.payChannel = channel;
		GlobalVars.operatorSmsSupported = operatorSms;
	}

	private String orderId() {
		return PayOrderSession.getChannelInfo(null).getOrderId();
	}

	private void submitCode(String code) {
		find(find(screen(sdk), VerificationCodeView.class), EditText.class).setText(code);
		tap(findText(screen(sdk), "提交"));
	}

	@Test
	public void smsRouteSendsTheBillingSms() throws Exception {
		View card = openWithSim("46000", "13800138000", "中国移动");
		assertEquals("13800138000", find(card, EditText.class).getText().toString());
		tap(findText(card, "确认支付"));
		assertNotNull(waitFor("正在支付"));
		awaitHeard(2);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10658000", sms.getDestinationAddress());
		assertEquals("PAY#800001#" + orderId() + "#600", sms.getText());
		assertEquals(Arrays.asList(1, 2), successes);
		assertTrue(errors.isEmpty());
	}

	@Test
	public void phoneOfAnotherOperatorIsRefused() throws Exception {
		View card = openWithSim("46000", "13800138000", "中国移动");
		EditText phone = find(card, EditText.class);
		phone.setText("13012345678");
		tap(findText(card, "确认支付"));
		assertNotNull(findText(card, "请输入中国移动手机号码"));
		phone.setText("1380013");
		tap(findText(card, "确认支付"));
		assertNotNull(find(screen(sdk), SmsPayConfirmView.class));
		assertNull(server.orders().get(orderId()));
	}

	@Test
	@Config(shadows = RefusingSmsManager.class)
	public void failedSmsOpensTheComposer() throws Exception {
		tap(findText(openWithSim("46000", "13800138000", "中国移动"), "确认支付"));
		assertNotNull(waitFor("重新发送"));
		assertEquals(3, errors.get(0).getCode());
		tap(findText(screen(sdk), "重新发送"));
		Intent composer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("smsto:10658000", composer.getDataString());
		assertEquals("PAY#800001#" + orderId() + "#600", composer.getStringExtra("sms_body"));
		sdk.pause().resume(); // back from the messaging app
		idle();
		assertNull(find(screen(sdk), SmsSendFailView.class));
		assertNotNull(findText(screen(sdk), "正在支付"));
		assertEquals(1, errors.size());
	}

	@Test
	public void codeRouteRetriesAndResends() throws Exception {
		tap(findText(openWithSim("46001", "13012345678", "中国联通"), "确认支付"));
		assertNotNull(waitFor("提交"));
		assertNotNull(findText(screen(sdk), "60s"));
		EditText input = find(find(screen(sdk), VerificationCodeView.class), EditText.class);
		input.setText("12-a");
		assertEquals("12a", input.getText().toString());
		tap(findText(screen(sdk), "提交"));
		assertNotNull(findText(screen(sdk), "请输入正确的短信验证码"));

		submitCode("000000");
		assertNotNull(waitFor("验证码错误，请重新输入"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(find(screen(sdk), ExitPayTipView.class));
		assertFalse(sdk.get().isFinishing());

		String first = server.lastCode(orderId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		tap(findText(screen(sdk), "获取验证码"));
		for (int i = 0; i < 250 && first.equals(server.lastCode(orderId())); i++) {
			Thread.sleep(20);
		}
		submitCode(server.lastCode(orderId()));
		assertNotNull(waitFor("正在支付"));
		awaitHeard(2);
		assertEquals(Arrays.asList(1, 2), successes);
		assertTrue(errors.isEmpty());
		assertEquals(2, successData.get(1).getInt("error_code"));
		assertEquals("等待支付结果", successData.get(1).getString("error_msg"));
	}

	@Test
	public void thirdWrongCodeFailsAndLeaves() throws Exception {
		tap(findText(openWithSim("46001", "13012345678", "中国联通"), "确认支付"));
		assertNotNull(waitFor("提交"));
		submitCode("000000");
		assertNotNull(waitFor("验证码错误，请重新输入"));
		submitCode("000001");
		assertNotNull(waitFor("验证码错误，请重新输入"));
		submitCode("000002");
		assertNotNull(waitFor("支付失败"));
		assertNotNull(find(screen(sdk), PayProResultView.class));
		assertEquals(1, errors.size());
		assertEquals(4, errors.get(0).getCode());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the 3-s countdown, then back
		assertTrue(sdk.get().isFinishing());
	}
}
