/*
 * Builder flow for LinearLayout parents: it makes sure the pending view carries
 * LinearLayout.LayoutParams and adds weight and layout gravity, all routed through layoutParams()
 * and returning this for chaining.
 */
package cn.uc.paysdk.core.ui.layout;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LinearLayoutBuilder extends LayoutBuilder<LinearLayoutBuilder, LinearLayout> {

	LinearLayoutBuilder(LinearLayout parent) {
		super(parent);
	}

	/**
	 * Writes the child's weight, which LinearLayout uses to share leftover space along its
	 * orientation; e.g. two children with width 0 and weight 1 in a horizontal parent split it
	 * evenly.
	 */
	public LinearLayoutBuilder weight(float weight) {
		ViewGroup.MarginLayoutParams params = layoutParams();
		if (params instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) params).weight = weight;
		}
		return this;
	}

	@Override
	public LinearLayoutBuilder centerHorizontal() {
		return gravityCenterHorizontal();
	}

	@Override
	public LinearLayoutBuilder centerVertical() {
		return gravityCenterVertical();
	}

	@Override
	public LinearLayoutBuilder center() {
		return gravityCenter();
	}

	/**
	 * Keeps an existing LinearLayout.LayoutParams so weight, gravity and margins pile up; other
	 * params types are replaced with new WRAP_CONTENT ones, and with no pending view null comes
	 * back unless checks are enabled.
	 */
	protected ViewGroup.MarginLayoutParams layoutParams() {
		LinearLayout.LayoutParams result = null;
		if (pendingView == null) {
			Assertions.checkTrue(false);
		} else {
			if (pendingView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				result = (LinearLayout.LayoutParams) pendingView.getLayoutParams();
			}
			if (result == null) { // null or not LinearLayout.LayoutParams
				result = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				pendingView.setLayoutParams(result);
			}
		}
		return result;
	}

	public LinearLayoutBuilder gravityCenter() {
		ViewGroup.MarginLayoutParams params = layoutParams();
		if (params instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;
		}
		return this;
	}

	public LinearLayoutBuilder gravityCenterHorizontal() {
		ViewGroup.MarginLayoutParams params = layoutParams();
		if (params instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
		}
		return this;
	}

	public LinearLayoutBuilder gravityCenterVertical() {
		ViewGroup.MarginLayoutParams params = layoutParams();
		if (params instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_VERTICAL;
		}
		return this;
	}
}
