package cn.uc.paysdk.core.ui;

import android.os.Bundle;

/**
 * Receives the view status of a payment (0 in progress, 1 success, 2 failure, 3 SMS not sent),
 * with "error_code" / "error_msg" in the bundle when there are any.
 */
public interface PayListener {
	void onResult(int status, Bundle bundle);
}
