package cn.uc.paysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.CoreDispatcher;
import cn.uc.paysdk.core.ui.app.PayPageController;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.SDKActivity;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import paycenter.PayCenterServer;

/**
 * Runs the SDK as a game does, through CoreDispatcher, against the pay-centre stand-in started on
 * this machine; records what the game's listener hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PayCenterTestBase {

	/** Game 800001's signing key; the stand-in's data file holds its public half. */
	protected static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBALIcE4nUNKlKxhyFWWXQkmpCO4OJHljkExCA/M3fWDrX6F4JdlGLLtFzY0je/IYW0fVArmJjtJSG3MkKurhW2Ol1ZPisScueLr8Gr3xns1NH3Y2lpr+/+4Om82LyX3LsYDWh3tpl/wNuQ76oV6Xw2IQttufxVWGuQAaijZlLng0/AgMBAAECgYEAhkJ3z/vwvnSpJjK3EvLIi+Tla9/eym8Sl+xDpQTpQ2IhvVEwqYNbhXOPsgy1Gnb1SgS571ztcNDAeaPm4LJGy2IQ0DHvI+wV1NAfAbPmlPtG44sPehpz9DeCh4sNnidrDZe7bLnB0WZ2L7NrtcQnNNIZ3+b7aL8o3XcQBqlEAbECQQDpJ564MpczQW9qVg5zF40Y/EyY8Lutcp/OvkTzkqBxdCobI+EFBU2xam4AYEFE/VHBON7wLIkDexi7aZOdIGcNAkEAw4+5BKUzt4niim5VoxA9W+Qm2Y9CUZQPE0yDdegv5+SL8SRk1iXALuAPp8sSIi0ruM8SJsYe6TbOIJyJIZwyewJBAK23xXy8xQd9k8QJBo8eVxTsty2lAFEFfKiP/9PzxfOCd/Ts0LXq865i/D7vePIsRIPRGdqddCDR0OWijkeeYukCQGgRx+gM8iSuH/yDEtegAMcx9uq4LhazsAIZKaxJT5UcLsy5DWBY3pkTa8Fjc9b0KtxCdepkbHa3T6JTKzbTpJkCQQDITeIt2emJ+xKGy76XKkfFgs9+oTgq7/ksDNV5RsHly6blQ5Ll+1wjncuVaGU2eP36W7bFNIPHa3w9YcrBKR+D";

	protected static final String GAME_ID = "800001";

	protected static PayCenterServer server;

	protected Activity game;

	protected final List<SDKError> errors = new ArrayList<SDKError>();

	protected final List<Integer> successes = new ArrayList<Integer>();

	/** the data of each success the game heard, in the order of successes */
	protected final List<Bundle> successData = new ArrayList<Bundle>();

	/** SDK Activities this test started; closed after it as the system would */
	private final List<ActivityController<SDKActivity>> sdkActivities = new ArrayList<ActivityController<SDKActivity>>();

	protected final SDKCallbackListener listener = new SDKCallbackListener() {
		@Override
		public void onSuccessful(int status, Bundle data) {
			successes.add(status);
			successData.add(data);
		}

		@Override
		public void onErrorResponse(SDKError error) {
			errors.add(error);
		}
	};

	@BeforeClass
	public static void startPayCenter() {
		server = PayCenterServer.start(0);
		System.setProperty("paysdk.paycenter", server.baseUrl());
	}

	@AfterClass
	public static void stopPayCenter() {
		server.stop();
	}

	/**
	 * A uiStyle-1 cashier closed mid-payment leaves its busy flag set (only a new PayMainLayout clears
	 * it), and an SDK screen another test class left open would block a new one.
	 */
	@Before
	public void createGame() {
		PayPageController.interceptTouch = false;
		CommonVars.sdkActivityShown = false;
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Opens a start the test left pending and closes all (status 2 resets the "SDK activity shown" flag) */
	@After
	public void closeSdkActivities() {
		startSdk();
		for (ActivityController<SDKActivity> sdk : sdkActivities) {
			if (!sdk.get().isDestroyed()) {
				sdk.get().finish();
				sdk.pause().stop().destroy();
			}
		}
		idle();
	}

	protected Bundle initBundle(String gameId, int uiStyle) {
		Bundle init = new Bundle();
		init.putString("game_id", gameId);
		init.putString("private_key", PRIVATE_KEY);
		init.putInt("ui_style", uiStyle);
		return init;
	}

	protected void init(Bundle bundle) {
		CoreDispatcher.getInstance().call(Commands.Init, bundle, game, listener);
		idle();
	}

	protected Bundle order(String amount) {
		Bundle order = new Bundle();
		order.putString("game_id", GAME_ID);
		order.putString("cp_order_id", "cp" + System.nanoTime());
		order.putString("order_amount", amount);
		order.putString("product_name", "60 gems");
		order.putString("session_id", "sid-10001");
		order.putString("user_id", "10001");
		return order;
	}

	/** Pays the order and lets Robolectric start the SDK Activity that the SDK asked for; null if none. */
	protected ActivityController<SDKActivity> pay(Bundle order) {
		CoreDispatcher.getInstance().call(Commands.Pay, order, game, listener);
		idle();
		return startSdk();
	}

	/** Lets Robolectric start the SDK Activity that the SDK asked the game for; null if none. */
	protected ActivityController<SDKActivity> startSdk() {
		Intent started = shadowOf(game).getNextStartedActivity();
		while (started != null && started.getBundleExtra("data") == null) {
			started = shadowOf(game).getNextStartedActivity(); // not the SDK's (e.g. a permission request)
		}
		if (started == null) {
			return null;
		}
		ActivityController<SDKActivity> sdk = Robolectric.buildActivity(SDKActivity.class, started).setup();
		sdkActivities.add(sdk);
		idle();
		return sdk;
	}

	/** Waits (up to 5 s) until the game has heard n results in all, then a little longer. */
	protected void awaitHeard(int n) throws InterruptedException {
		for (int i = 0; i < 250 && successes.size() + errors.size() < n; i++) {
			Thread.sleep(20);
			idle();
		}
		Thread.sleep(200);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first shown view whose text contains the given text, or null. */
	protected static TextView findText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first shown view of the given class, or null. */
	protected static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static void click(View root, String text) {
		findText(root, text).performClick();
		idle();
	}

	protected static View screen(ActivityController<SDKActivity> sdk) {
		return sdk.get().getWindow().getDecorView();
	}
}
