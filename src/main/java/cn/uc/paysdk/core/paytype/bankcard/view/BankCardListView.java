/*
 * Lists the user's saved bank cards from the shared BankCardNetwork.cardList and lets the user pay
 * with one, unbind one by sliding it open, or start adding a new card. The constructor builds the
 * list and add button from whatever is cached; when the cache is empty it shows the empty-state
 * image and a query dialog and starts a request through PayLauncher with this view passed along.
 * refresh and onCardRemoved rebuild the labels and layout on the UI thread. Tapping a row stores
 * the card on the session and runs an order query on a worker thread, which either submits
 * payment, shows an SMS code page, or reports failure. The add button asks the parent
 * BankCardAddView to push its input page.
 */
package cn.uc.paysdk.core.paytype.bankcard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardNetwork;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardRequests;
import cn.uc.paysdk.core.request.OrderQuery;
import cn.uc.paysdk.core.request.RequestFactory;
import cn.uc.paysdk.core.request.launch.PayLauncher;
import cn.uc.paysdk.core.ui.BasePayView;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.app.LoadingView;
import cn.uc.paysdk.core.ui.app.PayMainLayout2;
import cn.uc.paysdk.core.ui.app.VerificationCodeView;
import cn.uc.paysdk.core.ui.app.ViewUtils;
import cn.uc.paysdk.core.ui.customviews.HeaderBar;
import cn.uc.paysdk.core.ui.customviews.IconLabelBar;
import cn.uc.paysdk.core.ui.customviews.ListViewCompat;
import cn.uc.paysdk.core.ui.customviews.QueryDialog;
import cn.uc.paysdk.core.ui.customviews.SlideView;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.lib.graphics.drawable.DrawableBuilder;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

import java.util.ArrayList;

public class BankCardListView extends BasePayView implements View.OnClickListener, BankCardRequests.BankCardCallback,
        SlideView.SlideStateListener {
    @SuppressWarnings("unused")
    private static final String TAG = "AppBankListView";
    private ListViewCompat listView;
    private FrameLayout addButton;
    private TextView addText;
    /**
     * Display labels, one per entry of BankCardNetwork.cardList in the same order, so a list
     * position indexes both.
     */
    private ArrayList<String> bankNames = new ArrayList<String>();
    private BankCardAdapter adapter;
    /**
     * Last row that reported status 2 to onStateChanged; it is closed when another row reports a
     * state, and item clicks are ignored while it is scrolled.
     */
    private SlideView slidingItem;
    /**
     * True between the logged open event (OP=0) and the matching close event (OP=1), so each event
     * is logged once per slide.
     */
    private boolean slideOpened = false;
    private View emptyView;
    /** The line under the last row, replaced on each refreshList. */
    private View divider;

    public BankCardListView(Context context) {
	super(context);
	PayCtrl.payInProgress = true;
	slideOpened = false;
	initListView();
	updateAddButton(context);
	// No cached cards: show the empty image and the query dialog, then request the list;
	// refreshList is what dismisses the dialog.
	if (BankCardNetwork.cardList.size() == 0) {
	    updateEmptyView(context, true);
	    QueryDialog.INSTANCE.show(context, ResourceLoader.getString("bankCradQueryDialog"));
	    PayLauncher.start(session.getAccountId(), RequestFactory.FLAG_BIT_4, this);
	}
    }

    /**
     * Creates the add button once and places it by card count. With one card it sits below that
     * single 45dp row plus scale(100); with none it sits scale(520) below the header, under the
     * empty-state image that ends at scale(220) + scale(180). With two or more cards only its
     * label is hidden, and it shows again when fewer cards are left.
     */
    @SuppressWarnings("deprecation")
    private void updateAddButton(Context context) {
	if (BankCardNetwork.cardList.size() < 2) {
	    // add button
	    if (addText == null) {
		addButton = new FrameLayout(context);
		addText = new TextView(getContext());
		addText.setTextColor(0xff333333);
		addText.setGravity(Gravity.CENTER);
		addText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.scale(32));

		Drawable drawable = DrawableUtils.getDrawable(getContext(), "pay_add_band_card_button_icon.png", 0);
		if (drawable != null) {
		    int padding = ActivityWindowHelper.scale(10);
		    int width = ActivityWindowHelper.scale(30);
		    drawable.setBounds(0, 0, width, width);
		    addText.setCompoundDrawablePadding(padding);
		    addText.setCompoundDrawables(drawable, null, null, null);
		}

		// Two shapes that share the grey border and differ only in fill, giving the button its
		// pressed and normal looks.
		BackgroundUtils.setBackground(addButton, DrawableBuilder.createSelector(
		        DrawableBuilder.createShape(0, 0xffbababa, 1, ViewUtils.DIVIDER_PADDING),
		        DrawableBuilder.createShape(0xffededed, 0xffbababa, 1, ViewUtils.DIVIDER_PADDING)));
		addButton.addView(addText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addView(addButton);
		addButton.setOnClickListener(this);
	    }

	    if (addText != null) {
		int width = ActivityWindowHelper.scale(340);
		int height = ActivityWindowHelper.scale(80);
		// Top-centre gravity centres the fixed-size button horizontally at the top, so only topMargin sets
		// its vertical place.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		if (BankCardNetwork.cardList.size() == 1) {
		    lp.topMargin = HeaderBar.BAR_HEIGHT + ActivityWindowHelper.dip2px(context, 45f) + ActivityWindowHelper.scale(100);
		    addText.setText("继续添加");
		} else {
		    lp.topMargin = HeaderBar.BAR_HEIGHT + ActivityWindowHelper.scale(520);
		    addText.setText("马上添加");
		}
		addButton.setLayoutParams(lp);
		addText.setVisibility(View.VISIBLE);
	    }

	} else {
	    if (addText != null) {
		addText.setVisibility(View.GONE);
	    }
	}

    }

    /**
     * Adds the empty-state image only the first time it is needed; hiding sets it GONE rather than
     * removing it, and showing it again makes it VISIBLE.
     */
    private void updateEmptyView(Context context, boolean visible) {
	if (visible) {
	    if (emptyView == null) {
		emptyView = new View(context);
		emptyView.setBackgroundDrawable(DrawableUtils.getDrawable(getContext(), "pay_bank_cark_empty.png", 0));

		int width = ActivityWindowHelper.scale(180);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		lp.topMargin = ActivityWindowHelper.scale(220) + HeaderBar.BAR_HEIGHT;
		addView(emptyView, lp);
	    }
	    emptyView.setVisibility(View.VISIBLE);
	} else {
	    if (emptyView != null) {
		emptyView.setVisibility(View.GONE);
	    }
	}
    }

    /**
     * The bind id and card type go on the session before the query because the session is what
     * OrderQuery.query receives. The network call runs on a new thread, and its branches hand UI
     * work back through post-based helpers.
     */
    private void bindCard(BankCardNetwork bank) {
	loadingView = new LoadingView(getContext(), 0);
	showLoading(this.getContext(), (ViewGroup) this.getParent());
	session.setBindId(bank.getBindId());
	session.setCardType(bank.getCardType());
	new Thread(new Runnable() {
	    public void run() {
		OrderQuery.OrderQueryResult result = OrderQuery.query(session);
		if (result.isSuccess()) {
		    String type = result.getVerifyType();
		    // A missing verify type counts as NONE, which submits the payment directly without a
		    // code page.
		    if (TextUtils.isEmpty(result.getVerifyType())) {
			type = "NONE";
		    }
		    if (type.equalsIgnoreCase("YZM")) {
			showVerifyCode(result.isResend());
		    } else if (type.equalsIgnoreCase("NONE")) {
			submitPay(result.getPayInfo(), session.getAccountId(), false);
		    }
		} else {
		    // Query failure reports result code 1 and clears PayCtrl.payEnabled.
		    onPayResult(1, null);
		    PayCtrl.payEnabled = false;
		}
	    }
	}).start();
    }

    private void showVerifyCode(final boolean resend) {
	// Called from the worker thread in bindCard, so the view work is posted to the UI thread; the
	// loading view is hidden and handed to the code page.
	postDelayed(new Runnable() {
	    public void run() {
		loadingView.setVisibility(View.INVISIBLE);
		VerificationCodeView view = new VerificationCodeView(getContext(), loadingView);
		view.setHintAndResend(resend, "短信验证码");
		((ViewGroup) getParent()).addView(view);
	    }
	}, 0L);
    }

    /**
     * Rebuilds bankNames from the cache. Card type "2" gets the credit-card label and anything
     * else the debit-card label, giving entries shaped like <bank name>信用卡(<tail number>).
     */
    private void loadBankNames() {
	bankNames.clear();
	String cardKind = "";
	int count = BankCardNetwork.cardList.size();
	for (int i = 0; i < count; i++) {
	    BankCardNetwork bank = BankCardNetwork.cardList.get(i);
	    if (bank.getCardType().equalsIgnoreCase("2")) {
		cardKind = "信用卡";
	    } else
		cardKind = "储蓄卡";
	    String bankname = bank.getBankName() + cardKind + "(" + bank.getTailNumber() + ")";
	    bankNames.add(bankname);
	}
    }

    private void initListView() {
	loadBankNames();
	listView = new ListViewCompat(getContext());
	adapter = new BankCardAdapter();
	listView.setAdapter(adapter);
	listView.setFadingEdgeLength(0);
	listView.setSelector(new ColorDrawable(0));
	listView.setCacheColorHint(0);
	listView.setVerticalFadingEdgeEnabled(false);
	listView.setVerticalScrollBarEnabled(false);
	listView.setDivider(new ColorDrawable(0xffdddddd));
	listView.setDividerHeight(1);
	// Wrap-content height below the header, so the list takes only its rows' height, and the add
	// button and divider are placed by row count.
	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
	lp.topMargin = HeaderBar.BAR_HEIGHT;
	addView(listView, lp);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		SlideView v = (SlideView) view;
		// A tap counts as a selection only when collapseIfOpen returns true and both the tapped
		// row and any remembered sliding row are scrolled to 0, so a tap on a half-open row starts
		// no payment. Rows with sliding disabled still log the selection tracking but start no
		// payment.
		if (!v.isOpened() && v.collapseIfOpen() && v.getScrollX() == 0
		        && (slidingItem == null || slidingItem.getScrollX() == 0)) {
		    Logs.d(TAG, "onItemClick position=" + position);
		    if (v.isSlideEnabled()) {
			// The position maps straight into cardList because bankNames was built from it in the
			// same order.
			final BankCardNetwork bank = BankCardNetwork.cardList.get(position);
			bindCard(bank);
			Logs.trace(TAG + ":BankCardPay:click");
		    }
		    PageNavigator.trackCardSelected(session.getPayType(), session.getAmount(), session.getBindId());
		}

	    }
	});
    }

    /**
     * Adapter over bankNames; each row is a SlideView wrapping an icon-and-name bar, with this
     * list view as both its slide listener and the click listener of its unbind button.
     */
    class BankCardAdapter extends BaseAdapter {

	@Override
	public int getCount() {
	    return bankNames.size();
	}

	@Override
	public Object getItem(int position) {
	    return bankNames.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return 0;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
	    Context context = getContext();
	    SlideView v = (SlideView) contentView;
	    if (v == null) {
		IconLabelBar iconLabelBar = new IconLabelBar(context);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ActivityWindowHelper.dip2px(getContext(), 45f));
		iconLabelBar.setPadding(PayMainLayout2.sideMargin, 0, 0, 0);
		iconLabelBar.setLayoutParams(lp);
		String name = bankNames.get(position);
		int iconWidth = ActivityWindowHelper.scale(70);
		iconLabelBar.addItem(3, "pay_way_band_card_icon.png", iconWidth, iconWidth, name, Color.BLACK);
		v = new SlideView(context);
		v.addContent(iconLabelBar);
		v.setListener(BankCardListView.this);
		// 9871354 is the tag of the unbind button inside the slide view
		TextView deleteBtn = (TextView) v.findViewWithTag(9871354);
		deleteBtn.setOnClickListener(BankCardListView.this);
		deleteBtn.setTextColor(0xfff67b29);
		deleteBtn.setBackgroundColor(0x00000000);
	    }
	    // A recycled row is relabelled with the card now at its position (after an unbind).
	    ((IconLabelBar) ((ViewGroup) v.getChildAt(0)).getChildAt(0)).setItemText(3, bankNames.get(position));
	    // Every row returned, new or recycled, is reset to closed so a previously opened row does
	    // not come back open.
	    v.snapClosed();
	    return v;

	}
    }

    @Override
    public void refresh() {
	refreshList(true, false);
    }

    /**
     * Keeps at most one row open: when a different row reports any state, the remembered one is
     * closed. Open and close are logged as BankCardSlide events with OP=0 and OP=1, and
     * slideOpened makes repeated reports log only once.
     */
    @Override
    public void onStateChanged(View view, int status) {
	Logs.d(TAG, "view=" + view + ";status=" + status);
	if (slidingItem != null && slidingItem != view) {
	    slidingItem.close();
	    if (slideOpened) {
		slideOpened = false;
		Logs.event(TAG, "BankCardSlide", "bindID=" + session.getBindId() + "&OP=" + 1);
	    }
	} else if (status == 0 && slideOpened) {
	    Logs.event(TAG, "BankCardSlide", "bindID=" + session.getBindId() + "&OP=" + 1);
	    slideOpened = false;
	}

	// Status 2 makes the reporting row the remembered sliding row.
	if (status == 2) {
	    slidingItem = (SlideView) view;
	    if (!slideOpened) {
		Logs.event(TAG, "BankCardSlide", "bindID=" + session.getBindId() + "&OP=" + 0);
		slideOpened = true;
	    }
	}
    }

    @Override
    public void onCardRemoved(boolean success) {
	refreshList(success, true);
	Logs.event(TAG, "RemoveBankCard", "bindID=" + session.getBindId() + "&result=" + (success ? "s" : "f"));
    }

    public void onUnbindStart() {}

    public void onUnbindResult(boolean isSuccess) { onCardRemoved(isSuccess); }

    /**
     * Labels are rebuilt on the calling thread, and the adapter update and layout changes are
     * posted so they run on the UI thread. The divider goes under the last row, in place of the
     * previous one: with 2 cards its top is BAR_HEIGHT plus two 45dp rows. success only picks the
     * toast text, and a toast shows only when toast is true; failure uses the long duration (1)
     * and success the short one (0).
     */
    public void refreshList(final boolean success, final boolean toast) {
	loadBankNames();
	post(new Runnable() {
	    public void run() {
		if (adapter != null) {
		    adapter.notifyDataSetChanged();
		}
		// every row is rebuilt closed: a removed row must not stay the open one
		slidingItem = null;
		QueryDialog.INSTANCE.dismiss();
		updateAddButton(getContext());
		updateEmptyView(getContext(), BankCardNetwork.cardList.size() == 0);

		removeView(divider);
		if (BankCardNetwork.cardList.size() > 0) {
		    int top = HeaderBar.BAR_HEIGHT + BankCardNetwork.cardList.size() * ActivityWindowHelper.dip2px(getContext(), 45f);
		    divider = ViewUtils.createDivider(getContext(), 1, top, 0);
		    addView(divider);
		}
		if (toast) {
		    if (!success) {
			android.widget.Toast.makeText(CommonVars.context.getApplicationContext(),
			        ResourceLoader.getString("bankCradUnBundFail"), 1).show();
		    } else {
			android.widget.Toast.makeText(CommonVars.context.getApplicationContext(),
			        ResourceLoader.getString("bankCradUnBundSucc"), 0).show();
		    }
		}
	    }
	});
    }

    /**
     * Removes this view from its parent, if it has one, after hiding it.
     */
    public void detach() {
	ViewGroup parent = (ViewGroup) getParent();
	if (parent != null) {
	    setVisibility(GONE);
	    parent.removeView(this);
	}
    }

    @Override
    public void onClick(View v) {
	if (v.getTag() != null && v.getTag().equals(9871354)) {
	    Logs.d(TAG, "onClick UNBIND_TAG");
	    Logs.trace(TAG + ":UnbindCard:click");
	    // Unbinds the list's selected position with this view as the callback; the query dialog
	    // shown next is dismissed by refreshList.
	    BankCardRequests.unbind(listView.getSelectedPosition(), session.getAccountId(), this);
	    QueryDialog.INSTANCE.show(getContext(), ResourceLoader.getString("bankCradQueryDialog"));
	} else if (v == addButton) {
	    // The input page is pushed only when this list is hosted directly in BankCardAddView;
	    // false is passed on as the refreshed flag for tracking.
	    if (getParent() instanceof BankCardAddView) {
		((BankCardAddView) getParent()).addInputView(false);
	    }
	    Logs.trace(TAG + ":bindCard:click");
	}
    }

}
