/*
 * Builds a centred, white, rounded-corner payment panel as a FrameLayout. The constructor clears
 * PageNavigator.trail, calls setupViews and then marks the start on PageNavigator. setupViews
 * fixes the panel size and adds a logo, an optional marquee notice, a contact line, a close
 * button, a version label, and either a no-paytype tip or a refreshable channel list. Pause,
 * resume, destroy and back events are forwarded to every child that implements PayPageCallback.
 * The real-name view and the web popup are added to the ViewController container rather than to
 * this panel, and back dismisses them first.
 */
package cn.uc.paysdk.core.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.pay.umk.service.reduce.domain.rule.ReduceBeanForJyApp;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.config.PromoConfig;
import cn.uc.paysdk.core.config.SdkConfig;
import cn.uc.paysdk.core.control.ViewController;
import cn.uc.paysdk.core.realname.RealNameView;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.PayMainView;
import cn.uc.paysdk.core.ui.PayPageCallback;
import cn.uc.paysdk.core.ui.PayWebView;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.core.ui.helper.MarqueeHelper;
import cn.uc.paysdk.core.ui.helper.SoftInputHelper;
import cn.uc.paysdk.lib.graphics.drawable.ShapeFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ViewUtils;

import java.util.List;

public class PreferentialView extends PayMainView implements PayPageCallback {
	/**
	 * Written to PageNavigator.closeType when the close button is tapped.
	 */
	public final static int CLOSE_CODE = 2;

	/**
	 * Added to the panel height when more than three channels are passed.
	 */
	public final static int EXTRA_HEIGHT = ActivityWindowHelper.dp(38);

	public final static int ITEM_WIDTH = ActivityWindowHelper.dp(340);

	/**
	 * Width of the whole panel and of the notice text.
	 */
	public final static int BANNER_WIDTH = ActivityWindowHelper.dp(604);

	/**
	 * Width of the dialogs shown over the panel (exit tip, plugin install): the panel width.
	 */
	public final static int dialogWidth = BANNER_WIDTH;

	/**
	 * Used by VerificationCodeView as its bottom margin.
	 */
	public final static int ROW_HEIGHT = ActivityWindowHelper.dp(70);

	/**
	 * Starting panel height before the channel and notice extras are added.
	 */
	public final static int BASE_HEIGHT = ActivityWindowHelper.dp(500);

	private final static int SMALL_MARGIN = ActivityWindowHelper.dp(20);

	private final static int SIDE_MARGIN = ActivityWindowHelper.dp(30);

	/**
	 * Set by showRealName; onBackPressed2 hides it first while it is shown.
	 */
	RealNameView realNameView = null;

	/**
	 * Replaced on every notice click that opens a link, the previous one being removed;
	 * onBackPressed2 hides it before forwarding back to children.
	 */
	private PayWebView popupView = null;

	public PreferentialView(Context context, String[] channels) {
		super(context);
		// Cleared before setupViews because addNoticeText appends to it.
		PageNavigator.trail = "";
		setupViews(context, RefreshableView.payable(channels));
		PageNavigator.markStart();
	}

	private void addLogo(Context context) {
		ImageView imageView = new ImageView(context);

		Drawable drawable = DrawableUtils.load(context, UiThemeConfig.customerLogoPath, 0);
		if (drawable != null) {
			ViewUtils.applyDrawable(imageView, drawable);
			int intrinsicHeight = drawable.getIntrinsicHeight();
			int logoHeight = ActivityWindowHelper.dp(36);
			// Keeps the drawable's aspect ratio at a fixed 36dp height; for example, a 200x100
			// intrinsic image becomes 72dp x 36dp.
			int logoWidth = logoHeight * drawable.getIntrinsicWidth() / intrinsicHeight;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(logoWidth, logoHeight, android.view.Gravity.TOP);
			// The FT channel centres the logo; every other channel pins it to the left with the
			// side margin.
			if ("FT".equalsIgnoreCase(CommonVars.channelCode)) {
				lp.gravity = android.view.Gravity.TOP | android.view.Gravity.CENTER;
			} else {
				lp.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
				lp.leftMargin = SIDE_MARGIN;
			}

			lp.topMargin = SMALL_MARGIN;
			imageView.setLayoutParams(lp);
		}
		// Added even when the drawable fails to load; the ImageView then has no drawable and no
		// explicit layout params.
		addView(imageView);
	}

	private void addNoticeText(Context context) {
		TextView textView = new TextView(context);
		// A marquee TextView only scrolls while it is selected or focused, so selection is forced
		// here.
		textView.setSelected(true);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setPadding(2 * SIDE_MARGIN, 0, 2 * SIDE_MARGIN, 0);
		// Any exception below abandons the rest of the setup. Views already added stay, so a
		// notice with no parsable href is shown but does nothing when clicked.
		try {

			PromoConfig promoConig = PromoConfig.forKey("ugc_psdk_index");
			String noticeText = promoConig.getHtml();

			textView.setText(Html.fromHtml(noticeText));

			MarqueeHelper.enable(textView);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(BANNER_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
			lp.topMargin = ActivityWindowHelper.dp(65);
			textView.setLayoutParams(lp);

			addView(textView);

			// The configured link is appended to the trail even if the href parsed below differs
			// from it.
			PageNavigator.trail += promoConig.getLink();
			final String link;
			{
				// Skips "href=" and one more character, normally the opening quote, and reads up
				// to the next ">". For <a href="X">, the substring is X", and stripping the quotes
				// and spaces leaves X.
				int hrefStart = noticeText.indexOf("href=");
				int hrefEnd = noticeText.indexOf(">", hrefStart + "href=".length() + 1);
				String href = noticeText.substring(hrefStart + "href=".length() + 1, hrefEnd);
				href = href.trim();
				href = href.replace("\"", "");
				href = href.trim();
				href = href.replace("'", "");

				link = href;
			}

			textView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						// Only targets starting with "http" open a popup; anything else makes the
						// click do nothing.
						if (!TextUtils.isEmpty(link) && link.startsWith("http")) {
							final ViewGroup container = ViewController.getInstance().getContainer();
							// The web view goes into the shared container, not this panel, so it
							// overlays the whole page.
							container.removeView(popupView);
							popupView = new PayWebView(getContext(), link);
							container.addView(popupView);

							PageNavigator.reportLink(promoConig.getLink());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		for (int i = 0; i < getChildCount(); i++) {
			View childLayout = getChildAt(i);
			if (childLayout instanceof PayPageCallback) {
				((PayPageCallback) childLayout).onPause();
			}
		}

		// The cast requires the view's context to be an Activity.
		SoftInputHelper.hide((Activity) getContext());
	}

	/**
	 * 界面扩展一部分高度
	 */
	public void growHeight(int addHeight) {
		// Relies on setupViews having already set FrameLayout.LayoutParams; a negative addHeight
		// shrinks the panel.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.height += addHeight;
		setLayoutParams(params);
	}

	private void addBottomText(Context context) {
		// The contact line appears only when a service phone is configured, and shows and dials
		// that number.
		if (UiThemeConfig.customerServicePhone.length() > 0) {
			TextView bottomText = new TextView(context);
			bottomText.setTextColor(0xFF999999);
			String phone = UiThemeConfig.customerServicePhone;
			bottomText.setText(ResourceLoader.getString("TopBottomFrameLy.bottom") + phone);
			bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.dp(24));
			FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
			lParams.bottomMargin = SMALL_MARGIN;
			lParams.rightMargin = SIDE_MARGIN;

			addView(bottomText, lParams);

			final String dialNumber = phone;
			bottomText.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						// Hyphens and whitespace are stripped before building the tel: URI, so
						// "12-34 5" dials 12345. ACTION_DIAL only opens the dialer.
						String number = dialNumber.replace("-", "");
						number = number.replaceAll("\\s", "");
						Uri uri = Uri.fromParts("tel", number, null);
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						getContext().startActivity(intent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
	}

	private void addCloseButton(Context context) {
		ImageView closeButton = new ImageView(context);
		closeButton.setImageDrawable(DrawableUtils.load(context, "cn.uc.paysdk.close.png", 0));
		int iconSize = ActivityWindowHelper.dp(24);
		int padding = ActivityWindowHelper.dp(15);
		// A 24dp icon with 15dp padding on each side gives a 54dp touch area.
		int touchSize = iconSize + padding * 2;
		FrameLayout.LayoutParams closeButtonLayout = new FrameLayout.LayoutParams(touchSize, touchSize, Gravity.RIGHT | Gravity.TOP);
		// A 5dp margin minus the padding places the visible icon 20dp from the top and right
		// edges, matching the other corner items.
		closeButtonLayout.topMargin = SMALL_MARGIN - padding;
		closeButtonLayout.rightMargin = closeButtonLayout.topMargin;
		closeButton.setPadding(padding, padding, padding, padding);

		addView(closeButton, closeButtonLayout);
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The close type is recorded before the Activity handles the back press, so later
				// handling can tell the close button apart from a system back.
				PageNavigator.closeType = CLOSE_CODE;
				Logs.trace("TopBottomFrameLy:TopRightCloseView:click");
				Context c = getContext();
				if (c instanceof Activity) {
					((Activity) c).onBackPressed();
				}
			}

		});
	}

	private void addVersionLabel(Context context) {
		TextView versionLabel = new TextView(context);
		String versionName = CommonVars.versionName;
		// An empty version name still adds a blank label to the layout.
		if (versionName.length() > 0) {
			versionLabel.setTextColor(0xFF999999);
			versionLabel.setText("v" + versionName);
			versionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityWindowHelper.dp(24));
		}
		FrameLayout.LayoutParams versionLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		versionLayoutParams.bottomMargin = SMALL_MARGIN;
		versionLayoutParams.leftMargin = SIDE_MARGIN;

		addView(versionLabel, versionLayoutParams);
	}

	@Override
	public void onDestroy() {
		for (int i = 0; i < getChildCount(); i++) {
			View childLayout = getChildAt(i);
			if (childLayout instanceof PayPageCallback) {
				((PayPageCallback) childLayout).onDestroy();
			}
		}
		// Children are told about destruction before they are detached.
		removeAllViews();
	}

	@Override
	public void onResume() {
		for (int i = 0; i < getChildCount(); i++) {
			View childLayout = getChildAt(i);
			if (childLayout instanceof PayPageCallback) {
				((PayPageCallback) childLayout).onResume();
			}
		}
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onBackPressed2() {
		// Back closes one layer at a time, in this order: the real-name view, then the web popup,
		// and only then the children.
		if (realNameView != null && realNameView.isShown()) {
			realNameView.setShowing(false);
		} else if (popupView != null && popupView.isShown()) {
			popupView.setShowing(false);
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				View childLayout = getChildAt(i);
				if (childLayout instanceof PayPageCallback) {
					((PayPageCallback) childLayout).onBackPressed2();
				}
			}
		}
	}

	@Override
	public void setupViews(Context context, String[] channels) {
		int height = BASE_HEIGHT;
		// For example, four channels with the promo notice enabled give 500 + 38 + 60 = 598dp.
		if (channels != null && channels.length > 3) {
			height += EXTRA_HEIGHT;
		}

		if (PromoConfig.enabled) {
			height += ActivityWindowHelper.dp(60);
			// The notice is added before the logo, so it becomes child 0.
			addNoticeText(context);
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(BANNER_WIDTH, height, Gravity.CENTER);
		setLayoutParams(lp);
		ViewUtils.applyDrawable(this, ShapeFactory.solidRect(Color.WHITE, ActivityWindowHelper.dp(10)));

		addLogo(context);

		addBottomText(context);

		addCloseButton(context);

		addVersionLabel(context);

		if (channels == null || channels.length == 0) {
			addView(new NoPaytypeTipView(context));
		} else {
			// Index 2 puts the channel list above the first two children in drawing order and
			// below the rest. At least three children exist by this point, so the index is always
			// in range.
			addView(new RefreshableView(context, this, channels), 2);
		}
	}

	@Override
	public void onJyAppsLoaded(List<ReduceBeanForJyApp> jyApps) {
	}

	public void showRealName(String alertMsg) {
		try {
			realNameView = new RealNameView(getContext(), SdkConfig.current.getSessionKey(), alertMsg);
			ViewGroup container = ViewController.getInstance().getContainer();
			container.addView(realNameView);
			// INVISIBLE hides the panel but keeps its layout space.
			setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
