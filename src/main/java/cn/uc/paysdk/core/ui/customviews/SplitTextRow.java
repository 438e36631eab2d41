/*
 * Draws one row with up to two 16dip labels, one pinned left and one pinned right, both centred
 * vertically in a FrameLayout. The constructors differ only in the layout params they set: a mode
 * chooses a fixed 45dip FrameLayout height or a weight of 1 in a LinearLayout, and the
 * three-argument form gives LinearLayout params 45dip tall. An empty or null text creates no
 * label, so getRightText then returns null and the colour setters do nothing.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;

public class SplitTextRow extends FrameLayout {

    public static final int MODE_WEIGHTED = 1;
    public static final int MODE_FIXED_HEIGHT = 2;
    
    private TextView leftText;
    private TextView rightText;
    
    public SplitTextRow(Context context, int mode, String leftText, String rightText) {
        super(context);
        // Any mode other than the two constants sets no layout params here.
        if (mode == MODE_FIXED_HEIGHT) {
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                    ActivityWindowHelper.dipToPx(context, 45), Gravity.TOP));
        } else if (mode == MODE_WEIGHTED) {
            // LinearLayout params take effect only under a LinearLayout parent, where weight 1
            // shares spare space with the other weighted children.
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
        }
        addLeftText(leftText);
        addRightText(rightText);
    }

    public SplitTextRow(Context context, String leftText, String rightText) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                ActivityWindowHelper.dipToPx(context, 45)));
        addLeftText(leftText);
        addRightText(rightText);
    }

    private void addLeftText(String title) {
        if (!TextUtils.isEmpty(title)) {
            leftText = new TextView(getContext());
            leftText.setText(title);
            leftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            // Replaces the gravity passed to the constructor so the label sits at the left as well
            // as centred vertically.
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            addView(leftText, lp);
        }
    }

    private void addRightText(String title) {
        if (!TextUtils.isEmpty(title)) {
            rightText = new TextView(getContext());
            rightText.setText(title);
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            addView(rightText, lp);
        }
    }
    
    /**
     * Null when the right text was empty.
     */
    public TextView getRightText() {
    	return rightText;
    }
    
    public void setLeftTextColor(int color) {
    	// No-op when the left label was never created.
    	if(leftText != null){
    		leftText.setTextColor(color);
    	}
    }
    public void setRightTextColor(int color) {
    	if(rightText != null){
    		rightText.setTextColor(color);
    	}
    }
}
