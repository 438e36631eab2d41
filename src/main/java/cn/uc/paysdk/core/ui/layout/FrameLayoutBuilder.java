/*
 * Configures the FrameLayout.LayoutParams of the view that is currently pending in the
 * LayoutBuilder flow, adding layout gravity to the inherited size and margin setters. Each setter
 * fetches the params through layoutParams(), changes them in place and returns this for chaining,
 * so the settings sit on the view before it is added to the parent. The three generic centring
 * calls assign a whole gravity value, while gravityLeft, gravityRight, gravityTop and
 * gravityBottom OR one edge into the gravity already there.
 */
package cn.uc.paysdk.core.ui.layout;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FrameLayoutBuilder extends LayoutBuilder<FrameLayoutBuilder, FrameLayout> {

	FrameLayoutBuilder(FrameLayout parent) {
		super(parent);
	}

	@Override
	public FrameLayoutBuilder centerHorizontal() {
		return gravityCenterHorizontal();
	}

	@Override
	public FrameLayoutBuilder centerVertical() {
		return gravityCenterVertical();
	}

	@Override
	public FrameLayoutBuilder center() {
		return gravityCenter();
	}

	/**
	 * Reuses the pending view's own FrameLayout.LayoutParams so earlier width, margin and gravity
	 * settings accumulate; any other params type is replaced by fresh WRAP_CONTENT params,
	 * dropping whatever was set in it. With no pending view, checkTrue throws only while
	 * Assertions checks are enabled, otherwise null is returned.
	 */
	protected ViewGroup.MarginLayoutParams layoutParams() {
		FrameLayout.LayoutParams result = null;
		if (pendingView == null) {
			Assertions.checkTrue(false);
		} else {
			if (pendingView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
				result = (FrameLayout.LayoutParams) pendingView.getLayoutParams();
			}
			if (result == null) { // null or not FrameLayout.LayoutParams
				result = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				pendingView.setLayoutParams(result);
			}
		}
		return result;
	}

	/**
	 * Assigns the whole gravity rather than OR-ing, so it wipes any edge bits set earlier; e.g.
	 * gravityTop() then gravityCenter() leaves plain CENTER.
	 */
	public FrameLayoutBuilder gravityCenter() {
		ViewGroup.MarginLayoutParams params = layoutParams();
		if (params instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
		}
		return this;
	}

	public FrameLayoutBuilder gravityCenterHorizontal() {
		ViewGroup.MarginLayoutParams params = layoutParams();
		if (params instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
		}
		return this;
	}

	public FrameLayoutBuilder gravityCenterVertical() {
		ViewGroup.MarginLayoutParams params = layoutParams();
		if (params instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_VERTICAL;
		}
		return this;
	}

	public FrameLayoutBuilder gravityLeft() {
		ViewGroup.MarginLayoutParams params = layoutParams();
		if (params instanceof FrameLayout.LayoutParams) {
			int gravity = Math.max(0, ((FrameLayout.LayoutParams) params).gravity);
			// ORs into the existing gravity; the unspecified -1 of new params counts as none. After
			// gravityCenter, adding LEFT does not clear the centring bits, so call order matters.
			gravity |= Gravity.LEFT;
			((FrameLayout.LayoutParams) params).gravity = gravity;
		}
		return this;
	}

	/**
	 * Same OR pattern as gravityLeft: on fresh params, gravityTop() then gravityRight() yields
	 * TOP|RIGHT.
	 */
	public FrameLayoutBuilder gravityRight() {
		ViewGroup.MarginLayoutParams params = layoutParams();
		if (params instanceof FrameLayout.LayoutParams) {
			int gravity = Math.max(0, ((FrameLayout.LayoutParams) params).gravity);
			gravity |= Gravity.RIGHT;
			((FrameLayout.LayoutParams) params).gravity = gravity;
		}
		return this;
	}

	public FrameLayoutBuilder gravityTop() {
		ViewGroup.MarginLayoutParams params = layoutParams();
		if (params instanceof FrameLayout.LayoutParams) {
			int gravity = Math.max(0, ((FrameLayout.LayoutParams) params).gravity);
			gravity |= Gravity.TOP;
			((FrameLayout.LayoutParams) params).gravity = gravity;
		}
		return this;
	}

	public FrameLayoutBuilder gravityBottom() {
		ViewGroup.MarginLayoutParams params = layoutParams();
		if (params instanceof FrameLayout.LayoutParams) {
			int gravity = Math.max(0, ((FrameLayout.LayoutParams) params).gravity);
			gravity |= Gravity.BOTTOM;
			((FrameLayout.LayoutParams) params).gravity = gravity;
		}
		return this;
	}
}
