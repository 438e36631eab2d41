/*
 * Shows a view that lets the user send the payment SMS messages by hand through the system
 * messaging app. It has a tip with an icon, a cancel button that finishes the hosting Activity,
 * and a send button that opens the composer for one message per tap. smsPairs holds destination
 * numbers and message bodies alternately, and sentIndex counts how many pairs have been opened.
 * dismiss, called through PayPageCallback, removes the view only once every pair has been opened,
 * then updates each PayProResultView in the parent. PayCtrl.payEnabled is set true when the view
 * is built and false after a send tap.
 */
package cn.uc.paysdk.core.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.ui.PayPageCallback;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ViewUtils;

import java.util.ArrayList;

// 发送短信失败界面
public class SmsSendFailView extends LinearLayout implements PayPageCallback
{
    // 当前发送索引
    private int sentIndex;
    // 父容器
    private ViewGroup parentGroup;
    // 号码与短信内容交替存放
    private ArrayList<String> smsPairs;
    // 左右间距
    private final int SIDE_MARGIN = ActivityWindowHelper.scale(30);

    /**
     * sentIndex starts at 0, so the first send tap opens the pair at indices 0 and 1.
     */
    public SmsSendFailView(Context context, ViewGroup parent, ArrayList<String> smsPairs)
    {
        super(context);
        parentGroup = parent;
        this.smsPairs = smsPairs;
        sentIndex = 0;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // Same bottom offset as the confirmation card, but with no side margins; only the button
        // row below adds its own.
        params.bottomMargin = PreferentialView.ROW_HEIGHT;
        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);

        addFailTip(context);
        addButtons(context);
        PayCtrl.payEnabled = true;
    }

    /**
     * 添加失败提示
     */
    private void addFailTip(Context context)
    {
        TextView failTip = new TextView(context);

        // setCompoundDrawables draws using the drawable's own bounds, so setting them to scale(82)
        // square is what gives the icon above the text its size.
        Drawable drawable = DrawableUtils.loadDrawable(context, "cn.uc.paysdk.sendfail_icon.png", 0);
        int size = ActivityWindowHelper.scale(82);
        drawable.setBounds(0, 0, size, size);
        failTip.setCompoundDrawables(null, drawable, null, null);

        failTip.setCompoundDrawablePadding(ActivityWindowHelper.scale(20));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        failTip.setGravity(Gravity.CENTER_HORIZONTAL);
        // Bottom padding separates the tip from the button row.
        failTip.setPadding(0, 0, 0, ActivityWindowHelper.scale(62));
        failTip.setTextColor(0xFF666666);
        failTip.setText(ResourceLoader.getString("SmsSendFailView.sendTip"));
        failTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.scale(28));

        // Replaces the gravity set a few lines above with top and horizontal centre.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addView(failTip, params);
    }

    /**
     * Scans only direct children of parent and calls updateStatus(5, null) on each
     * PayProResultView found; a null parent does nothing.
     */
    private void resetStatusViews(ViewGroup parent)
    {
        if (parent != null)
        {
            for (int i = 0; i < parent.getChildCount(); i++)
            {
                View v = parent.getChildAt(i);
                if (v instanceof PayProResultView)
                {
                    ((PayProResultView)v).updateStatus(5, null);
                }
            }
        }
    }

    /**
     * 添加底部按钮
     */
    private void addButtons(Context context)
    {
        // 按钮父容器
        LinearLayout btnContainer = new LinearLayout(context);
        btnContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The row is scale(80) tall and inset by SIDE_MARGIN on both sides.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActivityWindowHelper.scale(80));
        params.leftMargin = SIDE_MARGIN;
        params.rightMargin = params.leftMargin;
        btnContainer.setGravity(Gravity.CENTER);
        addView(btnContainer, params);

        // 两个按钮之间的空隔
        int space = ActivityWindowHelper.scale(32);

        // 取消按钮
        TextView cancelButton = new TextView(context);
        cancelButton.setText(ResourceLoader.getString("SmsSendFailView.btnLeft"));
        cancelButton.setTextColor(0xFF666666);
        cancelButton.setGravity(Gravity.CENTER);
        Drawable normal = DrawableFactory.createStrokedRoundRect(Color.WHITE, UiThemeConfig.whiteCornerColor, 1, ActivityWindowHelper.scale(6));
        Drawable pressed = DrawableFactory.createRoundRect(UiThemeConfig.whiteColorPress, ActivityWindowHelper.scale(6));
        ViewUtils.setBackground(cancelButton, DrawableFactory.createSelector(normal, pressed));

        int fontSize = ActivityWindowHelper.scale(30);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // Both buttons use weight 1, so they split the row equally. Each takes half of space as
        // its inner margin, so a space of 32 becomes 16 + 16 pixels.
        LinearLayout.LayoutParams cancelViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        cancelViewParams.rightMargin = space / 2;
        btnContainer.addView(cancelButton, cancelViewParams);

        TextView sendSmsButton = new TextView(context);
        sendSmsButton.setText(ResourceLoader.getString("SmsSendFailView.btnRight"));
        sendSmsButton.setTextColor(Color.WHITE);
        sendSmsButton.setGravity(Gravity.CENTER);
        normal = DrawableFactory.createRoundRect(UiThemeConfig.greenColor, ActivityWindowHelper.scale(6));
        pressed = DrawableFactory.createRoundRect(UiThemeConfig.greenColorPress, ActivityWindowHelper.scale(6));
        ViewUtils.setBackground(sendSmsButton, DrawableFactory.createSelector(normal, pressed));

        sendSmsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.scale(30));
        LinearLayout.LayoutParams sendSmsParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        sendSmsParams.leftMargin = space / 2;
        btnContainer.addView(sendSmsButton, sendSmsParams);

        cancelButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The Activity is finished only when the context is an Activity, and
                // overridePendingTransition(0, 0) drops the closing animation. The trace is logged
                // either way.
                if (getContext() instanceof Activity)
                {
                    ((Activity)getContext()).finish();
                    ((Activity)getContext()).overridePendingTransition(0, 0);
                }
                Logs.trace("SmsSendFailView:" + "mBackBtn:click");
            }
        });

        sendSmsButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // At least one full number-and-body pair is needed before anything is attempted.
                if (smsPairs != null && smsPairs.size() >= 2)
                {
                    try
                    {
                        // Pair n sits at indices 2n and 2n+1; for example, sentIndex 1 reads
                        // entries 2 and 3. Once every pair is opened, the next get throws and is
                        // caught below.
                        String sendNum = smsPairs.get(sentIndex * 2);
                        String sendContent = smsPairs.get(sentIndex * 2 + 1);
                        // A pair with an empty number or body is skipped: sentIndex moves past it,
                        // so the next tap opens the next pair.
                        if (!TextUtils.isEmpty(sendNum) && !TextUtils.isEmpty(sendContent))
                        {
                            // An ACTION_VIEW intent with a smsto: URI and a "sms_body" extra opens
                            // the messaging app prefilled; the user still sends the message there.
                            Uri smsToUri = Uri.parse("smsto:" + sendNum);
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
                            intent.putExtra("sms_body", sendContent);
                            getContext().startActivity(intent);
                        }
                        // Advanced only after startActivity returns without throwing, so a
                        // failed launch retries the same pair on the next tap.
                        sentIndex++;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // payEnabled is cleared on every tap that finds a pair list, even when no
                    // composer was opened.
                    PayCtrl.payEnabled = false;
                    Logs.trace("SmsSendFailView:" + "mSendSmsBtn:click");
                }

            }
        });
    }

    @Override
    public void dismiss()
    {
        // The view is removed only after every pair has been opened. For example, 4 entries make 2
        // pairs, so sentIndex must reach 2. Until then, dismiss leaves the view in place.
        if (smsPairs != null && sentIndex >= (smsPairs.size() / 2) && parentGroup != null)
        {
            parentGroup.removeView(this);
            resetStatusViews(parentGroup);
        }
    }

    /**
     * No work is done on show, hide or destroy; only dismiss reacts to page callbacks.
     */
    @Override
    public void onShow()
    {
    }

    @Override
    public void onHide()
    {

    }

    @Override
    public void onDestroy()
    {

    }

}
