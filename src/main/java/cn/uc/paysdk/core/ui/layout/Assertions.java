package cn.uc.paysdk.core.ui.layout;

import android.os.Looper;
import android.text.TextUtils;

/**
 * 合約检查问题
 */
public class Assertions {
	
	/** if true we will assert and fail */
	private static boolean enabled = false;
	
	/**
	 * Goes through ensure, so this only throws when checks are enabled.
	 */
	public static void fail() {
		failWith((String)null);
	}

	/**
	 * 论定<code>ref</code>非空，否则在启用检查时抛出<code>Error</code>。
     *
     * @param ref object to test
     */
	public static void checkNotNull(Object ref) {
		checkNotNull(ref, null);
	}

	/**
	 * 论定<code>ref</code>非空，否则在启用检查时抛出<code>Error</code>，message为msg。
     *
     * @param ref object to test
     * @param msg message to use in the exception, may be null
     */
	public static void checkNotNull(Object ref, String msg) {
		ensure(ref != null, msg);
	}
	
	/**
	 * 启用检查时抛出一个<code>RuntimeException</code>，其cause为<code>cause</code>的root cause。
	 */
	public static void failWithCause(String message, Throwable cause) {
		if (enabled) {
			// Only the root cause is wrapped; the intermediate links of the chain are dropped.
			throw new RuntimeException(message, rootCause(cause));
		}
	}
	
	/**
	 * 启用检查时抛出一个运行时异常，异常类型为<code>RuntimeException</code>。
     */
	public static void failWithCause(Throwable cause) {
		if (enabled) {
			throw new RuntimeException(rootCause(cause));
		}
	}

	/**
	 * 判断<code>value</code>是否为真，若不为真则抛出一个<code>message = ""</code>的
	 * <code>AssertionError</code>，此函数不依赖字段<var>enabled</var>.
     */
	public static void checkTrue2(boolean value) {
		// With an empty message this always throws, regardless of enabled.
		checkTrue2(value, "");
	}
	
	/**
	 * 判断<code>value</code>是否为真，若不为真且启用检查则抛出一个<code>message = obj.toString()</code>的
	 * <code>AssertionError</code>.
	 */
	public static void checkTrue2(boolean value, Object msg) {
		// Throws NullPointerException on msg.toString() if msg is null, but only when a failure is
		// actually raised.
		if (!value && enabled) {
			throw new AssertionError(msg.toString());
		}
	}
	
	/**
	 * 判断<code>value</code>是否为真，若不为真则抛出一个<code>message = msg</code>的
	 * <code>AssertionError</code>，此函数不依赖字段<var>enabled</var>.
     */
	public static void checkTrue2(boolean value, String msg) {
		// This overload ignores enabled. A String argument picks it over the Object overload, so
		// checkTrue2(false, "x") always throws.
		if (!value) {
			throw new AssertionError(msg);
		}
	}
	
	/**
	 * 判断<code>value</code>是否为真，若不为真且启用检查则抛出一个<code>message = ""</code>的
	 * <code>AssertionError</code>.
     */
	public static void checkTrue(boolean value) {
		checkTrue(value, "");
	}

	/**
	 * 判断<code>value</code>是否为真，若不为真且启用检查则抛出一个<code>message = obj.toString()</code>的
	 * <code>AssertionError</code>.
     */
	public static void checkTrue(boolean value, Object msg) {
		if (!value && enabled) {
			throw new AssertionError(msg.toString());
		}
	}

	/**
	 * 判断<code>value</code>是否为真，若不为真且启用检查则抛出一个<code>message = msg</code>的
	 * <code>AssertionError</code>.
     */
	public static void checkTrue(boolean value, String msg) {
		// When disabled this is a no-op, and callers continue past the failed check.
		if (!value && enabled) {
			throw new AssertionError(msg);
		}
	}
	
	/**
	 * 启用检查时抛出一个异常对象，类型为<code>Error</code>，异常信息为<code>message</code>。
     */
	public static void failWith(String message) {
		ensure(false, message);
	}

	/**
	 * 抛出一个异常对象，类型为<code>RuntimeException</code>，cause为root cause.
     */
	public static void failWith(Throwable cause) {
		// Throws unconditionally, unlike the other fail methods.
		throw new RuntimeException(rootCause(cause));
	}

	/**
	 * 遍历异常链，返回root cause。
     */
	private static Throwable rootCause(Throwable cause) {
		// Stops on a self-referencing cause so the loop cannot spin forever; longer cycles are not
		// detected. A null cause throws NullPointerException.
		while (cause.getCause() != null && cause != cause.getCause()) {
			cause = cause.getCause();
		}
		return cause;
	}

	/**
	 * 抛出异常，类型为<code>Error</code>，无信息。
     *
     * @throws Error always
     */
	private static void failDefault() {
		throwError(null);
	}

	/**
	 * 抛出一个异常，类型为<code>Error</code>，异常信息为<code>msg</code>。
     */
	private static void throwError(String msg) {
		if (msg == null) {
			throw new Error();
		}
		throw new Error(msg);
	}

	/**
	 * 启用检查时，若当前线程是主线程则抛出<code>Error</code>。
	 */
	public static void failOnMainThread(String message) {
		// Comparing Looper instances works because each thread has at most one Looper. A thread
		// without a Looper gets null, which counts as off the main thread.
		if (enabled && Looper.myLooper() == Looper.getMainLooper()) {
			if (message != null) {
				throwError(message);
			} else {
				failDefault();
			}
		}
	}

	/**
	 * 启用检查时，若当前线程不是主线程则抛出<code>Error</code>。
	 */
	public static void failOffMainThread(String message) {
		if (enabled && Looper.myLooper() != Looper.getMainLooper()) {
			if (message != null) {
				throwError(message);
			} else {
				failDefault();
			}
		}
	}

	/**
	 * 论定<code>condition</code>是true，否则在启用检查时抛出异常，类型为<code>Error</code>，无信息。
     *
     * @throws Error when condition == false and checks are enabled
     */
	public static final void ensure(boolean condition) {
		ensure(condition, null);
	}

	/**
	 * 论定<code>condition</code>是true，否则在启用检查时抛出异常，类型为<code>Error</code>，
	 * 异常信息为<code>message</code>。
     *
     * @param condition to check
     * @param message to throw if condition is false
     * @throws Error when condition == false and checks are enabled
     */
	public static final void ensure(boolean condition, String message) {
		if (enabled && !condition) {
			if (message != null) {
				throwError(message);
			} else {
				failDefault();
			}
		}
	}

	/**
	 * Null and "" both count as empty.
	 */
	public static void checkNotEmpty(String input) {
		ensure(!TextUtils.isEmpty(input));
	}

}
