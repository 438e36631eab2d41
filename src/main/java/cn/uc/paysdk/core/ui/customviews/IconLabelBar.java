package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.app.ViewUtils;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.lib.graphics.drawable.DrawableBuilder;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * UI类。负责显示信息以及提示信息等。This class represents a bar with a left and a right item.
 * You can create, update and change it by calling provided functions below.
 */
public class IconLabelBar extends FrameLayout {

    private TextView primaryView;
    private TextView secondaryView;

    /**
     * 创建一个Bar，设定按下时的背景。
     *
     * @param context 上下文
     */
    public IconLabelBar(Context context) {
        super(context);
        // Pressed state draws an opaque light grey round rect; the normal state uses colour 0,
        // which is fully transparent.
        BackgroundUtils.setBackground(this, DrawableBuilder.createSelector(DrawableBuilder.createRoundRect(0, 0), DrawableBuilder.createRoundRect(-2236963, 0)));
    }

    // 生成按钮的icon以及文字内容。
    private void applyIcon(TextView textView, int gravity, String iconName, int bounds_width, int bounds_height) {
        // Empty icon name leaves the TextView's compound drawables untouched.
        if (!TextUtils.isEmpty(iconName)) {
            Bitmap bitmap = DrawableUtils.loadBitmap(getContext(), iconName);
            // 左侧图标缺失时使用默认图标
            if ((Gravity.LEFT == gravity) && (bitmap == null)) {
                bitmap = DrawableUtils.loadBitmap(getContext(), "pay_way_9game_icon.png");
            }
            if (bitmap != null) {
                // The rounded copy is wrapped, so the source bitmap can be recycled below without
                // affecting what is drawn.
                Drawable bitmapDrawable = new BitmapDrawable(getResources(), DrawableBuilder.roundBitmap(bitmap, ViewUtils.DIVIDER_PADDING));
                bitmapDrawable.setBounds(0, 0, bounds_width, bounds_height);
                int iconItemPadding = ActivityWindowHelper.scaleSize(20);
                // Right icons sit after the text with a tighter gap (10 instead of 20 scaled
                // units).
                if (Gravity.RIGHT == gravity) {
                    textView.setCompoundDrawables(null, null, bitmapDrawable, null);
                    iconItemPadding = ActivityWindowHelper.scaleSize(10);
                } else {
                    textView.setCompoundDrawables(bitmapDrawable, null, null, null);
                }
                textView.setCompoundDrawablePadding(iconItemPadding);
                // Must come after roundBitmap; recycling earlier would hand a recycled bitmap to
                // the rounding step.
                bitmap.recycle();
            }
        }

    }

    /**
     * Sets both side drawables in a single call, replacing any drawable already on the left or
     * right; a missing or empty name clears that side.
     */
    private void applyDualIcons(TextView textView, String iconLeftName, int bounds_width_left, int bounds_height_left, String iconRightName, int bounds_width_right, int bounds_height_right) {
        // left
        Bitmap bitmap_left = null;
        Drawable bitmap_left_drawable = null;
        if (!TextUtils.isEmpty(iconLeftName)) {
            bitmap_left = DrawableUtils.loadBitmap(getContext(), iconLeftName);
            if (bitmap_left != null) {
                bitmap_left_drawable = new BitmapDrawable(getResources(), DrawableBuilder.roundBitmap(bitmap_left, ViewUtils.DIVIDER_PADDING));
                bitmap_left_drawable.setBounds(0, 0, bounds_width_left, bounds_height_left);
                bitmap_left.recycle();
            }
        }
        // right
        Bitmap bitmap_right = null;
        Drawable bitmap_right_drawable = null;
        if (!TextUtils.isEmpty(iconRightName)) {
            bitmap_right = DrawableUtils.loadBitmap(getContext(), iconRightName);
            if ((bitmap_right != null)) {
                // The right icon uses a 4dp corner radius, while the left uses DIVIDER_PADDING.
                bitmap_right_drawable = new BitmapDrawable(getResources(), DrawableBuilder.roundBitmap(bitmap_right, ActivityWindowHelper.dipToPx(getContext(), 4)));
                bitmap_right_drawable.setBounds(0, 0, bounds_width_right, bounds_height_right);
                bitmap_right.recycle();
            }
        }
        // The padding is applied equally to both icons.
        textView.setCompoundDrawables(bitmap_left_drawable, null, bitmap_right_drawable, null);
        textView.setCompoundDrawablePadding(ActivityWindowHelper.dipToPx(getContext(), 8));
    }

    /**
     * 设置指定位置子View的icon+label.
     *
     * @param index         子View的位置。
     * @param gravity       Gravity.RIGHT or Gravity.LEFT.
     * @param iconName      the icon name you want.
     * @param bounds_width  the width of icon.
     * @param bounds_height the height of icon.
     * @param content       文字内容。the content of the label.
     */
    public void setItemContent(int index, int gravity, String iconName, int bounds_width, int bounds_height, String content) {
        // Updates only the child at that index; an index out of range or a non-TextView child is
        // ignored. Index order is the order of addView calls.
        for (int ix = 0; ix < getChildCount(); ix++) {
            View v = getChildAt(ix);
            if (v instanceof TextView && index == ix) {
                TextView itemView = (TextView) v;
                itemView.setText(content);
                applyIcon(itemView, gravity, iconName, bounds_width, bounds_height);
            }
        }
    }

    /**
     * 设置按钮某一边的文字。
     *
     * @param gravity Gravity.RIGHT or Gravity.LEFT.
     * @param content 文字内容。the content of the label.
     */
    public void setItemText(int gravity, String content) {
        // RIGHT maps to primaryView; any other gravity, not only LEFT, maps to secondaryView.
        if (Gravity.RIGHT == gravity) {
            if (primaryView != null) {
                primaryView.setText(content);
            }
        } else {
            if (secondaryView != null) {
                secondaryView.setText(content);
            }
        }

    }

    /**
     * 添加按钮某一边的icon+label，已存在时不添加。
     *
     * @param gravity        Gravity.RIGHT or Gravity.LEFT.
     * @param iconName       the icon name you want.
     * @param bounds_width   the width of icon.
     * @param bounds_height  the height of icon.
     * @param content        文字内容
     * @param textColor      文字的颜色。
     */
    public void addItem(int gravity, String iconName, int bounds_width, int bounds_height, String content, int textColor) {
        // Each side is created only once; repeated calls for a side that already exists are
        // ignored, as is any gravity other than LEFT or RIGHT.
        if (Gravity.RIGHT == gravity && primaryView == null) {
            primaryView = new TextView(getContext());
            // The icon is applied before the text, so the text style is set on a TextView that
            // already holds its drawable.
            applyIcon(primaryView, gravity, iconName, bounds_width, bounds_height);
            if (!TextUtils.isEmpty(content)) {
                primaryView.setText(content);
                primaryView.setTextColor(textColor);
                // Unlike the pixel-scaled sizes elsewhere, this text size is 16dp.
                primaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                primaryView.setGravity(Gravity.CENTER);
            }
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_VERTICAL);
            this.addView(primaryView, layoutParams);
        } else if (Gravity.LEFT == gravity && secondaryView == null) {
            secondaryView = new TextView(getContext());
            applyIcon(secondaryView, gravity, iconName, bounds_width, bounds_height);
            if (!TextUtils.isEmpty(content)) {
                secondaryView.setText(content);
                secondaryView.setTextColor(textColor);
                secondaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                secondaryView.setGravity(Gravity.CENTER);
            }
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_VERTICAL);
            this.addView(secondaryView, layoutParams);
        }
    }

    /**
     * 设置按钮某一边的文字以及icon。右侧按钮的icon显示在左边，左侧按钮的icon显示在上边。
     *
     * @param gravity  Gravity.RIGHT or Gravity.LEFT.
     * @param content  文字内容。
     * @param iconName the label's icon on the button.
     */
    public void setItemIcon(int gravity, String content, String iconName) {
        // loadDrawable's result is used without a null check, so an icon that fails to load throws
        // here.
        if (Gravity.RIGHT == gravity) {
            if (primaryView != null) {
                primaryView.setText(content);
                Drawable iconDrawable = DrawableUtils.loadDrawable(getContext(), iconName, ActivityWindowHelper.dipToPx(getContext(), 4));
                iconDrawable.setBounds(0, 0, ActivityWindowHelper.dipToPx(getContext(), 20), ActivityWindowHelper.dipToPx(getContext(), 20));
                primaryView.setCompoundDrawables(iconDrawable, null, null, null);
                primaryView.setCompoundDrawablePadding(ActivityWindowHelper.dipToPx(getContext(), 8));
            }
        } else {
            if (secondaryView != null) {
                secondaryView.setText(content);
                Drawable iconDrawable = DrawableUtils.loadDrawable(getContext(), iconName, ActivityWindowHelper.dipToPx(getContext(), 4));
                iconDrawable.setBounds(0, 0, ActivityWindowHelper.dipToPx(getContext(), 20), ActivityWindowHelper.dipToPx(getContext(), 20));
                // The left item's icon goes above its text, unlike the right item, where the icon
                // goes to the left of the text.
                secondaryView.setCompoundDrawables(null, iconDrawable, null, null);
                secondaryView.setCompoundDrawablePadding(ActivityWindowHelper.dipToPx(getContext(), 8));
            }
        }
    }

    /**
     * 创建按钮某一边的item，文字左右两侧各可带一个icon。
     *
     * @param gravity             Gravity.RIGHT or Gravity.LEFT.
     * @param iconLeftName        左侧icon.
     * @param iconRightName       右侧icon.
     * @param bounds_width_left   左侧icon的宽度。
     * @param bounds_height_left  左侧icon的高度。
     * @param bounds_width_right  右侧icon的宽度。
     * @param bounds_height_right 右侧icon的高度。
     * @param content             文字内容。
     * @param textColor           文字的颜色。
     */
    public void createItem(int gravity, String iconLeftName, String iconRightName, int bounds_width_left, int bounds_height_left, int bounds_width_right, int bounds_height_right,
                           String content, int textColor) {

        // create item
        TextView itemView = new TextView(getContext());
        // Unlike addItem, this always adds a new view; the field is overwritten, and an earlier
        // view for that side stays in the layout.
        if (Gravity.RIGHT == gravity) {
            primaryView = itemView;
        } else {
            secondaryView = itemView;
        }

        // apply dual icons
        applyDualIcons(itemView, iconLeftName, bounds_width_left, bounds_height_left, iconRightName, bounds_width_right, bounds_height_right);
        if (!TextUtils.isEmpty(content)) {
            itemView.setText(content);
            itemView.setTextColor(textColor);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            itemView.setGravity(Gravity.CENTER);
        }
        // add view
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_VERTICAL);
        this.addView(itemView, layoutParams);
    }
}
