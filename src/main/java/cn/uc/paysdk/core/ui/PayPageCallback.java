package cn.uc.paysdk.core.ui;

/**
 * Page events a container forwards to the pages it holds (show, hide, resume, pause, stop,
 * destroy, back, refresh). Pages name the same event differently, so each name below falls through
 * to the next one of its group: a call through this interface reaches whichever name the page
 * overrides, and does nothing on a page that overrides none.
 */
public interface PayPageCallback {

	/** The page is shown. */
	default void onShow() { onShown(); }
	default void onShown() { onPageShow(); }
	default void onPageShow() { onPageShown(); }
	default void onPageShown() {}

	/** The page is hidden. */
	default void onHide() { onPageHide(); }
	default void onPageHide() { onPageHidden(); }
	default void onPageHidden() {}

	/** The page is resumed, paused or stopped with its Activity. */
	default void onResume() { onPageResumed(); }
	default void onPageResumed() {}
	default void onPause() {}
	default void onStop() {}

	/** The page is destroyed. */
	default void onDestroy() { onPageDestroy(); }
	default void onPageDestroy() { onPageClosed(); }
	default void onPageClosed() {}

	/** Back key: the page undoes its top layer. */
	default void onBackPressed2() { onBackPressed(); }
	default void onBackPressed() { onBack(); }
	default void onBack() {}

	/** The page shows its data again. */
	default void refresh() {}

	/** The page removes itself once it has done its work. */
	default void dismiss() {}
}
