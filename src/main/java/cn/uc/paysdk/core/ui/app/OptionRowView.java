/*
 * Builds one selectable list row, an icon followed by a label in a horizontal LinearLayout, and
 * turns raw touch events on it into clicks. createRow creates the two views and stores them in
 * iconView and labelView, so getIcon and getLabel return null before the first call and return the
 * newest row's views after each call. The touch listener reads enabled, pressTime and
 * clickListener when each event arrives, so setRowEnabled and setClickListener still take effect
 * after the row is built. A press highlights the row, and a release counts as a click only when it
 * comes soon enough and the finger has not moved too far.
 */
package cn.uc.paysdk.core.ui.app;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;

public class OptionRowView {

	// 按下屏幕时以毫秒为单位的时刻
	private long pressTime;

	private ImageView iconView;
	
	private TextView labelView;
	
	private View.OnClickListener clickListener;
	
	private boolean enabled = true;
	
	private TextView createLabel(Context context) {
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ActivityWindowHelper.dpToPx(context,45));
		param.gravity = Gravity.CENTER_VERTICAL;
		textView.setLayoutParams(param);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(UiConstants.TEXT_DARK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
		return textView;
	}
	
	private ImageView createIcon(Context context) {
		ImageView icon = new ImageView(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ActivityWindowHelper.dpToPx(context,20), ActivityWindowHelper.dpToPx(context,20));
		param.leftMargin = ActivityWindowHelper.dpToPx(context,8);
		param.rightMargin = ActivityWindowHelper.dpToPx(context,8);
		icon.setLayoutParams(param);
		return icon;
	}
	
	public ViewGroup createRow(Context context) {
		final LinearLayout row = new LinearLayout(context);
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		row.setBackgroundColor(Color.parseColor("#00ffffff"));
		row.setLayoutParams(param);
		row.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		iconView = createIcon(context);
		row.addView(iconView);
		labelView = createLabel(context);
		row.addView(labelView);
		
		

		// onTouch always returns true, so the row consumes every event; while disabled it neither
		// highlights nor clicks.
		row.setOnTouchListener(new View.OnTouchListener() {
			private float  xStartMove,yStartMove;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(enabled){
						if (event.getAction() == MotionEvent.ACTION_DOWN) {// 获取按屏幕开始时的毫秒数
							row.setBackgroundColor(Color.parseColor("#dadada"));
							pressTime = System.currentTimeMillis();
							xStartMove = event.getRawX();
							yStartMove = event.getRawY();
						}else if (event.getAction() == MotionEvent.ACTION_UP) {// 获取抬起屏幕时的毫秒数
							// The highlight is cleared on every release, and the click fires only
							// within CLICK_DELAY of the press: released 300 ms after ACTION_DOWN
							// it clicks, after 600 ms it does not.
							row.setBackgroundColor(Color.parseColor("#00ffffff"));
							// 通过抬起屏幕和按下屏幕时时刻做差判断是长按还是短按
							if (System.currentTimeMillis() - pressTime < CLICK_DELAY) {
								if(clickListener != null){
									clickListener.onClick(row);
								}
								
							}
						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							float xMove = event.getRawX();
							float yMove = event.getRawY();
							// A move of more than 80 px across or 11 px down clears the highlight
							// and the press time, so the release is no click.
							if(Math.abs(xMove - xStartMove) > 80){
								row.setBackgroundColor(Color.parseColor("#00ffffff"));
								pressTime = 0;
							}else if(Math.abs(yMove - yStartMove) > 11){
								row.setBackgroundColor(Color.parseColor("#00ffffff"));
								pressTime = 0;
							}
							
						
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {// 父视图接管手势时取消按下状态
							// A cancel only clears the highlight, and the click listener is not
							// called.
							row.setBackgroundColor(Color.parseColor("#00ffffff"));
						}
				}
				
				
				
				return true;
			}

		});
		
		return row;
	}
	
	public ImageView getIcon(){
		return this.iconView;
	}
	
	public void setClickListener(View.OnClickListener listener){
		clickListener = listener;
	}
	
	public void setRowEnabled(boolean enable){
		this.enabled = enable;
	}
	
	public TextView getLabel(){
		return labelView;
	}
	
	
	/**
	 * Longest press in ms that still counts as a click; the check is strict less-than, so exactly
	 * 500 ms is not a click.
	 */
	private static final long CLICK_DELAY = 500L;
	

}
