/*
 * Builds a fixed-height top bar with an optional centred title and an optional left-side button
 * that performs back navigation. The title is created once, in the constructor. setIconText
 * creates the button lazily, can be called again to restyle it, and makes the bar itself the
 * button's click listener. A click on the button forwards a back press to the hosting Activity.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.app.ViewUtils;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;

/**
 * 一个带标题，带回退功能的Header
 */
public class HeaderBar extends FrameLayout implements View.OnClickListener {

    private TextView messageView;
    private TextView iconView;

    public static final int BAR_HEIGHT = ActivityWindowHelper.scalePx(110);

    private static final int TEXT_SIZE = ActivityWindowHelper.scalePx(36);
    private static final int LABEL_TEXT_SIZE = ActivityWindowHelper.scalePx(30);
    private static final int ICON_MARGIN = ActivityWindowHelper.scalePx(20);

    /**
     * 创建一个自定义Header容器,布局样式，高度已经确定，宽度填满父View
     *
     * @param context 上下文
     * @param message 标题内容
     */
    public HeaderBar(Context context, String message) {
        super(context);
        // The bar sets its own layout params, so a plain addView by a caller keeps it full width
        // at BAR_HEIGHT.
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, BAR_HEIGHT, Gravity.TOP));
        this.setBackgroundColor(-623831);
        addMessage(message);
    }

    // 生成中间的message
    private void addMessage(String message) {
        // With an empty or null message, no title view is created and messageView stays null.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        FrameLayout.LayoutParams layoutParam;

        this.messageView = new TextView(getContext());
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        //layout
        layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(this.messageView, layoutParam);
    }

    /**
     * 设置图标以及文字。仅支持设置单个按钮，点击时回退。
     *
     * @param iconName Icon的名称。
     * @param label    按钮文字。
     */
    public void setIconText(String iconName, String label) {
        FrameLayout.LayoutParams layoutParam;
        // The button view is created and wired to onClick only once; repeated calls reuse it.
        if (this.iconView == null) {
            this.iconView = new TextView(getContext());
            this.iconView.setOnClickListener(this);
        }
        Drawable iconDrawable = DrawableUtils.loadDrawable(getContext(), iconName, 0);
        // If the icon cannot be loaded, the button keeps whatever icon an earlier call set, or has
        // none.
        if (iconDrawable != null) {
            int iconItemPadding = ActivityWindowHelper.scalePx(15);
            int iconWidth = ActivityWindowHelper.scalePx(60);
            iconDrawable.setBounds(0, 0, iconWidth, iconWidth);
            this.iconView.setCompoundDrawablePadding(iconItemPadding);
            this.iconView.setCompoundDrawables(iconDrawable, null, null, null);
        }
        // An empty label leaves the previous text and text size untouched.
        if (!TextUtils.isEmpty(label)) {
            this.iconView.setText(label);
            this.iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LABEL_TEXT_SIZE);
        }
        //layout
        layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        layoutParam.leftMargin = ICON_MARGIN;
        // Added on the first call only; a later call restyles the view already in the bar.
        if (this.iconView.getParent() == null) {
            addView(this.iconView, layoutParam);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing unless the view was built with an Activity context.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            // The back press goes through the Activity's own back handling. After that, closeType
            // is set and the soft keyboard is hidden for the same Activity.
            activity.onBackPressed();
            PageNavigator.closeType = 2;
            ViewUtils.hideKeyboard(activity);
        }
    }
}
