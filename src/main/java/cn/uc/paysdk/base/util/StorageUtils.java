/*
 * External storage checks: mounted state, and free space computed from the file system's block
 * counts.
 */
package cn.uc.paysdk.base.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 外部存储(SD卡)状态.
 */
public class StorageUtils {

	/**
	 * @return 外部存储已挂载且可写时返回 true
	 */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * @return 外部存储的可用字节数；未挂载时返回 0
	 */
	public static long getAvailableSize() {
		if (!isExternalStorageAvailable()) {
			// When not mounted, 0 is returned without touching the storage path.
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free bytes are available blocks times block size, e.g. 1000 × 4096 = 4,096,000; the long
		// getters avoid int overflow.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
