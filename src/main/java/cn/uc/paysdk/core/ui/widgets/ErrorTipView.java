/*
 * Shows a red error message under an input field and hides it again once the user edits that
 * field. It can also hide it when the field gains focus. attachTo or attachToWithFocusListener
 * must run first: it styles the view, adds it to the given parent and registers this view's
 * listeners on the EditText. After that, showMessage makes the tip visible with text and clear
 * empties and hides it.
 */
package cn.uc.paysdk.core.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;

/**
 * 使用示例:
 * ErrorTipView phoneErrorTipView = new ErrorTipView(context);
 * phoneErrorTipView.attachTo(boxView, phoneInput);
 * -----------------------------------------------
 * phoneErrorTipView.showMessage("wrong!!");
 * ----------------------------------------------
 * phoneErrorTipView.clear();
 */
public class ErrorTipView extends TextView {
	private static final int maxWidth = 25;
	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				clear();
			}
		}
	};
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable editable) {
			clear();
		}
	};
	public ErrorTipView(Context context) {
		super(context);
	}
	
	public void clear() {
		// INVISIBLE rather than GONE keeps the tip's space reserved, so the fields around it do
		// not shift when an error appears or clears.
		this.setText(null);
		this.setVisibility(View.INVISIBLE);
	}
	
	public void attachTo(ViewGroup parent, EditText editText) {
		this.attachToWithFocusListener(parent, editText, false);
	}
	
	public void attachToWithFocusListener(ViewGroup parent, EditText editText, boolean addFocusListener) {
		this.setTextColor(0xffff0000);
		ActivityWindowHelper.applyMaxWidth(this, maxWidth);
		parent.addView(this);
		ActivityWindowHelper.setMargins(this, 0, 10, 0, 0);
		setVisibility(View.INVISIBLE);
		// The focus listener replaces any focus listener already set on the EditText, which is why
		// it is opt-in.
		if (addFocusListener) {
			editText.setOnFocusChangeListener(focusListener);
		}
		// The text watcher is added in every case, so any edit to the field, including one made in
		// code, clears the tip.
		editText.addTextChangedListener(textWatcher);
	}
	
	public void showMessage(String message) {
		setVisibility(View.VISIBLE);
		this.setText(message);
	}
}
