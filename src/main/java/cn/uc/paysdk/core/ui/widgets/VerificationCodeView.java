/*
 * Shows the SMS verification-code step of a payment: a labelled input row with a divider and error
 * tip, an optional resend countdown, and a full-width commit button. The constructor resets shared
 * PayCtrl, PayRequest and PageNavigator state so each instance starts a fresh attempt. Commit
 * validates the code, hides this view while the host PayProResultView takes over, and calls
 * payWithSmsCode on TaskRunner. Result code 4 on the first two submissions brings the input back
 * with a message; every other outcome is posted back to the host on the UI thread. Resend restarts
 * a 60-second countdown and asks for a new code on a background thread.
 */
package cn.uc.paysdk.core.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.control.PayCtrl.PayCallback;
import cn.uc.paysdk.core.request.PayRequest;
import cn.uc.paysdk.core.report.error.PayErrorReporter;
import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.PayViewHost;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.utils.EventLogger;
import cn.uc.paysdk.lib.graphics.drawable.ShapeFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.task.TaskRunner;
import cn.uc.paysdk.lib.utils.SimOperatorUtils;
import cn.uc.paysdk.lib.utils.SimOperatorUtils.Operator;
import cn.uc.paysdk.lib.utils.ViewUtils;

import java.util.regex.Pattern;

public class VerificationCodeView extends FrameLayout implements View.OnClickListener {
	private static final String TAG = "VerificationCodeView";

	private static final int HORIZONTAL_MARGIN = ActivityWindowHelper.dp(30);

	private static final int PADDING_LEFT = ActivityWindowHelper.dp(20);

	private static final int LAYOUT_HEIGHT = ActivityWindowHelper.dp(165);

	private static final int TEXT_SIZE = ActivityWindowHelper.dp(26);

	private LinearLayout rowLayout;

	private TextView titleView;

	private EditText codeInput;

	private ErrorTipView tipsView;

	/**
	 * Counts submissions made with this view; the third failure with result code 4 ends retrying.
	 */
	public int retryCount = 0;

	private PayProResultView callback = null;

	/**
	 * Created only by updateHint when a resend is needed; it stays null otherwise.
	 */
	private TextView countdownView = null;

	private TextView commitButton = null;

	public VerificationCodeView(Context context, PayViewHost callback) {
		super(context);
		// The cast requires the host to be a PayProResultView.
		this.callback = (PayProResultView) callback;

		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = PreferentialView.ROW_HEIGHT;
		lp.leftMargin = HORIZONTAL_MARGIN;
		lp.rightMargin = HORIZONTAL_MARGIN;
		setLayoutParams(lp);

		initInputRow(context);

		initCommitButton(context);

		// 控制重发次数
		PayCtrl.payEnabled = true;
		PayCtrl.payInProgress = false;
		retryCount = 0;
		// Counts the code already sent; startCountdown re-enables resend only while this is below
		// 6, allowing at most five resends.
		PayRequest.sendCount = 1;
		PageNavigator.setStep(1);
		// Records the initial send time and step as soon as the view appears.
		recordSendTime();
	}

	private void submit() {
		// Counted before the request runs, so the first submission sees retryCount 1.
		retryCount++;

		setVisibility(View.GONE);

		if (callback != null) {
			callback.handleResult(0, null);
			callback.setVisibility(View.VISIBLE);
		}

		// The text is read on the UI thread before the work moves to the background task.
		final String code = codeInput.getText().toString();
		TaskRunner.execute(new Runnable() {
			public void run() {
				PayRequest.payWithSmsCode(PayOrderSession.getChannelInfo(CommonVars.payKey), code, new PayCallback() {
					public void onResult(final int resultCode, final Bundle data) {
						// With retryCount 1 or 2, an invalid-code result returns to the input; on
						// the third submission it falls through to the final branch.
						if (4 == resultCode && retryCount < 3) {

							post(new Runnable() {
								public void run() {
									String msg = ResourceLoader.getString("VerificationCodeErrorRetryTips");
									ChannelInfo ci = PayOrderSession.getChannelInfo(CommonVars.payKey);

									// The default retry tip is swapped for the invalid-code tip
									// when resending is still allowed on an SMS_UNIFY channel.
									if (PayRequest.canResend && ci.getChannelType().equals(PayType.SMS_UNIFY.getCode())) {
										msg = ResourceLoader.getString("VerificationCodeInvalidTips");
									}
									tipsView.showMessage(msg);
									setVisibility(View.VISIBLE);
									recordSendTime();
									if (callback != null) {
										callback.setVisibility(View.GONE);
									}
									// Payment is re-enabled so the next commit can go through.
									PayCtrl.payEnabled = true;
								}
							});

						} else {
							// 如果为第三次进入就不能再进入了
							ChannelInfo ci = PayOrderSession.getChannelInfo(CommonVars.payKey);
							// This branch also handles success and any other result code on any
							// attempt; the result is forwarded through the UI thread.
							notifyCallback(resultCode, data);

							if (4 == resultCode && retryCount == 3) {
								EventLogger.logEvent(TAG, "pay_failure", "order=" + ci.getOrderNo() + "&payment=" + getOperatorType() + "&money=" + ci.getMoney());
								TaskRunner.execute(new Runnable() {
									public void run() {
										PayErrorReporter.report(ci.getAccountId(), CommonVars.appId, ci.getOrderNo(), ci.getExtra());
									}
								});
								// Blocks further payment after the third failed code.
								PayCtrl.payEnabled = false;
							}
						}
					}
				});
			}
		});
	}

	private void startCountdown(final int seconds, final int delay) {
		postDelayed(new Runnable() {
			public void run() {
				// Each tick re-posts itself with one second less and stops early once the server
				// disallows resends. From 60 with a 1000ms delay, the text counts down and is
				// reset about 61 seconds later.
				if (seconds <= 0 || !PayRequest.canResend) {
					countdownView.setText(ResourceLoader.getString("bankCradGetYZM"));

					// Resend is re-armed only while allowed and fewer than six codes have been
					// sent; otherwise the label stays grey and unclickable.
					if (PayRequest.canResend && PayRequest.sendCount < 6) {
						countdownView.setTextColor(0xFF666666);
						countdownView.setClickable(true);
						ViewUtils.applyDrawable(countdownView, ShapeFactory.strokeRect(0, 0xFF666666, 1, ActivityWindowHelper.dp(6)));
					}
				} else {
					countdownView.setText(seconds + "s");
					startCountdown(seconds - 1, delay);
				}
			}
		}, delay);
	}

	private void notifyCallback(final int resultCode, final Bundle data) {
		// Posting keeps the host update on the UI thread, because results arrive on a worker
		// thread.
		post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.updateStatus(resultCode, data);
				}
				UCCallbackListenersSets.callbackPayResult(CommonVars.gameId, resultCode, data);
			}
		});
	}

	private void initInputRow(Context context) {

		rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);

		titleView = new TextView(context);
		titleView.setTextColor(0xFF666666);
		titleView.setText(ResourceLoader.getString("VerificationCode"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		rowLayout.addView(titleView);

		codeInput = new EditText(context);
		codeInput.setSingleLine();
		codeInput.setPadding(TEXT_SIZE, 0, TEXT_SIZE, 0);
		codeInput.setBackgroundColor(Color.TRANSPARENT);
		codeInput.setHint(ResourceLoader.getString("VerificationCodeTips"));
		codeInput.setHintTextColor(0xFFCCCCCC);
		codeInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		// Codes are capped at eight characters.
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		codeInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable editable) {
				String text = editable.toString();
				if (!TextUtils.isEmpty(text)) {
					// If the text is not fully alphanumeric, its first other character is removed;
					// for example, typing "12-a" leaves "12a". The deletion fires this watcher
					// again, so it repeats until the text matches or is empty.
					boolean checked = Pattern.matches("^[A-Za-z0-9]+$", text);
					if (!checked) {
						int badIndex = text.split("[^A-Za-z0-9]", -1)[0].length();
						editable.delete(badIndex, badIndex + 1);
					}
				}
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActivityWindowHelper.dp(315), LayoutParams.WRAP_CONTENT);
		rowLayout.addView(codeInput, lp);

		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.addView(rowLayout);

		addDivider(container);

		{
			initTips(container);
		}

		// The container is twice LAYOUT_HEIGHT (330dp) and is lifted by ROW_HEIGHT, which leaves
		// room for the commit button at the bottom.
		LayoutParams llp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LAYOUT_HEIGHT * 2);
		llp.bottomMargin = PreferentialView.ROW_HEIGHT;
		container.setPadding(PADDING_LEFT, 0, 0, 0);
		addView(container, llp);
	}

	private void initTips(ViewGroup container) {
		tipsView = new ErrorTipView(getContext());
		tipsView.attachTo(container, codeInput);
	}

	private int getOperatorType() {
		// Maps the SIM operator to a PayType for the failure event; an unrecognised operator
		// passes null to toPayCode.
		Operator op = SimOperatorUtils.detect(CommonVars.simImsi);
		PayType payType = null;
		switch (op) {
		case TELECOM:
			payType = PayType.OPERATOR_CHINA_TELECOM;
			break;
		case MOBILE:
			payType = PayType.OPERATOR_CHINA_MOBILE;
			break;
		case UNICOM:
			payType = PayType.OPERATOR_CHINA_UNICOM;
			break;
		default:
			break;
		}

		return EventLogger.toPayCode(payType);
	}

	private void initCommitButton(Context context) {
		commitButton = new TextView(context);
		commitButton.setText(ResourceLoader.getString("Commit"));
		commitButton.setTextColor(0xFFFFFFFF);
		commitButton.setGravity(Gravity.CENTER);
		// The state list switches between the normal and pressed yellow backgrounds.
		ViewUtils.applyDrawable(commitButton, ShapeFactory.stateList(ShapeFactory.solidRect(UiThemeConfig.yellowColor, ActivityWindowHelper.dp(6)), ShapeFactory.solidRect(UiThemeConfig.yellowColorPress, ActivityWindowHelper.dp(6))));
		commitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.dp(30));

		LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActivityWindowHelper.dp(80), Gravity.BOTTOM);

		addView(commitButton, lParams);

		// This view handles both commit and resend clicks in onClick.
		commitButton.setOnClickListener(this);
	}

	private void addDivider(ViewGroup parent) {
		View divider = new View(parent.getContext());
		LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		divider.setBackgroundColor(0xFFE9E9E9);
		dividerLp.topMargin = ActivityWindowHelper.dp(10);
		parent.addView(divider, dividerLp);
	}

	private void recordSendTime() {
		PageNavigator.lastTime = System.currentTimeMillis();
		ChannelInfo ci = PayOrderSession.getChannelInfo(CommonVars.payKey);
		// Bank channels record pay step 3; all others record step 4.
		if (ci.getChannelType().equals(PayType.BANK.getCode())) {
			PageNavigator.step = 3;
		} else {
			PageNavigator.step = 4;
		}
	}

	/**
	 * The hint is always replaced; the countdown is added only when a resend is needed and the row
	 * exists.
	 */
	public void updateHint(boolean isNeedResent, String hint) {
		if (codeInput != null) {
			codeInput.setHint(hint);
		}

		if (isNeedResent) {
			if (rowLayout != null) {
				countdownView = new TextView(getContext());
				countdownView.setText("60s");
				countdownView.setTextColor(0xFFCCCCCC);
				countdownView.setGravity(Gravity.CENTER);
				ViewUtils.applyDrawable(countdownView, ShapeFactory.strokeRect(0, 0xFFCCCCCC, 1, ActivityWindowHelper.dp(6)));
				countdownView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);

				LinearLayout.LayoutParams countdownlp = new LinearLayout.LayoutParams(ActivityWindowHelper.dp(120), ActivityWindowHelper.dp(40));
				rowLayout.addView(countdownView, countdownlp);

				countdownView.setOnClickListener(this);
				// Resend starts disabled until the first 60-second countdown finishes.
				countdownView.setClickable(false);
				startCountdown(60, 1000);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == commitButton) {
			if (!PayRequest.isValidCode(codeInput.getText().toString())) {
				String msg = ResourceLoader.getString("VerificationCodeTips");
				tipsView.showMessage(msg);
				PageNavigator.reportVerifyCode(false, codeInput.getText().toString(), "");
				Logs.trace("VerificationCodeView:mComfirmBtnClick:VerifyCodeInvalid=" + codeInput.getText().toString());
			} else {
				// A valid code resets the navigator and sets payStep to -1 before submitting.
				PageNavigator.reset();
				PageNavigator.step = -1;
				submit();
				Logs.trace("VerificationCodeView:mComfirmBtnClick:dopay");
			}
		} else if (view == countdownView) {
			Logs.trace("VerificationCodeView:mGetYZMView:click");
			// The button goes grey and unclickable at once, so only one countdown chain runs at a
			// time.
			ViewUtils.applyDrawable(countdownView, ShapeFactory.strokeRect(0, 0xFFCCCCCC, 1, ActivityWindowHelper.dp(6)));
			countdownView.setClickable(false);
			countdownView.setTextColor(0xFFCCCCCC);
			startCountdown(60, 1000);

			new Thread(new Runnable() {
				public void run() {
					PayRequest.requestSmsCode(PayOrderSession.getChannelInfo(CommonVars.payKey).getOrderNo(), CommonVars.payKey);
					// Incremented after the request returns; if the server then disallows resends,
					// the too-many tip is posted to the UI thread, and the running countdown stops
					// at its next tick.
					PayRequest.sendCount++;
					if (!PayRequest.canResend) {
						if (tipsView != null) {
							post(new Runnable() {
								public void run() {
									tipsView.showMessage(ResourceLoader.getString("getVerifyCodeTooMuch"));
								}
							});
						}
					}
				}
			}).start();

		}

	}
}
