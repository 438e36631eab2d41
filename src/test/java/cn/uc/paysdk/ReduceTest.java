/*
 * Checks discount rules both through the cashier and directly. The screen tests init with rules or
 * pay a preferential order, then open the cashier through ChannelTestBase and read the discounted
 * amounts from its views. They also read back what the pay-centre server recorded, or what the
 * payment app's intent carried. The last two tests bypass the UI entirely: evaluate parses JSON
 * rule literals, builds a RuleContext of pay type, channel and amount, and returns the rule amount
 * that ReduceRuleEvaluator.matchPrivilege picks.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.uc.pay.umk.service.reduce.domain.rule.ClientRule;
import cn.uc.pay.umk.service.reduce.domain.rule.RuleAmount;
import cn.uc.pay.umk.service.reduce.domain.rule.RuleContext;
import cn.uc.pay.umk.service.reduce.rebate.ReduceInfoRequest;
import cn.uc.pay.umk.service.reduce.rebate.ReduceRuleEvaluator;
import cn.uc.pay.umk.service.reduce.rebate.ReduceRuleParser;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.app.PayMainLayout;
import cn.uc.paysdk.core.ui.app.ReduceInfoView;
import cn.uc.paysdk.core.ui.customviews.IconLabelBar;
import cn.uc.paysdk.core.ui.customviews.LoadingButton;
import cn.uc.paysdk.core.ui.widgets.SmsPayBodyView;

/** Discounts: the rules fetched at init (biz AP), the offers of a preferential order, and the evaluator's rules. */
public class ReduceTest extends ChannelTestBase {


	/** Rules arrive at init; the order card of each channel shows that channel's discount (uiStyle 0). */
	@Test
	public void rulesFromInitDiscountTheOrderCard() throws Exception {
		// Clearing the shared static rule list lets the wait below tell that this init's rules
		// have arrived.
		ReduceRuleParser.rules.clear();
		Bundle init = initBundle(GAME_ID, 0);
		init.putString("biz_id", "AP");
		init(init);
		// The rules arrive asynchronously, so this polls for up to 100 × 50 ms = 5 s. If they
		// never come, the card assertions fail.
		for (int i = 0; i < 100 && ReduceRuleParser.rules.isEmpty(); i++) {
			Thread.sleep(50);
		}
		sdk = pay(order("60.00"));
		click(screen(sdk), "支付宝");
		SmsPayBodyView card = find(screen(sdk), SmsPayBodyView.class);
		// For example, 60.00 with a ¥2.00 discount shows ¥58.00 in brackets.
		assertNotNull(findText(card, "优惠：¥2.00"));
		assertNotNull(findText(card, "(¥58.00)"));
		assertNull(findText(card, "null")); // the order has no app_name

		// rules answered after the order was set: the order's privileges are computed then and the card redrawn
		PayOrderSession.getChannelInfo(null).setPrivileges(null);
		sdk.get().onBackPressed();
		idle();
		click(screen(sdk), "支付宝");
		assertNotNull(findText(screen(sdk), "(¥60.00)"));
		ReduceInfoRequest.requestReduce(1, GAME_ID);
		assertNotNull(waitFor("(¥58.00)"));
	}

	/** A preferential order: best offer applied, offer pages, badges, another channel re-filters and pays the reduced amount. */
	@Test
	public void preferentialOrderShowsAndPaysTheBestOffer() throws Exception {
		init(initBundle(GAME_ID, 1));
		Bundle order = order("60.00");
		order.putBoolean("buy_preferential", true);
		order.putString("app_name", "示例游戏一");
		order.putString("scene", "shop");
		order.putString("buy_detail", "60 gems");
		sdk = pay(order);
		// 57.0 is 60 minus the best offer of 3.0.
		assertNotNull(waitFor("57.0"));
		View main = screen(sdk);

		((View) find(main, IconLabelBar.class).getParent()).performClick();
		idle();
		((View) findText(main, "共抵用¥3.0").getParent()).performClick();
		idle();
		assertNotNull(findText(find(main, ReduceInfoView.class), "支付宝、微信满30元减3元"));
		tap(findText(main, "完成"));
		assertNull(find(main, ReduceInfoView.class));
		sdk.get().onBackPressed();
		idle();

		// The offer covers only 支付宝 and 微信, so switching to BANK must remove the 57.0 total and
		// leave no reduce amount.
		PayMainLayout layout = find(main, PayMainLayout.class);
		layout.setCurrentPayType("BANK");
		idle();
		assertNull(findText(main, "57.0"));
		assertNull(PayOrderSession.getChannelInfo(null).getReduceAmount());

		((View) findText(main, "银行卡").getParent()).performClick();
		idle();
		ListView list = find(main, ListView.class);
		assertNotNull(findText(list, "立减3.0元"));
		assertNotNull(findText(list, "立减5.0元"));
		// Waits past the list's 500 ms tap guard. Choosing 余额 with its 5.0 offer gives 60 − 5 =
		// 55.0.
		Thread.sleep(600);
		View row = (View) findText(list, "余额").getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		idle();
		assertNotNull(findText(main, "55.0"));

		// Pays, then polls the server's stored order for up to 5 s until pay_amount appears. It
		// must carry offer P102 and 55.00.
		find(main, LoadingButton.class).performClick();
		JSONObject paid = null;
		for (int i = 0; i < 100 && (paid == null || !paid.has("pay_amount")); i++) {
			Thread.sleep(50);
			paid = server.orders().get(order.getString("cp_order_id"));
		}
		assertEquals("P102", paid.getString("reduce_id"));
		assertEquals("55.00", paid.getString("pay_amount"));
	}

	/** The offer applied on the cashier goes to the payment app with the amount due. */
	@Test
	public void alipayGetsTheOfferAndTheAmountDue() throws Exception {
		init(initBundle(GAME_ID, 1));
		Bundle order = order("45.50");
		order.putBoolean("buy_preferential", true);
		sdk = pay(order);
		assertNotNull(waitFor("42.5"));
		// The applied offer makes 45.50 − 3.00 = 42.50. Tapping pay starts the payment app, whose
		// intent must carry P100 and that amount.
		find(screen(sdk), LoadingButton.class).performClick();
		idle();
		Intent alipay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("P100", alipay.getStringExtra("reduce_id"));
		assertEquals("42.50", alipay.getStringExtra("pay_amount"));
	}

	/** Fixed and percentage rebates, the max cap, the order-amount cap, an unknown type. */
	@Test
	public void rebatesAndCaps() throws Exception {
		// Type 1 is a fixed amount, 2 off 60. Type 2 is a percentage: 15% of 37 is 5.55, shown as
		// 5.5, and 10% of 60 is 6, capped by rebateMaxValue to 5 or 2.3. A fixed 50 on an order of
		// 20 is capped at 20.0, and type 3 yields 0.0.
		assertEquals("2.0", match("[{privilegeId:1,rebateType:1,rebateValue:2}]", "60"));
		assertEquals("5.5", match("[{privilegeId:1,rebateType:2,rebateValue:15}]", "37"));
		assertEquals("5.0", match("[{privilegeId:1,rebateType:2,rebateValue:10,rebateMaxValue:5}]", "60"));
		assertEquals("2.3", match("[{privilegeId:1,rebateType:2,rebateValue:10,rebateMaxValue:2.3}]", "60"));
		assertEquals("20.0", match("[{privilegeId:1,rebateType:1,rebateValue:50}]", "20"));
		assertEquals("0.0", match("[{privilegeId:1,rebateType:3,rebateValue:50}]", "20"));
	}

	/** Amount conditions, pay-type, channel and FO filters; a failed rule hands over to the next one. */
	@Test
	public void conditionsAndFilters() throws Exception {
		// The bounds are >=30 and <500, so 29.99 and 500 give null while 30 matches.
		String range = "[{privilegeId:1,rebateType:1,rebateValue:2,reduction:{'>=':30,'<':500}}]";
		assertNull(match(range, "29.99"));
		assertEquals("2.0", match(range, "30"));
		assertNull(match(range, "500"));
		// Rules are tried in order. 20 fits the first (>10, <=20); 88 fails it and matches the
		// second; 10 fails both.
		String other = "[{privilegeId:1,rebateType:1,rebateValue:2,reduction:{'>':10,'<=':20}},"
				+ "{privilegeId:2,rebateType:1,rebateValue:1,reduction:{'==':88}}]";
		assertEquals("2.0", match(other, "20"));
		assertEquals("1.0", match(other, "88"));
		assertNull(match(other, "10"));
		// The first rule's '!=' condition does not match 9 here, so the unconditioned second rule
		// gives 1.0.
		assertEquals("1.0", match("[{privilegeId:1,rebateType:1,rebateValue:2,reduction:{'!=':5}},{privilegeId:2,rebateType:1,rebateValue:1}]", "9"));

		// Rule 1 filters by pay type and channel, rule 2 needs an FO user, and rule 3 has no
		// filter. Both 207/ch1 and an empty pay type and channel match rule 1, while 401 or ch2
		// falls through to rule 3. Rule 2 takes 401 only once currentUserFo is set.
		String filtered = "[{privilegeId:1,rebateType:1,rebateValue:2,payType:['207','601'],channelId:['ch1']},"
				+ "{privilegeId:2,rebateType:1,rebateValue:1,isFo:true},{privilegeId:3,rebateType:1,rebateValue:3}]";
		assertEquals(1L, (long) matchRule(filtered, "207", "ch1").getId());
		assertEquals(1L, (long) matchRule(filtered, "", "").getId());
		assertEquals(3L, (long) matchRule(filtered, "401", "ch1").getId());
		assertEquals(3L, (long) matchRule(filtered, "207", "ch2").getId());
		assertEquals(2L, (long) matchRule(filtered.replace("isFo:true", "isFo:true,currentUserFo:true"), "401", "").getId());
	}

	private static String match(String rules, String amount) throws Exception {
		// Always pays with type 207 and no channel; a null result means no rule matched.
		RuleAmount result = evaluate(rules, "207", "", amount);
		return result == null ? null : result.getAmount().toPlainString();
	}

	private static RuleAmount matchRule(String rules, String payTypeId, String channelId) throws Exception {
		return evaluate(rules, payTypeId, channelId, "60");
	}

	private static RuleAmount evaluate(String rules, String payTypeId, String channelId, String amount) throws Exception {
		JSONArray array = new JSONArray(rules);
		List<ClientRule> list = new ArrayList<ClientRule>();
		for (int i = 0; i < array.length(); i++) {
			// Each rule is parsed separately, and the list keeps the JSON order that the evaluator
			// tries them in.
			list.add(ReduceRuleParser.parseRule(array.getJSONObject(i)));
		}
		RuleContext context = new RuleContext();
		context.setPayTypeId(payTypeId);
		context.setChannelId(channelId);
		context.setOrderAmount(new BigDecimal(amount));
		return ReduceRuleEvaluator.matchPrivilege(list, context);
	}

}
