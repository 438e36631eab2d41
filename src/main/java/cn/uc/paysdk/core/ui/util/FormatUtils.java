package cn.uc.paysdk.core.ui.util;

/**
 * 数字分组格式化
 */
public class FormatUtils {

	/**
	 * 把文字中的数字按 groupSize 个一组重新分组，组与组之间以 separator 分隔，最多保留 maxDigits 个数字。
	 * 例如 ("1234 56789", 4, " ", 16) 得到 "1234 5678 9"。
	 *
	 * @param text      输入的文字，非数字字符（包括旧的分隔符）被去掉
	 * @param groupSize 每组的数字个数
	 * @param separator 分隔符
	 * @param maxDigits 最多保留的数字个数
	 * @return 分组后的文字
	 */
	public static String group(String text, int groupSize, String separator, int maxDigits) {
		StringBuilder sb = new StringBuilder();
		int digits = 0;
		for (int i = 0; i < text.length() && digits < maxDigits; i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				continue;
			}
			if (digits > 0 && digits % groupSize == 0) {
				sb.append(separator);
			}
			sb.append(c);
			digits++;
		}
		return sb.toString();
	}
}
