/*
 * Extends the builder flow for RelativeLayout parents by queuing positioning rules and applying
 * them when the pending view is flushed. Rule calls store a verb with an anchor view, or null for
 * parent-relative verbs, in rules; applyPending adds the view to parent, gives it and each anchor
 * a view id via ensureId, and turns each entry into an addRule call. rules and usedIds are cleared
 * on every flush that has a pending view, so a rule call made while no view is pending carries
 * over to the next view flushed.
 */
package cn.uc.paysdk.core.ui.layout;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class RelativeLayoutBuilder extends LayoutBuilder<RelativeLayoutBuilder, RelativeLayout> {

	/**
	 * Keyed by verb, so repeating a verb keeps only the last anchor; e.g. below(a) then below(b)
	 * applies BELOW b.
	 */
	SparseArray<View> rules = new SparseArray<>(); // preferable to HashMap for mapping Integer to Object
	Map<Integer, View> usedIds = new HashMap<Integer, View>();
	/**
	 * Per-instance counter, pre-incremented, so the first id handed out is 43991 and each later
	 * one is one higher.
	 */
	int nextId = 43990;

	RelativeLayoutBuilder(RelativeLayout parent) {
		super(parent);
	}

	public static RelativeLayoutBuilder create(Context context) {
		RelativeLayout parent = new RelativeLayout(context);
		return new RelativeLayoutBuilder(parent);
	}

	private int ensureId(View view) {
		int id = view.getId();
		// Gives a fresh id to a view whose id is already claimed by another view in this apply, so
		// that the pending view and its anchor never share an id; an anchor of two rules keeps it.
		if (id == View.NO_ID || usedIds.containsKey(id) && usedIds.get(id) != view) {
			id = ++nextId;
			view.setId(id);
		}
		usedIds.put(id, view);
		return id;
	}

	public RelativeLayoutBuilder leftOf(View other) {
		rules.put(RelativeLayout.LEFT_OF, other);
		return this;
	}

	public RelativeLayoutBuilder rightOf(View other) {
		rules.put(RelativeLayout.RIGHT_OF, other);
		return this;
	}

	public RelativeLayoutBuilder above(View other) {
		rules.put(RelativeLayout.ABOVE, other);
		return this;
	}

	public RelativeLayoutBuilder below(View other) {
		rules.put(RelativeLayout.BELOW, other);
		return this;
	}

	public RelativeLayoutBuilder alignLeft(View other) {
		rules.put(RelativeLayout.ALIGN_LEFT, other);
		return this;
	}

	public RelativeLayoutBuilder alignRight(View other) {
		rules.put(RelativeLayout.ALIGN_RIGHT, other);
		return this;
	}

	public RelativeLayoutBuilder alignTop(View other) {
		rules.put(RelativeLayout.ALIGN_TOP, other);
		return this;
	}

	public RelativeLayoutBuilder alignBottom(View other) {
		rules.put(RelativeLayout.ALIGN_BOTTOM, other);
		return this;
	}

	@Override
	public RelativeLayoutBuilder centerHorizontal() {
		return centerHorizontal2();
	}

	@Override
	public RelativeLayoutBuilder centerVertical() {
		return centerVertical2();
	}

	@Override
	public RelativeLayoutBuilder center() {
		return centerInParent();
	}

	protected ViewGroup.MarginLayoutParams layoutParams() {
		return layoutParams2();
	}

	@Override
	protected void applyPending() {
		if (pendingView != null) {
			View view = pendingView;
			// super adds the view and nulls pendingView, so it is restored here to apply the
			// rules; ensureId runs on it first so it claims its id before any anchor does.
			super.applyPending();
			pendingView = view;
			ensureId(pendingView);
			if (rules.size() == 0) {
				pendingView = null;
				usedIds.clear();
			} else {
				layoutParams2();
				RelativeLayout.LayoutParams result = (RelativeLayout.LayoutParams) pendingView.getLayoutParams();

				// Example: view(a).alignParentTop(); view(b).below(a) then done2() with both ids 5
				// on a fresh builder: b keeps 5, a is renumbered to 43991, and b gets BELOW 43991.
				for (int i = 0, size = rules.size(); i < size; i++) {
					int verb = rules.keyAt(i);
					View anchor = rules.valueAt(i);
					if (anchor == null) {
						// The single-argument addRule sets a parent-relative verb such as
						// CENTER_IN_PARENT without an anchor.
						result.addRule(verb);
					} else {
						int id = ensureId(anchor);
						result.addRule(verb, id);
					}
				}

				rules.clear();
				usedIds.clear();
				pendingView = null;
			}
		}
	}

	public RelativeLayoutBuilder alignBaseline(View other) {
		rules.put(RelativeLayout.ALIGN_BASELINE, other);
		return this;
	}

	public RelativeLayoutBuilder alignParentLeft() {
		rules.put(RelativeLayout.ALIGN_PARENT_LEFT, null);
		return this;
	}

	public RelativeLayoutBuilder alignParentRight() {
		rules.put(RelativeLayout.ALIGN_PARENT_RIGHT, null);
		return this;
	}

	public RelativeLayoutBuilder alignParentTop() {
		rules.put(RelativeLayout.ALIGN_PARENT_TOP, null);
		return this;
	}

	public RelativeLayoutBuilder alignParentBottom() {
		rules.put(RelativeLayout.ALIGN_PARENT_BOTTOM, null);
		return this;
	}

	public RelativeLayoutBuilder centerInParent() {
		rules.put(RelativeLayout.CENTER_IN_PARENT, null);
		return this;
	}

	public RelativeLayoutBuilder centerHorizontal2() {
		rules.put(RelativeLayout.CENTER_HORIZONTAL, null);
		return this;
	}

	public RelativeLayoutBuilder centerVertical2() {
		rules.put(RelativeLayout.CENTER_VERTICAL, null);
		return this;
	}

	/**
	 * Unlike the other builders' layoutParams, there is no assertion: null is returned when
	 * nothing is pending; otherwise existing RelativeLayout.LayoutParams are kept and other types
	 * replaced.
	 */
	protected RelativeLayout.LayoutParams layoutParams2() {
		RelativeLayout.LayoutParams result = null;
		if (pendingView != null) {
			if (pendingView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				result = (RelativeLayout.LayoutParams) pendingView.getLayoutParams();
			}
			if (result == null) { // null or not RelativeLayout.LayoutParams
				result = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				pendingView.setLayoutParams(result);
			}
		}
		return result;
	}
}
