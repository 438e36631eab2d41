/*
 * Writes a byte array to a file, overwriting it and creating missing parent directories first.
 * Copies a file by reading the whole source into memory with StreamUtils.readBytes and then
 * writing it through writeFile. Failures are logged as warnings and reported as false rather than
 * thrown.
 */
package cn.uc.paysdk.lib.utils;

import cn.uc.paysdk.lib.logger.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写工具.
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * 复制文件，目标目录不存在时创建.
	 * 
	 * @return 成功时返回 true
	 */
	public static boolean copyFile(String src, String dst) {
		try {
			// A missing source makes the FileInputStream constructor throw, which is caught below
			// and returns false. readBytes closes the stream even when reading fails.
			return writeFile(dst, StreamUtils.readBytes(new FileInputStream(src)));
		} catch (IOException e) {
			Logs.w(TAG, "copy " + src + " -> " + dst + " failed: " + e.toString());
			return false;
		}
	}

	/**
	 * 写入文件 (覆盖)，目录不存在时创建.
	 * 
	 * @return 成功时返回 true
	 */
	public static boolean writeFile(String path, byte[] data) {
		File file = new File(path);
		// getParentFile is null for a bare name such as "a.txt". In that case no directory is
		// created and the path resolves against the working directory.
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			Logs.w(TAG, "write " + path + " failed: " + e.toString());
			return false;
		} finally {
			if (out != null) {
				try {
					// A failed close is only logged; the method still returns the value chosen in
					// the try block.
					out.close();
				} catch (IOException e) {
					Logs.w(TAG, "close " + path + " failed: " + e.toString());
				}
			}
		}
	}
}
