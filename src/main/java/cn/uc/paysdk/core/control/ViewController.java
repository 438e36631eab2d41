/*
 * A single shared instance builds and tears down the payment cashier UI inside a host Activity
 * that implements IActivityControl. init must run first: it stores the activity and registers
 * callbackListener, through which the activity reports closes, refreshes, key presses and
 * permission results as numeric status codes. showActivity wraps a content view, chosen by
 * CommonVars.uiStyle, in a FrameLayout container. releaseViews clears the container, content view,
 * exit prompt and activity together, and later public calls check these for null. Back-press
 * behaviour depends on static flags in PayCtrl and PayPageController that other code also sets.
 */
package cn.uc.paysdk.core.control;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.uc.pay.umk.service.reduce.domain.rule.ReduceBeanForJyApp;
import cn.uc.pay.umk.service.reduce.rebate.ReduceInfoRequest;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.stats.Analytics;
import cn.uc.paysdk.core.request.AuthHelper;
import cn.uc.paysdk.core.ui.ChannelManager;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.PayMainView;
import cn.uc.paysdk.core.ui.app.PayMainLayout2;
import cn.uc.paysdk.core.ui.app.AppPopupView;
import cn.uc.paysdk.core.ui.app.PayPageController;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.widgets.ExitPayTipView;
import cn.uc.paysdk.core.ui.widgets.PreferentialView;
import cn.uc.paysdk.core.ui.widgets.RefreshableView;
import cn.uc.paysdk.core.ui.widgets.UiThemeConfig;
import cn.uc.paysdk.face.IActivityControl;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;
import cn.uc.paysdk.lib.global.GlobalVars;

import java.util.List;

public class ViewController {
    private static final String TAG = "SdkViewCtrl";

    private Activity activity = null;
    private LinearLayout exitTipView;
    /**
     * True only when init saw work type 3. handlePermissionResult then finishes the activity after
     * it has processed the results.
     */
    private boolean needFinish = true;
    /**
     * Taken from the init bundle. When it is set, showActivity puts the new content view into its
     * loading state right away.
     */
    private boolean buyPreferential;

    private FrameLayout container;

    /**
     * Volatile so that callers of refreshReduce, showLoading or refreshUI, and the Runnables they
     * post, see the latest view or the null left by releaseViews.
     */
    private volatile PayMainView contentView;

    // 单例模式
    private static ViewController INSTANCE = new ViewController();

    private ViewController() {
        super();
    }

    public static ViewController getInstance() {
        return INSTANCE;
    }

    /**
     * Handed to the host activity in init. The activity reports events as a status code plus an
     * optional Bundle, and every code returns false.
     */
    private CallbackListener<Boolean, Bundle> callbackListener = new CallbackListener<Boolean, Bundle>() {

        @Override
        public Boolean callback(int status, Bundle data) {
            return handleStatus(status, data);
        }

        Boolean handleStatus(int statuscode, Bundle bundle) {
            Logs.d(TAG, "==CallbackListener== statuscode="+statuscode);
            switch (statuscode) {
                // Code 2 closes the view and also clears PayCtrl.payInProgress, so a later back
                // press is no longer ignored. Code 6 only closes the view.
                case 2:
                    ViewController.this.onPayViewClosed();
                    PayCtrl.payInProgress = false;
                    break;
                case 6:
                    ViewController.this.onPayViewClosed();
                    break;
                case 9: // 刷新页面
                    if (contentView != null) {
                        contentView.refresh();
                    }
                    break;
                case 10:
                    if (contentView != null){
                        contentView.onRequestStart();
                    }
                    break;
                // Key events arrive as a bundle carrying "keyCode". Only KEYCODE_BACK is acted on,
                // and a null bundle is skipped.
                case 11: // 按键事件
                    if (bundle != null) {
                        int keyCode = bundle.getInt("keyCode");
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPressed();
                        }
                    }
                    break;
                case 14:
                    ViewController.this.onBackPressed();
                    break;
                // Permission results arrive as a single "result" string. handlePermissionResult
                // parses it and may finish the activity.
                case 15: // 权限控制请求
                    String requestStr = bundle.getString("result");
                    Logs.d(TAG, requestStr);
                    if (handlePermissionResult(bundle)) {
                        break;
                    }
                    break;
                default:
            }
            return false;
        }
    };

    /**
     * Builds the exit prompt at most once: while exitTipView is set, or once the activity is
     * finishing, nothing is built. Style 0 uses ExitPayTipView; any other style uses an
     * AppPopupView with a fixed title and a body read from resources. Without a container the
     * prompt is created but not attached.
     */
    private void addExitTipView(Context context) {
        if (exitTipView == null && isActivityAlive()) {
            if (CommonVars.uiStyle == 0){
                exitTipView = new ExitPayTipView(context);
            }else {
                String msg = ResourceLoader.getString("ExitPayTipView.body");
                exitTipView = new AppPopupView(context, "确定取消支付吗？", msg, true);
            }
            if (container != null) {
                container.addView(exitTipView);
            }
        }
    }

    /**
     * Splits "result" on backticks into "permission=code" entries, so "P=0`Q=1" gives two entries,
     * and an entry without exactly one "=" is skipped. Returns true whenever the key is present,
     * even if the string is empty, and in that case first finishes the activity when needFinish is
     * set.
     */
    private boolean handlePermissionResult(Bundle bundle) {
        if (bundle.containsKey("result")) {
            String requestStr = bundle.getString("result");
            if (!TextUtils.isEmpty(requestStr)) {
                String[] results = requestStr.split("\\`");
                if (results == null || results.length <= 0) {
                } else {
                    for (String str : results) {
                        String[] item = str.split("=");
                        if (item == null || item.length != 2)
                            continue;
                        if (item[0].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            Logs.d(TAG, "need handle READ_PHONE_STATE,result=" + item[1]);
                            // Code "0" for READ_PHONE_STATE starts authorization for the current
                            // game. Any other code goes to the denied path.
                            if (item[1].equals("0")) {
                                AuthHelper.authorize(CommonVars.gameId);
                            } else {
                                onPhoneStateDenied();
                            }
                        } else if (item[0].equalsIgnoreCase(Manifest.permission.SEND_SMS)) {
                            String[] permissions = new String[] { item[0] };
                            int[] result = new int[] { Integer.parseInt(item[1]) };
                            Logs.d(TAG, "need handle READ_PHONE_STATE");
                        }
                    }
                }
            }

            // Because needFinish is set only for work type 3, a permission-only launch closes once
            // its results are handled.
            if (needFinish) {
                finishActivity();
            }

            return true;
        }

        return false;
    }

    /**
     * Lets the content view free its resources before releaseViews drops the reference, then marks
     * the SDK activity as no longer shown. The activity itself is not finished here.
     */
    private void onPayViewClosed() {
        if (contentView != null) {
            contentView.release(); // 释放资源
        }
        releaseViews();
        CommonVars.sdkActivityShown = false;
        Logs.d(TAG, "CommonVars.SDK_ACTIVITY_IS_SHOW=" + CommonVars.sdkActivityShown);
    }

    /**
     * There are three outcomes. While a payment is in progress or touches are intercepted, no
     * prompt is shown. When payment is enabled and the activity is alive, the exit prompt is
     * created or made visible again. Otherwise the activity finishes only if a payment was
     * requested. In every case a present content view is then told about the back press.
     */
    private void onBackPressed() {
        Logs.d(TAG, "==onBackPressed== sShowExitTip=" + PayCtrl.payEnabled + "==sIs2BackPage==" + PayCtrl.payInProgress);
        if (PayCtrl.payInProgress || PayPageController.interceptTouch) {
            Logs.trace("SDKActivity:onBackPressed:1");
        } else {
            if (PayCtrl.payEnabled && isActivityAlive()) {
                Logs.d(TAG, exitTipView == null ? "null" : "notnull");
                if (null == exitTipView) {
                    addExitTipView(activity);
                } else {
                    exitTipView.setVisibility(View.VISIBLE);
                }
                // Logs an ExitPage event tagged with the page the user came from.
                String param = "type=1&from=" + PageNavigator.fromPage;
                Logs.event(TAG, "ExitPage", param);

                // A prompt that was only made visible again may sit below children added later, so
                // it is raised above them.
                if (container != null && exitTipView != null) {
                    Logs.d(TAG, "aaaaaa");
                    container.bringChildToFront(exitTipView);
                }
                Logs.trace("SDKActivity:onBackPressed:2");
            } else {
                if (PayCtrl.payRequested) {
                    finishActivity();
                }
                Logs.trace("SDKActivity:onBackPressed:3");
            }
        }
        if (contentView!=null) {
            contentView.onBackPressed();
            Logs.trace("SDKActivity:onBackPressed:4");
        }
    }

    /**
     * After this, isActivityAlive returns false and the public methods skip their work until init
     * supplies an activity again.
     */
    private void releaseViews() {
        Logs.d(TAG, "==finish==");
        if (null != container) {
            container.removeAllViews();
            container = null;
        }
        exitTipView = null;
        contentView = null;
        activity = null;
    }

    private void onPhoneStateDenied() {
        Logs.d(TAG, "handlePhoneStateDenied");
    }

    /** 初始化View */
    public void init(Activity act, Bundle aData) {
        // Only activities implementing IActivityControl are accepted; any other activity is logged
        // and ignored. Work type 3 expects a "permissions" array and finishes at once if it is
        // absent. Any other type builds the cashier through showActivity.
        if (act != null && act instanceof IActivityControl) {
            ((IActivityControl) act).setListener(callbackListener);
            activity = act;
            UiThemeConfig.loadConfig(activity);
            ActivityWindowHelper.setupWindow(activity);

            int type = aData.getInt("activity_work_type");
            buyPreferential = aData.getBoolean("buy_preferential");
            if (3 != type) {
                needFinish = false;
                showActivity(aData);
            } else {
                needFinish = true;
                String[] permissions = aData.getStringArray("permissions");
                if (permissions == null) {
                    finishActivity();
                }
            }
        } else {
            Logs.e(TAG, 6017, "init actvitiy is null", "");
        }

        Logs.d(TAG, "init SDKView");
    }

    /** 显示activity */
    public void showActivity(Bundle aData) {
        // A "state" bundle means a restore: the shared variables are restored from it and the
        // views are released rather than rebuilt. Only work type 0 builds a view.
        Logs.d(TAG, "==activity show==");
        // Clears navigation history and sets the origin page to 1, so exit events logged later
        // report this origin.
        PageNavigator.reset();
        PageNavigator.fromPage = 1;
        if (null != activity) {
            if (aData != null && aData.containsKey("state")) {
                GlobalVars.restore(aData.getBundle("state"));
                releaseViews();
            } else if (aData == null) {
                Logs.e(TAG, 6018, "data is null", "");
                releaseViews();
            } else {
                int type = aData.getInt("activity_work_type");
                switch (type) {
                    case 0: {
                        // If the current session has no channel info, nothing is shown and all
                        // references are released. An empty code string leaves channelCodes null
                        // rather than producing a one-element array holding "".
                        ChannelInfo info = ChannelManager.getChannel(CommonVars.sessionId);
                        String channelCodes[] = null;
                        if (info != null) {
                            if (info.getChannelCodes().length() > 0) {
                                channelCodes = info.getChannelCodes().split(",");
                            }

                            container = new FrameLayout(activity);

                            // Turns on the exit-prompt branch of onBackPressed.
                            PayCtrl.payEnabled = true;

                            // Style 0 gets a lighter overlay (alpha 0x44) and keeps the current
                            // orientation. Style 1 gets a darker overlay (alpha 0x88) and forces
                            // portrait.
                            if (CommonVars.uiStyle == 0) {
                                contentView = new PreferentialView(activity, channelCodes);
                                container.setBackgroundColor(0x44000000);
                            } else if (CommonVars.uiStyle == 1){
                                contentView = new PayMainLayout2(activity, channelCodes);
                                // Offers that arrived while the cashier was being built.
                                contentView.refreshReduce(ReduceInfoRequest.reduceBeans);
                                container.setBackgroundColor(0x88000000);
                                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                            }
                            container.addView(contentView);
                            activity.setContentView(container);

                            if (buyPreferential) {
                                contentView.showLoading();
                            }

                            Analytics.trace("startAct", "end:", "end:" + System.currentTimeMillis());
                        } else {
                            releaseViews();
                        }
                    }
                        break;
                }
            }
        } else {
            Logs.e(TAG, 6017, "activity 为空!", "");
        }
    }

    /**
     * Forwards discount rules to the live content view. If no view exists yet, the rules are not
     * kept here and only an error is logged.
     */
    public void refreshReduce(final List<ReduceBeanForJyApp> reduceBeans) {
        if (contentView != null) {
            contentView.refreshReduce(reduceBeans);
            Analytics.debug("refreshReduce", "view not create", IShareVarsOperater.getGAME_ID());
        } else {
            Analytics.error("refreshReduce", "view not create", IShareVarsOperater.getGAME_ID());
        }
    }

    public FrameLayout getContainer() {
        return container;
    }

    /** 显示加载 loading */
    public void showLoading() {
        // The null check runs inside the posted Runnable because releaseViews may clear
        // contentView between posting and running.
        Analytics.trace("TAG_FOR_PREFERENTIAL", "AppPayMainLy showLoading ", "mActivity is null:" + (activity == null));
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (contentView != null)
                        contentView.showLoading();
                }
            });
        }
    }

    /** 隐藏显示加载 loading */
    public void hideLoading() {
        Analytics.trace("TAG_FOR_PREFERENTIAL", "AppPayMainLy hideLoading ", "mActivity is null:" + (activity == null));
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (contentView != null)
                        contentView.hideLoading();
                }
            });
        }
    }

    public boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Refreshes, on the UI thread, only the first direct child of the content view that implements
     * RefreshableView. Any exception thrown while searching or posting is swallowed.
     */
    public void refreshUI() {
        if (contentView != null) {
            try {
                final RefreshableView refreshable = findRefreshableView();
                if (refreshable != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logs.d(TAG, "refreshUI");
                            refreshable.refresh();
                        }
                    });
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Searches only the direct children, in index order, and returns the first match or null.
     */
    public RefreshableView findRefreshableView() {
        View view = null;
        if (contentView != null) {
            for (int i = 0; i < contentView.getChildCount(); i++) {
                view = contentView.getChildAt(i);
                if (view instanceof RefreshableView) {
                    return (RefreshableView) view;
                }
            }
        }
        return null;
    }

    /** 关闭activity */
    public void finishActivity() {
        // Acts only while the activity is alive, so a second call after finishing or releasing
        // does nothing. The exit animation is disabled before finish, and PageNavigator then pops
        // a page that was queued while the activity was open, shown by pendingPage not being -1.
        if (isActivityAlive()) {
            activity.overridePendingTransition(0, 0);
            activity.finish();
            releaseViews();

            // SDKActivity finish 后，处理可能未被处理的事件
            PageNavigator.setTransition(PageNavigator.animIn, PageNavigator.animOut);
            if (PageNavigator.pendingPage != -1) {
                PageNavigator.popPage();
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }
}
