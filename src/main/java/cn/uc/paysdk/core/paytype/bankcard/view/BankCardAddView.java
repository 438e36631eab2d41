/*
 * Hosts the bank-card screen as a full-size white layer: a header
 * bar, the saved-card list, and on demand a card-number input page stacked on top. childIndex
 * counts the children added in that order, so the header sits at 0, the list at 1 and the input
 * view at 2, and dismiss uses that count to step back one layer at a time. Creating the view sets
 * the shared PayCtrl.payInProgress flag, and the final dismiss writes the caller's result back to
 * it.
 */
package cn.uc.paysdk.core.paytype.bankcard.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.paytype.bankcard.BankCardValidator;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.app.PayMainLayout2;
import cn.uc.paysdk.core.ui.app.PayPageController;
import cn.uc.paysdk.core.ui.customviews.HeaderBar;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

public class BankCardAddView extends FrameLayout {
	private static final String TAG = "AppBankContainer";
	/**
	 * Next insertion index, which is also the number of layered children: 2 with header and list,
	 * 3 while the input view is shown.
	 */
	private int childIndex = 0;
	private BankCardListView listView = null;
	private BankCardInputView inputView = null;

	public BankCardAddView(Context context) {// 构造方法
		super(context);
		PayCtrl.payInProgress = true;
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.WHITE);
		// consume clicks so they don't reach the views underneath
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});
		childIndex = 0;
		addTopBar(context);
		addListView(context);
		PayPageController.applyHeight(this, (int) ActivityWindowHelper.windowHeight);
	}

	private void addTopBar(Context context) {
		HeaderBar bar = new HeaderBar(context, "银行卡");
		bar.setIconText("pay_topbar_back.png", null);
		addView(bar, childIndex++);
	}

	private void addListView(Context context) {// 显示
		listView = new BankCardListView(context);
		// Full size at the top with side margins only; the list places its own rows
		// below the header.
		LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP);
		lp.leftMargin = PayMainLayout2.sideMargin;
		lp.rightMargin = lp.leftMargin;
		addView(listView, childIndex++, lp);
	}

	public void addInputView(boolean refreshed) {
		inputView = new BankCardInputView(getContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP);
		// Starts below the header bar so the header stays visible over the input page.
		layoutParams.topMargin = HeaderBar.BAR_HEIGHT;
		layoutParams.leftMargin = PayMainLayout2.sideMargin;
		layoutParams.rightMargin = layoutParams.leftMargin;
		addView(inputView, childIndex++, layoutParams);

		String hint = ResourceLoader.getString("bankCradNOInputTip");
		inputView.setLabelAndHint("卡号", hint);
		// INVISIBLE rather than GONE keeps the list built, so dismiss can show it again without
		// rebuilding it.
		listView.setVisibility(View.INVISIBLE);

		PageNavigator.trackAddCard(PayOrderSession.getChannelInfo(CommonVars.sessionKey).getPayType(),
				PayOrderSession.getChannelInfo(CommonVars.sessionKey).getAmount(), refreshed);
	}

	/**
	 * Steps back in priority order: first close an open bank result, then pop the input view, and
	 * only when the list itself is showing remove this whole screen. For example, with childIndex
	 * 3 and payInProgress true the view at index 2 is removed and childIndex drops to 2, so the
	 * next call reaches the last branch.
	 */
	public void dismiss(boolean result) {
		if (BankCardValidator.resultShown && inputView != null) {
			inputView.dismissResult();
		} else if (childIndex > 2 && PayCtrl.payInProgress) {
			removeViewAt(childIndex - 1);// remove inputview
			childIndex--;
			listView.setVisibility(VISIBLE);
		} else {
			ViewGroup parent = (ViewGroup) getParent();
			if (parent != null && listView.isShown()) {
				setVisibility(GONE);
				parent.removeView(this);
				PayCtrl.payInProgress = result;
			}
		}
	}

}
