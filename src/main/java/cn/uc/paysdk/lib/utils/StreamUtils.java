/*
 * Drains an InputStream into a byte array in 8 KB chunks and closes the stream in every case,
 * including when a read throws.
 */
package cn.uc.paysdk.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具.
 */
public class StreamUtils {

	/**
	 * 读到流末尾并关闭流.
	 * 
	 * @return 读到的全部字节
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Each pass copies only the n bytes actually read; 20000 bytes arrive as 8192 + 8192 +
			// 3616.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
