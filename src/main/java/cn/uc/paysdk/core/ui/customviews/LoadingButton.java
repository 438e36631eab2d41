/*
 * Builds a submit button whose centred row holds a hidden spinner and a text label. The
 * constructor gives it a two-drawable selector background. setState later swaps in one of three
 * styles and records the value that getState reports. startSpin shows the spinner and starts an
 * endless rotation. The spinner exists only if its image loads; otherwise startSpin does nothing,
 * and the label still works.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.app.ViewUtils;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.lib.graphics.drawable.DrawableBuilder;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * A button used to represent state of user submit behavior.<br/>
 * When user clicked,spinner rotate.
 */
public class LoadingButton extends FrameLayout {
    public static final int SIZE = ActivityWindowHelper.scalePx(90);
    private static final String LOADING_ICON = "pay_button_loading_icon.png";
    private static final int ICON_SIZE = ActivityWindowHelper.scaleSize(40);
    private static final int ICON_MARGIN = ActivityWindowHelper.scaleSize(10);
    private static final int LABEL_TEXT_SIZE = ActivityWindowHelper.scaleSize(32);

    /**
     * Holds the last value passed to setState; it is 0 until the first call.
     */
    private int state;

    private LinearLayout container;
    private ImageView spinner;
    private TextView label;

    /**
     * A button to display result of operation.
     *
     * @param context Context.
     */
    public LoadingButton(Context context) {
        super(context);

        // Two rounded rectangles with the same corner radius form the selector. setState later
        // replaces this selector with a single drawable.
        BackgroundUtils.setBackground(this, DrawableBuilder.createSelector(DrawableBuilder.createRoundRect(-29632, ViewUtils.DIVIDER_PADDING),
                DrawableBuilder.createRoundRect(-1018588, ViewUtils.DIVIDER_PADDING)));

        container = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Wrapping the spinner and label in one centred LinearLayout keeps them centred as a pair.
        // The layout's default horizontal orientation places them side by side.
        addView(container, layoutParams);

        // The spinner is added before the label, so it sits to the label's left with ICON_MARGIN
        // between them.
        addSpinner(context);
        addLabel(context);
    }

    private void addLabel(Context context) {
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, LABEL_TEXT_SIZE);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(label, labelParams);
    }

    private void addSpinner(Context context) {
        Drawable ds = DrawableUtils.loadDrawable(getContext(), LOADING_ICON, 0);
        if (ds != null) {
            spinner = new ImageView(context);
            spinner.setImageDrawable(ds);
            LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
            spinnerParams.rightMargin = ICON_MARGIN;
            container.addView(spinner, spinnerParams);
            // GONE rather than INVISIBLE means the spinner takes no space, so the label stays
            // centred until startSpin.
            spinner.setVisibility(GONE);
        }
    }

    /**
     * Make the spinner rotate.
     */
    public void startSpin() {
        if (spinner != null) {
            // With the pivot at half the view's own width and height, the icon turns about its
            // centre. Each full turn lasts 1200 ms at constant speed and restarts forever.
            RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1200);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);

            spinner.setVisibility(VISIBLE);
            spinner.startAnimation(animation);
        }
    }

    /**
     * DISABLE = 0, NORMAL = 1, ACTIVATED = 2;
     *
     * @param state The state that will be applied to This button.
     */
    public void setState(int state) {
        this.state = state;
        // State 2 gives the filled background with white text. State 0 and every other value give
        // a transparent background with an outline of width 1 drawn in the same colour as the
        // text. State 0 uses one colour for this; all other values use another.
        if (2 == state) {
            label.setTextColor(Color.WHITE);
            BackgroundUtils.setBackground(this, DrawableBuilder.createRoundRect(-29632, ViewUtils.DIVIDER_PADDING));
        } else if (state == 0) {
            label.setTextColor(-1996518336);
            BackgroundUtils.setBackground(this, DrawableBuilder.createStrokeRoundRect(Color.TRANSPARENT, -1996518336, 1, ViewUtils.DIVIDER_PADDING));
        } else {
            label.setTextColor(-29632);
            BackgroundUtils.setBackground(this, DrawableBuilder.createStrokeRoundRect(Color.TRANSPARENT, -29632, 1, ViewUtils.DIVIDER_PADDING));
        }
    }

    /**
     * Set text of button.
     *
     * @param content text.
     */
    public void setText(String content) {
        label.setText(content);
    }

    /**
     * Get state of submit button
     *
     * @return state
     */
    public int getState() {
        return state;
    }
}
