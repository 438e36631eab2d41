/*
 * Builds a modal prompt: a translucent dark layer that centres a white rounded card holding a
 * title, a message, a divider and one or two buttons. The constructor adds the title, message and
 * buttons in that order, and a do-nothing click listener on the backdrop keeps taps from reaching
 * views underneath. Confirm reports a user cancel and finishes the hosting Activity with no
 * animation, while cancel only hides the popup. When the title equals CANCEL_CONFIRM_MESSAGE, both
 * buttons also log an ExitPage event with types 3 and 2.
 */
package cn.uc.paysdk.core.ui.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.report.error.PayErrorReporter;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.lib.graphics.drawable.StateListDrawableBuilder;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ViewCompatUtils;

/**
 * <p>
 * 弹出的气泡样式界面
 * </p>
 *
 */
public class AppPopupView extends LinearLayout implements View.OnClickListener {

	public static final String CANCEL_CONFIRM_MESSAGE = "确定取消支付吗？";
	private static final String TAG = "AppPopupView";
	/**
	 * This is static, so it is scaled once, when the class loads.
	 */
	private static final int CORNER_RADIUS = ActivityWindowHelper.scaleSize(16);

	private final int sideMargin = ActivityWindowHelper.scaleSize(44);
	private final int topMargin = ActivityWindowHelper.scaleSize(60);
	private final int buttonTextSize = ActivityWindowHelper.scaleSize(32);

	private LinearLayout contentLayout;
	private TextView titleView;
	private TextView messageView;
	private TextView cancelButton;
	private TextView confirmButton;
	private boolean isCancelPayDialog = false; //是否是取消支付的dialog

	public AppPopupView(Context context, String title, String message, boolean supportCancel) {
		super(context);
		this.setBackgroundColor(0x88000000);
		this.setGravity(Gravity.CENTER);
		// The match is on the title, not the message, and a null title throws a
		// NullPointerException here.
		if(title.equals(CANCEL_CONFIRM_MESSAGE)){
            isCancelPayDialog = true;
        }
		this.contentLayout = new LinearLayout(context);
		addView(this.contentLayout, new LinearLayout.LayoutParams(ActivityWindowHelper
				.scaleSize(540), LinearLayout.LayoutParams.WRAP_CONTENT));
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);

		Drawable background = StateListDrawableBuilder.createRoundDrawable(Color.WHITE, CORNER_RADIUS);
		ViewCompatUtils.setBackground(this.contentLayout, background);

		addTitle(context, title);
		addMessage(context, message);
		addButtons(context, supportCancel);

		// 拦截全局触摸事件,防止弹窗后继续触发其他View
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//不允许穿透
			}
		});
	}

	/**
	 * Full-width dividers get the top margin as spacing above them, while the one-pixel vertical
	 * divider between the buttons gets none.
	 */
	private View createDivider(Context context, int width, int height) {
		View view = new View(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, height);
		view.setBackgroundColor(0xffdddddd);
		if (width == LayoutParams.MATCH_PARENT) {
			params.topMargin = this.topMargin;
		}
		view.setLayoutParams(params);
		return view;
	}

	private void addTitle(Context context, String title) {
		this.titleView = new TextView(context);
		this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.scaleSize(32));
		this.titleView.setTypeface(null, Typeface.BOLD);
		this.titleView.setTextColor(Color.BLACK);
		this.titleView.setText(title);
		this.titleView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = this.sideMargin;
		params.rightMargin = this.sideMargin;
		params.topMargin = this.topMargin;
		this.contentLayout.addView(this.titleView, params);
	}

	private void addButtons(Context context, boolean supportCancel) {
		this.contentLayout.addView(createDivider(context,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				ActivityWindowHelper.scaleSize(90));
		this.contentLayout.addView(buttonLayout, params);

		// Alone, the confirm button rounds both of the last two corner pairs, matching the card's
		// bottom edge. With a cancel button, cancel keeps the last pair and confirm keeps the pair
		// before it, so together they round both bottom corners.
		float[] confirmCorners = new float[] { 0f, 0f, 0f, 0f, CORNER_RADIUS, CORNER_RADIUS,
				CORNER_RADIUS, CORNER_RADIUS };
		{
			if (supportCancel) {
				float[] cancelCorners = new float[] { 0f, 0f, 0f, 0f, 0f, 0f, CORNER_RADIUS,
						CORNER_RADIUS };

				this.cancelButton = new TextView(context);
				this.cancelButton.setText("取消");
				this.cancelButton.setGravity(Gravity.CENTER);
				this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
				this.cancelButton.setTextColor(0xfff67b29);

				Drawable background = StateListDrawableBuilder.createPressedSelector(StateListDrawableBuilder.createCornerDrawable(
						Color.TRANSPARENT, cancelCorners), StateListDrawableBuilder.createCornerDrawable(
						0xffdddddd, cancelCorners));
				ViewCompatUtils.setBackground(this.cancelButton, background);

				// Weight 1 on each button splits the row width equally. params is reused for the
				// confirm button further down.
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
				buttonLayout.addView(this.cancelButton, params);
				this.cancelButton.setOnClickListener(this);
				
				//添加一条竖线
				buttonLayout.addView(createDivider(context,
						1, LinearLayout.LayoutParams.MATCH_PARENT));
				//左下角圆角设置为0
				confirmCorners = new float[] { 0f, 0f, 0f, 0f, CORNER_RADIUS, CORNER_RADIUS, 0, 0};
			}
		}

		this.confirmButton = new TextView(context);
		this.confirmButton.setText("确定");
		this.confirmButton.setTextColor(Color.WHITE);
		this.confirmButton.setGravity(Gravity.CENTER);
		this.confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		// The later setTextColor call wins, so the confirm text is orange like the cancel text,
		// not white.
		this.confirmButton.setTextColor(0xfff67b29);

		Drawable background = StateListDrawableBuilder.createPressedSelector(StateListDrawableBuilder.createCornerDrawable(Color.TRANSPARENT,
				confirmCorners), StateListDrawableBuilder.createCornerDrawable(0xffdddddd, confirmCorners));
		ViewCompatUtils.setBackground(this.confirmButton, background);

		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		buttonLayout.addView(this.confirmButton, params);
		this.confirmButton.setOnClickListener(this);
	}

	private void addMessage(Context context, String message) {
		this.messageView = new TextView(context);
		this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.scaleSize(26));
		this.messageView.setTextColor(Color.BLACK);
		this.messageView.setText(message);
		this.messageView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = this.sideMargin;
		params.rightMargin = this.sideMargin;
		params.topMargin = ActivityWindowHelper.scaleSize(20);
		this.contentLayout.addView(this.messageView, params);
	}

	@Override
	public void onClick(View v) {
		if (this.confirmButton == v) {
			// The cancel is reported with the current game id before the Activity is finished.
			PayErrorReporter.report(CommonVars.gameId, 4, "User Canceled");
			if (getContext() instanceof Activity) {
				((Activity) getContext()).finish();
				// 动画设置为无动画
				((Activity) getContext()).overridePendingTransition(0, 0);
			}
			//上报退出
			if(isCancelPayDialog){
                Logs.event(TAG, "ExitPage", 
    		         	"type=3&from=" + PageNavigator.fromPage);
            }
			Logs.trace(TAG + ":mComfirmBtn:click");
		} else if (this.cancelButton == v) {
			// The popup is only made invisible, not removed; an invisible view gets no touches, so
			// the page underneath becomes usable again.
			this.setVisibility(View.INVISIBLE);
			//上报取消
			if(isCancelPayDialog){
                Logs.event(TAG, "ExitPage", 
    		         	"type=2&from=" + PageNavigator.fromPage);
            }
			Logs.trace(TAG + ":mCancleBtn:click");
		}

	}
}
