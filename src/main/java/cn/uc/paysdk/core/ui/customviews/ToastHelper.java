/*
 * Builds and shows a custom system Toast from a ToastConfig. The Toast holds a rounded, padded
 * horizontal container with an icon column and a vertical column that puts a title above a
 * one-line message. Both public entry points go through buildAndShow, which creates the container,
 * then the icon, then the title and message, and finally hands the tree to a Toast made with the
 * application context. A caller-supplied spanned text replaces the plain message only when
 * config.message is non-empty.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.paysdk.core.ui.ToastConfig;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.core.ui.widgets.UiThemeConfig;
import cn.uc.paysdk.lib.graphics.drawable.DrawableBuilder;
import cn.uc.paysdk.lib.utils.BackgroundUtils;
import cn.uc.paysdk.lib.utils.ViewIdGenerator;

/**
 * A tool to show a notify view.<br/>
 * Using {@link ToastHelper#show(Context, ToastConfig)} method.
 */
public class ToastHelper {
    /**
     * These equal Toast.LENGTH_SHORT and Toast.LENGTH_LONG. buildAndShow passes config.duration to
     * Toast.setDuration unchanged.
     */
    public final static int DURATION_SHORT = 0;
    public final static int DURATION_LONG = 1;
    public final static int FLAG_OFF = 0;
    public final static int NO_VALUE = -1;
    public final static int FLAG_ON = 1;
    /**
     * A density-independent value; createContainer multiplies it by the screen density to get
     * pixels.
     */
    private final static int DEFAULT_PADDING = 20;

    // create Icon.
    // if config.iconMode is '0',we set icon's visibility to GONE.
    private static ImageView createIcon(Context context, ViewGroup container, ToastConfig config) {

        ImageView icon = new ImageView(context);
        // The icon is added before its params are read, so the container generates them. The casts
        // below hold only because that container is a LinearLayout.
        container.addView(icon);
        ((LinearLayout.LayoutParams) icon.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ((LinearLayout.LayoutParams) icon.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
        ((LinearLayout.LayoutParams) icon.getLayoutParams()).gravity = Gravity.CENTER;
        ((LinearLayout.LayoutParams) icon.getLayoutParams()).rightMargin = 8;

        if (icon != null) {
            // iconMode 0 hides the icon so it takes no space. Any other value shows the loading
            // image as the icon's background.
            if (config.iconMode == 0) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setBackgroundDrawable(DrawableUtils.loadDrawable(context, "cn.uc.paysdk.pay.loading.png", 0));
                // Only animationMode 1 rotates the icon: one full turn about its centre every 2000
                // ms, at constant speed, repeating forever.
                if (config.animationMode == 1) {
                    // animation to rotate icon.
                    RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setStartOffset(-1);
                    rotate.setDuration(2000);
                    rotate.setRepeatMode(Animation.RESTART);
                    rotate.setRepeatCount(Animation.INFINITE);
                    rotate.setInterpolator(new LinearInterpolator());
                    // setAnimation only attaches the animation to the view; the start call that
                    // follows marks it to begin.
                    icon.setAnimation(rotate);
                    rotate.start();
                }
            }
        }

        return icon;
    }

    // create text view we use to show message.
    private static TextView createMessage(Context context, ViewGroup container, TextView titleView, ToastConfig config, SpannableStringBuilder content) {
        TextView tv = new TextView(context);
        // The view is added before its layout params are read, since getLayoutParams returns null
        // until a parent is set.
        container.addView(tv);

        tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSingleLine(true);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(12);
        tv.setVisibility(View.VISIBLE);

        // A spanned content is used only when config.message is non-empty. With no message, the
        // span is ignored and the message view is hidden.
        if (!TextUtils.isEmpty(config.message)) {
            if (content != null) {
                tv.setText(content);
            } else {
                tv.setText(config.message);
            }
        } else {
            tv.setVisibility(View.GONE);
            // Lets the title take the message's place and wrap to several lines instead of being
            // cut to one.
            titleView.setSingleLine(false);
        }
        return tv;
    }

    // create title view we use to show title.
    private static TextView createTitle(Context context, ViewGroup container, ToastConfig config) {

        TextView tv = new TextView(context);
        container.addView(tv);

        tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSingleLine(true);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(13);
        tv.setVisibility(View.VISIBLE);

        // An empty or null title hides the view with GONE, so the message alone fills the column.
        if (!TextUtils.isEmpty(config.title)) {
            tv.setText(config.title);
        } else {
            tv.setVisibility(View.GONE);
        }

        return tv;
    }

    /**
     * show Toast with specified configuration.
     *
     * @param context Context.
     * @param config  the configuration of Toast.
     */
    public static void show(Context context, ToastConfig config) {
        // Same as showWithSpan with no span, so config.message is shown as plain text.
        ToastHelper.showWithSpan(context, config, null);
    }

    /**
     * show Toast with specified configuration.
     *
     * @param context Context.
     * @param config  the configuration of Toast.
     * @param builder custom spanned message.
     */
    public static void showWithSpan(Context context, ToastConfig config, SpannableStringBuilder builder) {
        ToastHelper.buildAndShow(context, config, builder);
    }

    // create toast view.
    private static LinearLayout createContainer(Context context, ToastConfig config) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout vg = new LinearLayout(context);
        vg.setOrientation(LinearLayout.HORIZONTAL);
        vg.setLayoutParams(params);
        vg.setGravity(Gravity.CENTER);
        vg.setId(ViewIdGenerator.generateId());

        // Both drawables given to the selector are the same dim rounded rectangle, so the
        // background looks the same in every state.
        BackgroundUtils.setBackground(vg, DrawableBuilder.createSelector(DrawableBuilder.createRoundRect(UiThemeConfig.dimColor, ActivityWindowHelper.scalePx(6)),
                DrawableBuilder.createRoundRect(UiThemeConfig.dimColor, ActivityWindowHelper.scalePx(6))));

        float density = ActivityWindowHelper.getDensity(context);

        // Example: at density 2 the default gives 40 px, while a config.padding of 10 gives 20 px.
        // A null config or a padding of zero keeps the default.
        int padding = (int) (DEFAULT_PADDING * density);
        padding = config == null || config.padding == 0 ? padding : (int) (config.padding * density);

        vg.setPadding(padding, padding, padding, padding);

        return vg;
    }

    // init UI and show.
    private static void buildAndShow(Context context, ToastConfig config, SpannableStringBuilder content) {
        LinearLayout container = ToastHelper.createContainer(context, config);

        LinearLayout iconContainer = new LinearLayout(context);
        // The icon column fills the container's height, so the icon's centre gravity lines it up
        // with the text column.
        container.addView(iconContainer);
        ((LinearLayout.LayoutParams) iconContainer.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams) iconContainer.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;

        ToastHelper.createIcon(context, iconContainer, config);

        LinearLayout wordsContainer = new LinearLayout(context);
        container.addView(wordsContainer);

        ((LinearLayout.LayoutParams) wordsContainer.getLayoutParams()).height = ViewGroup.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams) wordsContainer.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
        ((LinearLayout.LayoutParams) wordsContainer.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

        wordsContainer.setOrientation(LinearLayout.VERTICAL);

        // createTitle runs first as an argument, so the title is added above the message. Its view
        // is then handed to createMessage, which may make it multi-line.
        ToastHelper.createMessage(context, wordsContainer, ToastHelper.createTitle(context, wordsContainer, config), config, content);

        // The Toast is built on the application context, not the given one. The whole custom tree
        // becomes its view, and the duration comes straight from config.
        Toast sysToast = new Toast(context.getApplicationContext());
        sysToast.setDuration(config.duration);
        sysToast.setView(container);
        sysToast.show();
    }
}
