/*
 * Builds the cashier home page of a payment flow. It shows a vertical column with the order
 * amount, an amount row, an optional discount row and the selected pay-type bar, plus a pay button
 * pinned to the bottom of this frame. The selected pay type in currentPayType drives two things:
 * the discount choice in applyPreferential, which writes the reduce amount and id into the order
 * session and refreshes the amount texts, and the dispatch in handlePayType when the pay button is
 * tapped. Payment branches run queries on TaskRunner threads and post UI work back. The static
 * flags PayPageController.interceptTouch, PayCtrl.payInProgress and PayCtrl.payEnabled are shared
 * with other pages to block touches and mark a running payment. Overlay views (pay-type list,
 * discount list, card entry, quick pay, card pay) are added to outer containers and unwound in a
 * fixed priority by onBackPressed.
 */
package cn.uc.paysdk.core.ui.app;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.pay.umk.service.reduce.domain.rule.ReduceBeanForJyApp;
import cn.uc.pay.umk.service.reduce.rebate.ReduceInfoRequest;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.stats.Analytics;
import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.core.control.PayCheckHelper;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.control.ViewController;
import cn.uc.paysdk.core.report.error.PayErrorReporter;
import cn.uc.paysdk.core.paytype.base.model.PayResult;
import cn.uc.paysdk.core.paytype.upointer.config.PayTypeConfig;
import cn.uc.paysdk.core.paytype.bankcard.BankCardPayView;
import cn.uc.paysdk.core.paytype.bankcard.view.BankCardAddView;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardNetwork;
import cn.uc.paysdk.core.request.ConfirmQuery;
import cn.uc.paysdk.core.request.OrderQuery;
import cn.uc.paysdk.core.request.PaySubmitter;
import cn.uc.paysdk.core.request.response.PayResponse;
import cn.uc.paysdk.core.request.order.OrderRequest2;
import cn.uc.paysdk.core.request.launch.PayLauncher;
import cn.uc.paysdk.core.ui.BasePayView;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.PayPageCallback;
import cn.uc.paysdk.core.ui.customviews.IconLabelBar;
import cn.uc.paysdk.core.ui.customviews.LoadingButton;
import cn.uc.paysdk.core.ui.customviews.SplitTextRow;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.PayNavigator;
import cn.uc.paysdk.core.utils.PerfMonitor;
import cn.uc.paysdk.lib.context.SdkContext;
import cn.uc.paysdk.lib.task.TaskRunner;
import cn.uc.paysdk.lib.logger.Logs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易App首页布局UI
 *
 */
public class PayMainLayout extends BasePayView implements OnClickListener, PayPageCallback {

    /**
     * Vertical column holding every section except the pay button, which is added to this frame
     * directly.
     */
    private LinearLayout rootLayout;
    private IconLabelBar payTypeItem;
    private LoadingButton payButton;
    /**
     * Pay-type code used by the pay button and by the discount filter; it is first set from
     * payTypes in addPayTypeButton and later changed by setCurrentPayType and updatePayTypeButton.
     */
    private String currentPayType = null; // 全局的支付方式
    private TextView reduceHintText;
    private TextView payAmountText;
    /**
     * Last non-empty discount list handed to setPreferentialApps; a null or empty list never
     * replaces it.
     */
    private List<ReduceBeanForJyApp> preferentialApps;
    /**
     * Discount with the highest privilege value among those matching currentPayType, or null when
     * none matched; read by the UI refresh and by the show log.
     */
    private ReduceBeanForJyApp bestPreferentialApp;
    private IconLabelBar preferentialItem;
    private LinearLayout preferentialRow;
    /**
     * Both overlay lists are created lazily, attached to this view's grandparent, and set back to
     * null by onBackPressed, so the next open builds a fresh one.
     */
    private AppPayTypeListView2 payTypeListView;
    private AppPayTypeListView preferentialListView;
    private BankCardAddView bankCardAddView = null;
    private AppPayCardView quickPayView;
    private BankCardPayView bankCardPayView = null;
    /**
     * Resolved pay-type codes; index 0 is the default choice, so at least one entry must be
     * present when addPayTypeButton runs.
     */
    private String[] payTypes;

    /**
     * Sections are added to rootLayout in display order. The discount list is applied only after
     * the amount texts, discount row and pay-type bar exist, because applyPreferential reads
     * currentPayType and updatePreferentialUI writes to those views.
     */
    public PayMainLayout(Context context, String[] payTypes) {
        super(context);
        try{
            // If resolution throws, the error is only printed and payTypes keeps its previous
            // value, which is null for a new instance.
            this.payTypes = PayNavigator.getPayTypes(context, payTypes);
        }catch(Throwable e){
            e.printStackTrace();
        }
        /**
         * 当启动该类页面的时候,将拦截点击事件改为false
         */
        PayPageController.interceptTouch = false;
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLp.topMargin = 0;
        rootLayout.setLayoutParams(rootLp);
        this.addView(rootLayout);
        addAmountHeader(context);
        addPayTypeSection(context);
        addPreferentialRow(context);
        addPayTypeButton(context);
        addPayButton(context);
        // ReduceInfoRequest.reduceBeans may be null or empty here; in that case
        // setPreferentialApps does nothing and the discount row stays hidden.
        setPreferentialApps(ReduceInfoRequest.reduceBeans);
        // Logs the first display with isupdate false; reduceAmount is 0 unless a discount was
        // chosen just above.
        logShowIndex(false);
    }

    /**
     * 添加优惠
     * @param context
     */
    private void addPreferentialRow(Context context) {
        // Discount row: a label bar plus a divider, hidden until updatePreferentialUI finds a
        // discount that leaves a positive amount.
        this.preferentialRow = new LinearLayout(context);
        this.preferentialRow.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.preferentialRow.setLayoutParams(layoutParams);

        preferentialItem = new IconLabelBar(context);
        preferentialItem.addItem(3, null, 0, 0, "", UiConstants.TEXT_DARK);
        int moreWidth = ActivityWindowHelper.toPx(30);
        int moreHeight = moreWidth;
        // Item 5 carries the more-arrow icon and later receives the discount value text through
        // setItemText(5, …).
        preferentialItem.addItem(5, "pay_list_more.png", moreWidth, moreHeight, "", UiConstants.BadgeStyles.BadgeColors.BADGE_ORANGE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ActivityWindowHelper.dpToPx(context, 45.0F));
        preferentialItem.setPadding(ActivityWindowHelper.dpToPx(context, UiConstants.PADDING_SIZE), 0, ActivityWindowHelper.dpToPx(context, UiConstants.PADDING_SIZE), 0);
        preferentialItem.setLayoutParams(lp);
        preferentialRow.addView(preferentialItem);
        preferentialRow.addView(ViewUtils.createDivider(context, 1, 0, ActivityWindowHelper.dpToPx(context, UiConstants.ICON_SIZE)));
        // The listener sits on the whole row rather than on the bar, so this class's onClick never
        // receives this bar.
        preferentialRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreferentialList();
            }
        });
        rootLayout.addView(preferentialRow);
        preferentialRow.setVisibility(View.GONE);
    }

    /**
     * Card payment with the first stored card. The bank code and type go onto payOrder before the
     * order query runs on a worker thread, and the result chooses between code entry, a confirm
     * query, or handing a pay URL to payWithType.
     */
    private void startBankCardPay(BankCardNetwork activeNetwork) {
        loadingView = new LoadingView(getContext(), 0);
        payOrder.setBankCode(activeNetwork.getBankCode());
        payOrder.setBankType(activeNetwork.getBankType());
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread; every branch that touches views is posted back to it.
                final OrderQuery.OrderQueryResult queryResult = OrderQuery.query(payOrder);
                if (queryResult.isSuccess()) {
                    // A null or empty flag is normalised to "" so the equalsIgnoreCase checks
                    // below never run on null.
                    String flag = TextUtils.isEmpty(queryResult.getFlag()) ? "" : queryResult.getFlag();
                    // Verification type "YZM" takes priority over the flag and opens the
                    // code-entry view.
                    if ("YZM".equalsIgnoreCase(queryResult.getVerifyType())) {
                        showPayProgress(queryResult.isResend());
                    } else if (flag.equalsIgnoreCase("")) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                queryConfirmPay(queryResult.getConfirmNo());
                            }
                        });
                    } else if (flag.equalsIgnoreCase("NONE")) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                showIn(getContext(), ViewController.getInstance().getContainer());
                                // 将跳转连接交给PayCtrl去支付
                                payWithType(queryResult.getPayUrl(), payOrder.getOrderId(), false);
                            }
                        });
                    }
                } else {
                    // A failed query shows the page in the container again and reports result code
                    // 1 with no data.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showIn(getContext(), ViewController.getInstance().getContainer());
                            onPayResult(1, null);

                        }
                    });
                }
                // These resets run on the worker thread right after posting, so they can take
                // effect before the posted runnables have run.
                PayPageController.interceptTouch = false;
                PayCtrl.payEnabled = true;
            }
        });
    }

    /**
     * Amount header 60dp tall with 20dp above and below; the discount hint under the amount stays
     * hidden until a discount applies.
     */
    private void addAmountHeader(Context context) {
        LinearLayout amountLayout = new LinearLayout(context);
        amountLayout.setOrientation(LinearLayout.VERTICAL);
        amountLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ActivityWindowHelper.dpToPx(context, 60));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = ActivityWindowHelper.dpToPx(context, 20);
        layoutParams.topMargin = ActivityWindowHelper.dpToPx(context, 20);
        amountLayout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        payAmountText = new TextView(context);
        // Starts with the session amount; updatePreferentialUI later replaces it with the reduced
        // or the original amount.
        payAmountText.setText("" + PayOrderSession.forKey(CommonVars.SESSION_KEY).getAmount());
        payAmountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32.0F);
        payAmountText.setTextColor(UiConstants.PriceSizes.PRICE_COLOR);
        payAmountText.setLayoutParams(amountParams);
        payAmountText.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        reduceHintText = new TextView(context);
        // Without a unit argument the size is in scaled pixels, unlike the dip size of the amount
        // text.
        reduceHintText.setTextSize(12.0F);
        reduceHintText.setTextColor(UiConstants.PriceSizes.PRICE_COLOR);
        reduceHintText.setLayoutParams(hintParams);
        reduceHintText.setGravity(Gravity.CENTER);
        amountLayout.addView(payAmountText);
        amountLayout.addView(reduceHintText);
        reduceHintText.setVisibility(View.GONE);
        rootLayout.addView(amountLayout);
    }

    /**
     * 写日志
     */
    public void logShowIndex(boolean isupdate) {
        // Builds one query-string style log line; reduce falls back to 0 and payType to "" so
        // neither field prints null.
        String amount = PayOrderSession.forKey(CommonVars.SESSION_KEY).getAmount();
        double reduce = 0;
        if (bestPreferentialApp != null && bestPreferentialApp.getPrivilege() != null) {
            reduce = bestPreferentialApp.getPrivilege().getValue();
        }
        String payType = "";
        if (currentPayType != null) {
            payType = currentPayType;
        }
        Logs.a("ReduceInfoRequest", "ShowIndex", "order=" + PayOrderSession.forKey(CommonVars.SESSION_KEY).getOrderNo() + "&amount=" + amount + "&reduceAmount=" + reduce + "&payType=" + payType + "&isupdate=" + isupdate
                + "&buydetail=" + PayOrderSession.forKey(CommonVars.SESSION_KEY).getBuyDetail());
    }

    /**
     * 应用优惠
     * @param reduceBeans
     */
    private void applyPreferential(List<ReduceBeanForJyApp> reduceBeans) {
        // Filters the discounts for the current pay type, picks the largest, mirrors it into the
        // order session and refreshes the UI.
        Analytics.log("TAG_FOR_PREFERENTIAL", "AppTopBottomLy updatePreferentialByPayType", "");
        // An unknown code gives a null PayType and an empty name; as a String substring test, an
        // empty name then matches every bean whose main_pays is non-empty.
        PayType payType = PayType.fromCode(currentPayType);
        String payTypeName = "";
        if (payType != null) {
            payTypeName = payType.getName();
        }
        List<ReduceBeanForJyApp> reduces = new ArrayList<ReduceBeanForJyApp>();
        // A bean with empty main_pays applies to every pay type; otherwise its main_pays text must
        // contain the pay type's name.
        for (ReduceBeanForJyApp bean : reduceBeans) {
            if(TextUtils.isEmpty(bean.getMain_pays())) {
                reduces.add(bean);
            }else if(bean.getMain_pays() != null) {
                if(bean.getMain_pays().contains(payTypeName)) {
                    reduces.add(bean);
                }
            }
        }
        bestPreferentialApp = null;
        // The comparison is strictly greater than a running max that starts at 0, so ties keep the
        // first bean and beans worth 0 or less are never picked. For values 5, 8, 8 the first 8
        // wins. Each matching bean must have a non-null privilege here.
        if (reduces.size() > 0) {
            double maxValue = 0;
            for (ReduceBeanForJyApp bean : reduces) {
                if (bean.getPrivilege().getValue() > maxValue) {
                    bestPreferentialApp = bean;
                    maxValue = bean.getPrivilege().getValue();
                }
            }
        }
        // The session keeps the reduce amount as text plus the privilege id; with no chosen
        // discount both are set to null.
        if (null != bestPreferentialApp && null != bestPreferentialApp.getPrivilege()) {
            ReduceBeanForJyApp.Privilege privilege =  bestPreferentialApp.getPrivilege();
            PayOrderSession.forKey(CommonVars.SESSION_KEY).setReduceAmount(privilege.getValue() + "");
            PayOrderSession.forKey(CommonVars.SESSION_KEY).setReduceId(privilege.getId());
        } else {
            PayOrderSession.forKey(CommonVars.SESSION_KEY).setReduceAmount(null);
            PayOrderSession.forKey(CommonVars.SESSION_KEY).setReduceId(null);
        }
        // Called on every apply, so the amount texts follow the current pay type.
        updatePreferentialUI();
    }

    /**
     * Posting with zero delay moves the switch to code entry onto the UI thread, since the caller
     * is a worker thread.
     */
    private void showPayProgress(final boolean needResend) {
        this.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Hides this page, shows the loading view but keeps it invisible, and hands it to
                // the code-entry view, which is added to the container and animated in using the
                // screen height.
                setVisibility(View.GONE);
                showIn(getContext(), ViewController.getInstance().getContainer());
                loadingView.setVisibility(View.INVISIBLE);
                VerificationCodeView verifyView = new VerificationCodeView(getContext(), loadingView);
                verifyView.setHintAndResend(needResend, "");
                ViewController.getInstance().getContainer().addView(verifyView);
                PayPageController.animateIn(verifyView, (int) ActivityWindowHelper.screenHeight);
            }
        }, 0);
    }

    private void addPayTypeSection(Context context) {
        // Adds a divider, the amount-text row and another divider; the row is added with the
        // layout params it already carries, which must be LinearLayout params for the cast.
        rootLayout.addView(ViewUtils.createDivider(context, 1, 0, ActivityWindowHelper.dpToPx(context, UiConstants.PADDING_SIZE)));
        SplitTextRow splitTextRow = new SplitTextRow(context, "", PayOrderSession.forKey(CommonVars.SESSION_KEY).getAmountText());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) splitTextRow.getLayoutParams();
        splitTextRow.setPadding(ActivityWindowHelper.dpToPx(context, UiConstants.PADDING_SIZE), 0, ActivityWindowHelper.dpToPx(context, UiConstants.PADDING_SIZE), 0);
        splitTextRow.setLeftTextColor(UiConstants.TEXT_DARK);
        splitTextRow.setRightTextColor(UiConstants.TEXT_DARK);
        rootLayout.addView(splitTextRow, layoutParams);
        rootLayout.addView(ViewUtils.createDivider(context, 1, 0, ActivityWindowHelper.dpToPx(context, UiConstants.PADDING_SIZE)));

    }

    /**
     * Dispatches the pay-button tap by pay-type code, checked in this order. Branches that start a
     * network or external flow also put the button into its spinner and turn on touch
     * interception.
     */
    private void handlePayType(String payType) {
        if (payType.equals(PayType.ALIPAY_207.getCode()) || payType.equals(PayType.ALIPAY_BANK.getCode())) {
            PayPageController.startAliPay(getContext(), payType);
            payButton.setText("");
            payButton.startSpin();
            PayPageController.interceptTouch = true;
        } else if (payType.equals(PayType.BANK.getCode())) {
            // BANK uses the first stored card; with no card it opens card entry without a spinner
            // or interception.
            BankCardNetwork activeNetwork = getBankCardNetwork();
            if (activeNetwork != null) {
                startBankCardPay(activeNetwork);
                payButton.setText("");
                payButton.startSpin();
                PayPageController.interceptTouch = true;
            } else {
                showBankCardAdd();
            }
        } else if (payType.equals(PayType.UPOINTER_PAY_102.getCode())) {
            startUnionPay();
            payButton.setText("");
            payButton.startSpin();
            PayPageController.interceptTouch = true;
        } else if (PayCheckHelper.isQuickPay(PayType.fromCode(payType))) {
            showQuickPay();
        } else if (PayType.QQ_H5PAY == PayType.fromCode(payType) || PayType.WECHAT_H5PAY == PayType.fromCode(payType)) {
            payButton.setText("");
            payButton.startSpin();
            queryConfirmPay(payType);
            PayPageController.interceptTouch = true;
        } else {
            // Unsupported codes show a tip and make sure touches are not intercepted.
            PayPageController.showTip(getContext(), "暂不支持该支付方式", false);
            PayPageController.interceptTouch = false;
        }
    }

    public void showBankCardAdd() {
        // Each call builds a new entry view and adds it to the shared container; the field keeps
        // only the latest one for onBackPressed.
        bankCardAddView = new BankCardAddView(getContext());
        ViewController.getInstance().getContainer().addView(bankCardAddView);
    }

    /**
     * Opens the card pay view for the given URI and hides this page; onBackPressed shows the page
     * again after closing that view. If building or adding the view throws, the exception is
     * dropped and neither the flag nor the visibility changes.
     */
    private void showBankCardPay(String payUri) {
        try {
            bankCardPayView = new BankCardPayView(getContext(), payUri, loadingView);
            ViewController.getInstance().getContainer().addView(bankCardPayView);
            PayCtrl.payInProgress = true;
            this.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Brought to front so it covers earlier overlays in the container; payInProgress marks a
     * payment screen as open.
     */
    public void showQuickPay() {
        quickPayView = new AppPayCardView(getContext());
        ViewController.getInstance().getContainer().addView(quickPayView);
        ViewController.getInstance().getContainer().bringChildToFront(quickPayView);
        PayCtrl.payInProgress = true;
    }

    private void addPayTypeButton(Context context) {
        // The first resolved type is the default and is recorded before the fallback below, so the
        // recorded type can differ from the final currentPayType.
        currentPayType = payTypes[0];
        PageNavigator.recordPayType(currentPayType);
        String payTypeName = ActivityWindowHelper.getPayTypeName(currentPayType);
        if (currentPayType.equals(PayType.BANK.getCode())) {
            BankCardNetwork activeNetwork = getBankCardNetwork();
            if (activeNetwork != null) {
                String ellipsis = "";
                if (activeNetwork.getBankType().equalsIgnoreCase("2")) {
                    ellipsis = "";
                }
                // The card tail is the card's prefix and suffix in parentheses, appended to the
                // pay-type name.
                String bankCardTail = "(" + activeNetwork.getPrefix() + ellipsis + activeNetwork.getSuffix() + ")";
                payTypeName += bankCardTail;
            }
        } else if (currentPayType.equals(PayType.UPOINTER_PAY_102.getCode())) {
            String amount = PayOrderSession.forKey(CommonVars.SESSION_KEY).getAmount();
            // UPOINTER_PAY_102 falls back to the second type when one exists and the balance check
            // for the amount is not BALANCE_OK. For example, types {102, X} with a failed check
            // select X, while a single-entry list keeps 102 and only gets the suffix.
            if (payTypes.length > 1 && PayTypeConfig.getBalanceCode(amount) != PayTypeConfig.BALANCE_OK) {
                currentPayType = payTypes[1];
                payTypeName = ActivityWindowHelper.getPayTypeName(currentPayType);
            } else {
                payTypeName += PayTypeConfig.getSuffix();
            }
        }
        String payTypeIcon = ActivityWindowHelper.getPayTypeIcon(currentPayType);
        payTypeItem = new IconLabelBar(context);

        int iconWidth = ActivityWindowHelper.dpToPx(context, 20.0F);
        int iconHeight = iconWidth;
        // Item 3 is an empty leading slot; item 5 carries the icon, name and more-arrow, and
        // setCurrentPayType later updates it through setItemIcon(5, …).
        payTypeItem.addItem(3, null, 0, 0, "", UiConstants.TEXT_DARK);
        int moreWidth = ActivityWindowHelper.toPx(30);
        int moreHeight = moreWidth;
        payTypeItem.createItem(5, payTypeIcon, "pay_list_more.png", iconWidth, iconHeight, moreWidth, moreHeight, payTypeName, UiConstants.TEXT_DARK);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ActivityWindowHelper.dpToPx(context, 45.0F));
        payTypeItem.setPadding(ActivityWindowHelper.dpToPx(context, UiConstants.PADDING_SIZE), 0, ActivityWindowHelper.dpToPx(context, UiConstants.PADDING_SIZE), 0);
        payTypeItem.setLayoutParams(lp);
        rootLayout.addView(payTypeItem);
        rootLayout.addView(ViewUtils.createDivider(context, 1, 0, ActivityWindowHelper.dpToPx(context, UiConstants.PADDING_SIZE)));
        // This bar is the only IconLabelBar registered with this class as listener, which is how
        // onClick recognises it.
        payTypeItem.setOnClickListener(this);
    }

    private void updatePayTypeButton(String newType) {
        // Ignores an empty or unchanged type; otherwise it relabels the bar with the name plus the
        // PayTypeConfig suffix and the new icon.
        if (!TextUtils.isEmpty(newType)) {
            if (!currentPayType.equals(newType)) {
                currentPayType = newType;
                String payTypeName = ActivityWindowHelper.getPayTypeName(newType) + PayTypeConfig.getSuffix();
                String payTypeIcon = ActivityWindowHelper.getPayTypeIcon(newType);
                int width = ActivityWindowHelper.toPx(70);
                int height = width;
                payTypeItem.setItemContent(1, 3, payTypeIcon, width, height, payTypeName);
                currentPayType = PayType.UPOINTER_PAY_102.getCode();
            }
        }
    }

    /**
     * Added to this frame, not to rootLayout, with bottom gravity so it sits at the bottom edge
     * over the column.
     */
    private void addPayButton(Context context) {
        payButton = new LoadingButton(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LoadingButton.SIZE, Gravity.BOTTOM);
        layoutParams.bottomMargin = ActivityWindowHelper.dpToPx(context, UiConstants.ICON_SIZE);
        layoutParams.leftMargin = ActivityWindowHelper.dpToPx(context, UiConstants.PADDING_SIZE);
        layoutParams.rightMargin = ActivityWindowHelper.dpToPx(context, UiConstants.PADDING_SIZE);
        payButton.setText("");
        this.addView(payButton, layoutParams);
        payButton.setOnClickListener(this);
    }

    /**
     * 标记正在切换支付方式
     */
    private void showPayTypeList() {
        // The list is built once and attached to the grandparent with a 50dp top margin; the
        // grandparent must be a PayMainLayout2 because of the cast below.
        if (payTypeListView == null) {
            payTypeListView = new AppPayTypeListView2(getContext(), this, payTypes, preferentialApps);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
            layoutParams.topMargin = ActivityWindowHelper.dpToPx(getContext(), 50.0F);
            layoutParams.leftMargin = ActivityWindowHelper.dpToPx(getContext(), UiConstants.PADDING_SIZE);
            layoutParams.rightMargin = ActivityWindowHelper.dpToPx(getContext(), UiConstants.PADDING_SIZE);
            ((ViewGroup) getParent().getParent()).addView(payTypeListView, layoutParams);
        }
        // INVISIBLE rather than GONE keeps this page's space while the list covers it.
        // payInProgress and title-bar button mode 1 mark the open sub-screen until onBackPressed
        // resets them.
        setVisibility(View.INVISIBLE);
        payTypeListView.setVisibility(View.VISIBLE);
        PayCtrl.payInProgress = true;
        PayMainLayout2 page = (PayMainLayout2) getParent().getParent();
        page.getTitleBar().setLeftButton("", 1);
        // Records the click with the order number, amount and the type selected before any change.
        PageNavigator.recordPayTypeClick(PayOrderSession.forKey(CommonVars.SESSION_KEY).getOrderNo(),
                PayOrderSession.forKey(CommonVars.SESSION_KEY).getAmount(),
                currentPayType, "ClickPayType", "");
    }

    /**
     * 显示支付列表
     */
    private void showPreferentialList() {
        // Hides the page first; the list is only created, attached and logged when none exists, so
        // a second call while one is open changes nothing else.
        setVisibility(View.INVISIBLE);
        PayCtrl.payInProgress = true;
        if (preferentialListView == null) {
            PayMainLayout2 page = (PayMainLayout2) getParent().getParent();
            // The list gets the page as its host together with all discounts and the current best
            // one.
            preferentialListView = new AppPayTypeListView(getContext(), page, preferentialApps, bestPreferentialApp);
            page.getTitleBar().setLeftButton("", 1);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
            layoutParams.topMargin = ActivityWindowHelper.dpToPx(getContext(), 50);
            ((ViewGroup) getParent().getParent()).addView(preferentialListView, layoutParams);
            PageNavigator.recordPreferentialOpen();
        }
    }

    /**
     * Callback for a newly chosen pay type: updates item 5 of the bar and reruns the discount
     * choice, because discounts can be limited to certain pay types.
     */
    public void setCurrentPayType(String payType) {
        currentPayType = payType;
        String payItemIcon = ActivityWindowHelper.getPayTypeIcon(currentPayType);
        String payTypeName = ActivityWindowHelper.getPayTypeName(currentPayType);
        payTypeItem.setItemIcon(5, payTypeName, payItemIcon);
        if (preferentialApps != null) {
            applyPreferential(preferentialApps);
        }
    }

    /**
     * A null or empty list is ignored, so the previous list, best discount and session values stay
     * as they were.
     */
    public void setPreferentialApps(List<ReduceBeanForJyApp> reduceBeans) {
        Analytics.log("TAG_FOR_PREFERENTIAL", "AppTopBottomLy updatePreferential", "");
        if ((reduceBeans != null) && reduceBeans.size() > 0) {
            preferentialApps = reduceBeans;
            applyPreferential(preferentialApps);
        }
    }

    /**
     * Runs the view updates through the Activity's UI thread whichever thread calls it;
     * getContext() must be an Activity for the cast.
     */
    private void updatePreferentialUI() {
        Analytics.log("TAG_FOR_PREFERENTIAL", "AppTopBottomLy updatePreferentialUI", "");
        final String originAmount = PayOrderSession.forKey(CommonVars.SESSION_KEY).getAmount();
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != bestPreferentialApp && null != bestPreferentialApp.getPrivilege()) {
                    ReduceBeanForJyApp.Privilege privilege =  bestPreferentialApp.getPrivilege();
                    // The reduced amount is computed as a double and then rounded half-up to 2
                    // places. For example, "10.00" minus 1.5 gives 8.5, shown as "8.5". A
                    // non-numeric original amount makes parseDouble throw.
                    BigDecimal reduced = new BigDecimal(Double.parseDouble(originAmount) - privilege.getValue());
                    double newamount = reduced.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    // When the discount equals or exceeds the amount (5 minus 5 gives 0), only a
                    // log is written and the texts keep what they showed before, while the session
                    // still holds the reduction set in applyPreferential.
                    if (newamount > 0) {
                        String newAmountText = String.valueOf(newamount);
                        preferentialRow.setVisibility(View.VISIBLE);
                        reduceHintText.setVisibility(View.VISIBLE);
                        reduceHintText.setText("" + originAmount + "" + privilege.getValue());
                        payAmountText.setText("" + newAmountText);
                        preferentialItem.setItemText(5, "" + privilege.getValue());
                        Analytics.log("pay", "updatePreferentialUI", "");
                        Analytics.log("TAG_FOR_PREFERENTIAL", "AppTopBottomLy updatePreferentialUI", "");
                    } else {
                        Analytics.log("TAG_FOR_PREFERENTIAL", "AppTopBottomLy updatePreferentialUI", "优惠比原价大");
                    }
                } else { //没优惠的情况
                    // Without a discount the row and hint are hidden and the original amount is
                    // shown again.
                    preferentialRow.setVisibility(View.GONE);
                    reduceHintText.setVisibility(View.GONE);
                    payAmountText.setText("" + originAmount);
                }
            }
        });
    }

    /**
     * 获取可用的网络类型
     * @return
     */
    private BankCardNetwork getBankCardNetwork() {
        // Returns the first entry of the shared static network list, or null when it is empty;
        // callers treat null as no stored card.
        if (BankCardNetwork.networks.size() > 0) {
            return BankCardNetwork.networks.get(0);
        }
        return null;
    }

    /**
     * Union payment: shows the loading view, submits the order on a worker thread, and maps the
     * response to onPayResult and payWithType on the UI thread.
     */
    private void startUnionPay() {
        payOrder.setPayType(PayType.UPOINTER_PAY_102.getCode());
        loadingView = new LoadingView(getContext(), 0);
        showIn(getContext(), ViewController.getInstance().getContainer());
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("UPay", "开始创建订单 orderId:" + payOrder.getOrderNo());
                long start = System.currentTimeMillis();
                // The submit time is measured and recorded with the response under
                // "pay.order.proc".
                PayResponse response = PaySubmitter.submit(CommonVars.UNION_PAY_TYPE, payOrder.getOrderId(), new OrderRequest2(payOrder));
                long time = System.currentTimeMillis() - start;
                PerfMonitor.record("pay.order.proc", response, time);
                // Null data and error code 3 both count as failure (code 1); code 3 also sends an
                // error report.
                if (response.getData() == null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onPayResult(1, null);
                        }
                    });
                } else if (response.getErrCode() == 3) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onPayResult(1, null);
                        }
                    });
                    PayErrorReporter.report(payOrder.getOrderId(), 3, "");
                } else {
                    PayResult result = PayResult.parse(response.getData().toString());
                    // A null parse result posts nothing and leaves the loading view as it is.
                    if (result != null) {
                        Logs.d("UPay", "result->" + result.toString());
                        // Result code "01" means failure: it is logged with the response error and
                        // reported with the order token.
                        if (result.getCode().equalsIgnoreCase("01")) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    onPayResult(1, null);
                                }
                            });
                            Logs.e("UPay", 6048, "" + payOrder.getOrderNo() + "&" + "errCode=" + response.getErrCode() + "&errMsg=" + response.getErrMsg(), payOrder.getOrderId());
                            PayErrorReporter.reportWithToken(payOrder.getOrderId(), CommonVars.UNION_PAY_TYPE, null, payOrder.getToken());
                        } else if (result.getCode().equalsIgnoreCase("02") || result.getCode().equalsIgnoreCase("00")) {
                            final String message = result.getMessage();
                            final String code = result.getCode();
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.isEmpty(message)) {// failed
                                        onPayResult(1, null);
                                    } else {
                                        if (code.equalsIgnoreCase("00")) {
                                            onPayResult(0, null);
                                        }
                                        payWithType(message, PayOrderSession.forKey(CommonVars.SESSION_KEY).getPayCode(), false);
                                    }
                                }
                            });
                            // Launched on the worker thread right after posting, independently of
                            // when the posted runnable runs.
                            PayLauncher.launch(CommonVars.SESSION_KEY, 2, null);
                        }
                    }
                }
            }
        });
        // Runs on the calling thread as soon as the task is queued, not when the submission
        // finishes.
        PayCtrl.payInProgress = false;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
        // Tips are hidden only while touches are intercepted, that is, while a payment step is
        // underway.
        if (PayPageController.interceptTouch) {
            PayPageController.hideTips(getContext());
        }
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Unwinds one layer per press. The order is: overlays above the pay-type list, then the list
     * itself; then the discount list, stepping back through its inner screens before the list is
     * removed; then card entry, quick pay and card pay shown directly over this page.
     */
    @Override
    public void onBackPressed() {
        if (payTypeListView != null) {
            // Overlays opened while the pay-type list exists close with argument true; those in
            // the later branches close with false.
            payTypeListView.onShown();
            if (bankCardAddView != null && bankCardAddView.isShown()) {
                bankCardAddView.dismiss(true);
            } else if (quickPayView != null && quickPayView.isShown()) {
                quickPayView.close(true);
            } else if (bankCardPayView != null && bankCardPayView.isShown()) {
                bankCardPayView.close(true);
            } else {
                // Closing the list applies the type it left pending, restores the title bar, shows
                // this page and clears the in-progress flag.
                String pendingPayType = payTypeListView.getPendingPayType();
                updatePayTypeButton(pendingPayType);
                PayMainLayout2 page = (PayMainLayout2) getParent().getParent();
                page.getTitleBar().setLeftButton("", 0);
                page.getTitleBar().setMenuVisibility(View.VISIBLE);
                page.getTitleBar().setTitle("收银台");
                setVisibility(View.VISIBLE);
                PayCtrl.payInProgress = false;
                page.removeView(payTypeListView);
                payTypeListView = null;
            }
        } else if (preferentialListView != null) {
            // The discount list is removed only from its main screen; otherwise it steps back
            // inside itself.
            if (preferentialListView.isMainShown()) {
                PayMainLayout2 page = (PayMainLayout2) getParent().getParent();
                page.getTitleBar().setLeftButton("", 0);
                page.getTitleBar().setRightButton("", null);
                page.getTitleBar().setMenuVisibility(View.VISIBLE);
                page.getTitleBar().setTitle("收银台");
                PayCtrl.payInProgress = false;
                setVisibility(View.VISIBLE);
                page.removeView(preferentialListView);
                preferentialListView = null;
            } else {
                preferentialListView.onBack();
            }
        } else if (bankCardAddView != null && bankCardAddView.isShown()) {
            bankCardAddView.dismiss(false);
        } else if (quickPayView != null && quickPayView.isShown()) {
            quickPayView.close(false);
        } else if (bankCardPayView != null && bankCardPayView.isShown()) {
            bankCardPayView.close(false);
            // The card pay view hid this page, so the page is shown again here.
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The pay button dispatches on currentPayType before the navigation call and click record
        // run.
        if (v == payButton) {
            handlePayType(currentPayType);
            PayNavigator.navigate(getContext(), 1, currentPayType);
            PageNavigator.recordPayClick();
            Logs.trace("AppPayMainLy:handlePayBtn");
        } else if (v instanceof IconLabelBar) {
            // With a single pay type there is nothing to switch to, so only a tip is shown instead
            // of the list.
            if (payTypes.length == 1) {
                PayPageController.showTip(getContext(), "没有更多的支付方式了", false);
            } else {
                showPayTypeList();
                Logs.trace("AppPayMainLy:handleChangePayType");
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a payment step runs, this view takes every touch, so children such as the pay
        // button and the pay-type bar receive none.
        if (PayPageController.interceptTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Confirms a payment with payCode, which is a confirm number from the card flow or a pay-type
     * code for the H5 wallets, and opens the card pay view with the returned bank data.
     */
    public void queryConfirmPay(final String payCode) {
        loadingView = new LoadingView(getContext(), LoadingView.MODE_QUERY);
        // The query-mode loading view is attached but kept invisible.
        showIn(getContext(), ViewController.getInstance().getContainer());
        loadingView.setVisibility(View.INVISIBLE);
        // This page is made visible when either list field is null, which covers every case except
        // both lists being open.
        if (payTypeListView == null) {
            this.setVisibility(View.VISIBLE);
        }
        if (preferentialListView == null) {
            this.setVisibility(View.VISIBLE);
        }
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                final ConfirmQuery.ConfirmQueryResult queryResult = ConfirmQuery.query(payOrder, payCode);
                // Success needs a successful query and non-empty bank data; anything else reports
                // failure code 1.
                if (queryResult.isSuccess() && !TextUtils.isEmpty(queryResult.getBankData())) {
                    SdkContext.mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showBankCardPay(queryResult.getBankData());
                        }
                    });
                } else {
                    onPayResult(1, null);
                }
                // Both flags are reset on the worker thread after the outcome has been handled or
                // posted.
                PayPageController.interceptTouch = false;
                PayCtrl.payEnabled = false;
            }
        });
    }
}
