/*
 * A card-number entry page: a labelled input row with a clear button, a hidden error line and a
 * next button. Typing reformats the text through BankCardValidator.format with 4 and a space. The
 * next button validates the number, shows a loading view, strips the spaces and queries the order
 * on a worker thread, with the number stored on the session's ChannelInfo. On success with bank
 * info a BankCardPayView is added to the parent, which dismissResult later closes; otherwise
 * result code 1 is reported and payment is disabled.
 */
package cn.uc.paysdk.core.paytype.bankcard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.paytype.bankcard.BankCardPayView;
import cn.uc.paysdk.core.paytype.bankcard.BankCardValidator;
import cn.uc.paysdk.core.request.OrderQuery;
import cn.uc.paysdk.core.ui.BasePayView;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.app.LoadingView;
import cn.uc.paysdk.core.ui.customviews.LoadingButton;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

public class BankCardInputView extends BasePayView implements TextWatcher {
    @SuppressWarnings("unused")
    private static final String TAG = "EditTextNormalView";

    /**
     * Static sizes are scaled once, at class load, from ActivityWindowHelper, so they reflect the
     * window metrics at that moment.
     */
    public static final int rowHeight = ActivityWindowHelper.scale(140);
    private static final int topMargin = ActivityWindowHelper.scale(20);
    public static final int textSize = ActivityWindowHelper.scale(30);

    private TextView errorView;
    private TextView labelView;
    private EditText inputField;
    private String label;
    private String hint;
    private LoadingButton nextButton = null;
    /**
     * Length of the last formatted text; it lets afterTextChanged ignore the callback caused by
     * its own setText.
     */
    private int lastLength = 0;
    private BankCardPayView resultView = null;

    public BankCardInputView(Context context) {
	super(context);
	setBackgroundColor(Color.WHITE);
	buildInputRow(context);
	buildErrorView();
	buildNextButton(context);
    }

    private void buildInputRow(Context context) {
	FrameLayout frameLayout = new FrameLayout(context);
	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rowHeight, Gravity.TOP);
	layoutParams.topMargin = topMargin;
	addView(frameLayout, layoutParams);

	// label
	labelView = new TextView(context);
	labelView.setTextColor(0xff666666);
	labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	labelView.setGravity(Gravity.CENTER_VERTICAL);
	int labelWidth = ActivityWindowHelper.scaleWidth(150);
	layoutParams = new FrameLayout.LayoutParams(labelWidth, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
	frameLayout.addView(labelView, layoutParams);

	// inputFied
	inputField = new EditText(context);
	inputField.setSingleLine();
	inputField.setBackgroundColor(Color.TRANSPARENT);
	inputField.setHintTextColor(0xffdddddd);
	inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	inputField.setTypeface(null, Typeface.BOLD);
	inputField.setTextColor(Color.BLACK);
	inputField.addTextChangedListener(this);
	// Only digits and the space that the formatter inserts can be typed.
	inputField.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
	int inputWidth = ActivityWindowHelper.scaleWidth(500);
	layoutParams = new FrameLayout.LayoutParams(inputWidth, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	layoutParams.topMargin = ActivityWindowHelper.scale(4);
	frameLayout.addView(inputField, layoutParams);

	// clearButton
	ImageView clearButton = new ImageView(context);
	clearButton.setImageDrawable(DrawableUtils.getDrawable(getContext(), "pay_input_bar_delete_all.png", 0));
	int padding = ActivityWindowHelper.scale(30);
	// A square touch area of rowHeight on the right, with padding that shrinks the image. For
	// example, rowHeight 140 and padding 30 at scale 1 give offset 55, so a left padding of 110
	// and 55 top and bottom leave a 30 by 30 image at the right edge.
	layoutParams = new FrameLayout.LayoutParams(rowHeight, rowHeight, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	int offset = (rowHeight - padding) / 2;
	clearButton.setPadding(offset * 2, offset, 0, offset);
	frameLayout.addView(clearButton, layoutParams);
	clearButton.setOnClickListener(new OnClickListener() {

	    public void onClick(View arg0) {
		inputField.setText("");
		// setLabelAndHint ignores null arguments, so this only reapplies the stored label and
		// hint.
		setLabelAndHint(null, null);
		errorView.setVisibility(View.INVISIBLE);

	    }

	});
    }

    private void bindCard(final String text) {
	// Whitespace is removed before sending, for example "1234 5678 9012" becomes "123456789012".
	final String number = text.replaceAll("\\s*", "");
	final ChannelInfo channel = PayOrderSession.getChannelInfo(CommonVars.sessionKey);
	channel.setCardNumber(number);
	channel.setBindId(null);
	new Thread(new Runnable() {
	    public void run() {
		final OrderQuery.OrderQueryResult result = OrderQuery.query(channel);
		// Success needs non-empty bank info, and the result view is created on the UI thread
		// through post. Any other outcome reports code 1 and clears PayCtrl.payEnabled from the
		// worker thread.
		if (result.isSuccess() && !TextUtils.isEmpty(result.getBankInfo())) {
		    post(new Runnable() {
			public void run() {
			    showBankResult(result.getBankInfo());
			}
		    });

		} else {
		    onPayResult(1, null);
		    PayCtrl.payEnabled = false;
		}
	    }
	}).start();
    }

    private void buildErrorView() {
	errorView = new TextView(getContext());
	errorView.setTextColor(0xffff8c40);
	errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.scale(22));

	String errorText = ResourceLoader.getString("bankCradVeriFyTip");
	errorView.setText(errorText);

	int padding = ActivityWindowHelper.scale(10);
	Drawable drawable = DrawableUtils.getDrawable(getContext(), "pay_causion_orange.png", 0);
	if (drawable != null) {
	    int width = ActivityWindowHelper.scale(30);
	    drawable.setBounds(0, 0, width, width);
	    errorView.setCompoundDrawablePadding(padding);
	    errorView.setCompoundDrawables(drawable, null, null, null);
	}
	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
	// Placed just under the input row, scale(10) below it.
	layoutParams.topMargin = rowHeight + topMargin + padding;
	addView(errorView, layoutParams);
	errorView.setVisibility(View.INVISIBLE);
    }

    private void buildNextButton(Context context) {
	nextButton = new LoadingButton(context);
	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LoadingButton.SIZE, Gravity.TOP);
	// The button sits scale(100) under the input row, which leaves room for the error line.
	layoutParams.topMargin = ActivityWindowHelper.scale(100) + rowHeight + topMargin;
	nextButton.setText("下一步");
	addView(nextButton, layoutParams);
	nextButton.setOnClickListener(new OnClickListener() {

	    public void onClick(View v) {
		if (!BankCardValidator.isValid(inputField.getText().toString())) {
		    errorView.setVisibility(View.VISIBLE);
		    PageNavigator.trackCardNumberCheck(false, inputField.getText().toString(), "BankCardID");
		    Logs.trace("AppEditTextView:BankCradInValid:click");
		} else {
		    // A new LoadingView is made for each attempt and later handed to BankCardPayView.
		    loadingView = new LoadingView(getContext(), 0);
		    showLoading(BankCardInputView.this.getContext(), (ViewGroup) getParent());
		    bindCard(inputField.getText().toString());
		    PageNavigator.trackNextStep();
		    Logs.trace("AppEditTextView:bindBankCrad:click");
		}
	    }
	});
    }

    private void showBankResult(String bank) {
	try {
	    resultView = new BankCardPayView(getContext(), bank, loadingView);
	    ((ViewGroup) getParent()).addView(resultView);
	    PayCtrl.payInProgress = true;
	} catch (Exception ex) {
	    onPayResult(1, null);
	    PayCtrl.payEnabled = false;
	}
    }

    /**
     * Called from BankCardAddView.dismiss; it does nothing before a result view exists.
     */
    public void dismissResult() {
	if (resultView != null)
	    resultView.dismiss(true);
    }

    /**
     * Empty or null arguments keep the previous value, so a caller can update just one of the two.
     */
    public void setLabelAndHint(String newLabel, String newHint) {
	if (!TextUtils.isEmpty(newLabel)) {
	    label = newLabel;
	}
	if (!TextUtils.isEmpty(newHint)) {
	    hint = newHint;
	}
	if (labelView != null) {
	    labelView.setText(label);
	}
	if (inputField != null) {
	    inputField.setHint(hint);
	}
    }

    /**
     * Reformats only when the length has changed. lastLength is set to the formatted length before
     * setText, so the nested callback that setText fires sees equal lengths and returns. The
     * cursor stays where it is unless it sits at or near the end, where it moves to the end: with
     * a formatted length of 6, cursor 5 gives 5+1<6 false, so it becomes 6, while cursor 2 stays
     * 2. The cursor is capped at 24.
     */
    public void afterTextChanged(Editable editable) {
	int length = editable.length();
	if (lastLength != length) {
	    String result = BankCardValidator.format(editable.toString(), 4, " ");
	    lastLength = result.length();
	    int cursor = inputField.getSelectionStart();
	    cursor = (cursor + 1 < lastLength) ? cursor : lastLength;
	    int maxCursor = 24;
	    cursor = (cursor <= maxCursor) ? cursor : maxCursor;
	    inputField.setText(result);
	    inputField.setSelection(cursor);
	}
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
