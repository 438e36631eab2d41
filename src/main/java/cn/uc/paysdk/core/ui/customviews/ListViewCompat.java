package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.uc.paysdk.lib.logger.Logs;

/**
 * ListView of {@link SlideView} rows: a touch on a row is handed to that row's
 * {@link SlideView#handleTouch(MotionEvent)} so it can be slid open, and the row last touched is
 * remembered as the selected position (the row whose unbind button was tapped).
 */
public class ListViewCompat extends ListView {

	private static final String TAG = "ListViewCompat";

	/** Row under the finger at the last ACTION_DOWN, or INVALID_POSITION. */
	private int selectedPosition = INVALID_POSITION;

	/** The SlideView of that row, which receives the drag. */
	private SlideView focusedItem;

	public ListViewCompat(Context context) {
		super(context);
	}

	/**
	 * Runs for every touch, including taps that land on a row's unbind button, so the touched
	 * row is known before the button's click listener runs.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			selectedPosition = position;
			focusedItem = null;
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				if (row instanceof SlideView) {
					focusedItem = (SlideView) row;
				}
			}
			Logs.d(TAG, "touch down position=" + position);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Gets the touches not taken by a child (the row's content area, or a drag the list took
	 * over from the unbind button) and forwards them to the touched row.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (focusedItem != null) {
			focusedItem.handleTouch(ev);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * @return the list position of the row last touched
	 */
	public int getSelectedPosition() {
		return selectedPosition;
	}
}
