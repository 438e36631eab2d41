package cn.uc.paysdk.core.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.uc.pay.umk.service.reduce.domain.rule.ReduceBeanForJyApp;
import cn.uc.paysdk.core.ui.app.LoadingView2;

import java.util.ArrayList;
import java.util.List;

/**
 * Root content view of the SDK screen, put by ViewController into its container: PreferentialView
 * (uiStyle 0) or PayMainLayout2 (uiStyle 1). ViewController's status codes arrive here; back and
 * refresh are passed on to the pages inside (the nearest PayPageCallback views below this one).
 * The constructor does not build the content: each subclass calls its own setup hook.
 */
public abstract class PayMainView extends FrameLayout {

	/** Spinner shown over the content by the default showLoading. */
	private LoadingView2 loadingOverlay;

	public PayMainView(Context context) {
		super(context);
	}

	/** Builds the content for the given channel codes (hook named setupContent in PayMainLayout2). */
	public void setupViews(Context context, String[] channels) { setupContent(context, channels); }

	public void setupContent(Context context, String[] channels) {
	}

	/**
	 * New reduce offers arrived (the list may be null). Reaches the subclass's hook,
	 * updatePreferential or onJyAppsLoaded.
	 */
	public void refreshReduce(List<ReduceBeanForJyApp> reduceBeans) { updatePreferential(reduceBeans); }

	public void updatePreferential(List<ReduceBeanForJyApp> reduceBeans) { onJyAppsLoaded(reduceBeans); }

	public void onJyAppsLoaded(List<ReduceBeanForJyApp> reduceBeans) {
	}

	/** Status 9: every page shows its data again. */
	public void refresh() {
		for (PayPageCallback page : findPages(this, new ArrayList<PayPageCallback>())) {
			page.refresh();
		}
	}

	/** Status 10: a request starts, so the loading state is shown. */
	public void onRequestStart() {
		showLoading();
	}

	/** The screen closes: the pages are destroyed. */
	public void release() {
		if (this instanceof PayPageCallback) {
			((PayPageCallback) this).onDestroy();
		}
	}

	/** Back key (sent even when the exit tip is shown). */
	public void onBackPressed() {
		onBackPressed2();
	}

	/** Each page undoes its top layer. */
	public void onBackPressed2() {
		for (PayPageCallback page : findPages(this, new ArrayList<PayPageCallback>())) {
			page.onBackPressed2();
		}
	}

	public void showLoading() {
		if (loadingOverlay == null) {
			loadingOverlay = new LoadingView2(getContext(), null);
			addView(loadingOverlay);
		}
		loadingOverlay.setVisibility(View.VISIBLE);
		bringChildToFront(loadingOverlay);
	}

	public void hideLoading() {
		if (loadingOverlay != null) {
			loadingOverlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects the nearest PayPageCallback views below group (it does not look inside a page), in
	 * child order, so callers may change the tree while they walk the list.
	 */
	private static List<PayPageCallback> findPages(ViewGroup group, List<PayPageCallback> pages) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof PayPageCallback) {
				pages.add((PayPageCallback) child);
			} else if (child instanceof ViewGroup) {
				findPages((ViewGroup) child, pages);
			}
		}
		return pages;
	}
}
