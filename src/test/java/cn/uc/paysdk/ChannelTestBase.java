package cn.uc.paysdk;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;

import cn.uc.paysdk.core.ui.customviews.IconLabelBar;
import cn.uc.paysdk.face.SDKActivity;

/** Opens the cashier and plays the player's taps on it; closes the SDK screen after each test. */
public abstract class ChannelTestBase extends PayCenterTestBase {

	protected ActivityController<SDKActivity> sdk;

	protected View open(int uiStyle, String amount) {
		init(initBundle(GAME_ID, uiStyle));
		sdk = pay(order(amount));
		return screen(sdk);
	}

	/** Taps a text as a finger would: the nearest view that handles clicks gets it. */
	protected static void tap(View view) {
		assertNotNull(view);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	/** Waits (up to 5 s) for the pay centre's answer to put the text on screen. */
	protected TextView waitFor(String text) throws InterruptedException {
		for (int i = 0; i < 250 && findText(screen(sdk), text) == null; i++) {
			Thread.sleep(20);
			idle();
		}
		return findText(screen(sdk), text);
	}

	/** uiStyle 1: opens the pay-type list from the cashier and taps the named row. */
	protected void pick(String name) throws InterruptedException {
		tap(find(screen(sdk), IconLabelBar.class));
		ListView list = find(screen(sdk), ListView.class);
		Thread.sleep(550); // the list ignores taps in its first 500 ms
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			if (name.equals(list.getAdapter().getItem(p))) {
				list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
			}
		}
		idle();
	}
}
