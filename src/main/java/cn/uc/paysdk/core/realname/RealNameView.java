package cn.uc.paysdk.core.realname;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.widgets.PreferentialView;
import cn.uc.paysdk.core.ui.widgets.UiThemeConfig;
import cn.uc.paysdk.lib.graphics.drawable.ShapeFactory;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ViewUtils;

/**
 * 实名认证提示: a panel, in the place of the uiStyle-0 cashier, telling the player that the account
 * must be verified under its real name before paying. Its button is the back key (the cashier then
 * offers to cancel the payment); back hides the panel.
 */
public class RealNameView extends FrameLayout {
	private static final String TAG = "RealNameView";

	/**
	 * @param sessionKey session of the account to verify
	 * @param alertMsg   the text shown to the player
	 */
	public RealNameView(Context context, String sessionKey, String alertMsg) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = ActivityWindowHelper.dp(30);
		panel.setPadding(padding, padding, padding, padding);
		ViewUtils.applyDrawable(panel, ShapeFactory.solidRect(Color.WHITE, ActivityWindowHelper.dp(10)));
		addView(panel, new FrameLayout.LayoutParams(PreferentialView.BANNER_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		TextView message = new TextView(context);
		message.setText(alertMsg);
		message.setTextColor(0xFF666666);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.dp(30));
		panel.addView(message);

		TextView button = new TextView(context);
		button.setText("确定");
		button.setGravity(Gravity.CENTER);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.dp(30));
		ViewUtils.applyDrawable(button, ShapeFactory.stateList(ShapeFactory.solidRect(UiThemeConfig.yellowColor, ActivityWindowHelper.dp(6)),
				ShapeFactory.solidRect(UiThemeConfig.yellowColorPress, ActivityWindowHelper.dp(6))));
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActivityWindowHelper.dp(80));
		buttonParams.topMargin = ActivityWindowHelper.dp(40);
		panel.addView(button, buttonParams);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getContext() instanceof Activity) {
					((Activity) getContext()).onBackPressed();
				}
			}
		});
		Logs.event(TAG, "ShowRealName", "msg=" + alertMsg);
	}

	public void setShowing(boolean showing) {
		setVisibility(showing ? View.VISIBLE : View.GONE);
	}
}
