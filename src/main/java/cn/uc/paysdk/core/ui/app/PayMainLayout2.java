/*
 * Shows the cashier panel. When the device is online and at least one pay type is given, it builds
 * a white, bottom-anchored column with a title bar, a divider and a PayMainLayout list that holds
 * a hidden loading overlay. Otherwise it shows an AppPopupView with an error message and clears
 * PayCtrl.payEnabled and payInProgress. In both cases the panel slides up from 400 dp below and
 * PageNavigator is reset. The lifecycle callbacks forward to the PayPageCallback children of
 * contentLayout, and the loading and preferential methods act on the list and overlay; on the
 * popup path those fields stay null, so these calls do nothing beyond logging.
 */
package cn.uc.paysdk.core.ui.app;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.pay.umk.service.reduce.domain.rule.ReduceBeanForJyApp;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.base.util.NetworkUtil;
import cn.uc.paysdk.stats.Analytics;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.request.AuthHelper;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.PayMainView;
import cn.uc.paysdk.core.ui.PayPageCallback;
import cn.uc.paysdk.core.ui.customviews.TopBarView;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;

import java.util.List;

public class PayMainLayout2 extends PayMainView implements PayPageCallback {

	/**
	 * Computed once at class load without a Context; VerificationCodeView also uses it as its side
	 * margin.
	 */
	public static final int sideMargin = ActivityWindowHelper.dpToPx(30);

	private LinearLayout contentLayout;

	private TopBarView titleBar;

	private PayMainLayout payMainLayout;
	
	private LoadingView2 loadingView;

	public PayMainLayout2(Context context, String[] payTypes) {
		super(context);
		boolean havenet = NetworkUtil.isConnected(context);
		// An empty payTypes array is treated like null, so the popup path is taken instead of
		// building an empty list.
		if (!havenet || payTypes == null || payTypes.length == 0) {
			AppPopupView popup = null;
			// Being offline takes precedence; otherwise the auth result text from AuthHelper is
			// shown when it is non-empty, and a generic error text is shown when it is not.
			if (!havenet) {
				popup = new AppPopupView(context, "无法支付",
						"网络未连接，请连接网络后重试", false);
			} else {
				String message = AuthHelper.getAuthResult();
				if (!TextUtils.isEmpty(message)) {
					popup = new AppPopupView(context, "无可用支付方式",
							message, false);
				} else {
					popup = new AppPopupView(context, "无可用支付方式",
							"抱歉，系统异常，请稍后再试。", false);
				}
			}
			PayCtrl.payEnabled = false;
			PayCtrl.payInProgress = false;
			this.addView(popup);
		} else {
			setupContent(context, payTypes);
		}
		// setup window animation
		animateSlideIn(ActivityWindowHelper.dpToPx(context, 400));
		PageNavigator.reset();
	}

	/**
	 * TranslateAnimation(0, 0, offset, 0) moves from offset pixels below to rest. With 400 dp it
	 * matches the panel height set in setupContent, so the content panel starts just out of place
	 * and settles after 300 ms, speeding up as it goes.
	 */
	private void animateSlideIn(int offset) {
		TranslateAnimation ta = new TranslateAnimation(0, 0, offset, 0);
		ta.setDuration(300L);
		ta.setInterpolator(new AccelerateInterpolator(1.5f));
		this.startAnimation(ta);
	}

	/**
	 * 添加标题栏和分割线
	 */
	private void addTitleBar(Context context) {
		titleBar = new TopBarView(context, "收银台");
		titleBar.setLeftButton(null, 0);

		contentLayout.addView(titleBar);
		// A 1 px divider with no margins; createDivider gives it LinearLayout params, which suits
		// contentLayout.
		contentLayout.addView(ViewUtils.createDivider(context, 1, 0, 0));
	}

	/**
	 * 显示版本号
	 * 
	 * @param context
	 */
	private void addVersionLabel(Context context) {
		TextView version = new TextView(context);
		// When VERSION is empty the TextView is still added, only without text or styling.
		if (CommonVars.VERSION.length() > 0) {
			version.setTextColor(0xFFBBBBBB);
			version.setText("v" + CommonVars.VERSION);
			// The size is given in px from dpToPx(24), so it scales with screen density the way a
			// dp size would.
			version.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ActivityWindowHelper.dpToPx(24));
		}
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL);
		param.bottomMargin = ActivityWindowHelper.dpToPx(20);
		this.addView(version, param);
	}

	@Override
	public void onResume() {
		if (contentLayout != null) {
			// Only direct children of contentLayout are visited; the title bar, divider and list
			// each get the call if they implement PayPageCallback.
			int cnt = contentLayout.getChildCount();
			for (int i = 0; i < cnt; i++) {
				View child = contentLayout.getChildAt(i);
				if (child instanceof PayPageCallback) {
					((PayPageCallback) child).onResume();
				}
			}
		}
	}

	@Override
	public void setupContent(Context context, String[] payTypes) {
		// The panel is 400 dp tall and anchored to the parent's bottom, and the content column
		// fills it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				ActivityWindowHelper.dpToPx(context, 400), Gravity.BOTTOM);
		setLayoutParams(params);
		setBackgroundColor(Color.WHITE);

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(contentParam);

		// Title
		addTitleBar(context);

		// 数据显示
		if (payTypes != null) {
			// From the constructor payTypes is always non-null here; the check only matters for
			// other callers.
			payMainLayout = new PayMainLayout(context, payTypes);
			LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
			loadingView = new LoadingView2(context, null);
			loadingView.setBackgroundColor(Color.WHITE);
			payMainLayout.setLayoutParams(listParam);
			// The overlay is added last inside the list so it draws on top of it, and it stays
			// GONE until showLoading.
			payMainLayout.addView(loadingView);
			contentLayout.addView(payMainLayout);
			loadingView.setVisibility(View.GONE);
		}
		this.addView(contentLayout);
	}

	@Override
	public void updatePreferential(List<ReduceBeanForJyApp> preferentialList) {
		// The log entry is written even on the popup path, where payMainLayout is null and nothing
		// else happens.
		Analytics.log("TAG_FOR_PREFERENTIAL",
				"AppPayMainLy updatePreferential", "筛选优惠");
		if (this.payMainLayout != null) {
			this.payMainLayout.setPreferentialApps(preferentialList);
			this.payMainLayout.logShowIndex(true);
		}
	}

	@Override
	public void onPause() {
		if (contentLayout != null) {
			int cnt = contentLayout.getChildCount();
			for (int i = 0; i < cnt; i++) {
				View child = contentLayout.getChildAt(i);
				if (child instanceof PayPageCallback) {
					((PayPageCallback) child).onPause();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		if (contentLayout != null) {
			int cnt = contentLayout.getChildCount();
			for (int i = 0; i < cnt; i++) {
				View child = contentLayout.getChildAt(i);
				if (child instanceof PayPageCallback) {
					((PayPageCallback) child).onDestroy();
				}
			}
			// Children are notified before all views are removed; on the popup path contentLayout
			// is null, so the popup stays attached.
			this.removeAllViews();
		}
	}

	@Override
	public void onStop() {
		if (contentLayout != null) {
			int cnt = contentLayout.getChildCount();
			for (int i = 0; i < cnt; i++) {
				View child = contentLayout.getChildAt(i);
				if (child instanceof PayPageCallback) {
					((PayPageCallback) child).onStop();
					// Unlike the other lifecycle methods, onStop reaches only the first
					// PayPageCallback child and then stops.
					break;
				}
			}
		}
	}

	@Override
	public void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			Analytics.log("TAG_FOR_PREFERENTIAL",
					"AppTopBottom showLoading ", "showLoading");
		}
	}

	@Override
	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			Analytics.log("TAG_FOR_PREFERENTIAL",
					"AppTopBottom hideLoading ", "hideLoading");
		}
	}
	
	public TopBarView getTitleBar() {
		return titleBar;
	}

}
