package cn.uc.paysdk.core.ui.layout;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 用于View布局完成的监听器，当View的宽高均大于0时只回调一次。
 */
public abstract class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener{
	/**
	 * Ensures onReady runs at most once, even though global layout fires repeatedly. The listener
	 * stays registered afterwards.
	 */
	private boolean pending = true;
	private final View view;

	public LayoutReadyListener(View view) {
		this.view = view;
	}
	@Override
	public void onGlobalLayout() {
		// Layout passes that leave either dimension at zero are ignored and do not consume the
		// one-shot.
		if (view.getWidth() > 0 && view.getHeight() > 0 && pending) {
			onReady(view);
			pending = false;
		}
	}

	/**
	 * Callback to handle the ready event of the view tree.
	 * @param view The view that is laid out.
	 */
	public abstract void onReady(View view);
}
