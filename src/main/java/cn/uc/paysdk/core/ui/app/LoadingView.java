package cn.uc.paysdk.core.ui.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.ViewController;
import cn.uc.paysdk.core.ui.PayListener;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.global.GlobalVars;

/**
 * 支付中/支付结果界面 (uiStyle 1), the counterpart of PayProResultView in uiStyle 0. It covers its
 * container with the spinner of LoadingView2 while the payment runs; onResult with a status other
 * than 0 replaces the spinner with the outcome and an OK button. OK closes the SDK screen after a
 * success and goes back to the pay page otherwise.
 */
public class LoadingView extends LoadingView2 implements PayListener, View.OnClickListener {
	private static final String TAG = "LoadingView";

	/** Mode of the H5 pay pages: the pay result is being queried. */
	public static final int MODE_QUERY = 2;

	/** Indexed by the view status: 0 in progress, 1 success, 2 failure, 3 SMS not sent. */
	private static final String[] STATUS_TEXTS = { "支付处理中...", "支付成功", "支付失败", "短信发送失败" };


	private LinearLayout resultLayout;
	private TextView resultText;
	private TextView okButton;
	private int status = 0;

	public LoadingView(Context context, int mode) {
		super(context, mode == MODE_QUERY ? "正在查询支付结果..." : "正在支付，请稍候...");
		setBackgroundColor(Color.WHITE);
		// Taps stay on this page and do not reach the pay page below.
		setClickable(true);
	}

	/**
	 * @param status 0 in progress, 1 success, 2 failure, 3 SMS not sent
	 * @param bundle may carry "error_msg", shown under a failure
	 */
	@Override
	public void onResult(final int status, final Bundle bundle) {
		GlobalVars.MainThreadHandler.post(new Runnable() {
			public void run() {
				showStatus(status, bundle);
			}
		});
	}

	private void showStatus(int status, Bundle bundle) {
		Logs.d(TAG, "status=" + status);
		this.status = status;
		setVisibility(View.VISIBLE);
		// Child 0 is LoadingView2's spinner and message.
		getChildAt(0).setVisibility(status == 0 ? View.VISIBLE : View.GONE);
		if (status == 0) {
			if (resultLayout != null) {
				resultLayout.setVisibility(View.GONE);
			}
			return;
		}
		if (resultLayout == null) {
			addResultLayout(getContext());
		}
		String text = status < STATUS_TEXTS.length ? STATUS_TEXTS[status] : STATUS_TEXTS[2];
		String msg = bundle == null ? null : bundle.getString("error_msg");
		if (status != 1 && !TextUtils.isEmpty(msg)) {
			text = text + "\n" + msg;
		}
		resultText.setText(text);
		resultLayout.setVisibility(View.VISIBLE);
	}

	private void addResultLayout(Context context) {
		resultLayout = new LinearLayout(context);
		resultLayout.setOrientation(LinearLayout.VERTICAL);
		resultLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(resultLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		resultText = new TextView(context);
		resultText.setGravity(Gravity.CENTER);
		resultText.setTextColor(UiConstants.TEXT_DARK);
		resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiConstants.TEXT_SIZE_LARGE);
		resultLayout.addView(resultText);

		okButton = new TextView(context);
		okButton.setText("确定");
		okButton.setGravity(Gravity.CENTER);
		okButton.setTextColor(Color.WHITE);
		okButton.setBackgroundColor(UiConstants.AccentColors.ORANGE_DARK);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ActivityWindowHelper.dpToPx(context, 45));
		lp.topMargin = ActivityWindowHelper.dpToPx(context, 30);
		lp.leftMargin = ActivityWindowHelper.dpToPx(context, UiConstants.PADDING_SIZE);
		lp.rightMargin = lp.leftMargin;
		resultLayout.addView(okButton, lp);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (status == 1) {
			ViewController.getInstance().finishActivity();
		} else {
			ViewGroup parent = (ViewGroup) getParent();
			if (parent != null) {
				parent.removeView(this);
			}
		}
		Logs.trace(TAG + ":okButton:click:status=" + status);
	}
}
