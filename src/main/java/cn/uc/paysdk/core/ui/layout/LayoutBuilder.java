/*
 * Drives a fluent, one-view-at-a-time filling of a ViewGroup: view() makes a view pending, the
 * chained size, margin, position and centring calls edit that view's layout params, and the next
 * view() or done2() adds it to parent. Subclasses supply layoutParams() with the params type their
 * parent needs and implement the centring calls. State lives in pendingView, pendingIndex and
 * parent; before() and after() must come after the view() they belong to, because view() flushes
 * the previous view and resets pendingIndex.
 */
package cn.uc.paysdk.core.ui.layout;

import android.view.View;
import android.view.ViewGroup;

abstract class LayoutBuilder<Sub, Layout extends ViewGroup> {

	protected int pendingIndex = -1; // 要插在parent中的位置，-1表示追加到末尾
	protected Layout parent;         // 在这个parent中给pendingView布局
	protected View pendingView;      // null表示新的View已经进入父布局

	public LayoutBuilder(Layout parent) {
		this.parent = parent;
	}

	public Sub matchHeight() {
		return height(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public Sub matchSize() {
		matchWidth();
		return matchHeight();
	}

	public Sub matchWidth() {
		return width(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public Sub size(int pixel) {
		width(pixel);
		return height(pixel);
	}

	public Sub wrapHeight() {
		return height(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public Sub wrapSize() {
		wrapWidth();
		return wrapHeight();
	}

	public Sub wrapWidth() {
		return width(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public Sub height(int pixel) {
		layoutParams().height = pixel;
		// The unchecked cast to Sub holds when a subclass passes its own type as Sub, as
		// FrameLayoutBuilder, LinearLayoutBuilder and RelativeLayoutBuilder do.
		return (Sub) this;
	}

	public Sub width(int pixel) {
		layoutParams().width = pixel;
		return (Sub) this;
	}

	/**
	 * 给view添加到指定view前，支持多次回插
	 * 
	 * @param view insert before view 
	 */
	public Sub before(View view) {
		if (view != null) {
			// The index is taken now but used at the next flush; with children [A, B], before(B)
			// gives 1, so the pending view lands between A and B.
			int index = parent.indexOfChild(view);
			if (index == -1) {
				Assertions.checkTrue(false, view + " must be added to parent first.");
			} else {
				pendingIndex = index;
			}
		}
		return (Sub) this;
	}

	/**
	 * 给view添加到指定view后，支持多次回插
	 * 
	 * @param view insert after view
	 */
	public Sub after(View view) {
		if (view != null) {
			int index = parent.indexOfChild(view);
			if (index == -1) {
				Assertions.checkTrue(false, view + " must be added to parent first.");
			} else {
				// after(A) with children [A, B] also gives 1; after on the last child yields
				// childCount, the same slot an append uses.
				pendingIndex = index + 1;
			}
		}
		return (Sub) this;
	}

	/** 给上一个View设置水平居中。 */
	public abstract Sub centerHorizontal();

	/** 给上一个View设置垂直居中。 */
	public abstract Sub centerVertical();

	/** 给上一个View设置水平、垂直居中。 */
	public abstract Sub center();

	/**
	 * Retargets only when nothing is pending; with checks disabled, a call made while a view is
	 * still pending keeps the old parent without any error.
	 */
	public Sub layout(Layout next) {
		if (pendingView != null) {
			Assertions.checkTrue(false, ("You have to call done() method" + " before layout another ViewGroup."));
		} else {
			parent = next;
		}
		return (Sub) this;
	}

	/**
	 * Flushes the last pending view and hands back the parent, leaving the builder with no parent
	 * until layout() sets one.
	 */
	public Layout done2() {
		applyPending();
		Layout p = parent;
		parent = null;
		return p;
	}

	protected abstract ViewGroup.MarginLayoutParams layoutParams();

	/** 给上一个View设置margin，需在parent.addView()之前调用。 */
	public Sub margin(int pixel) {
		ViewGroup.MarginLayoutParams params = layoutParams();
		params.topMargin = pixel;
		params.rightMargin = pixel;
		params.bottomMargin = pixel;
		params.leftMargin = pixel;
		return (Sub) this;
	}

	public Sub bottomMargin(int pixel) {
		layoutParams().bottomMargin = pixel;
		return (Sub) this;
	}

	public Sub topMargin(int pixel) {
		layoutParams().topMargin = pixel;
		return (Sub) this;
	}

	public Sub horizontalMargin(int pixel) {
		ViewGroup.MarginLayoutParams params = layoutParams();
		params.rightMargin = pixel;
		params.leftMargin = pixel;
		return (Sub) this;
	}

	public Sub verticalMargin(int pixel) {
		ViewGroup.MarginLayoutParams params = layoutParams();
		params.bottomMargin = pixel;
		params.topMargin = pixel;
		return (Sub) this;
	}

	public Sub leftMargin(int pixel) {
		layoutParams().leftMargin = pixel;
		return (Sub) this;
	}

	public Sub rightMargin(int pixel) {
		layoutParams().rightMargin = pixel;
		return (Sub) this;
	}

	/** 先把上一个View加入父布局，再把view设为当前要布局的View */
	public Sub view(View view) {
		applyPending();
		pendingView = view;
		return (Sub) this;
	}

	protected void applyPending() {
		if (pendingView != null) {
			// A view that already has a parent is skipped rather than added twice, but pendingView
			// and pendingIndex are still cleared.
			if (pendingView.getParent() == null) {
				if (pendingIndex != -1) {
					int i = pendingIndex;
					pendingIndex = -1;
					parent.addView(pendingView, i);
				} else {
					parent.addView(pendingView);
				}
			}
			pendingIndex = -1;
			pendingView = null;
		}
	}
}
