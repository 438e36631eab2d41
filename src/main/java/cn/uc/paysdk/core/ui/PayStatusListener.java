package cn.uc.paysdk.core.ui;

import android.os.Bundle;

/**
 * Receives pay status changes; params may carry "error_code" and "error_msg".
 */
public interface PayStatusListener extends PayViewHost {
	void onPayStatusChanged(int status, Bundle params);
}
