/*
 * Builds a 50dip title bar in a FrameLayout: a centred title, an optional left button at the left
 * and a right button at the right. The constructor fills the menu list, adds the title, then calls
 * setRightButton with an empty title, which gives a menu icon whose default handler shows those
 * items in a popup. The left button appears only after setLeftButton, and its taps reach onClick.
 * There the bar either hands back to the activity or slides its grandparent layout down and then
 * finishes the activity. The grandparent must be a PayMainLayout2 for that slide to work.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.report.error.PayErrorReporter;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.app.MenuItem;
import cn.uc.paysdk.core.ui.app.PayMainLayout2;
import cn.uc.paysdk.core.ui.app.PayPageController;
import cn.uc.paysdk.core.ui.app.PopupManager;
import cn.uc.paysdk.core.ui.app.UiConstants;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;

import java.util.ArrayList;

/**
 * 标题条
 */
public class TopBarView extends FrameLayout implements OnClickListener {

    /**
     * Values for setLeftButton; they pick which icon the left button shows.
     */
    public static final int TYPE_CLOSE = 0;
    public static final int TYPE_BACK = 1;

    private static final String CLOSE_ICON = "nav_icon_close_normal.png";
    private static final String BACK_ICON = "pay_topbar_back_dark.png";

    private TextView titleView;
    private TextView rightButton;
    private TextView leftButton;
    private int leftButtonType = TYPE_CLOSE;
    private int tintColor = Color.BLACK;

    /**
     * Items handed to PopupManager by the default right-button listener.
     */
    ArrayList<MenuItem> menuItems;

    public TopBarView(Context context, String title) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                ActivityWindowHelper.dipToPx(context, 50)));
        initMenuItems();
        addTitle(title);
        setRightButton("", null);
    }

    /**
     * Three entries with action codes 0, 2 and 3; the second has no icon.
     */
    private void initMenuItems() {
        menuItems = new ArrayList<MenuItem>();
        MenuItem item = new MenuItem();
        item.title = "帮助与反馈";
        item.icon = DrawableUtils.getDrawable(getContext(), "menu_icon_help.png", 0);
        item.action = 0;
        menuItems.add(item);
        item = new MenuItem();
        item.title = "解绑银行卡";
        item.action = 2;
        menuItems.add(item);
        item = new MenuItem();
        item.title = "v4.9.7.1";
        item.icon = DrawableUtils.getDrawable(getContext(), "menu_icon_v.png", 0);
        item.action = 3;
        menuItems.add(item);
    }

    private void hideWithAnimation(int offsetY) {
        // Moves from 0 down by offsetY pixels over 300 ms, speeding up with factor 2.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, offsetY);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator(2));
        ((PayMainLayout2) getParent().getParent()).startAnimation(animation);
        // Set after startAnimation yet still in time, since the animation begins on the next draw.
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Finishes only an Activity context; overridePendingTransition(0, 0) stops a
                // second transition after the slide.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                    ((Activity) getContext()).overridePendingTransition(0, 0);
                }
            }
        });
    }

    private void addTitle(String title) {
        // With an empty title, titleView stays null and later setTitle calls do nothing.
        if (!TextUtils.isEmpty(title)) {
            titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextColor(UiConstants.BannerSizes.BANNER_TEXT_COLOR);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(titleView, lp);
        }
    }

    /**
     * Takes View visibility constants and affects only the right button.
     */
    public void setMenuVisibility(int visibility) {
        if (rightButton != null) {
            rightButton.setVisibility(visibility);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Can be called repeatedly: the button is built on the first call and reused, and later calls
     * change its icon and text. An empty title keeps any earlier text, and a type other than the
     * two constants keeps the earlier icon.
     */
    public void setLeftButton(String title, int type) {
        leftButtonType = type;
        if (leftButton == null) {
            leftButton = new TextView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            lp.leftMargin = ActivityWindowHelper.dipToPx(getContext(), 16);
            addView(leftButton, lp);
        }

        Drawable d = null;
        if (leftButtonType == TYPE_BACK) {
            d = DrawableUtils.getDrawable(getContext(), BACK_ICON, 0);
        } else if (leftButtonType == TYPE_CLOSE) {
            d = DrawableUtils.getDrawable(getContext(), CLOSE_ICON, 0);
        }
        if (d != null) {
            int padding = ActivityWindowHelper.scaledSize(15);
            int size = ActivityWindowHelper.dipToPx(getContext(), 20);
            d.setBounds(0, 0, size, size);
            // Icon-to-text gap only when there is text, so an icon-only button has no trailing
            // space.
            if (!TextUtils.isEmpty(title)) {
                leftButton.setCompoundDrawablePadding(padding);
            } else {
                leftButton.setCompoundDrawablePadding(0);
            }

            leftButton.setCompoundDrawables(d, null, null, null);
        }
        if (!TextUtils.isEmpty(title)) {
            leftButton.setText(title);
            leftButton.setTextColor(0xff666666);
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        leftButton.setOnClickListener(this);
    }

    public void setRightButton(String title, OnClickListener listener) {
        if (rightButton == null) {
            rightButton = new TextView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            lp.rightMargin = ActivityWindowHelper.dipToPx(getContext(), 16);
            addView(rightButton, lp);
        }
        Drawable d = null;
        // A text title clears the icon; an empty one clears the text and shows the menu icon, so
        // the button is never both.
        if (!TextUtils.isEmpty(title)) {
            rightButton.setText(title);
            rightButton.setTextColor(0xff666666);
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            rightButton.setCompoundDrawables(null, null, null, null);
        } else {
            rightButton.setText("");
            d = DrawableUtils.getDrawable(getContext(), "nav_icon_menu_normal.png", 0);
            if (d != null) {
                int padding = ActivityWindowHelper.scaledSize(15);
                int size = ActivityWindowHelper.dipToPx(getContext(), 20);
                d.setBounds(0, 0, size, size);
                if (!TextUtils.isEmpty(title)) {
                    rightButton.setCompoundDrawablePadding(padding);
                } else {
                    rightButton.setCompoundDrawablePadding(0);
                }
                rightButton.setCompoundDrawables(d, null, null, null);
            }
        }

        // A null listener gets the default: show the popup anchored on the tapped view, then close
        // the current page, in that order.
        if (listener == null) {
            listener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    PopupManager.getInstance().show(getContext(), v, menuItems);
                    PageNavigator.closePage();
                }
            };
        }
        rightButton.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // The left button is wired only to this handler. During a payment it defers to the
        // activity's back handling; otherwise it reports a cancel and animates out, but only when
        // no pay request of the cashier intercepts touches. If neither holds, a tap does nothing.
        if (PayCtrl.payInProgress) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        } else if (!PayPageController.interceptTouch) {
            PayErrorReporter.report(CommonVars.gameId, 4,
                    "User Canceled");
            // Slides 400dip down before the activity finishes in the animation listener.
            hideWithAnimation(ActivityWindowHelper.dipToPx(getContext(), 400));
        }
    }
}
