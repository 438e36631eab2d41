/*
 * Looks up UI strings by key in a UTF-8 properties file bundled beside this class. The table loads
 * on the first getString or through loadLanguage, and either way the whole table is swapped under
 * the class lock. A missing file leaves an empty table, so each lookup then logs a warning and
 * returns "". A read failure keeps whatever loaded before it.
 */
package cn.uc.paysdk.lib.loaders;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import cn.uc.paysdk.lib.logger.Logs;

/**
 * 界面文字表: 按名字取本地化文字. 文字来自随代码发布的语言文件 (language.properties, UTF-8),
 * 不需要 Context, 所以静态初始化时也能取到.
 */
public class ResourceLoader {

	private static final String TAG = "ResourceLoader";

	/** 语言文件, 与本类同包 */
	private static final String LANGUAGE_FILE = "language.properties";

	private static final ResourceLoader instance = new ResourceLoader();

	private static Properties strings;

	private ResourceLoader() {
	}

	public static ResourceLoader getInstance() {
		return instance;
	}

	/**
	 * 加载本地保存的语言文件.
	 */
	public void loadLanguage() {
		Properties loaded = new Properties();
		// A relative name resolves against this class's package on the class path.
		InputStream in = ResourceLoader.class.getResourceAsStream(LANGUAGE_FILE);
		if (in == null) {
			Logs.w(TAG, "language file not found: " + LANGUAGE_FILE);
		} else {
			try {
				loaded.load(new InputStreamReader(in, "UTF-8"));
			} catch (IOException e) {
				Logs.w(TAG, "language file unreadable: " + e.toString());
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					Logs.w(TAG, "close language file: " + e.toString());
				}
			}
		}
		synchronized (ResourceLoader.class) {
			strings = loaded;
		}
	}

	/**
	 * @return 名字对应的文字; 没有这个名字时返回 ""
	 */
	public static String getString(String key) {
		synchronized (ResourceLoader.class) {
			if (strings == null) {
				instance.loadLanguage();
			}
			String value = strings.getProperty(key);
			if (value == null) {
				Logs.w(TAG, "no text for " + key);
				return "";
			}
			return value;
		}
	}
}
