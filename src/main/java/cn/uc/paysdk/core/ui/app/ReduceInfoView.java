/*
 * Builds a white vertical panel for the selected reduce beans. It has a flagged heading, one line
 * per bean tip with the selected line highlighted, then a flagged usage heading and a fixed note.
 * The constructor assembles everything at once. createFlagView supplies the marker drawn before
 * both headings, and createUsageList turns the bean list into rows. No fields keep the views or
 * the data, so showing a different selection means building a new view.
 */
package cn.uc.paysdk.core.ui.app;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.pay.umk.service.reduce.domain.rule.ReduceBeanForJyApp;
import cn.uc.paysdk.core.ui.layout.LayoutBuilders;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.lib.graphics.drawable.ShapeDrawables;

import java.util.List;

/**
 * 选中的立减优惠页面view.
 */
public class ReduceInfoView extends LinearLayout {

    /**
     * Both sizes are applied as dip through COMPLEX_UNIT_DIP: 16 for the two headings, and 14 for
     * the tip lines and the note.
     */
    private final static int TITLE_TEXT_SIZE = 16;
    private final static int BODY_TEXT_SIZE = 14;
    /**
     * Grey marks unselected tips and the note text. Dark marks the selected tip and the usage
     * heading.
     */
    private final static int GRAY_COLOR = Color.parseColor("#999999");
    private final static int DARK_COLOR = Color.parseColor("#333333");

    /**
     * 选中的立减优惠
     */
    public ReduceInfoView(Context context, List<ReduceBeanForJyApp> reduceBeans, int selectedIndex) {
        super(context);

        // Each margin is converted from dp for the screen density: 16 dp on the left and right,
        // and 20 dp on top.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = ActivityWindowHelper.dpToPx(context, 16);
        layoutParams.rightMargin = ActivityWindowHelper.dpToPx(context, 16);
        layoutParams.topMargin = ActivityWindowHelper.dpToPx(context, 20);
        setLayoutParams(layoutParams);
        // The title, rules and notes stack top to bottom.
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        // The heading row is a 6x14 dp flag with a 5 dp gap, then the single-line title filling
        // the rest of the width.
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        final TextView title = new TextView(context);
        title.setText("已选最佳立减优惠");
        title.setSingleLine();
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_TEXT_SIZE);
        title.setTextColor(Color.BLACK);
        LayoutBuilders.forLinear(titleRow)
                .view(createFlagView(context))
                .width(ActivityWindowHelper.dpToPx(context, 6))
                .height(ActivityWindowHelper.dpToPx(context, 14))
                .gravityCenterVertical().rightMargin(ActivityWindowHelper.dpToPx(context, 5))
                .view(title)
                .matchWidth().gravityCenterVertical()
                .done2();

        // selectedIndex is passed on unchanged. An index outside the list leaves every tip grey
        // with its bullet hidden.
        View usageView = createUsageList(context, reduceBeans, selectedIndex);

        // The usage heading repeats the flag layout. Unlike the title, it sets no width of its own
        // and uses the dark colour.
        LinearLayout usageTitleRow = new LinearLayout(context);
        usageTitleRow.setOrientation(HORIZONTAL);
        final TextView reduceText = new TextView(context);
        reduceText.setText("使用说明");
        reduceText.setSingleLine();
        reduceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_TEXT_SIZE);
        reduceText.setTextColor(DARK_COLOR);
        LayoutBuilders.forLinear(usageTitleRow)
                .view(createFlagView(context))
                .width(ActivityWindowHelper.dpToPx(context, 6))
                .height(ActivityWindowHelper.dpToPx(context, 14))
                .gravityCenterVertical()
                .rightMargin(ActivityWindowHelper.dpToPx(context, 5))
                .view(reduceText)
                .gravityCenterVertical()
                .done2();
        // The note is not single-line, so it wraps onto as many lines as the panel width needs.
        final TextView useText = new TextView(context);
        useText.setText("有立减+其他方式的组合订单，当立减失效时，其他方式成功充值部分会自动转存到账户U点");
        useText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BODY_TEXT_SIZE);
        useText.setTextColor(GRAY_COLOR);
        // Children are added in display order: title row (10 dp below), tip list (20 dp below),
        // usage heading (10 dp below), then the note indented 10 dp.
        LayoutBuilders.forLinear(this)
                .view(titleRow)
                .matchWidth()
                .bottomMargin(ActivityWindowHelper.dpToPx(context, 10))
                .view(usageView)
                .matchWidth()
                .bottomMargin(ActivityWindowHelper.dpToPx(context, 20))
                .view(usageTitleRow).matchWidth()
                .bottomMargin(ActivityWindowHelper.dpToPx(context, 10)).view(useText).leftMargin(ActivityWindowHelper.dpToPx(context, 10))
                .matchWidth()
                .done2();
    }

    /**
     * 标题前的小标记
     */
    private View createFlagView(Context context) {
        // The asset is set as a background so it stretches to whatever size the caller gives the
        // view. Both callers give 6x14 dp.
        View flag = new View(context);
        flag.setBackgroundDrawable(DrawableUtils.fromAsset(context,"flag_title.png"));
        flag.setPadding(0, 0, 0, 0);
        return flag;
    }

    /**
     * 创建使用规则说明 view
     */
    private View createUsageList(Context context, List<ReduceBeanForJyApp> reduceBeans, int selectedIndex) {
        LinearLayout list = new LinearLayout(context);
        // Each rule is placed on its own line.
        list.setOrientation(VERTICAL);

        // A null or empty list yields an empty container instead of failing, so the panel still
        // shows both headings and the note.
        if (null != reduceBeans && reduceBeans.size() != 0) {
            for (int i = 0; i < reduceBeans.size(); i++) {
                // Each row is a 5 dp bullet followed by the tip text, centred vertically.
                LinearLayout ruleRow = new LinearLayout(context);
                ruleRow.setOrientation(HORIZONTAL);
                ruleRow.setGravity(Gravity.CENTER_VERTICAL);

                ImageView image = new ImageView(context);
                // The bullet is a solid #dcdcdc shape built with 2.5 dp, half of its 5 dp side.
                image.setBackgroundDrawable(ShapeDrawables.createSolidDrawable(Color.parseColor("#dcdcdc"), ActivityWindowHelper.dpToPx(context, 2.5f)));

                final TextView tipsText = new TextView(context);
                tipsText.setText(reduceBeans.get(i).getTips());
                tipsText.setSingleLine();
                tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BODY_TEXT_SIZE);
                // Only the row at selectedIndex keeps its bullet and dark text. For example, with
                // three tips and selectedIndex 1, rows 0 and 2 turn grey and hide their bullets.
                if (i == selectedIndex) {
                    tipsText.setTextColor(DARK_COLOR);
                } else {
                    tipsText.setTextColor(GRAY_COLOR);
                    // INVISIBLE rather than GONE keeps the bullet's space, so every tip starts at
                    // the same offset.
                    image.setVisibility(android.view.View.INVISIBLE);
                }
                LayoutBuilders.forLinear(ruleRow)
                        .view(image)
                        .height(ActivityWindowHelper.dpToPx(context, 5))
                        .width(ActivityWindowHelper.dpToPx(context, 5))
                        .gravityCenterVertical()
                        .rightMargin(ActivityWindowHelper.dpToPx(context, 6))
                        .view(tipsText)
                        .wrapSize()
                        .done2();
                // Each row is appended below the previous one with a 1 dp gap.
                LayoutBuilders.forLinear(list)
                        .view(ruleRow)
                        .matchSize()
                        .bottomMargin(ActivityWindowHelper.dpToPx(context, 1))
                        .done2();
            }
        }
        return list;
    }
}
