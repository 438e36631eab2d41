/*
 * Builds a payment-method selection page: the constructor moves the balance-point code to the end
 * of the given pay-type codes, decides whether each row needs its own reduction badge, and fills a
 * ListView whose adapter draws one row per code. A row click goes through handlePayClick, which
 * debounces the click, disables the list and hands the code to the PayMainLayout callback or a
 * helper according to its kind; the page then navigates and reports the click. payTypes and
 * displayNames must stay aligned by index. upointerClickable is written by getView and read by the
 * click listener, and pendingPayType is kept for getPendingPayType.
 */
package cn.uc.paysdk.core.ui.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.uc.pay.umk.service.reduce.domain.rule.ReduceBeanForJyApp;
import cn.uc.pay.umk.service.reduce.rebate.ReduceRuleParser;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.core.channel.PayType;
import cn.uc.paysdk.core.control.PayCheckHelper;
import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.paytype.upointer.config.PayTypeConfig;
import cn.uc.paysdk.core.ui.BasePayView;
import cn.uc.paysdk.core.ui.PageNavigator;
import cn.uc.paysdk.core.ui.PayOrderSession;
import cn.uc.paysdk.core.ui.PayPageCallback;
import cn.uc.paysdk.core.ui.customviews.TopBarView;
import cn.uc.paysdk.core.ui.util.ActivityWindowHelper;
import cn.uc.paysdk.core.ui.util.DrawableUtils;
import cn.uc.paysdk.core.ui.util.PayNavigator;
import cn.uc.paysdk.lib.graphics.drawable.StateListDrawableBuilder;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment-method list page. Its rows come from payTypes, with any UPOINTER_PAY_102 entry moved to
 * the end. An optional per-row "立减" badge shows the largest matching reduction from privileges.
 */
public class AppPayTypeListView2 extends BasePayView implements PayPageCallback{

	private static final String TAG = "AppPayTypeListView";
	private ViewGroup container = null;
	private String[] payTypes = null;
	private boolean privilegeDiffers = false;

	private boolean upointerClickable = false;//余额点支付是否可点击
	private ArrayList<String> displayNames = new ArrayList<String>();
	private PayMainLayout callback = null;//主界面的支付相关回调
	private ListView listView;
	private PayTypeAdapter adapter;
	private List<ReduceBeanForJyApp> privileges ;
	private long lastClickTime =  System.currentTimeMillis();
	private String pendingPayType = "";//下一步将要跳转的支付渠道  
	/**
	 * 构造函数
	 */
	@SuppressWarnings("deprecation")
	public AppPayTypeListView2(Context context,PayMainLayout callback,String[] payTypes, List<ReduceBeanForJyApp> privileges) {
		super(context);
		this.callback = callback;
		
		// The cast requires the callback's grandparent to be a PayMainLayout2, or construction
		// fails with a ClassCastException.
		PayMainLayout2 payMainView = (PayMainLayout2) this.callback.getParent().getParent();
		TopBarView topBarView = payMainView.getTitleBar();
		topBarView.setTitle("选择充值方式");
		topBarView.setMenuVisibility(View.GONE);
		this.privileges = privileges;
		// reorderPayTypes must run before checkPrivileges, which reads this.payTypes.length and
		// would meet a null array otherwise.
		this.payTypes = reorderPayTypes(payTypes);
		checkPrivileges();
		
		// Sets a static flag on PayCtrl, so other code sees a payment in progress as soon as this
		// page is built.
		PayCtrl.payInProgress = true;//是否在支付过程中
		initListView(context);
	}

	/**
	 * Subtracts a reduction from the session's pay amount and asks PayTypeConfig for a balance
	 * code, where getView treats 0 as usable. The reduction comes from the given bean's privilege
	 * value, or else from the session's reduce amount. For example, a pay amount of "10" and a
	 * privilege value of 2 send "8.0" to getBalanceCode. A null or non-numeric pay amount makes
	 * parseDouble throw.
	 */
	private int getBalanceCode(ReduceBeanForJyApp reduceBean){
		int balanceCode = 0;
		String payAmount = PayOrderSession.getInstance(CommonVars.appContext).getPayAmount();
		double reduce = 0.0d;
		if(reduceBean != null && reduceBean.getPrivilege() != null){
			reduce = reduceBean.getPrivilege().getValue();
		}else{
			String amount = PayOrderSession.getInstance(CommonVars.appContext).getReduceAmount();
			if(amount != null) reduce = Double.parseDouble(amount);
		}
		double balance = Double.parseDouble(payAmount);
		balance = balance - reduce; // 减掉优惠再去查余额判断
		balanceCode = PayTypeConfig.getBalanceCode(""+balance);
		return balanceCode;
	}
	
	private void initListView(Context context) {
		listView = new ListView(context);
		// The list gets a fixed height: the window height minus 50dp minus one pixel, anchored to
		// the top.
		FrameLayout.LayoutParams listLParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				ActivityWindowHelper.getWindowHeight(context)
						- ActivityWindowHelper.dip2px(context, 50) - 1, Gravity.TOP);
		addView(listView, listLParams);
		// adapter
		displayNames.clear();
		// Each name is stored at the same index as its code. getCount uses displayNames while
		// getView and the click listener index payTypes, so both must keep the same length.
		for (int i = 0; i < payTypes.length; i++) {
			// 备注:以下这行代码是通过payType获取到对应的支付渠道名称. 
			displayNames.add(i, ActivityWindowHelper.getPayTypeName(payTypes[i]));
		}
		
		adapter = new PayTypeAdapter();

		listView.setAdapter(adapter);
		listView.setFadingEdgeLength(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setFooterDividersEnabled(true);
		listView.setDivider(new ColorDrawable(0xffdddddd));
		listView.setDividerHeight(1);
		// items click
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// reduceType is reported as 3 when a reduction applies to this code, 0 when the
				// code is not a pending-pay type, and stays 1 otherwise.
				int reduceType = 1;
				String pt = payTypes[position].trim();
				// upointerClickable is only set inside getView, so a balance-point click is ignored
				// until that row has been rendered usable. It is also cleared whenever the balance
				// code is non-zero.
				if (!upointerClickable && PayType.UPOINTER_PAY_102.getCode().equalsIgnoreCase(pt)) {
					return;// 余额点支付不可用时不处理点击
				}
				
				// Only handlePayClick is debounced. The navigate and report calls below run on
				// every click that passes the balance-point check, including clicks that
				// handlePayClick ignored.
				handlePayClick(pt);
				// 通过页面跳转
				PayNavigator.navigate(getContext(), 1, pt);
				String openId = PayOrderSession.getInstance(CommonVars.appContext).getOpenId(); // openId
				String payAmount = PayOrderSession.getInstance(CommonVars.appContext).getPayAmount();

				if (ReduceRuleParser.isReduceAvailable(pt, false)) {
					reduceType = 3;
				} else if (!PayCheckHelper
						.isPendingPay(PayType.fromCode(pt))) {
					reduceType = 0;
				}
				// 渠道选择和最新优惠埋点上报
				PageNavigator.reportEvent(openId, payAmount, pt, "ClickPayTypeList", ""
						+ reduceType);
			}

		});

	}
	/**
	 * 将余额点支付放到列表最后一个
	 * @param payTypes
	 * @return
	 */
	private String[] reorderPayTypes(String[] payTypes){
	
		// Keeps the other codes in their order and appends the balance-point code, matched without
		// regard to case. For example, [A, UPOINTER, B] becomes [A, B, UPOINTER]. If that code
		// appears more than once, only the last occurrence is kept.
		List<String> list = new ArrayList<String>();
		String upointer = null ;
		for (String pt : payTypes) {
			if (!PayType.UPOINTER_PAY_102.getCode().equalsIgnoreCase(pt)) {
				list.add(pt);
			} else {
				upointer = pt;
			}
		}
		if (upointer != null) {
			list.add(upointer);
		}
		return list.toArray(new String[]{});
	}
	
	/**
	 * 寻找本渠道立减金额最大的配置
	 */
	private ReduceBeanForJyApp findBestPrivilege(String payType){
		// Collects every rule whose main_pays is empty, or whose main_pays contains this code's
		// PayType name as a substring. It returns the one with the largest privilege value, or
		// null if none match. An unknown code gets the name "", and every non-empty main_pays
		// contains "", so such a code matches all rules.
		List<ReduceBeanForJyApp> curRebates = new ArrayList<ReduceBeanForJyApp>();
	    
        PayType pt = PayType.fromCode(payType);
        String name = pt != null ? pt.getName() : "";
        boolean supportCurrentPayType = false;
        
        // privileges must be non-null here. This is only reached when privilegeDiffers is true, which
        // checkPrivileges sets only for non-null privileges.
        for (ReduceBeanForJyApp rj : this.privileges) {

            if (TextUtils.isEmpty(rj.getMain_pays())) {
                //未配置支持渠道时对所有渠道生效
                supportCurrentPayType = true;
            }else{
            	 if (rj.getMain_pays() != null) {
                     supportCurrentPayType = rj.getMain_pays().contains(name);
                } else {
                    supportCurrentPayType = false;
                }
            }
            
            
            if (supportCurrentPayType) {
                curRebates.add(rj);
            }
        }
        ReduceBeanForJyApp model = null;
        // On ties the earlier rule wins, because the comparison is strict. Values 3, 5, 5 pick the
        // first 5.
        if(curRebates.size() > 0){
        	model = curRebates.get(0);
        	  for (ReduceBeanForJyApp rj : curRebates) {
                  model = rj.getPrivilege().getValue() > model.getPrivilege().getValue() ? rj : model;
              }
        }
      return model;
	}
	
	/**
	 * 不同的支付方式是否有不同的立减规则
	 */
	private void checkPrivileges() {
		// Sets privilegeDiffers, which turns on per-row badges, in two cases. The first is when
		// any rule's non-null privilege value differs from the rule before it; this returns at
		// once. The second is when no rule has an empty main_pays and the longest comma-split
		// main_pays list has fewer entries than payTypes. For example, four codes with rules "A,B"
		// and "A,B,C" of equal value give a maximum of 3, which is below 4, so the flag is set.
		if (this.privileges != null) {
			ReduceBeanForJyApp pre = null;
			int maxPayTypesSize = 0;
			for (ReduceBeanForJyApp rip : this.privileges) {
				if (TextUtils.isEmpty(rip.getMain_pays()) == false) {
					int payTypesSize = rip.getMain_pays().split(",").length;
					// 获取支持渠道最多的数量
					if (payTypesSize > maxPayTypesSize) {
						maxPayTypesSize = payTypesSize;
					} else if (payTypesSize == 0) {
						// 当所有优惠配置都没有配置支持渠道时
						maxPayTypesSize = Integer.MAX_VALUE;
					}
				} else {
					// 当配置没有支持渠道时
					maxPayTypesSize = Integer.MAX_VALUE;
				}
				// 有优惠值不一样
				if (pre != null && pre.getPrivilege() != null
						&& rip.getPrivilege() != null
						&& pre.getPrivilege().getValue() != rip
								.getPrivilege().getValue()) {
					this.privilegeDiffers = true;
					return;
				}
				pre = rip;
			}
			// 是否是所有渠道都支持本次的优惠
			if (maxPayTypesSize < this.payTypes.length) {
				this.privilegeDiffers = true;
			}
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		// A disabled list means a click is still being handled, so the progress message shown by
		// handlePayClick is dismissed on return.
		if(listView != null && listView.isEnabled() == false){
			PayUiHelper.dismissMessage(getContext());
		}
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onShown() {
		// This re-enables the list that handlePayClick disabled, once the page is shown again.
		if (isShown() && listView != null) {
			listView.setEnabled(true);
		}
	}
	class PayTypeAdapter extends BaseAdapter{
		
		public class ViewHolder{
			ImageView icon;
			TextView name;
			TextView privilegeText;//优惠提醒
			TextView amountText;//余额点支付的金额
			
		}

		/**
		 * Adds the icon, name, badge wrapper and amount text to the row in that order, and keeps
		 * the views in the holder so recycled rows can be refilled without lookups.
		 */
		private void buildItemLayout(Context context,
				LinearLayout parent, ViewHolder holder) {
			ImageView iconImage = new ImageView(context);
			int size = ActivityWindowHelper.dip2px(context, 30);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
					size, size);
			iconParams.gravity = Gravity.CENTER_VERTICAL;
			iconParams.rightMargin = ActivityWindowHelper.dip2px(context, 10);
			iconImage.setLayoutParams(iconParams);
			parent.addView(iconImage);
			holder.icon = iconImage;

			TextView nameText = new TextView(context);
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			nameParams.gravity = Gravity.CENTER_VERTICAL;
			nameParams.rightMargin = ActivityWindowHelper.dip2px(context, 5);
			nameText.setLayoutParams(nameParams);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			nameText.setTextColor(UiConstants.TEXT_DARK);
			parent.addView(nameText);
			holder.name = nameText;
			
			TextView privilegeText = new TextView(context);
			privilegeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			privilegeText.setTextColor(UiConstants.AccentColors.ORANGE_DARK);
			privilegeText.setPadding(ActivityWindowHelper.dip2px(context, 2), 0, ActivityWindowHelper.dip2px(context, 2), 2);
			
			LinearLayout hintLayout = new LinearLayout(context);
			LinearLayout.LayoutParams hintLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ActivityWindowHelper.dip2px(context, 18));
			hintLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			hintLayoutParams.rightMargin = ActivityWindowHelper.dip2px(context, 5);
			hintLayout.setLayoutParams(hintLayoutParams);
			hintLayout.setGravity(Gravity.CENTER);
			hintLayout.addView(privilegeText);
			hintLayout.setBackgroundDrawable(StateListDrawableBuilder.createStrokeDrawable(0x00000000, UiConstants.AccentColors.ORANGE_LIGHT, 1,
					ActivityWindowHelper.dip2px(context, 1)));
			// 优惠文本信息
			
			parent.addView(hintLayout);
			holder.privilegeText = privilegeText;

			// 余额点支付排列在后面时，附上的金额
			LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			amountParams.gravity = Gravity.CENTER_VERTICAL;
			TextView amountText = new TextView(context);
			amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			amountText.setTextColor(UiConstants.TEXT_DARK);
			amountText.setGravity(Gravity.RIGHT);
			// MATCH_PARENT width with right gravity lets the amount text take the rest of the row
			// and sit at its right edge.
			amountText.setLayoutParams(amountParams);
			holder.amountText = amountText;
			parent.addView(amountText);
		}
		
		

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener works from the position instead.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return displayNames.get(position);
		}

		@Override
		public int getCount() {
			return displayNames.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are built in code and reused through the ViewHolder tag. Every field set below
			// must therefore be reset on each call, as the GONE visibility, TEXT_DARK colours and
			// empty amount text are, so state from a recycled row does not carry over.
			ViewHolder holder = null;
			LinearLayout itemView = null;
			Context context = getContext();
			ReduceBeanForJyApp jyModel = null ;
			if (convertView == null) {
				// inflate
				itemView = new LinearLayout(context);
				itemView.setOrientation(LinearLayout.HORIZONTAL);
				itemView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, ActivityWindowHelper.dip2px(
								getContext(), 50)));
				holder = new ViewHolder();
				buildItemLayout(context, itemView, holder);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				itemView = (LinearLayout) convertView;
			}
			// 优惠计算
			
			
			String payType = payTypes[position];
			String displayName = ActivityWindowHelper
					.getPayTypeName(payType);
			String assetPath = ActivityWindowHelper
					.getPayTypeIcon(payType);
			holder.name.setText(displayName);
			holder.icon.setImageDrawable(DrawableUtils.loadRoundIcon(
					context, assetPath,
					ActivityWindowHelper.dip2px(context, 4)));
			// The badge is hidden first and shown again only if a matching privilege is found.
			holder.privilegeText.setVisibility(View.GONE);
			//显示优惠
			if(privilegeDiffers){
				//优惠有差异 ，则走取最大优惠算法 
				jyModel = findBestPrivilege(payTypes[position]);
				if(jyModel != null && jyModel.getPrivilege() != null){
					holder.privilegeText.setText("立减" + jyModel.getPrivilege().getValue()+"元");
					holder.privilegeText.setVisibility(View.VISIBLE);
				}
			}
			
			holder.name.setTextColor(UiConstants.TEXT_DARK);
			holder.amountText.setTextColor(UiConstants.TEXT_DARK);
			holder.amountText.setText("");
			if (payTypes[position].equalsIgnoreCase(PayType.UPOINTER_PAY_102.getCode())) {
				/* 备注:余额点支付的展示 */
				upointerClickable = true;
				// When jyModel is null, getBalanceCode falls back to the session's reduce amount.
				int balanceCode = getBalanceCode(jyModel);
				String detail = PayTypeConfig.getBalanceMessage(balanceCode);
				// 余额点不可用时置灰并显示提示
				if (balanceCode != 0) {
					holder.amountText.setText(detail);
					holder.name.setTextColor(UiConstants.TEXT_GRAY);
					holder.amountText.setTextColor(UiConstants.TEXT_GRAY);
					upointerClickable = false;// 不可点击
				}
				// The name suffix is appended after any greying, so it shows whether or not the
				// balance row is usable.
				holder.name.setText(displayName
						+ PayTypeConfig.getNameSuffix());
			}
			return itemView;
		}
	}
	
	
	
	 @SuppressWarnings("deprecation")
	public void handlePayClick(String payType) {
	        // Clicks less than 500 ms after the last accepted one are ignored. With lastClickTime
	        // at 1000, a click at 1300 is dropped and a click at 1500 is accepted. lastClickTime
	        // starts at construction time, so clicks in the first 500 ms are ignored as well.
	        if (System.currentTimeMillis() - this.lastClickTime >= 500L) {
	            this.lastClickTime = System.currentTimeMillis();
	            // The list stays disabled until onShown runs or until the pending and unsupported
	            // branches below re-enable it. The branches are checked in order: Alipay codes,
	            // bank card, direct, pending and then H5.
	            listView.setEnabled(false);
	            Logs.trace("AppPayTypeListView:handlePayClick:payType=" + payType);
	            if (this.callback != null) {
	                this.callback.setCurrentPayType(payType);
	            }
	            if ((payType.equals(PayType.ALIPAY_207.getCode())) || (payType.equals(PayType.ALIPAY_BANK.getCode())))
	            {
	                PayUiHelper.showMessage(this.getContext(), "正在处理订单，请稍候...", true);
	                PayUiHelper.startAliPay(this.getContext(), payType);
	            } else if (payType.equals(PayType.BANK.getCode())) {
	                if (this.callback != null) {
	                    this.callback.showBankCardAdd();
	                }
	            } else if (PayCheckHelper.isDirectPay(PayType.fromCode(payType))) {
	                if (this.callback != null) {
	                    this.callback.showQuickPay();
	                }
	            } else if (PayCheckHelper.isPendingPay(PayType.fromCode(payType))) {
	                // The pending code is stored before going back, so the caller can read it
	                // through getPendingPayType. If the context is not an Activity, nothing
	                // happens and the list stays disabled.
	                if (this.getContext() instanceof Activity) {
	                    this.pendingPayType = payType;
	                    listView.setEnabled(true);
	                	((Activity) getContext()).onBackPressed();
	                }
	            }else if (PayType.QQ_H5PAY == PayType.fromCode(payType) || PayType.WECHAT_H5PAY == PayType.fromCode(payType)) {
	                if (this.callback != null) {
	                    PayUiHelper.showMessage(this.getContext(), "正在处理订单，请稍候...", true);
	                    this.callback.queryConfirmPay(payType);
	                    // After asking the callback to confirm an H5 payment, this page hides
	                    // itself.
	                    this.setVisibility(View.GONE);
	                }
	            } else {
	                listView.setEnabled(true);
	                PayUiHelper.showMessage(this.getContext(), "暂不支持该支付方式", false);
	            }
	        }
}

	 
	/**
	 * Re-binding runs getView again, which re-evaluates badges and the balance row against the
	 * current session amounts.
	 */
	public void refreshList(){
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	 
	public String getPendingPayType() {
	    return this.pendingPayType;
	}
}
