package cn.uc.paysdk.core.utils;

import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;
import cn.uc.paysdk.lib.utils.FileUtils;
import cn.uc.paysdk.lib.utils.StreamUtils;

import java.io.IOException;

/**
 * assets 工具 (使用 SDK 的全局 Context).
 */
public class AssetUtils {

	private static final String TAG = "AssetUtils";

	/**
	 * 将 assets 中的文件复制到指定路径.
	 * 
	 * @param assetPath
	 *            assets 内的路径
	 * @param destPath
	 *            目标文件路径，目录不存在时创建
	 * @return 成功时返回 true
	 */
	public static boolean copyAsset(String assetPath, String destPath) {
		try {
			byte[] data = StreamUtils.readBytes(IShareVarsOperater.getGlobalContext().getAssets().open(assetPath));
			return FileUtils.writeFile(destPath, data);
		} catch (IOException e) {
			Logs.w(TAG, "copy asset " + assetPath + " failed: " + e.toString());
			return false;
		}
	}
}
