package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.uc.paysdk.core.ui.ToastConfig;
import cn.uc.paysdk.core.ui.customviews.HeaderBar;
import cn.uc.paysdk.core.ui.customviews.ToastHelper;
import cn.uc.paysdk.core.ui.customviews.TopBarView;
import cn.uc.paysdk.core.ui.layout.LayoutBuilders;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;

/** The view helpers and placeholder art the screens are built from (title bar, toast). */
@RunWith(RobolectricTestRunner.class)
public class ViewHelpersTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityWindowHelper.setupWindow(activity);
	}

	/** The cashier's title bar: its title, the back icon on the left and the menu icon on the right. */
	@Test
	public void topBarShowsTitleAndIcons() {
		TopBarView bar = new TopBarView(activity, "收银台");
		bar.setLeftButton("返回", TopBarView.TYPE_BACK);
		List<TextView> texts = all(bar, TextView.class);
		assertEquals(3, texts.size());
		assertEquals("收银台", texts.get(0).getText().toString());
		assertNotNull("menu icon", texts.get(1).getCompoundDrawables()[0]);
		assertEquals("返回", texts.get(2).getText().toString());
		assertNotNull("back icon", texts.get(2).getCompoundDrawables()[0]);
	}

	/** A page header's back button set twice is the same button, restyled. */
	@Test
	public void headerBarButtonIsRestyled() {
		HeaderBar bar = new HeaderBar(activity, "银行卡");
		bar.setIconText("pay_topbar_back.png", null);
		bar.setIconText("pay_topbar_back.png", "返回");
		List<TextView> texts = all(bar, TextView.class);
		assertEquals(2, texts.size());
		assertEquals("返回", texts.get(1).getText().toString());
	}

	/** Gravity added to a frame child's default params, and two rules on one anchor. */
	@Test
	public void layoutBuildersPlaceViews() {
		View left = new View(activity), right = new View(activity), top = new View(activity), bottom = new View(activity);
		LayoutBuilders.forFrame(new FrameLayout(activity)).view(left).gravityLeft().view(right).gravityRight()
				.view(top).gravityTop().view(bottom).gravityBottom().done2();
		assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) left.getLayoutParams()).gravity);
		assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) right.getLayoutParams()).gravity);
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) top.getLayoutParams()).gravity);
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity);

		View anchor = new View(activity), label = new View(activity);
		LayoutBuilders.forRelative(new RelativeLayout(activity)).view(anchor).view(label).rightOf(anchor).alignTop(anchor).done2();
		int[] rules = ((RelativeLayout.LayoutParams) label.getLayoutParams()).getRules();
		assertEquals(anchor.getId(), rules[RelativeLayout.RIGHT_OF]);
		assertEquals(anchor.getId(), rules[RelativeLayout.ALIGN_TOP]);
	}

	@Test
	public void toastShowsTitleMessageAndIcon() {
		ToastConfig config = new ToastConfig();
		config.title = "支付成功";
		config.message = "3秒后返回游戏";
		config.duration = ToastHelper.DURATION_LONG;
		ToastHelper.show(activity, config);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		List<TextView> texts = all(toast.getView(), TextView.class);
		assertEquals("支付成功", texts.get(0).getText().toString());
		assertEquals("3秒后返回游戏", texts.get(1).getText().toString());
		ImageView icon = all(toast.getView(), ImageView.class).get(0);
		assertNotNull("loading icon", icon.getBackground());

		config.iconMode = ToastHelper.FLAG_OFF;
		config.message = null;
		ToastHelper.show(activity, config);
		View view = ShadowToast.getLatestToast().getView();
		assertEquals(View.GONE, all(view, ImageView.class).get(0).getVisibility());
		assertEquals(View.GONE, all(view, TextView.class).get(1).getVisibility());
	}

	private static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(all(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}
}
