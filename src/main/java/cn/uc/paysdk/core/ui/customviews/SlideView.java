/*
 * Builds a list row that slides sideways to reveal an unbind label sitting just past its right
 * edge. The row is a horizontal LinearLayout: a full-width content layout comes first, then a
 * label exactly menuWidth pixels wide. The caller must pass touch events in through handleTouch,
 * because the view does not intercept them itself. Drags call scrollTo directly, while open, close
 * and release start the Scroller and invalidate; computeScroll then moves the view one step per
 * frame. The opened flag is kept apart from the scroll offset and is set as soon as an animation
 * starts.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.widgets.UiThemeConfig;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

public class SlideView extends LinearLayout {

	private static final String TAG = "SlideView";
	// 手势默认模式
	private static final int SCROLL_MODE_DEFAULT = 2;
	
	private LinearLayout contentLayout;
	private Scroller scroller;
	/**
	 * Intended state, not the live offset; it can read true or false while the scroller is still
	 * moving.
	 */
	private boolean opened = false;
	private boolean enabled = true;

	/**
	 * Coordinates of the previous event seen by handleTouch; MOVE measures its deltas against
	 * them.
	 */
	private int lastX = 0;
	private int lastY = 0;
	/**
	 * Widest offset a drag can reach, equal to the label's width, so an offset of menuWidth shows
	 * the whole label.
	 */
	private int menuWidth;
	
	private SlideStateListener listener;
	
	private Context context;
	

	public interface SlideStateListener {
		public static final int STATE_CLOSED = 0;
		public static final int STATE_DRAGGING = 1;
		public static final int STATE_OPENED = 2;

		/**
		 * 侧滑菜单的展开状态被改变
		 * 
		 * @param view
		 * @param state
		 *            菜单的状态 STATE_CLOSED,STATE_DRAGGING,STATE_OPENED
		 */
		public void onStateChanged(View view, int state);
	}

	public SlideView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		// 滑动宽度
		menuWidth = ActivityWindowHelper.scaledSize(120);
		this.context = getContext();
		init();
	}
	
	/**
	 * Duration is 3 ms per pixel of travel: from 0 to 120 gives dx 120 and 360 ms; invalidate
	 * makes computeScroll run the animation.
	 */
	private void animateScrollTo(int x, int i){
		int dx = x - getScrollX(); 
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 3);
		invalidate();
	}
	
	
	/**
	 * Added after contentLayout, so at offset 0 it lies just beyond the right edge and stays
	 * hidden.
	 */
	private void addUnbindButton(Context context){
		TextView unbindTv = new TextView(context);
		unbindTv.setTextColor(Color.WHITE);
		unbindTv.setBackgroundColor(UiThemeConfig.UNBIND_BG_COLOR);
		unbindTv.setText(ResourceLoader.getString("bankCradUnBund"));
		unbindTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.scaledSize(30));
		unbindTv.setGravity(Gravity.CENTER);
		LayoutParams lp1 = new LayoutParams(menuWidth, LayoutParams.FILL_PARENT);
		unbindTv.setClickable(true);
		unbindTv.setTag(Integer.valueOf(9871354));//随机数
		addView(unbindTv, lp1);
	}
	
	private void init() {
		scroller = new Scroller(context);
		
		contentLayout = new LinearLayout(context);
		// A full-width content layout pushes the label out of view until the row scrolls.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(contentLayout, lp);
		addUnbindButton(context);
	}

	/**
	 * Animates only if the row is displaced, clears the flag either way, and does not notify the
	 * listener.
	 */
	public void close() {
		if (this.getScrollX() != 0){
			this.animateScrollTo(0, 0);
		}
		opened = false;
	}

	public void handleTouch(MotionEvent ev) {
		
		// While disabled it reports DRAGGING and returns before lastX/lastY are updated.
		if (!enabled){
			if (listener != null)
				listener.onStateChanged(this, SlideStateListener.STATE_DRAGGING);
			return;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		// Read before the switch, so UP decides from the offset the last MOVE left.
		int currentScrollX = this.getScrollX();

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			if (!scroller.isFinished()) {
				// 自动滚动的过程中，中断自动滚动
				scroller.abortAnimation();
			}
			if (this.listener != null) {
				// 由于scroller.abortAnimaition()方法不会调用computeScroll方法，所以滑动结束就不会
				// 调用computeScroll方法，因此这里需要重新调用一次状态改变的方法
				listener.onStateChanged(this,
						SlideStateListener.STATE_DRAGGING);
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			int dx = (x - lastX);
			
			// 纠正触摸事件中小弧度误触
			int dy = (y - lastY);
			// Horizontal movement must be at least twice the vertical: dx 10, dy 6 is ignored
			// since 10 < 12, but dx 13, dy 6 scrolls; the ignored delta is still consumed when
			// lastX/lastY update below.
			if (Math.abs(dx) < (Math.abs(dy) * 2)) {
				break;
			}
			// A finger moving left gives a negative dx and raises the offset; clamped to
			// 0..menuWidth, so with 120 wide, scroll 100 and dx -30 gives 130, held at 120.
			int newScrollX = currentScrollX - dx;
			if (dx != 0) {
				if (newScrollX < 0) {
					newScrollX = 0;
				} else if (newScrollX > menuWidth) {
					newScrollX = menuWidth;
				}
				this.scrollTo(newScrollX, 0);
			}
			break;
		}
		// 手指松开
		case MotionEvent.ACTION_UP: {
			// 不满足条件的手势封闭掉
			int targetMenu;
			
			// Past three quarters of the width it snaps open; e.g. with menuWidth 120 the scroll
			// must exceed 90.
			if (currentScrollX - 0.75 * menuWidth > 0) {
				targetMenu = menuWidth;
				opened = true;
			} else if (-currentScrollX - 0.75 * menuWidth > 0) {
				targetMenu = -menuWidth;
				opened = !opened;
			} else {
				// Anything short of the threshold snaps back: scroll 80 with menuWidth 120,
				// threshold 90, closes.
				opened = false;
				targetMenu = 0;
			}
			this.animateScrollTo(targetMenu, 0);
			// Reports the final state on release, before the snap animation ends.
			if (listener != null) {
				listener.onStateChanged(this,
						opened == true ? SlideStateListener.STATE_OPENED:SlideStateListener.STATE_CLOSED);
			}
			break;
		}
		}
		// Runs for every action that reaches here, so the first MOVE measures from the DOWN point.
		this.lastX = x;
		this.lastY = y;
	}

	/**
	 * Children go into contentLayout and slide with it, keeping the label to their right.
	 */
	public void addContent(View view) {
		contentLayout.addView(view);
	}

	public void setListener(SlideStateListener slideStateListener) {
		this.listener = slideStateListener;
	}

	public void setSlideEnabled(boolean enable) {
		// Only handleTouch checks this; open, close and the collapse methods still move the row.
		this.enabled = enable;
	}
	
	public void open(){
		// If not fully open, it animates to open and reports OPENED; if already at or past full
		// width, it settles at full width without notifying the listener.
		if (this.getScrollX() < this.menuWidth){
			int newTarget = this.menuWidth;
			this.animateScrollTo(newTarget, 0);
			if (this.listener != null)
				listener.onStateChanged(this, newTarget == 0?SlideStateListener.STATE_CLOSED:SlideStateListener.STATE_OPENED);
		}else{
			// The offset is at or above menuWidth, so the delta is zero or negative, and the
			// duration is fixed at 3*menuWidth, e.g. 360 ms for 120.
			scroller.startScroll(this.getScrollX(), 0, this.menuWidth - this.getScrollX(), 0, Math.abs(menuWidth ) * 3);
			invalidate();
		}
		opened = true;
	}
	
	/**
	 * Returns true only when already at offset 0; otherwise it starts the close animation, marks
	 * the row closed and returns false.
	 */
	public boolean collapseIfOpen(){
		boolean isClosed;
		if (this.getScrollX() != 0){
			// Fixed duration 3*menuWidth regardless of distance; the listener is not told.
			scroller.startScroll(this.getScrollX(), 0, -this.getScrollX(), 0, Math.abs(menuWidth ) * 3);
			invalidate();
			opened = false;
			isClosed = false;
		}else{
			isClosed = true;
		}
		
		return isClosed;
	}

	@Override
	public void computeScroll() {
		// True while a scroll is active; each step applies the position and posts another draw,
		// which calls this again until the scroller finishes.
		if (scroller.computeScrollOffset()) {
			this.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
	
	public void snapClosed(){
		// Zero duration makes the next computeScroll land straight on offset 0.
		scroller.startScroll(this.getScrollX(), 0, -this.getScrollX(), 0, 0);
		invalidate();
		opened = false;
	}
	
	public boolean isOpened(){
		// Returns the flag, not whether getScrollX is nonzero.
		return opened;
	}
	
	public boolean isSlideEnabled(){
		return enabled;
	}
}
