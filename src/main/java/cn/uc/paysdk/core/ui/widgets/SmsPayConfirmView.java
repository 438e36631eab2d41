/*
 * Builds the confirmation card for paying by SMS. It has a header with the product name and
 * amount, a body with the game name, a phone-number field and an error tip bar, and a pay button.
 * Order data is read from PayOrderSession under CommonVars.PAY_ORDER_KEY each time it is needed.
 * Pressing the button checks the typed number against the operator in
 * CommonVars.operatorName. On a match, the card is hidden, a PayProResultView is added to
 * the parent container, and PayRequest.query runs on a background thread that posts its outcome
 * back to the UI thread. On a mismatch, a tip is shown and the number is reported to
 * PageNavigator.
 */
package cn.uc.paysdk.core.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.device.SimInfoProvider;
import cn.uc.paysdk.core.request.PayRequest;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.PhoneUtils;
import cn.uc.paysdk.lib.utils.ViewUtils;

public class SmsPayConfirmView extends LinearLayout
{
    private static final String TAG = "SmsPayConfirmView";

    private EditText phoneInput;
    private ErrorTipView tipBar;
    /**
     * Parent passed to the constructor; the status view and the verification-code view are added
     * to it. When it is null, a matching number only makes the button unclickable and no request
     * is sent.
     */
    private ViewGroup container = null;
    /**
     * Set to this at the end of the constructor; the click handler hides it with GONE so that only
     * the status view remains visible in the container.
     */
    private View contentView = null;
    /**
     * Assigned on the UI thread before the background query starts, so every runnable later posted
     * back from that thread finds it already set.
     */
    private PayProResultView statusView;
    /**
     * The amount is shown as this symbol, then the formatted number, then CURRENCY_UNIT as the
     * last character.
     */
    private static final String CURRENCY_SYMBOL = "¥";
    private static final String CURRENCY_UNIT = "元";
    private static final int SIDE_PADDING = ActivityWindowHelper.scale(30);
    private static final int TEXT_SIZE = ActivityWindowHelper.scale(30);
    private static final int ROW_HEIGHT = ActivityWindowHelper.scale(80);
    /**
     * Kept from the constructor; the SMS branch pays with the SIM operator's pay type, and order
     * data is looked up with CommonVars.PAY_ORDER_KEY.
     */
    private String sessionKey;

    public SmsPayConfirmView(Context context, ViewGroup parent, String sessionKey)
    {
        super(context);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Anchors the card to the bottom centre of its parent, raised by
        // PreferentialView.ROW_HEIGHT and inset by SIDE_PADDING on both sides.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        params.bottomMargin = PreferentialView.ROW_HEIGHT;
        params.leftMargin = SIDE_PADDING;
        params.rightMargin = SIDE_PADDING;
        setLayoutParams(params);
        setOrientation(VERTICAL);

        this.container = parent;
        this.sessionKey = sessionKey;
        // Children are added header, body, button, which is also their top-to-bottom order in this
        // vertical layout.
        addHeader(context);
        addBody(context);
        addConfirmButton(context);
        contentView = this;
        // Records when this page was shown and sets the shared static step on PageNavigator, which
        // other pages also read and change.
        PageNavigator.lastTime = System.currentTimeMillis();
        PageNavigator.step = 5;
    }

    /**
     * 标题头：包括名称和金额
     */
    private void addHeader(Context context)
    {
        FrameLayout header = new FrameLayout(context);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT);

        headerParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        addView(header, headerParams);

        TextView productNameTV = new TextView(context);
        productNameTV.setTextColor(0xFF666666);
        productNameTV.setText(PayOrderSession.getChannelInfo(CommonVars.PAY_ORDER_KEY).getProductName());
        productNameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        productNameTV.setEllipsize(TruncateAt.END);
        productNameTV.setSingleLine(true);

        // The name gets a fixed width and single-line end ellipsis, so a long product name is cut
        // off instead of running under the right-aligned amount.
        int w = ActivityWindowHelper.scale(420);
        int h = LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        header.addView(productNameTV, params1);

        TextView amountTV = new TextView(context);
        amountTV.setTextColor(0xFF666666);

        // The amount is formatted with the "%.2f" pattern and wrapped by the symbol and unit; a
        // result looks like ¥6.00元.
        String amountStr = CURRENCY_SYMBOL + ActivityWindowHelper.format(PayOrderSession.getChannelInfo(CommonVars.PAY_ORDER_KEY).getAmount(), "%.2f") + CURRENCY_UNIT;
        Spannable span = new SpannableString(amountStr);
        // The span runs from 0 to length − 1, so every character except the final unit is
        // coloured; in ¥6.00元 the symbol and digits turn orange-red and the unit stays grey.
        span.setSpan(new ForegroundColorSpan(0xFFFE4006), 0, amountStr.length() - 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        amountTV.setText(span);
        amountTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        amountTV.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        params1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        header.addView(amountTV, params1);
    }

    /**
     * 错误提示条
     */
    private void addTipBar(ViewGroup parent)
    {
        tipBar = new ErrorTipView(getContext());
        tipBar.attachTo(parent, phoneInput);
    }

    /**
     * 分隔线
     */
    private void addDivider(ViewGroup parent, Context context)
    {
        View divider = new View(context);
        // One pixel tall and as wide as the parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
        divider.setBackgroundColor(0xFFF8F8F8);
        parent.addView(divider, params);
    }

    /**
     * 中间列表部分：包括游戏名，手机号，分隔线和错误提示条
     */
    private void addBody(Context context)
    {
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        // The body has a fixed height of two rows. The game-name row and the phone row share it
        // through weights 1 and 51, so almost all leftover height goes to the phone row.
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, ROW_HEIGHT * 2);

        bodyParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        addView(body, bodyParams);

        body.setGravity(Gravity.CENTER_VERTICAL);

        addDivider(body, context);

        int innerHeight = ActivityWindowHelper.scale(62);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, innerHeight, 1);
        TextView gameNameTV = new TextView(context);
        gameNameTV.setGravity(Gravity.CENTER_VERTICAL);
        gameNameTV.setSingleLine(true);
        gameNameTV.setEllipsize(TruncateAt.END);
        gameNameTV.setTextColor(0xFF666666);

        // The label resource is followed directly by the game name; no separator is added here.
        gameNameTV.setText(ResourceLoader.getString("SmsPayBodyView.gameName") + PayOrderSession.getChannelInfo(CommonVars.PAY_ORDER_KEY).getGameName());
        gameNameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);

        body.addView(gameNameTV, params);
        addDivider(body, context);

        // The phone row must be built before addTipBar runs, because the tip bar is attached
        // together with phoneInput, which stays null until addPhoneRow creates it.
        addPhoneRow(body, context);
        addDivider(body, context);
        addTipBar(body);
    }

    /**
     * 手机号输入
     */
    private void addPhoneRow(ViewGroup parent, Context context)
    {
        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(Gravity.CENTER_VERTICAL);

        // Weight 51, against the game-name row's 1, makes this row take nearly all the body's
        // spare height.
        parent.addView(inner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 51));

        TextView phoneTxt = new TextView(context);
        phoneTxt.setTextColor(0xFF666666);
        phoneTxt.setText(ResourceLoader.getString("PhoneNumber"));
        phoneTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);

        inner.addView(phoneTxt);
        phoneInput = new EditText(context);
        phoneInput.setSingleLine();
        phoneInput.setTextColor(0xFF666666);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setPadding(TEXT_SIZE, 0, 0, 0);
        phoneInput.setBackgroundColor(Color.TRANSPARENT);
        phoneInput.setHint(ResourceLoader.getString("PhoneNumberTip"));
        // The field is prefilled with the SIM's number only when one is returned; otherwise it
        // starts empty and shows the hint.
        String phone = SimInfoProvider.getPhoneNumber(getContext());
        if (!TextUtils.isEmpty(phone))
        {
            phoneInput.setText(phone);
        }
        phoneInput.setHintTextColor(Color.LTGRAY);
        phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);

        int w = ActivityWindowHelper.scale(390);
        // A fixed width of scale(390) leaves room in the row for the label before it and the
        // scale(30) clear icon after it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
        inner.addView(phoneInput, params);

        w = ActivityWindowHelper.scale(30);
        params = new LinearLayout.LayoutParams(w, w);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

        ImageView clearBtn = new ImageView(context);
        clearBtn.setImageDrawable(DrawableUtils.loadDrawable(getContext(), "cn.uc.paysdk.input_clean.png", 0));
        inner.addView(clearBtn, params);

        clearBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Emptying the text makes the hint visible again; the hint is also set again to
                // the same resource string.
                phoneInput.setText("");
                phoneInput.setHint(ResourceLoader.getString("PhoneNumberTip"));
            }
        });
    }

    /**
     * 去支付按钮
     */
    private void addConfirmButton(Context context)
    {
        final TextView button = new TextView(context);
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = ActivityWindowHelper.scale(80);
        button.setText(ResourceLoader.getString("SmsPayBodyView.payConfirm"));
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);

        Drawable drawable = DrawableFactory.createRoundRect(UiThemeConfig.yellowColor, ActivityWindowHelper.scale(6));
        Drawable pressed = DrawableFactory.createRoundRect(UiThemeConfig.yellowColorPress, ActivityWindowHelper.scale(6));
        ViewUtils.setBackground(button, DrawableFactory.createSelector(drawable, pressed));

        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.scale(30));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        params.topMargin = ActivityWindowHelper.scale(40);
        addView(button, params);

        button.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                final String phoneNumber = phoneInput.getText().toString();
                // A payment is started only when the typed number matches the configured operator;
                // any other input, including a partial number, takes the tip branch below.
                boolean isLocalNumber = PhoneUtils.matchesOperator(CommonVars.operatorName, phoneNumber);
                ChannelInfo info = PayOrderSession.getChannelInfo(CommonVars.PAY_ORDER_KEY);
                Logs.trace(TAG + ":mComfirmBtn:" + "phoneNumber=" + phoneNumber);
                if (isLocalNumber)
                {
                    // Disabled before the request starts so a second tap cannot launch a second
                    // query; nothing in this class sets it clickable again.
                    button.setClickable(false);
                    if (container != null)
                    {
                        contentView.setVisibility(View.GONE);
                        statusView = new PayProResultView(getContext(), container);
                        container.addView(statusView);
                        Logs.event(TAG, "SMSPhoneClick", "oid=" + info.getOrderId() + "&amt=" + info.getAmount() + "&phone=" + phoneNumber + "&matchLocal=" + "yes");

                        // The network query runs off the UI thread, and each UI change it causes
                        // is sent back through post, so views are only touched on this view's
                        // thread.
                        new Thread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                final PayRequest.PayRequestCallback result = PayRequest.query(PayOrderSession.getChannelInfo(CommonVars.PAY_ORDER_KEY), phoneNumber);

                                if (result.isSuccess())
                                {
                                    // An empty channel type is treated as "SMS". "YZM" opens a
                                    // verification-code view, "SMS" hands over to PayCtrl, and any
                                    // other type matches neither branch, so the status view is
                                    // left as it is.
                                    String channelType = TextUtils.isEmpty(result.getChannelType()) ? "SMS" : result.getChannelType();
                                    // Navigation state is reset and step set to -1 on every
                                    // successful query, before either branch runs.
                                    PageNavigator.reset();
                                    PageNavigator.step = -1;
                                    if (channelType.equalsIgnoreCase("YZM"))
                                    {

                                        post(new Runnable()
                                        {

                                            @Override
                                            public void run()
                                            {
                                                // The status view is made INVISIBLE rather than
                                                // removed and is passed to VerificationCodeView,
                                                // which is then stacked on top of it in the same
                                                // container.
                                                statusView.setVisibility(View.INVISIBLE);
                                                VerificationCodeView inputView = new VerificationCodeView(getContext(), statusView);
                                                boolean hasHint = result.needsHint();
                                                inputView.updateHint(hasHint, ResourceLoader.getString("VerificationCodeTips"));
                                                container.addView(inputView);
                                            }
                                        });

                                    }
                                    else if ("SMS".equalsIgnoreCase(channelType))
                                    {
                                        // PayCtrl carries out the SMS payment using the query
                                        // result. Its callback posts each status update to the UI
                                        // thread before touching statusView.
                                        PayCtrl.payWithListener(SimInfoProvider.getOperatorPayCode(getContext()), PayOrderSession.getChannelInfo(CommonVars.PAY_ORDER_KEY), result,
                                                                new PayCtrl.PayCallback()
                                                                {
                                                                    @Override
                                                                    public void onResult(final int code, final Bundle bundle)
                                                                    {
                                                                        if (statusView != null)
                                                                        {
                                                                            post(new Runnable()
                                                                            {
                                                                                @Override
                                                                                public void run()
                                                                                {
                                                                                    statusView.updateStatus(code, bundle);
                                                                                }
                                                                            });

                                                                        }
                                                                    }
                                                                });

                                    }

                                }
                                else
                                {
                                    // On failure, the error code and message are packed under
                                    // "error_code" and "error_msg" and given to
                                    // statusView.handleResult with code 2 on the UI thread.
                                    Runnable r = new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {
                                            Bundle errorBundle = new Bundle();
                                            errorBundle.putInt("error_code", result.getErrorCode());
                                            errorBundle.putString("error_msg", result.getErrorMsg());
                                            statusView.handleResult(2, errorBundle);
                                            UCCallbackListenersSets.callbackPayResult(CommonVars.gameId, 1, errorBundle);
                                        }
                                    };
                                    post(r);
                                }
                            }

                        }).start();
                    }
                }
                else
                {
                    // Every "*" in the check-tip text is replaced with the operator name, which is
                    // looked up through the resource key derived from
                    // CommonVars.operatorName.
                    String hint = ResourceLoader.getString("PhoneNumberCheckTip").replace("*", ResourceLoader.getString(ActivityWindowHelper.toResourceKey(CommonVars.operatorName)));
                    tipBar.showMessage(hint);
                    // The mismatch event is logged only when the input is a complete phone number,
                    // so half-typed input produces no event.
                    boolean isFull = PhoneUtils.isPhoneNumber(phoneNumber);
                    if (isFull)
                    {
                        Logs.event(TAG, "SMSPhoneClick", "oid=" + info.getOrderId() + "&amt=" + info.getAmount() + "&phone=" + phoneNumber + "&matchLocal=" + "no");
                    }

                    // Every mismatched tap is reported to PageNavigator with the typed number
                    // under "PhoneNum", whether or not it was complete.
                    PageNavigator.navigate(false, phoneNumber, "PhoneNum");
                }
            }
        });
    }

}
