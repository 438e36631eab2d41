/*
 * Draws a full-screen tinted overlay with a rounded white dialog that asks the user whether to
 * give up the current payment. The constructor adds the message text and then the two-button row
 * to a vertical content layout. It also consumes clicks on the overlay. The left button sets
 * PayCtrl's static payment flags, reports a user cancellation and sends the activity a back press.
 * The right button only hides the overlay. Both buttons log the same ExitPage event, told apart by
 * a type value and tagged with PageNavigator.fromPage.
 */
package cn.uc.paysdk.core.ui.widgets;

import static cn.uc.paysdk.core.ui.util.ActivityWindowHelper.dp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.report.error.PayErrorReporter;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ViewUtils;

public class ExitPayTipView extends LinearLayout {

	/**
	 * Inset applied to both sides of the button row; dp() already yields pixels here.
	 */
	private final int horizontalPadding = dp(30);
	private LinearLayout contentLayout;

	/**
	 * 构造函数
	 * @param context
	 */
	public ExitPayTipView(Context context) {
		super(context);
		setBackgroundColor(0x88000000);
		setGravity(Gravity.CENTER);
		contentLayout = new LinearLayout(context);
		// The dialog width comes from PreferentialView so these dialogs share one width; the
		// height is a fixed 280dp.
		addView(contentLayout, new LinearLayout.LayoutParams(PreferentialView.dialogWidth, dp(280)));
		contentLayout.setOrientation(VERTICAL);
		ViewUtils.setBackground(contentLayout, DrawableFactory.roundRect(Color.WHITE, dp(10)));

		// The body must be added before the buttons because the vertical content layout stacks
		// children in the order they are added.
		addBodyText(context);
		addButtons(context);
        
		// 拦截点击，防止穿透到下层界面
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
	}

	private void addBodyText(Context context) {
		TextView msgText = new TextView(context);
		//居中显示
		LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		msgParams.gravity = Gravity.CENTER_HORIZONTAL;
		msgParams.topMargin = dp(72);
		msgParams.bottomMargin = dp(55);
		msgText.setTextColor(0xff666666);
		msgText.setGravity(Gravity.CENTER_HORIZONTAL);
		// The result of dp() is passed with COMPLEX_UNIT_PX because it is already a pixel value;
		// passing it as SP would scale it twice.
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(30));
		msgText.setText(ResourceLoader.getString("ExitPayTipView.body"));
		contentLayout.addView(msgText, msgParams);
	}

	private void addButtons(Context context) {
		LinearLayout buttonContainer = new LinearLayout(context);
		buttonContainer.setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(80));
		buttonsParams.leftMargin = horizontalPadding;
		buttonsParams.rightMargin = buttonsParams.leftMargin;
		contentLayout.addView(buttonContainer, buttonsParams);
		// Gap between the two buttons, split evenly: each button takes between / 2 as a margin on
		// the inner side, so dp(32) becomes two dp(16) margins that meet in the middle.
		int between = dp(32);
		//放弃支付按钮(左)
		final TextView giveUpBtn = new TextView(context);
		giveUpBtn.setText(ResourceLoader.getString("ExitPayTipView.btnLeft"));
		giveUpBtn.setGravity(Gravity.CENTER);
		ViewUtils.setBackground(giveUpBtn, DrawableFactory.pressedSelector(DrawableFactory.strokedRoundRect(0xffffffff, UiThemeConfig.whiteCornerColor, 1, dp(6)), DrawableFactory.roundRect(UiThemeConfig.whiteColorPress, dp(6))));
		giveUpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(30));
		giveUpBtn.setTextColor(0xff666666);

		// MATCH_PARENT width with weight 1 on both buttons makes them share the row equally after
		// margins.
		LinearLayout.LayoutParams btnParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		btnParams1.rightMargin = between / 2;
		buttonContainer.addView(giveUpBtn, btnParams1);

		//继续支付按钮(右)
		TextView continueBtn = new TextView(context);
		continueBtn.setText(ResourceLoader.getString("ExitPayTipView.btnRight"));
		continueBtn.setTextColor(0xffffffff);
		continueBtn.setGravity(Gravity.CENTER);
		ViewUtils.setBackground(continueBtn, DrawableFactory.pressedSelector(DrawableFactory.roundRect(UiThemeConfig.yellowColor, dp(6)), DrawableFactory.roundRect(UiThemeConfig.yellowColorPress, dp(6))));
		continueBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(30));

		LinearLayout.LayoutParams btnParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		btnParams2.leftMargin = between / 2;
		buttonContainer.addView(continueBtn, btnParams2);

		giveUpBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flags and the cancel report are applied before the back press, so the
				// payment state is already updated when the activity's back handling runs.
				PayCtrl.payEnabled = false;
				PayCtrl.payRequested = true;
				PayErrorReporter.report(CommonVars.gameId, 4, "User Canceled");
				// The back press is sent only when the context is an Activity; otherwise the flags
				// and report still take effect but nothing is closed.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).onBackPressed();
				}
				//支付提示信息点击事件Log : 直接退出
				Logs.event("AppPopupView", "ExitPage", "type=3&from=" + PageNavigator.fromPage);
				Logs.trace("ExitPayTipView:mExitBtn:click");
			}
		});

		continueBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continue only hides the dialog; the payment page beneath stays as it was.
				setVisibility(View.INVISIBLE);
				//支付提示信息点击事件Log : 稍后再说
				Logs.event("AppPopupView", "ExitPage", "type=2&from=" + PageNavigator.fromPage);
				Logs.trace("ExitPayTipView:mCancelBtn:click");
			}
		});
	}
}
