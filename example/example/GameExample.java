/*
 * Drives the SDK the way a game would, under Robolectric, against a local pay-centre server. The
 * server starts first and its address goes into the paysdk.paycenter system property, so every
 * request HttpSender makes is sent there. A plain Activity calls Init and then Pay through the
 * CoreDispatcher singleton, with the same listener, and the main looper is idled after each step
 * so posted work runs before the next one. The Intent the game activity was asked to start builds
 * the SDKActivity. The test prints the cashier's first view class, presses back, clicks the
 * confirm text and prints whether the SDK activity is finishing.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.uc.paysdk.core.CoreDispatcher;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.SDKActivity;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import paycenter.PayCenterServer;

/**
 * The game's part, run under Robolectric against the pay-centre stand-in (stubs/paycenter):
 * initialise the SDK, pay one order, open the cashier the SDK asked for, cancel it, and print what
 * the game's listener hears. Run: mvn -B -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	/** The game's signing key (the pay centre holds its public half for game 800001). */
	static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgUITvMCDWVsS5fNGWnPldqQNICJhdhVA4MAUiaoKnVE/K4zWFkM3V9CanQALiDvG6ub/VIY3gEOivOceMTR5PqVpckP4Oj6QOqqCngoVa1Gf5pzc1FU0S8xak+/+5Mq25HaV1IvBIBr1odz/nDyV45yZ6Kq3QJnsdhaJIChBFqzvLtNtp5/RsZKRXWZiCLBzdB0i/nbamOePhM9IrWIf+Hyl9/vyp1Zy+zDrWEpI7BfmWEmhQSeoMUCxhs5Rkm9MaU694fziRQOyoSk0SWUm6LK2XKlT+qJ8SDfOfAduCsA90jSvpek1DaHj1fKnyrsZZb3aIzU7IB9W3UbogUoBECA6+v1rA8k7IlNTthXWuPHVXFfZ566HdrvTO9gSe8xI95J/VrN8Frvkz/CfsMwceBjgTxzH+VOFN0bkb3GZKBL/SMBLB8kNLgVwsy3fOMbNQjHJlEQp2+0OFZfm5adke8CkzU1C+Oi9A3NTKXUF8lHkaiv7+GX4MUz9oJPQsIHm8sGZr6fiU0CHxCf8KoXEKpHBIehqcPWNO13oTa2gDb8j3HEGy7rWbBqpk8iHGGSlVfU/7XwdcXWk/Eu1HYd493a/V4vtJQbQOLYTdoxrLZD9MOxklaxLslQEPsLo+mG1nCpI/iIWsasIFhj0si4XzurbCYAMkoIX7AaRlu4DWRV9zkHq6Bjh4r7AvyWnjjymGm3M8FJVzgNxJzTBVVMPkHz8haM+yQTc92JHwmVcx7+pVuk7/ceTZQ6TwRvi1qnH4Gu+9svlaiIbKA1uY30O6pIGPIEd6o3RulFHU+N";

	/**
	 * Only prints what it receives, so the console output is the record of what the SDK reported
	 * to the game for both Init and Pay.
	 */
	private final SDKCallbackListener listener = new SDKCallbackListener() {
		@Override
		public void onSuccessful(int status, Bundle data) {
			System.out.println("game heard: success status=" + status + " " + data);
		}

		@Override
		public void onErrorResponse(SDKError error) {
			System.out.println("game heard: error code=" + error.getCode() + " " + error.getMessage());
		}
	};

	@Test
	public void run() throws Exception {
		// Port 0 lets the system pick any free port, so runs do not clash over a fixed one.
		PayCenterServer server = PayCenterServer.start(0);
		// Must be set before Init, because HttpSender reads this property on each request and
		// swaps the protocol, host and port for those of the local server.
		System.setProperty("paysdk.paycenter", server.baseUrl());
		try {
			// setup() takes the activity through create, start and resume, so it can start other
			// activities like a visible game screen.
			Activity game = Robolectric.buildActivity(Activity.class).setup().get();

			Bundle init = new Bundle();
			init.putString("game_id", "800001");
			init.putString("private_key", PRIVATE_KEY);
			// Passing the game activity here also makes it the activity that CoreDispatcher later
			// starts SDKActivity from.
			CoreDispatcher.getInstance().call(Commands.Init, init, game, listener);
			// Runs everything posted to the main looper so the SDK finishes initialising before
			// the order is sent.
			shadowOf(Looper.getMainLooper()).idle();

			Bundle order = new Bundle();
			order.putString("game_id", "800001");
			// The current time keeps the order id different on each run.
			order.putString("cp_order_id", "cp" + System.currentTimeMillis());
			order.putString("order_amount", "6.00");
			order.putString("product_name", "60 gems");
			CoreDispatcher.getInstance().call(Commands.Pay, order, game, listener);
			shadowOf(Looper.getMainLooper()).idle();

			// Picks up the SDKActivity Intent that CoreDispatcher started from the game activity
			// when the core asked for the cashier.
			Intent started = shadowOf(game).getNextStartedActivity();
			ActivityController<SDKActivity> sdk = Robolectric.buildActivity(SDKActivity.class, started).setup();
			shadowOf(Looper.getMainLooper()).idle();
			// The first child of the content frame is the root view the SDK activity set, which
			// holds the cashier.
			View cashier = ((ViewGroup) sdk.get().findViewById(android.R.id.content)).getChildAt(0);
			System.out.println("cashier opened: " + ((ViewGroup) cashier).getChildAt(0).getClass().getSimpleName());

			// Back is sent straight to the activity; the looper is idled afterwards so any dialog
			// it shows is laid out before the click.
			sdk.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			shadowOf(Looper.getMainLooper()).idle();
			// Searches from the activity's decor view for a shown text view reading 确定 and clicks
			// it.
			click(sdk.get().getWindow().getDecorView(), "确定");
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("cashier closed: " + sdk.get().isFinishing());
		} finally {
			// The server is stopped even if a step above throws.
			server.stop();
		}
	}

	/** Clicks the first shown view whose text is the given one. */
	private static boolean click(View view, String text) {
		// A match needs equal text and isShown(), which also requires every ancestor to be
		// visible; performClick returns false when the view has no click listener, and the search
		// then moves on.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return view.performClick();
		}
		// Depth-first, in child order: the first child subtree that reports a click ends the
		// search with true.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		// Reached when no shown view in this subtree has the text, or none of the matches handled
		// the click.
		return false;
	}
}
