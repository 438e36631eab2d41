/*
 * Shows the chosen price-reduction offer inside the host pay layout and lets the user open the
 * full offer list. A header row states the total deduction, and a summary row below it shows the
 * offer's amount, title and tips. Clicking the header swaps these rows for a ReduceInfoView, and
 * onBack swaps them back. listShown is the flag that showList and onBack keep in step with the
 * views, and isMainShown exposes it.
 */
package cn.uc.paysdk.core.ui.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.pay.umk.service.reduce.domain.rule.ReduceBeanForJyApp;
import cn.uc.paysdk.core.ui.BasePayView;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.PayPageCallback;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.lib.image.utils.ImageViewUtils;

import java.util.List;

public class AppPayTypeListView extends BasePayView implements PayPageCallback {
    private static final String TAG = "AppPayTypeListView";

    List<ReduceBeanForJyApp> privileges;
    private ReduceInfoView listView;
    private LinearLayout mainLayout;
    private ReduceBeanForJyApp selectedPrivilege;
    private PayMainLayout2 host;
    private boolean listShown;

    public AppPayTypeListView(Context context,ViewGroup container, List<ReduceBeanForJyApp> privileges,
                              ReduceBeanForJyApp selectedPrivilege) {
        super(context);

        // The container must be a PayMainLayout2. Its title bar is retitled and given a "完成"
        // button that forwards clicks to the title bar's own handler. The button is hidden at
        // once, and showList shows it with the list.
        host = (PayMainLayout2) container;
        host.getTitleBar().setTitle("选择优惠");
        host.getTitleBar().setRightButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.getTitleBar().onClick(v);
            }
        });
        host.getTitleBar().setMenuVisibility(View.GONE);
        this.privileges = privileges;
        this.selectedPrivilege = selectedPrivilege;

        initialize();

        // Sets the global pay-in-progress flag as soon as this page is built.
        cn.uc.paysdk.core.control.PayCtrl.payInProgress = true;

        mainLayout = new LinearLayout(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(params);

        addHeaderRow(context);
        addSummaryRow(context);

        addView(mainLayout);

        // The list is built now but attached only in showList. Its initial index is -1 when
        // selectedPrivilege is not in the list, as List.indexOf returns.
        int initialIdx = this.privileges.indexOf(selectedPrivilege);
        listView = new ReduceInfoView(context, this.privileges, initialIdx);
    }

    private void initialize() {
    }

    /**
     * Builds the summary row: "¥" and the offer value at left, then a column with the title and a
     * one-line tips text after them. A tinted tick icon is pinned right when its bitmap loads.
     * selectedPrivilege must be non-null, since its value and tips are read directly.
     */
    private void addSummaryRow(Context context){
        RelativeLayout row = new RelativeLayout(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ActivityWindowHelper.dp2px(context, UiConstants.CardStyles.HEIGHT)));

        TextView pre = new TextView(context);
        pre.setText("¥");
        pre.setTextColor(UiConstants.CardStyles.ACCENT_COLOR);
        pre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        TextView main = new TextView(context);
        main.setText(selectedPrivilege.getPrivilege().getValue()+"");
        main.setTextColor(UiConstants.CardStyles.ACCENT_COLOR);
        main.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        LinearLayout amtLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        priceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        priceParams.addRule(RelativeLayout.CENTER_VERTICAL);
        priceParams.leftMargin = ActivityWindowHelper.dp2px(context, 20.0F);
        amtLayout.setLayoutParams(priceParams);
        amtLayout.addView(pre);
        amtLayout.addView(main);

        LinearLayout textWrap = new LinearLayout(context);
        textWrap.setOrientation(LinearLayout.VERTICAL);

        // Leaves room for the icon and margins: screen width minus CardStyles.WIDTH plus 36 dp,
        // converted to pixels.
        int width = ActivityWindowHelper.getScreenWidth(context) - ActivityWindowHelper.dp2px(context, UiConstants.CardStyles.WIDTH + 20.0F + 16.0F);
        LinearLayout.LayoutParams textP = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        textP.leftMargin = ActivityWindowHelper.dp2px(context, 20.0F);
        textP.gravity = Gravity.CENTER_VERTICAL;
        textWrap.setLayoutParams(textP);

        TextView title = new TextView(context);
        title.setText("立减优惠");
        title.setTextColor(UiConstants.CardStyles.CardTextStyle.TEXT_COLOR_DARK);
        title.setTextSize(16);
        textWrap.addView(title);
        TextView hints = new TextView(context);
        hints.setText(selectedPrivilege.getTips());
        hints.setTextColor(UiConstants.CardStyles.CardTextStyle.TEXT_COLOR_GRAY);
        hints.setTextSize(12);
        hints.setLines(1);
        hints.setPadding(0, ActivityWindowHelper.dp2px(context, 2.0F), 0, 0);
        textWrap.addView(hints);

        Bitmap tick = DrawableUtils.getBitmap(getContext(), "icon_tick.png");
        if(tick != null){
            Bitmap bmp = ImageViewUtils.tintBitmap(tick, ViewUtils.ICON_TINT);
            Drawable d = new BitmapDrawable(getResources(), bmp);
            d.setBounds(0, 0, ActivityWindowHelper.dp2px(getContext(), 16.0F), ActivityWindowHelper.dp2px(context, 16.0F));
            ImageView image = new ImageView(context);
            image.setImageDrawable(d);

            RelativeLayout.LayoutParams  param = new RelativeLayout.LayoutParams(ActivityWindowHelper.dp2px(getContext(), 16.0F), ActivityWindowHelper.dp2px(getContext(), 16.0F));
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param.addRule(RelativeLayout.CENTER_VERTICAL);
            param.rightMargin = ActivityWindowHelper.dp2px(context, UiConstants.CardStyles.RADIUS);
            image.setLayoutParams(param);
            row.addView(image);
        }
        // amtLayout keeps LinearLayout's default horizontal orientation, so the text column lands
        // to the right of the price.
        amtLayout.addView(textWrap);
        row.addView(amtLayout);

        View divider = ViewUtils.createDivider(context, 1, 0, ActivityWindowHelper.dp2px(getContext(), 20.0F));

        mainLayout.addView(row);
        mainLayout.addView(divider);
    }

    /**
     * Builds a 32 dp row with the total deduction on the left and a "more" arrow on the right. The
     * whole row is the click target that opens the list and reports the entry click.
     */
    private void addHeaderRow(Context context){
        RelativeLayout row = new RelativeLayout(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ActivityWindowHelper.dp2px(context, 32.0F)));

        TextView label = new TextView(context);
        label.setText("已选择优惠立减，共抵用¥" + selectedPrivilege.getPrivilege().getValue());
        label.setTextColor(UiConstants.CardStyles.ACCENT_COLOR);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.leftMargin = ActivityWindowHelper.dp2px(context, 20.0F);
        label.setLayoutParams(p);

        ImageView arrow = new ImageView(context);
        arrow.setImageDrawable(DrawableUtils.getScaledDrawable(context, "icon_more.png", new float[0]));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ActivityWindowHelper.dp2px(context, UiConstants.CardStyles.WIDTH), ActivityWindowHelper.dp2px(context, UiConstants.CardStyles.WIDTH));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = ActivityWindowHelper.dp2px(context, 20.0F);
        arrow.setLayoutParams(params);

        row.addView(label);
        row.addView(arrow);
        row.setBackgroundColor(UiConstants.CardStyles.CardTextStyle.BG_COLOR_LIGHT);
        mainLayout.addView(row);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();

                PageNavigator.onPrivilegeEntryClick();
            }
        });
    }

    /**
     * Does nothing without a list. Hiding mainLayout also hides the header, so the list cannot be
     * added twice before onBack removes it.
     */
    private void showList(){
        if(listView != null){
            this.addView(listView);
            listShown = true;
            mainLayout.setVisibility(View.GONE);

            host.getTitleBar().setMenuVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing, hiding and destroying the page need no work here; the list state survives them.
     */
    @Override
    public void onPageShow() {

    }

    @Override
    public void onPageHide() {

    }

    @Override
    public void onPageDestroy() {

    }

    /**
     * Only undoes showList; when the main rows are already showing it does nothing, and
     * isMainShown tells callers which case applies.
     */
    @Override
    public void onBack() {
        if(listView != null && listShown){
            this.removeView(listView);
            listShown = false;
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isMainShown(){
        return !listShown;
    }
}
