/*
 * Hosts the SDK screen. onCreate passes the intent's "data" bundle to ViewController and, for work
 * type 3, asks for the listed permissions. Afterwards, lifecycle, back and permission events reach
 * the listener given to setListener as status codes through send. Each status is only logged while
 * no listener is set.
 */
package cn.uc.paysdk.face;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.uc.paysdk.core.control.PayCtrl;
import cn.uc.paysdk.core.control.ViewController;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * SDK的Activity: 界面由ViewController构建; 生命周期、返回键和权限结果以状态码交给ViewController
 * (2 关闭, 6 非用户关闭, 9 回到前台刷新, 11 按键, 14 返回, 15 权限结果); 关闭中不再转交按键和返回
 */
public class SDKActivity extends Activity implements IActivityControl {

	private static final String TAG = "SDKActivity";

	/**
	 * Request code passed to requestPermissions. The result callback forwards results without
	 * checking it.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;

	private CallbackListener<Boolean, Bundle> listener;

	/** 第一次onResume紧跟onCreate, 不刷新 */
	private boolean resumedOnce = false;

	@Override
	public void setListener(CallbackListener<Boolean, Bundle> listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getBundleExtra("data");
		ViewController.getInstance().init(this, data);
		// 权限请求(activity_work_type 3): 结果以状态15交回
		if (data != null && data.getInt("activity_work_type") == 3 && !isFinishing()) {
			String[] permissions = data.getStringArray("permissions");
			// requestPermissions exists only from API 23 on. On older releases no request is made,
			// so no status 15 follows.
			if (permissions != null && Build.VERSION.SDK_INT >= 23) {
				requestPermissions(permissions, PERMISSION_REQUEST_CODE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (resumedOnce) {
			send(9, null);
		}
		resumedOnce = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isFinishing()) {
				Bundle data = new Bundle();
				data.putInt("keyCode", keyCode);
				send(11, data);
			}
			// The back key is consumed even while finishing, and no status is sent then. Other
			// keys keep the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// a closing screen's late back press (e.g. a result page's countdown) would reach the next screen
		if (!isFinishing()) {
			send(14, null);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if (sb.length() > 0) {
				sb.append('`');
			}
			// Pairs are joined with backticks, for example "a=0`b=-1" for one granted and one
			// denied permission. The loop stops at the shorter of the two arrays.
			sb.append(permissions[i]).append('=').append(grantResults[i]);
		}
		Bundle data = new Bundle();
		data.putString("result", sb.toString());
		send(15, data);
	}

	@Override
	protected void onDestroy() {
		// 用户关闭(finish)为2, 系统销毁为6; 关闭时结束所有支付处理器
		send(isFinishing() ? 2 : 6, null);
		if (isFinishing()) {
			PayCtrl.destroyAll();
		}
		super.onDestroy();
	}

	private void send(int status, Bundle data) {
		Logs.d(TAG, "status=" + status);
		// Statuses sent before setListener are only logged and never reach a listener.
		if (listener != null) {
			listener.callback(status, data);
		}
	}
}
