/*
 * Builds a full-screen page for paying an order with a prepaid recharge card. The user picks a
 * face value from a grid of up to eight buttons, types the card number and password, and confirms.
 * Face values and card rules come from the cached pay channel of type "3", and the balance comes
 * from the order session. Every face click and every edit of either field runs refreshHint, which
 * calls validateCard; a matching card type makes unicomTip visible, and submit pays only while
 * that tip is shown.
 */
package cn.uc.paysdk.core.ui.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.control.ViewController;
import cn.uc.paysdk.core.data.cache.PayConfigCache;
import cn.uc.paysdk.core.paytype.base.model.PayResult;
import cn.uc.paysdk.core.request.api.CardPayApi;
import cn.uc.paysdk.core.request.model.CardConfig;
import cn.uc.paysdk.core.request.model.CardType;
import cn.uc.paysdk.core.request.model.PayChannel;
import cn.uc.paysdk.core.ui.BasePayView;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.customviews.GroupedEditView;
import cn.uc.paysdk.core.ui.customviews.HeaderBar;
import cn.uc.paysdk.core.ui.customviews.LoadingButton;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.lib.image.utils.ImageViewUtils;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.task.TaskRunner;
import cn.uc.paysdk.lib.utils.ButtonDrawableHelper;

import java.util.Collections;
import java.util.List;

public class AppPayCardView extends BasePayView implements TextWatcher, View.OnClickListener {
    private static final String TAG = "AppPayCardView";

    private static final int HEADER_HEIGHT = ActivityWindowHelper.scaleHeight(90);
    private static final int CARD_WIDTH = ActivityWindowHelper.scaleWidth(150);
    private static final int CARD_HEIGHT = ActivityWindowHelper.scaleHeight(90);
    private static final int CARD_MARGIN = ActivityWindowHelper.scaleWidth(10);

    private EditText cardNoInput;
    private EditText cardPswInput;

    private LoadingButton payButton;
    /**
     * Top offset of the card number field, set in addInputFields. The dividers and unicomTip are
     * placed from it, so it is 0 until that method runs.
     */
    private int cardsBottom = 0;
    private List<Double> faceValues;
    /**
     * Parsed from the order session and left at 0 if parsing throws. Faces strictly below it are
     * disabled, and the gap up to a chosen face fills the hint text.
     */
    private float balance = 0f;
    /**
     * The face button in selected state 2, or null when none is chosen. Its view id holds the face
     * value in whole units and is sent as the pay amount.
     */
    private LoadingButton selectedFace = null;
    private TextView hintView;
    private TextView unicomTip = null;
    private static final int FACES_PER_ROW = 4;
    /**
     * Result codes of validateCard, which also index messages. STATE_MATCHED (4) has no
     * message entry and is what validateCard returns when a card type matches.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_INVALID_LENGTH = 1;
    private static final int STATE_NOT_ALLOWED = 2;
    private static final int STATE_PENDING = 3;
    private static final int STATE_MATCHED = 4;
    /**
     * Indexed by the STATE_ codes 0 to 3. refreshHint replaces the XX in the last entry with a
     * computed amount.
     */
    private String[] messages = {"请选择充值卡面值", "请输入正确的充值卡卡号和密码", "充值卡不支持该面值充值", "余额XX元，将转存到您的U点账户"};
    private PayChannel<CardConfig> cardChannel;
    private int state = STATE_NONE;

    public AppPayCardView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setBackgroundColor(Color.WHITE);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止穿透点击
            }
        });

        loadCardFaces();

        addTopBar(context);
        addTipText(context);

        addFaceGrid(context);
        createHintView();

        // addInputFields sets cardsBottom, so it must run before addUnicomTip and the three
        // dividers. The dividers sit above the number field, between the two fields and below the
        // password field.
        addInputFields(context);
        addUnicomTip(context);

        addView(ViewUtils.createDivider(context, 1, cardsBottom,
                PayMainLayout2.sideMargin));
        addView(ViewUtils.createDivider(context, 1, cardsBottom
                + GroupedEditView.HEIGHT, PayMainLayout2.sideMargin));
        addView(ViewUtils.createDivider(context, 1, cardsBottom
                + GroupedEditView.HEIGHT * 2, PayMainLayout2.sideMargin));

        addPayButton(context);

        PayPageController.adjustPosition(this, (int) ActivityWindowHelper.verticalOffset);
    }

    /**
     * Uses the first channel of type "3" in the session's cached pay config as the card channel.
     * Its amounts are sorted so the grid shows the smallest face first. A balance that fails to
     * parse is printed and leaves balance at 0, which enables every positive face.
     */
    private void loadCardFaces() {
        for(PayChannel p : PayConfigCache.configs.get(CommonVars.sessionKey).getPayInfo().getChannels()) {
            if (p.getType().equals("3")) {
                cardChannel = p;
                break;
            }
        }
        faceValues = cardChannel.getAmounts();
        Collections.sort(faceValues);
        try {
            balance = Float.parseFloat(PayOrderSession.get(CommonVars.sessionKey).getBalance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips all whitespace, then checks each card type whose face list holds the selected face. A
     * format matches when the number length equals cardNoLength, the password length is in
     * pswLengths, and the format's face list is empty or holds the face. The first match writes
     * the type name to unicomTip and its code to payRequest, then returns STATE_MATCHED;
     * otherwise the failure seen last is returned. Example: face 50 and a format with cardNoLength
     * 17, given a 16-digit number, returns STATE_INVALID_LENGTH. A null config, no card types or a
     * matching type without formats return the initial STATE_NOT_ALLOWED.
     */
    private int validateCard(String cardNO, String cardPSW) {

        cardNO = cardNO.replaceAll("\\s*", "");
        cardPSW = cardPSW.replaceAll("\\s*", "");

        int state = STATE_NOT_ALLOWED;

        CardConfig confs = cardChannel.getConfig();

        if (confs != null) {
            for(CardType c : confs.getCardTypes()) {
                List<Integer> faces = c.getFaceValues();
                int face = selectedFace.getId();
                if(faces.contains(face)) {
                    for(CardType.CardFormat f : c.getFormats()) {
                        if(cardNO.length() != f.cardNoLength) {
                            state = STATE_INVALID_LENGTH;
                            continue;
                        }

                        if(!f.pswLengths.contains(cardPSW.length())) {
                            state = STATE_INVALID_LENGTH;
                            continue;
                        }

                        if(f.faceValues.size() > 0) {
                            if(f.faceValues.contains(face)) {
                                unicomTip.setText(c.getName());
                                this.payRequest.setCardType(c.getCode());
                                return STATE_MATCHED;
                            } else {
                                state = STATE_NOT_ALLOWED;
                            }
                        } else {
                            unicomTip.setText(c.getName());
                            this.payRequest.setCardType(c.getCode());
                            return STATE_MATCHED;
                        }
                    }
                } else {
                    state = STATE_NOT_ALLOWED;
                }
            }
        }
        return state;
    }

    /**
     * Toggles selection, where state 2 is chosen and 1 is enabled but unchosen. Clicking the
     * chosen face clears it, restores the pick-a-face prompt and hides the tag. Clicking another
     * face unselects the previous one, selects this one and reruns refreshHint for the new amount.
     */
    private void selectFace(View v) {
        LoadingButton sender = (LoadingButton) v;
        if (sender.getState() == 2) {
            sender.setState(1);
            selectedFace = null;
            hintView.setText(messages[STATE_NONE]);
            hintView.setVisibility(View.VISIBLE);
            unicomTip.setVisibility(View.INVISIBLE);
        } else {
            if(selectedFace != null) {
                selectedFace.setState(1);
            }
            sender.setState(2);
            selectedFace = sender;
            
            refreshHint();
        }
    }

    private void createHintView() {
        hintView = new TextView(getContext());
        hintView.setTextColor(0xFFFF8C40);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.scaleHeight(22));
        hintView.setText(messages[STATE_NONE]);
        
        Drawable icon = DrawableUtils.getDrawable(getContext(), "pay_causion_orange.png", 0);
        int padding = ActivityWindowHelper.scaleHeight(10);
        if(icon != null) {
            int size = ActivityWindowHelper.scaleHeight(30);
            icon.setBounds(0, 0, size, size);
            hintView.setCompoundDrawablePadding(padding);
            hintView.setCompoundDrawables(icon, null, null, null);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        // Reserves two rows for more than four faces and one otherwise, matching the grid, which
        // never builds more than two rows.
        int rows = faceValues.size() > FACES_PER_ROW ? 2 : 1;
        params.topMargin = HeaderBar.BAR_HEIGHT + HEADER_HEIGHT + rows * CARD_HEIGHT + CARD_MARGIN * 3;
        params.leftMargin = PayMainLayout2.sideMargin;
        params.rightMargin = PayMainLayout2.sideMargin;
        this.addView(hintView, params);
        hintView.setVisibility(View.VISIBLE);
    }

    private void addTopBar(Context context) {
        HeaderBar bar = new HeaderBar(context, "充值卡支付");
        bar.setIconText("pay_topbar_back.png", null);
        addView(bar);
    }

    private void addTipText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(0xFF999999);
        text.setText("每个订单只能使用一张充值卡支付");
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.scaleHeight(28));
        text.setPadding(0, ActivityWindowHelper.scaleHeight(20), 0, 0);

        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, HEADER_HEIGHT,
                Gravity.TOP);
        params.topMargin = HeaderBar.BAR_HEIGHT;
        params.leftMargin = PayMainLayout2.sideMargin;
        params.rightMargin = PayMainLayout2.sideMargin;
        addView(text, params);
    }

    /**
     * Stacks horizontal rows of four faces, with the row count ceil(size / 4) capped at two by i
     * <= 1. With 6 faces the rows hold 4 and 2; with 10 faces only the first 8 appear.
     */
    private void addFaceGrid(Context context) {
        LinearLayout cards = new LinearLayout(context);
        cards.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
        params.topMargin = HeaderBar.BAR_HEIGHT + HEADER_HEIGHT;
        params.leftMargin = PayMainLayout2.sideMargin;
        params.rightMargin = params.leftMargin;
        this.addView(cards, params);

        int partialRow = faceValues.size() % FACES_PER_ROW == 0 ? 0 : 1;
        for(int i = 0; i < faceValues.size() / FACES_PER_ROW + partialRow && i <= 1; i++) {
            LinearLayout faces = new LinearLayout(context);
            faces.setOrientation(LinearLayout.HORIZONTAL);
            cards.addView(faces);
            int remaining = faceValues.size() - i * FACES_PER_ROW;
            int count = remaining < FACES_PER_ROW ? remaining : FACES_PER_ROW;
            for(int j = 0; j < count; j++) {
                LoadingButton button = new LoadingButton(context);
                button.setId(faceValues.get(i * FACES_PER_ROW + j).intValue());
                button.setText(faceValues.get(i * FACES_PER_ROW + j).intValue() + "元");
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
                if(j != 0)
                    p.leftMargin = CARD_MARGIN;
                if(j != 3)
                    p.rightMargin = CARD_MARGIN;
                if(i > 0)
                    p.topMargin = CARD_MARGIN;
                p.bottomMargin = CARD_MARGIN;
                // A face below the balance gets state 0 and no listener; the others get state 1
                // and route clicks to onClick. Example: a balance of 20 disables 10 but leaves 20
                // and 50 clickable.
                if (balance > faceValues.get(i * FACES_PER_ROW + j)) {
                    button.setState(0);
                    button.setOnClickListener(null);
                } else {
                    button.setState(1);
                    button.setOnClickListener(this);
                }
                faces.addView(button, p);
            }
        }
    }

    /**
     * Places the number and password fields one GroupedEditView.HEIGHT apart under the grid. Both
     * report edits to afterTextChanged, so every keystroke revalidates.
     */
    private void addInputFields(Context context) {
        GroupedEditView cardNoEntry = new GroupedEditView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP);
        int rows = faceValues.size() > FACES_PER_ROW ? 2 : 1;
        cardsBottom = HeaderBar.BAR_HEIGHT + HEADER_HEIGHT + rows * CARD_HEIGHT + CARD_MARGIN * 4 + ActivityWindowHelper.scaleHeight(40);
        params.topMargin = cardsBottom;
        params.leftMargin = PayMainLayout2.sideMargin;
        params.rightMargin = params.leftMargin;
        addView(cardNoEntry, params);
        cardNoEntry.setTitleAndHint("卡号", "请输入充值卡卡号");
        cardNoEntry.setMaxDigits(CardType.CARD_NO_MAX_LENGTH);
        
        GroupedEditView pswEntry = new GroupedEditView(context);
        FrameLayout.LayoutParams pswParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP);
        pswParams.topMargin = params.topMargin + GroupedEditView.HEIGHT;
        pswParams.leftMargin = PayMainLayout2.sideMargin;
        pswParams.rightMargin = params.leftMargin;
        addView(pswEntry, pswParams);
        pswEntry.setTitleAndHint("密码", "请输入充值卡密码");
        pswEntry.setMaxDigits(CardType.CARD_PSW_MAX_LENGTH);

        cardNoInput = cardNoEntry.getEditText();
        cardPswInput = pswEntry.getEditText();
        cardNoInput.addTextChangedListener(this);
        cardPswInput.addTextChangedListener(this);
    }

    /**
     * Builds the tag that names the matched card type. It starts hidden and sits right-aligned 52
     * scaled units below cardsBottom. validateCard replaces its text on each match.
     */
    public void addUnicomTip(Context context) {
        unicomTip = new TextView(context);
        unicomTip.setText("联通卡");
        unicomTip.setVisibility(View.INVISIBLE);
        unicomTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.scaleHeight(22));
        unicomTip.setTextColor(0xFF357DF3);
        unicomTip.setGravity(Gravity.CENTER);
        int padding = ActivityWindowHelper.scaleHeight(10);
        unicomTip.setPadding(padding, 0, padding, 0);
        int height = ActivityWindowHelper.scaleHeight(36);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, height, Gravity.TOP | Gravity.RIGHT);
        params.rightMargin = PayMainLayout2.sideMargin;
        params.topMargin = cardsBottom + ActivityWindowHelper.scaleHeight(52);
        addView(unicomTip, params);
        ButtonDrawableHelper.setBackground(unicomTip, ImageViewUtils.createRoundRect(0xFFE9F3FF, 0xFF357DF3, 1, ViewUtils.DIVIDER_MARGIN));
    }

    /**
     * Shows a loading view over the controller's container. It then copies the whitespace-stripped
     * number and password and the chosen face into payRequest. CardPayApi.pay runs inside a
     * TaskRunner task; a null result or empty data goes to handlePayFailure with code 1.
     */
    private void startPay() {

        loadingView = new LoadingView(getContext(), 0);
        showLoadingView(getContext(), ViewController.getInstance().getContainer());
        this.payRequest.setCardNo(cardNoInput.getText().toString().replaceAll("\\s*", ""));
        this.payRequest.setCardPassword(cardPswInput.getText().toString().replaceAll("\\s*", ""));
        this.payRequest.setCardAmount(selectedFace.getId() + "");
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                PayResult result = CardPayApi.pay(payRequest);
                if (result != null && !TextUtils.isEmpty(result.getData())) {
                    handlePayResponse(result.getData(), payRequest.getOrderId(), false);
                } else {
                    handlePayFailure(1, null);
                }
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        refreshHint();
    }

    /**
     * While no face is chosen, it only hides the tag. With a face chosen, it shows the amount hint
     * when the face exceeds the balance. It then stores validateCard's result in state and shows
     * unicomTip only for STATE_MATCHED, the matched case.
     */
    private void refreshHint() {
        if (selectedFace != null) {
            int amt = selectedFace.getId();
            if (balance < amt) {
                // Example: face 50 with balance 12.5 gives "37.5", which formatNumber formats
                // before it replaces XX.
                String delta = ActivityWindowHelper.formatNumber(amt - balance + "", 1);
                hintView.setText(messages[STATE_PENDING].replace("XX", delta));
                hintView.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.INVISIBLE);
            }
            state = validateCard(cardNoInput.getText().toString(), cardPswInput.getText().toString());
            if(state==STATE_MATCHED) {
                unicomTip.setVisibility(View.VISIBLE);
            } else {
                unicomTip.setVisibility(View.INVISIBLE);
            }
        } else {
            unicomTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing without a chosen face. isShown also needs every ancestor visible, and it
     * decides between paying and showing the message for the stored state.
     */
    private void submit() {
        if (selectedFace != null) {
            boolean canPay = unicomTip.isShown();

            if(canPay) {
                // 开始支付
                startPay();
            } else {
                hintView.setText(messages[state]);
                hintView.setVisibility(View.VISIBLE);

                // Reports the failed attempt with the number masked to its last four characters
                // and the password masked entirely.
                String params = "cardNO=" + mask(cardNoInput.getText().toString().replaceAll("\\s*", ""), 4);
                params += "&cardPSW=" + mask(cardPswInput.getText().toString().replaceAll("\\s*", ""), 0);
                PageNavigator.report(false, params, "RechargeCard");
            }
        }
    }

    /**
     * Replaces all but the last visibleTail characters with '*'. Example: "1234567890" with 4
     * gives "******7890". A tail of 0 masks everything, and a value no longer than the tail comes
     * back unmasked.
     */
    private static String mask(String value, int visibleTail) {
        int hidden = Math.max(0, value.length() - visibleTail);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < hidden; i++) {
            sb.append('*');
        }
        sb.append(value.substring(hidden));
        return sb.toString();
    }

    private void addPayButton(Context context) {
        payButton = new LoadingButton(context);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LoadingButton.SIZE, Gravity.BOTTOM);
        p.bottomMargin = ActivityWindowHelper.scaleHeight(20);
        p.leftMargin = PayMainLayout2.sideMargin;
        p.rightMargin = PayMainLayout2.sideMargin;
        payButton.setText("确认支付");
        addView(payButton, p);
        payButton.setOnClickListener(this);
    }

    /**
     * Detaches this page from its parent, so it must still be attached. It then sets
     * PayCtrl.payInProgress to the given flag.
     */
    public void close(boolean inProgress) {
        ViewGroup parent = (ViewGroup) this.getParent();
        this.setVisibility(View.GONE);
        parent.removeView(this);

        PayCtrl.payInProgress = inProgress;
    }

    /**
     * Only payButton and the enabled face buttons register this listener, so any other sender is a
     * face button and the cast in selectFace holds.
     */
    @Override
    public void onClick(View v) {
        if (v == payButton) {
            submit();
            Logs.trace(TAG + ":handlePayOnClick");
        } else {
            selectFace(v);
            Logs.trace(TAG + ":handleAmtCheck");
        }
    }
}
