/*
 * Keeps one process-wide manager that owns at most one TitleMorePopupMenu at a time. show first
 * dismisses any earlier menu, then builds a new one with the given items, patches its scroll
 * listener on old platforms and drops it down from the anchor; dismiss closes it and clears both
 * the reference and the flag. Exceptions from showing or closing are swallowed, so callers learn
 * the outcome only through isShowing.
 */
package cn.uc.paysdk.core.ui.app;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;

/**
 * TitleMorePopupMenu 管理类
 */
public class PopupManager {
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static PopupManager instance = null;
	private TitleMorePopupMenu popup;
	/**
	 * True only while popup is non-null: it is set after a menu is created and shown, and dismiss
	 * clears it together with popup, so isShowing can read popup without a null check.
	 */
	private boolean showing = false;

	private PopupManager() {
	}

	public static PopupManager getInstance() {
		if (instance == null) {
			instance = new PopupManager();
		}
		return instance;
	}

	public void show(Context context, View anchor, ArrayList<MenuItem> items) {
		// Closes any earlier menu so two are never open at once; with a null context no new menu
		// is created.
		this.dismiss();
		if (context != null) {
			popup = new TitleMorePopupMenu(context);
			if (items != null) {
				popup.setItems(items);
			}
			try {
				// Runs before showAsDropDown so the field already holds the wrapper when the
				// window is shown.
				hookScrollListener(popup);
				// The offsets place the menu 134dp to the left of and 15dp below the anchor's
				// default drop-down position.
				popup.showAsDropDown(anchor, -ActivityWindowHelper.dpToPx(
						context, 134.0F), ActivityWindowHelper.dpToPx(context, 15.0F));
				// Set only once the window is shown; a throw leaves it false.
				showing = true;
			} catch (Exception e) {
			}
		}
	}

	public void dismiss() {
		// A menu that has already closed itself is skipped, leaving popup and showing unchanged.
		if (popup != null && popup.isShowing()) {
			try {
				popup.dismiss();
			} catch (Exception e) {
			}
			popup = null;
			showing = false;
		}
	}
	
	/** The menu may close itself (a row, an outside tap, Back), so the window is asked too. */
	public boolean isShowing() {
		return showing && popup.isShowing();
	}

	/**
	 * API 14 以下时替换 PopupWindow 的滚动监听，仅在 anchor 仍存在时才转发给原监听。
	 */
	public static void hookScrollListener(final PopupWindow popupWindow) {
		// On API 14 and above the listener is left as it is.
		if (Build.VERSION.SDK_INT < 14) {
			try {
				final Field mAnchor = PopupWindow.class
						.getDeclaredField("mAnchor");
				mAnchor.setAccessible(true);
				Field mOnScrollChangedListener = PopupWindow.class
						.getDeclaredField("mOnScrollChangedListener");
				mOnScrollChangedListener.setAccessible(true);

				final OnScrollChangedListener originalListener = (OnScrollChangedListener) mOnScrollChangedListener
						.get(popupWindow);
				final OnScrollChangedListener newListener = new OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						try {
							// Reads the anchor each time a scroll happens; once the weak reference
							// is cleared, events are no longer forwarded.
							WeakReference<View> anchorRef = (WeakReference) mAnchor
									.get(popupWindow);
							if (anchorRef != null && anchorRef.get() != null) {
								originalListener.onScrollChanged();
							}
						} catch (IllegalAccessException e) {
						} catch (Exception e) {
						}
					}
				};
				// Any reflection failure before this point leaves the original listener in place.
				mOnScrollChangedListener.set(popupWindow, newListener);
			} catch (Exception e) {
			}
		}
	}

}
