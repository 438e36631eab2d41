/*
 * Shows a dropdown popup of MenuItem entries and carries out the entry the user taps. The
 * constructor builds the window once: a root that dismisses on tap, a bordered frame, and a
 * ListView bound to MenuAdapter. MenuAdapter reads the items field, which setItems replaces and
 * clearItems empties. Taps reach onItemClick, which branches on the item's action code: opening a
 * help web page, logging, or starting a bank-card request with this popup as the callback.
 * onUnbindResult later logs the outcome and dismisses the loading dialog on the main thread.
 */
package cn.uc.paysdk.core.ui.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.control.ChannelInfo;
import cn.uc.paysdk.core.control.ViewController;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardNetwork;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardRequests;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.WebPageView;
import cn.uc.paysdk.core.ui.customviews.LoadingDialog;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.lib.graphics.drawable.ShapeDrawables;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.global.GlobalVars;

import java.util.ArrayList;

/**
 * 充值title右侧cmd按钮,显示的menu选项菜单
 */
public class TitleMorePopupMenu extends PopupWindow implements AdapterView.OnItemClickListener, BankCardRequests.BankCardCallback {
    /**
     * The page that action 0 opens inside a WebPageView.
     */
    private static final String HELP_URL = "http://helpdesk.example/selfservices/6666888?uc_param_str=einibicppfmivesifrutla&gameId=535356&sceneId=B01";
    private static final String LOG_TAG = "PopTitleMorePopupMenu";

    private ViewGroup container;
    /**
     * setItems replaces this reference, so the caller's list becomes the one MenuAdapter reads and
     * clearItems empties.
     */
    private ArrayList<MenuItem> items = new ArrayList<MenuItem>();
    private Context context;
    /**
     * Created by the first bindAdapter call. setItems relies on it existing, which holds once the
     * constructor has finished.
     */
    private MenuAdapter adapter;
    private   ListView listView;

    /**
     * 帮助页面
     */
    WebPageView helpView = null;

    public TitleMorePopupMenu(Context context) {
        super(context);
        this.context = context;
        // initWindow must run after context is stored, because every builder it calls reads
        // this.context.
        initWindow();
    }

    /**
     * 弹窗的根布局
     * @param context  context
     * @return ViewGroup
     */
    private ViewGroup createPopupContainer(Context context) {
        // The root is PopupSizes.WIDTH (160 dp) wide and left-aligns its child. buildContentView
        // makes a tap on it dismiss the popup.
        LinearLayout popContainer = new LinearLayout(context);
        popContainer.setGravity(Gravity.LEFT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ActivityWindowHelper.dpToPx(context, UiConstants.PopupSizes.WIDTH), FrameLayout.LayoutParams.WRAP_CONTENT);
        popContainer.setLayoutParams(layoutParams);
        return popContainer;
    }

    /**
     * 创建 展示记录 的 菜单列表
     *
     * @param context  context
     * @return ViewGroup
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private ViewGroup createListFrame(Context context) {
        LinearLayout wrapperFrame = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 3 dp right margin, with a background built from the PopupSizes fill and border colours
        // and a 4 dp value.
        layoutParams.rightMargin = ActivityWindowHelper.dpToPx(context, 3);
        wrapperFrame.setLayoutParams(layoutParams);
        wrapperFrame.setBackgroundDrawable(ShapeDrawables.createButtonDrawable(Color.parseColor(UiConstants.PopupSizes.BG_COLOR_HEX), Color.parseColor(UiConstants.PopupSizes.BORDER_COLOR_HEX), 1, ActivityWindowHelper.dpToPx(context, 4)));
        return wrapperFrame;
    }

    /**
     * 创建展示记录的列表
     *
     * @param context  组件
     * @return ListView
     */
    private ListView createListView(Context context) {
        ListView listView = new ListView(context);
        // The list is as wide as the root (160 dp), and its height wraps the rows.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ActivityWindowHelper.dpToPx(context, UiConstants.PopupSizes.WIDTH), LinearLayout.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(layoutParams);

        Drawable drawable = new ColorDrawable(Color.parseColor(UiConstants.PopupSizes.BORDER_COLOR_HEX));
        listView.setDivider(drawable);
        // Rows are separated by a 1 px divider in the border colour.
        listView.setDividerHeight(1);
        listView.setScrollContainer(false);

        // These margins still apply after setLayoutParams because the view holds this same params
        // object. MARGIN (4) is used as raw pixels, not converted from dp.
        layoutParams.topMargin = UiConstants.PopupSizes.MARGIN;
        layoutParams.bottomMargin = UiConstants.PopupSizes.MARGIN;
        return listView;
    }

    /**
     * 初始化菜单类
     */
    private void initWindow() {
        // Focusable plus outside-touchable lets a tap outside close the popup. PopupWindow needs a
        // background drawable for outside touches to dismiss it on older Android versions.
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));
        // The content must exist before populate, because bindAdapter sets the adapter on
        // listView.
        buildContentView();
        populate();
    }

    /**
     * fill views with data
     */
    private void populate() {
        // prepareData has an empty body, so populate only attaches or refreshes the adapter.
        prepareData();
        bindAdapter();
    }

    private void prepareData() {
    }

    /**
     * bind adapter
     */
    private void bindAdapter() {
        // The first call attaches a new adapter. Later calls, such as the one from clearItems,
        // only notify it that the list changed.
        if (adapter == null) {
            adapter = new MenuAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * construct content view
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void buildContentView() {
        ViewGroup contentView = createPopupContainer(this.context);
        // Taps that land on the root but outside the list close the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView = createListView(this.context);
        listView.setOnItemClickListener(this);

        // The window sizes itself to its content: the 160 dp root and the height of the rows.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        container = createListFrame(this.context);
        container.addView(listView);
        contentView.addView(container);

        setContentView(contentView);
    }

    @Override
    public void onUnbindStart() {
    }

    @Override
    public void onUnbindResult(boolean isSuccess) {
        // Logs the result with the session's bind id only when a session exists for the current
        // pay context. For example, success logs result=s.
        ChannelInfo bundlePayInfo = PayOrderSession.lookup(CommonVars.payContext);
        if (bundlePayInfo != null) {
            Logs.event(LOG_TAG, "RemoveBankCard", "bindID=" + bundlePayInfo.getBindId() + "&result=" + (isSuccess ? "s" : "f"));
        }

        // Posted to the main-thread handler so the dialog is dismissed on the UI thread, whichever
        // thread delivers this callback.
        GlobalVars.MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.INSTANCE.dismissDialog();
            }
        });
    }

    public void refresh() {}

    /**
     * Forwards to onUnbindResult, so card removal gets the same logging and dialog dismissal.
     */
    public void onCardRemoved(boolean success) { onUnbindResult(success); }

    /**
     * local holder which stores the components of menu item views
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        OptionRowView row;
        int position;
    }

    /**
     * local adapter used by ListView
     */
    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A row is built only when the ListView offers none to recycle. A recycled row reuses
            // the holder in its tag.
            if (null == view) {
                holder = new ViewHolder();

                OptionRowView rowView = new OptionRowView();
                // The listener reads the holder from the clicked view's tag. For every row but the
                // last, it calls onItemClick with a null parent.
                rowView.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        if (holder.position != items.size() - 1) //最后一项不触发点击
                            onItemClick(null, v, holder.position, v.getId());
                    }
                });
                view = rowView.createRow(context);

                holder.icon = rowView.getIcon();
                holder.title = rowView.getLabel();
                holder.row = rowView;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A null entry skips binding, so a recycled row keeps its previous content.
            MenuItem item = items.get(position);
            if (null != item) {
                if (null != item.icon) {
                    holder.icon.setImageDrawable(item.icon);
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
                // Titles pass through Html.fromHtml, so simple markup in a title is rendered.
                holder.title.setText(Html.fromHtml(item.title));
                holder.position = position;
                // The last row is drawn grey and disabled and the others dark and enabled, matching
                // its role as a footer; a recycled row is set again for its new position.
                holder.row.setRowEnabled(items.size() - 1 != position);
                if (items.size() - 1 == position) {
                    holder.title.setTextColor(Color.parseColor("#" + "999999"));
                } else {
                    holder.title.setTextColor(Color.parseColor("#" + "333333"));
                }
            }

            return view;
        }
    }

    /**
     * Relies on the adapter the constructor created.
     */
    public void setItems(ArrayList<MenuItem> items) {
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the current list in place, which after setItems is the caller's own list, then
     * refreshes the adapter.
     */
    public void clearItems() {
        this.items.clear();
        populate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Action 0 opens the help page over the current container, 1 only logs, and 2 unbinds
        // the first bound bank card (queryBoundCards(0, ...)) when any are cached.
        MenuItem item = items.get(position);
        if (null != item) {
            // Any exception thrown by an action is caught here, which also skips dismiss for that
            // tap.
            try {
                if (item.action == 0) {
                    // This local container comes from ViewController, not from the popup's field
                    // of the same name.
                    ViewGroup container = ViewController.getInstance().getContainer();
                    helpView = new WebPageView(context, HELP_URL);
                    container.addView(helpView);
                    Logs.event(LOG_TAG, "helpClick", "clicked");
                } else if (item.action == 1) {
                    Logs.event(LOG_TAG, "quickUnbind", "payType=211&from=menu");

                } else if (item.action == 2) {
                    Logs.event(LOG_TAG, "bankUnbind", "payType=519&from=menu");

                    // The request is sent only when BankCardNetwork holds a non-empty list.
                    // Otherwise the tap just logs and dismisses.
                    if (BankCardNetwork.boundCards != null && !BankCardNetwork.boundCards.isEmpty()) {
                        BankCardRequests.queryBoundCards(0, CommonVars.payContext, TitleMorePopupMenu.this);
                        // The loading dialog stays up until onUnbindResult dismisses it on the
                        // main thread.
                        LoadingDialog.INSTANCE.showDialog(context, ResourceLoader.getString("bankCradQueryDialog"));
                    }
                }
                dismiss();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

}
