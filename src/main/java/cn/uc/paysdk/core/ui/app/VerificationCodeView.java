/*
 * Shows the SMS verification screen for bank-card payment: a header, a hint line, a code box with
 * a label, an input and an optional resend button, an error tip and a confirm button. Each part is
 * placed by a fixed top margin stacked from HeaderBar.BAR_HEIGHT, tipHeight and codeBoxHeight.
 * Confirm checks the code with PayRequest.isValidCode; doPay then hides this view, calls
 * payListener.onResult(0, null) and submits the code on a TaskRunner thread. The result either
 * brings this view back for another try or is passed to payListener and the global pay callbacks.
 * Static state shared with other classes gates both paying and resending: PayCtrl.payEnabled,
 * PayRequest.sendCount and PayRequest.canResend.
 */
package cn.uc.paysdk.core.ui.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.control.PayCtrl.PayCallback;
import cn.uc.paysdk.core.report.error.PayErrorReporter;
import cn.uc.paysdk.core.paytype.bankcard.common.BankCardConstants;
import cn.uc.paysdk.core.request.PayRequest;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.PayListener;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.customviews.HeaderBar;
import cn.uc.paysdk.core.ui.customviews.LoadingButton;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.utils.EventLogger;
import cn.uc.paysdk.lib.task.TaskRunner;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.global.GlobalVars;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.OperatorUtils;
import cn.uc.paysdk.lib.utils.OperatorUtils.OperatorType;

import java.util.regex.Pattern;

/**
 * 短信验证码输入界面，用于银行卡支付
 * 
 * 
 */
public class VerificationCodeView extends FrameLayout implements
		View.OnClickListener {

	private static final String TAG = "AppVerificationCodeView";
	private static final String RESEND_TEXT = "重发";
	// 提示文字区域高度
	private static final int tipHeight = ActivityWindowHelper.dpToPx(80); // NumberTip
	// 验证码输入区域高度
	private static final int codeBoxHeight = ActivityWindowHelper.dpToPx(140);
	/**
	 * Holds the label, the input and the resend button. setHintAndResend skips adding the button
	 * while it is null, and the constructor creates it.
	 */
	private FrameLayout codeContainer;
	private TextView codeLabel;
	private EditText codeInput;
	private TextView errorTip; // 错误提示

	// 验证码提交次数
	public int retryCount = 0;
	// 短信验证回调接口
	private PayListener payListener = null;

	/**
	 * 重新获取验证码按钮
	 */
	private TextView resendButton = null;

	/**
	 * 短信验证确认按钮
	 */
	private LoadingButton confirmButton = null;

	/**
	 * addCodeInput also creates errorTip, which the text watcher and onClick use. The steps after
	 * the add calls reset shared state for a new verification: payment allowed, nothing in
	 * progress, no retries, one SMS counted as sent, and page 1 in PageNavigator.
	 */
	public VerificationCodeView(Context context, PayListener paylistener) {
		super(context);

		// 设置支付回调接口
		this.payListener = paylistener;

		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		setBackgroundColor(Color.WHITE);

		addTopBar(context);
		addHintText(context);
		addCodeInput(context);
		addConfirmButton(context);

		PayCtrl.payEnabled = true;
		PayCtrl.payInProgress = false;
		retryCount = 0;
		// 显示验证码输入框时
		PayRequest.sendCount = 1;
		PageNavigator.setPage(1);
	}

	private void createErrorTip() {
		errorTip = new TextView(getContext());
		errorTip.setTextColor(0xFFFF8C40);
		errorTip.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.dpToPx(22));
		String vcErrorStr = ResourceLoader.getString("bankCradVeriFyTip");
		errorTip.setText(vcErrorStr);
		Drawable errorImg = DrawableUtils.loadDrawable(getContext(),
				"pay_causion_orange.png", 0);
		int distance = ActivityWindowHelper.dpToPx(10);
		// If the icon cannot be loaded, the tip shows text only.
		if (errorImg != null) {
			int imgSize = ActivityWindowHelper.dpToPx(30);
			errorImg.setBounds(0, 0, imgSize, imgSize);
			errorTip.setCompoundDrawablePadding(distance);
			errorTip.setCompoundDrawables(errorImg, null, null, null);
		}
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		// Adds the header, hint and code box heights, which puts the tip directly under the code
		// box.
		textParams.topMargin = tipHeight + codeBoxHeight + HeaderBar.BAR_HEIGHT;
		textParams.leftMargin = PayMainLayout2.sideMargin;
		textParams.rightMargin = PayMainLayout2.sideMargin;

		addView(errorTip, textParams);
		errorTip.setVisibility(View.INVISIBLE); // 初始时不显示错误信息
	}

	/**
	 * Each tick runs step ms later and schedules the next one with seconds - 1. startCountdown(60,
	 * 1000) therefore shows 60s after one second, counts down to 1s, and after about 61 s resets
	 * the label to RESEND_TEXT. If PayRequest.canResend is false at any tick, the countdown stops
	 * at once. The button becomes clickable again only when canResend is true and sendCount is
	 * below 6; with sendCount 6 it stays faded and unclickable.
	 */
	private void startCountdown(final int seconds, final int step) {
		this.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (seconds > 0 && PayRequest.canResend) {
					
					resendButton.setText("重发(" + seconds + "s)");
					startCountdown(seconds - 1, step);
				} else {
					
					resendButton.setText(RESEND_TEXT);
					if (PayRequest.canResend && PayRequest.sendCount < 6) {
						resendButton.setTextColor(0xFFF67B29);
						resendButton.setClickable(true);
					}
				}
			}
		}, step);
	}

	/**
	 * 转换结果码后回调支付结果
	 * 
	 * @param code
	 * @param msg_bundle
	 */
	private void onPayResult(final int code, final Bundle msg_bundle) {
		// payListener gets the converted code, while the global callback below gets the raw code.
		int resultCode = PayResultCode.convert(code);
		if (this.payListener != null) {
			// Called directly on whatever thread onPayResult runs on; only the global callback is
			// posted to the main thread.
			this.payListener.onResult(resultCode, msg_bundle);
		}
		GlobalVars.MainThreadHandler.post(new Runnable() {
			public void run() {
				UCCallbackListenersSets.callbackPayResult(CommonVars.gameId, code, msg_bundle);
			}
		});
	}

	/**
	 * 添加头部
	 * 
	 * @param context
	 */
	private void addTopBar(Context context) {
		HeaderBar header = new HeaderBar(context,
				"短信验证");
		header.setIconText("pay_topbar_back.png", null);
		
		addView(header);
	}

	/**
	 * 提交验证码并支付
	 */
	private void doPay() {
	
		// Counts submissions since the constructor. The result callback uses it to allow at most
		// two wrong-code retries before the result is reported.
		retryCount++;
		// 隐藏当前的验证码输入界面
		setVisibility(View.GONE);
		// 回调主界面，显示loading界面
		if (payListener != null) {
			payListener.onResult(0, null);
		}
		// The code is read on the UI thread before the background task starts, and that captured
		// string is what gets submitted.
		final String code = codeInput.getText().toString();

		TaskRunner.execute(new Runnable() {

			@Override
			public void run() {
				PayRequest.submitCode(PayOrderSession
						.getChannelInfo(CommonVars.SESSION_KEY), code,
						new PayCallback() {

							@Override
							public void onResult(int code, Bundle payResult) {
								//判断是否是错误的验证码，如果是需要进行重试
								if (4 == code
										&& retryCount < 3) {
									// Code 4 with retryCount below 3 takes the retry path: the
									// first and second wrong submissions (retryCount 1 and 2) come
									// here, and the third (retryCount 3) falls to the else branch.
									// post runs the view changes on this view's UI thread.
									post(new Runnable() {

										@Override
										public void run() {
											// 点击验证码后可重试并显示错误信息
											String errorTxt = ResourceLoader
													.getString("VerificationCodeErrorRetryTips");
											// Hiding the waiting view casts payListener to View,
											// so this path needs the listener to be a View.
											// payEnabled is set back to true so that confirm can
											// pay again.
											errorTip.setText(errorTxt);
											errorTip.setVisibility(View.VISIBLE);
											// 恢复短信验证码界面
											setVisibility(View.VISIBLE);
											// 隐藏显示等待窗口
											if (payListener != null) {
												((View) payListener)
														.setVisibility(View.GONE);
											}
											PayCtrl.payEnabled = true;
										}
									});
								} else {// 回调支付结果
									// The channel info is used only by the failure logging below,
									// but it is read for every result.
									final ChannelInfo info = PayOrderSession
											.getChannelInfo(CommonVars.SESSION_KEY); 
									onPayResult(code, payResult);
									
									// 统计结果
									if (4 == code
											&& retryCount == 3) {
										// Only code 4 at exactly retryCount 3 is logged and
										// reported; other results are only passed on.
										EventLogger
												.logEvent(
														"AppVerificationCodeView",
														"pay_failure",
														"order="+ info.getOrderId() + 
														"&payment="+ getOperatorType() + 
														"&money="+ info.getMoney());  
										// The report runs as a separate TaskRunner task, so the
										// callback returns without waiting for it.
										TaskRunner.execute(new Runnable() {
											@Override
											public void run() {
												PayErrorReporter
														.report(
																info.getChannelId(),
																CommonVars.appId,
																info.getOrderId(),
																info.getAmount());           
											}
										});
										
										// After the third wrong code, payment stays disabled until
										// something sets the flag again, as this class's
										// constructor does.
										PayCtrl.payEnabled = false;
									}// end if
								}// end else
							}// end onResult
						});// end submitCode
			}
		});
	}

	/**
	 * 添加提示 数字 验证码
	 * 
	 * @param context
	 */
	private void addHintText(Context context) {
		TextView numberTip = new TextView(context);
		numberTip.setTextColor(0xFF999999);
		numberTip
				.setText("验证码已经发送至您银行卡的预留手机号");
		numberTip.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ActivityWindowHelper.dpToPx(28));
		numberTip.setGravity(Gravity.CENTER_VERTICAL);
		FrameLayout.LayoutParams numberParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, tipHeight, Gravity.TOP);
		numberParams.topMargin = HeaderBar.BAR_HEIGHT;
		numberParams.leftMargin = PayMainLayout2.sideMargin;
		numberParams.rightMargin = PayMainLayout2.sideMargin;
		addView(numberTip, numberParams);
	}

	/**
	 * Maps the SIM's IMSI to an operator pay type for the failure log. An operator outside the
	 * three cases leaves payType null, and that null is passed to EventLogger.toPayCode as is.
	 */
	private int getOperatorType() {
		// 得到IMSI运营商信息
		OperatorType operator = OperatorUtils.getOperator(CommonVars.simImsi);
		PayType payType = null;

		// 运营商映射为支付类型
		switch (operator) {
		case MOBILE:
			payType = PayType.OPERATOR_CHINA_MOBILE;
			break;
		case UNICOM:
			payType = PayType.OPERATOR_CHINA_UNICOM;
			break;
		case TELECOM:
			payType = PayType.OPERATOR_CHINA_TELECOM;
			break;
		default:
			break;
		}
		return EventLogger.toPayCode(payType);
	}

	private void addCodeInput(Context context) {
		// 添加短信验证码输入控件
				codeContainer = new FrameLayout(context);
				FrameLayout.LayoutParams codeBoxParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, codeBoxHeight, Gravity.TOP);
				codeBoxParams.topMargin = tipHeight + HeaderBar.BAR_HEIGHT;
				codeBoxParams.leftMargin = PayMainLayout2.sideMargin;
				codeBoxParams.rightMargin = PayMainLayout2.sideMargin;
				addView(codeContainer, codeBoxParams);

				// 验证码标签
				codeLabel = new TextView(context);
				codeLabel.setTextColor(0xFF666666);
				codeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						BankCardConstants.textSize);
				codeLabel.setGravity(Gravity.CENTER_VERTICAL);
				codeLabel.setText("验证码");
				FrameLayout.LayoutParams codeLabelParam = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
				codeContainer.addView(codeLabel, codeLabelParam);

				// 验证码输入区
				codeInput = new EditText(context);
				codeInput.setSingleLine();
				codeInput.setBackgroundColor(Color.TRANSPARENT);
				codeInput.setHintTextColor(0xFFDDDDDD); // 提示文字颜色
				codeInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						BankCardConstants.textSize);
				codeInput.setTypeface(null, Typeface.BOLD);
				codeInput.setTextColor(0xFF000000);
				int width = ActivityWindowHelper.scaleWidth(400);
				FrameLayout.LayoutParams codeInputParams = new FrameLayout.LayoutParams(
						width, ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER);
				codeInputParams.topMargin = ActivityWindowHelper.dpToPx(4);
				codeContainer.addView(codeInput, codeInputParams);
				// Caps the input at 8 characters before the watcher sees it.
				codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });

				// 设置输入 监听事件
				codeInput.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						String str = s.toString(); // 输入的数值
						if (!TextUtils.isEmpty(str)) {
							int length = str.length();
							// Only letters and digits are kept. When the text holds any other
							// character, the last character is deleted, and that delete runs the
							// watcher again; so "1!2" becomes "1!" and then "1".
							boolean isMatch = Pattern.matches("^[A-Za-z0-9]+$", str);
							if (isMatch) {
								return;
							}
							int index = length - 1;
							s.delete(index, length);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
					}

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
						// 开始输入时，不显示错误信息
						errorTip.setVisibility(View.INVISIBLE);
					}
				});

				// 创建错误提示信息
				createErrorTip();
	}

	private void addConfirmButton(Context context) {
		// 提交验证码并支付按钮
		confirmButton = new LoadingButton(context);
		FrameLayout.LayoutParams confirmParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, LoadingButton.SIZE,
				Gravity.TOP);
		// Leaves 100 dp between the bottom of the code box and the button, which covers the error
		// tip placed there.
		confirmParams.topMargin = ActivityWindowHelper.dpToPx(100) + tipHeight
				+ codeBoxHeight + HeaderBar.BAR_HEIGHT;
		confirmParams.leftMargin = PayMainLayout2.sideMargin;
		confirmParams.rightMargin = PayMainLayout2.sideMargin;
		confirmButton.setText("验证并支付");
		addView(confirmButton, confirmParams);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * 设置输入框提示，并按需显示重发按钮。
	 * 
	 * @param needResend
	 *            是否显示重发操作
	 * @param mobileHint
	 *            手机号提示
	 */
	public void setHintAndResend(boolean needResend, String mobileHint) {
		// 防空处理
		if (codeInput != null) {
			codeInput.setHint(mobileHint);
		}
		// Without needResend, resendButton stays null and onClick never matches it.
		if (needResend && codeContainer != null) {
			resendButton = new TextView(getContext());
			resendButton.setText(RESEND_TEXT + "(60s)");
			resendButton.setTextColor(0x88F67B29);
			resendButton.setGravity(Gravity.CENTER);

			FrameLayout.LayoutParams reSendParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL
							| Gravity.RIGHT);
			codeContainer.addView(resendButton, reSendParams);
			resendButton.setOnClickListener(this);
			// The button starts faded and unclickable; startCountdown makes it clickable when the
			// 60 s run out, if resending is still allowed.
			resendButton.setClickable(false);
			startCountdown(60, 1000);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == confirmButton) {// 验证码点击确定时，需要验证验证码的合法性否则不继续
			String yzm = codeInput.getText().toString();
			// Invalid codes never reach doPay; the tip is shown and the failed attempt is reported
			// to PageNavigator.
			if (!PayRequest.isValidCode(yzm)) {
				String vcErrorStr = ResourceLoader.getString("VerificationCodeTips");
				errorTip.setText(vcErrorStr);
				errorTip.setVisibility(View.VISIBLE);
				PageNavigator.report(false, codeInput.getText().toString(), "");
				Logs.trace("AppVerificationCodeView:mComfirmBtnClick:VerifyCodeInvalid="+codeInput.getText().toString());
			} else {
				doPay(); // 点击验证码后支付
				Logs.trace("AppVerificationCodeView:mComfirmBtnClick:dopay");
			}
		} else if (v == resendButton) {// 点击重新获取验证码
			Logs.trace("AppVerificationCodeView:mGetYZMView:click");
			// Disabled at once, so repeated taps cannot request again before the new countdown
			// ends.
			resendButton.setClickable(false);
			resendButton.setTextColor(0x88F67B29);
			startCountdown(60, 1000);
			// requestCode runs on a new thread, and sendCount rises only after it returns. If
			// canResend is false afterwards, the too-many message is posted to the UI thread, and
			// the running countdown also stops at its next tick.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String orderId = PayOrderSession.getChannelInfo(
							CommonVars.SESSION_KEY).getOrderId();
					PayRequest
							.requestCode(orderId, CommonVars.SESSION_KEY);
					PayRequest.sendCount++;
					if (PayRequest.canResend == false && errorTip != null) {
						post(new Runnable() {
							@Override
							public void run() {
								errorTip.setText(ResourceLoader
										.getString("getVerifyCodeTooMuch"));
								errorTip.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			}).start();
		}
	}

}
