/*
 * Builds a titled single-line number input that regroups typed digits into blocks of four
 * separated by spaces. The constructor lays out a fixed-height panel with the title on the left
 * and the EditText to its right, and registers the view itself as the EditText's TextWatcher.
 * setMaxDigits should be called before typing, because maxLength and groupCount start at zero and
 * both feed the regrouping. afterTextChanged rewrites the text and moves the cursor after each
 * change in length.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.FormatUtils;

/**
 * 一个支持标题+分组输入数字的控件。适应纯数字，4的倍数的输入。
 */
public class GroupedEditView extends FrameLayout implements TextWatcher {

    private static final String TAG = "CustomEditTextView";

    public static final int HEIGHT = ActivityWindowHelper.scaleSize(140);
    public static final int LABEL_HEIGHT = ActivityWindowHelper.scaleSize(30);
    private static final int GROUP_SIZE = 4;

    private EditText editText;
    private TextView titleView;

    private String title;
    private String hint;
    private int lastLength = 0;
    /**
     * Set only by setMaxDigits and zero until then. maxLength counts the digits plus one slot for
     * each whole group of four. lastLength is the text length after the last regrouping.
     */
    private int maxLength = 0;
    private int groupCount = 0;

    /**
     * 创建一个支持标题+分组输入的控件。设定了字体大小、颜色以及背景等。
     *
     * @param context 上下文。
     */
    public GroupedEditView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        FrameLayout.LayoutParams layoutParam;

        FrameLayout pannel = new FrameLayout(context);
        layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEIGHT, Gravity.TOP);
        addView(pannel, layoutParam);

        // Title.
        this.titleView = new TextView(context);
        titleView.setTextColor(-10066330);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LABEL_HEIGHT);
        titleView.setGravity(Gravity.CENTER_VERTICAL);

        int titleWidth = ActivityWindowHelper.scalePx(100);
        layoutParam = new FrameLayout.LayoutParams(titleWidth, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        pannel.addView(titleView, layoutParam);

        // number input.
        this.editText = new EditText(context);
        editText.setSingleLine();
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setHintTextColor(-2236963);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LABEL_HEIGHT);
        editText.setTextColor(Color.BLACK);
        editText.addTextChangedListener(this);
        // Typed input is limited to digits and the space used as the group separator.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));

        int editWidth = ActivityWindowHelper.scalePx(460);
        layoutParam = new FrameLayout.LayoutParams(editWidth, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The left margin equals the title width, so the input starts where the title column ends.
        layoutParam.leftMargin = titleWidth;
        layoutParam.topMargin = ActivityWindowHelper.scaleSize(4);
        pannel.addView(editText, layoutParam);
    }

    /**
     * Get EditText.
     *
     * @return EditText.
     */
    public EditText getEditText() {
        return this.editText;
    }

    /**
     * Set the limited MAX digits you can input.
     *
     * @param digits MAX digits.
     */
    public void setMaxDigits(int digits) {
        // Example: 16 digits give groupCount 4 and maxLength 20. 10 digits give groupCount 2,
        // because integer division drops the remainder, and maxLength 12.
        this.groupCount = digits / GROUP_SIZE;
        this.maxLength = groupCount + digits;
    }

    public void setTitleAndHint(String title, String hint) {
        // An empty or null argument keeps the previously stored value, so this method cannot clear
        // a title or hint.
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
        if (!TextUtils.isEmpty(hint)) {
            this.hint = hint;
        }
        if (titleView != null) {
            titleView.setText(this.title);
        }
        if (editText != null) {
            editText.setHint(this.hint);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence sc, int stt, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence sc, int stt, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable es) {
        int len = es.length();
        // setText below re-enters this callback. The reformatted text then has length lastLength,
        // so this check stops the recursion. It also skips edits that leave the length unchanged.
        if (lastLength == len) {
            return;
        }

        // The limit passed here is maxLength - groupCount, which gives back the digits value, e.g.
        // 16 after setMaxDigits(16).
        String reformed = FormatUtils.group(es.toString(), GROUP_SIZE, " ", maxLength - groupCount);
        lastLength = reformed.length();
        // The cursor is read before setText, so the position refers to the text as the user left
        // it.
        int selection = editText.getSelectionStart();
        // A cursor at or next to the end snaps to the end of the regrouped text, while an earlier
        // cursor keeps its index. Example: length 9 and cursor 8 give 9, and cursor 3 stays 3. The
        // result is then capped at maxLength.
        int next = selection + 1 >= lastLength ? lastLength : selection;
        int newSelection = next > maxLength ? maxLength : next;
        editText.setText(reformed);
        editText.setSelection(newSelection);
    }
}
