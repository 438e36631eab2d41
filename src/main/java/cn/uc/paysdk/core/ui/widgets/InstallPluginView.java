/*
 * Shows a modal overlay that asks the user to install, or upgrade, the Weixin plugin, using the
 * same dialog layout as the exit prompt. WeixinPluginLoader.isPluginInstalled is read while the
 * view is built. If it reports the plugin present, the message and the confirm label use the
 * upgrade strings; otherwise they use the install strings. Cancel logs a "no" choice. Confirm
 * first hands the activity to WeixinPluginLoader, then logs "yes". Each then asks the parent to
 * refresh if it implements PayPageCallback. The view never hides or removes itself, so any
 * dismissal is left to that refresh.
 */
package cn.uc.paysdk.core.ui.widgets;

import static cn.uc.paysdk.core.ui.util.ActivityWindowHelper.dp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.PayPageCallback;
import cn.uc.paysdk.core.utils.EventLogger;
import cn.uc.paysdk.core.utils.WeixinPluginLoader;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ViewUtils;

/**
 * 安装或升级微信插件提示框
 */
public class InstallPluginView extends LinearLayout {
	/**
	 * Tag shared by Logs.event and EventLogger so both log streams name the same source.
	 */
	private static final String TAG = "InstallPluginView";

	private final int horizontalPadding = dp(30);
	private LinearLayout contentLayout;

	/**
	 * 构造函数
	 * @param context
	 */
	public InstallPluginView(Context context) {
		super(context);
		setBackgroundColor(0x88000000);
		setGravity(Gravity.CENTER);
		contentLayout = new LinearLayout(context);
		// 310dp tall, which leaves room for a message that may wrap onto more lines.
		addView(contentLayout, new LinearLayout.LayoutParams(PreferentialView.dialogWidth, dp(310)));
		contentLayout.setOrientation(VERTICAL);
		ViewUtils.setBackground(contentLayout, DrawableFactory.roundRect(Color.WHITE, dp(10)));

		addMessageText(context);
		addActionButtons(context);
		// 拦截点击，防止穿透到下层界面
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
	}

	/**
	 * 添加描述框
	 * @param context
	 */
	private void addMessageText(Context context) {
		TextView msgText = new TextView(context);
		//居中显示
		LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		msgParams.gravity = Gravity.CENTER_HORIZONTAL;
		msgParams.topMargin = dp(72);
		msgParams.bottomMargin = dp(55);
		// Side margins keep a wrapped message inside the dialog's edges, since its width is only
		// WRAP_CONTENT.
		msgParams.leftMargin = horizontalPadding;
		msgParams.rightMargin = msgParams.leftMargin;
		msgText.setTextColor(0xff666666);
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(30));
		// Both text choices are made once at construction, so the wording does not follow a plugin
		// state change while the dialog is showing.
		if (WeixinPluginLoader.isPluginInstalled(getContext())) {
			msgText.setText(ResourceLoader.getString("InstallPluginView.bodyUpgrade"));
		} else {
			msgText.setText(ResourceLoader.getString("InstallPluginView.body"));
		}

		contentLayout.addView(msgText, msgParams);
	}

	/**
	 * 添加二个操作按钮
	 * @param context
	 */
	private void addActionButtons(Context context) {
		LinearLayout buttonContainer = new LinearLayout(context);
		buttonContainer.setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(80));
		buttonsParams.leftMargin = horizontalPadding;
		buttonsParams.rightMargin = buttonsParams.leftMargin;
		contentLayout.addView(buttonContainer, buttonsParams);
		int between = dp(32);
		//取消按钮(左)
		final TextView cancleBtn = new TextView(context);
		cancleBtn.setText(ResourceLoader.getString("InstallPluginView.btnLeft"));
		cancleBtn.setGravity(Gravity.CENTER);
		ViewUtils.setBackground(cancleBtn, DrawableFactory.pressedSelector(DrawableFactory.strokedRoundRect(0xffffffff, UiThemeConfig.whiteCornerColor, 1, dp(6)), DrawableFactory.roundRect(UiThemeConfig.whiteColorPress, dp(6))));
		cancleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(30));
		cancleBtn.setTextColor(0xff666666);

		LinearLayout.LayoutParams btnParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// Each button takes half of the gap as its inner margin, and weight 1 on each splits the
		// rest of the row evenly.
		btnParams1.rightMargin = between / 2;
		buttonContainer.addView(cancleBtn, btnParams1);

		//确定按钮(右)
		TextView confirmBtn = new TextView(context);
		if (WeixinPluginLoader.isPluginInstalled(getContext())) {
			confirmBtn.setText(ResourceLoader.getString("InstallPluginView.btnRightUpgrade"));
		} else {
			confirmBtn.setText(ResourceLoader.getString("InstallPluginView.btnRight"));
		}

		confirmBtn.setTextColor(0xffffffff);
		confirmBtn.setGravity(Gravity.CENTER);
		ViewUtils.setBackground(confirmBtn, DrawableFactory.pressedSelector(DrawableFactory.roundRect(UiThemeConfig.greenColor, dp(6)), DrawableFactory.roundRect(UiThemeConfig.greenColorPress, dp(6))));
		confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(30));

		LinearLayout.LayoutParams btnParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		btnParams2.leftMargin = between / 2;
		buttonContainer.addView(confirmBtn, btnParams2);

		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Logs.event(TAG, "InstallWXPlugin", "rs=no");
                // object_one=0 records the cancel choice; the confirm button logs object_one=1
                // under the same click name.
                EventLogger.logClick(TAG, "install_wechatwidget", "object_one=0");
				// If the view is detached, getParent() is null and the instanceof check fails, so
				// no refresh happens.
				ViewGroup pageView = (ViewGroup) getParent();
				if (pageView instanceof PayPageCallback) {
					((PayPageCallback) pageView).refresh();
				}
			}
		});

		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context is cast to Activity without a check, so this view must be created
				// with an Activity context. The loader is called before logging and refreshing.
				WeixinPluginLoader.attachToActivity((Activity) (getContext()));
				Logs.event(TAG, "InstallWXPlugin", "rs=yes");
                EventLogger.logClick(TAG, "install_wechatwidget", "object_one=1");
				ViewGroup pageView = (ViewGroup) getParent();
				if (pageView instanceof PayPageCallback) {
					((PayPageCallback) pageView).refresh();
				}
			}
		});
	}
}
