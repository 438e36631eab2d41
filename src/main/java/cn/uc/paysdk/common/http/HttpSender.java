/*
 * Sends a map as a UTF-8 form POST and returns the response body. Each call first resolves the
 * URL, where the paysdk.paycenter property may replace the protocol, host and port. It then does
 * an explicit DNS lookup whose outcome goes into the caller's ResponseHolder, writes the
 * fixed-length body, and accepts only 2xx statuses. A summary of each request is kept in
 * requestInfo and logged, whether the request succeeds or fails. Any DNS failure is rethrown to
 * the caller, and any HTTP or network failure reaches the caller as IOException. The one instance
 * field is overwritten by each post, so requestInfo describes only the latest call.
 */
package cn.uc.paysdk.common.http;

import android.content.Context;

import cn.uc.paysdk.common.response.ResponseHolder;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * 向支付中心以表单方式(application/x-www-form-urlencoded, UTF-8) POST 参数，返回响应体字节.
 * 
 * 系统属性 paysdk.paycenter (如 "http://127.0.0.1:8099") 设置时，替换每个请求 URL 的协议、主机和端口；
 * 未设置时 URL 保持原样.
 */
public class HttpSender {

	private static final String TAG = "HttpSender";

	/** 替换支付中心地址的系统属性 */
	public static final String PAYCENTER_PROPERTY = "paysdk.paycenter";

	/**
	 * Both timeouts are 15 seconds, one for connecting and one for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 15000;

	/** 最近一次请求的信息，供耗时日志使用 */
	private String requestInfo = "";

	/**
	 * @param context
	 *            应用上下文 (HttpURLConnection 不需要它，可为 null)
	 */
	public HttpSender(Context context) {
	}

	/**
	 * 表单POST.
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            表单参数
	 * @param holder
	 *            填入域名解析结果
	 * @return 响应体；HTTP 状态非 2xx 时抛出 IOException
	 * @throws IOException
	 *             网络错误
	 */
	public byte[] post(String url, Map<String, String> params, ResponseHolder holder) throws IOException {
		// The URL is resolved before the DNS lookup, so the lookup, connection and log all use the
		// overridden host.
		final URL target = resolveUrl(url);
		final long start = System.currentTimeMillis();
		StringBuilder info = new StringBuilder("url=").append(target);

		// 域名解析
		try {
			// The lookup runs before connecting only to record its result; on success the holder
			// gets "host=address".
			InetAddress address = InetAddress.getByName(target.getHost());
			holder.setSuccess(true);
			holder.setInfo(target.getHost() + "=" + address.getHostAddress());
		} catch (UnknownHostException e) {
			holder.setSuccess(false);
			holder.setInfo(target.getHost());
			holder.setReason(e.toString());
			// This throw comes before the try/finally below, so the summary has to be recorded
			// here.
			requestInfo = info.append("&dns=fail").toString();
			throw e;
		}

		// The form is encoded before connecting so its byte length is known for fixed-length
		// streaming.
		final byte[] form = encodeForm(params).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode sends a Content-Length header and streams without buffering; the
			// bytes written must match form.length exactly.
			conn.setFixedLengthStreamingMode(form.length);

			OutputStream out = conn.getOutputStream();
			try {
				out.write(form);
			} finally {
				out.close();
			}

			int code = conn.getResponseCode();
			info.append("&code=").append(code);
			// Statuses outside 200–299 throw, but the finally block still logs the code.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + target);
			}
			InputStream in = conn.getInputStream();
			byte[] body = StreamUtils.readBytes(in);
			info.append("&len=").append(body.length);
			return body;
		} finally {
			// Runs on success and on failure, disconnecting and appending the elapsed time, e.g.
			// "url=…&code=200&len=57&ms=120".
			conn.disconnect();
			requestInfo = info.append("&ms=").append(System.currentTimeMillis() - start).toString();
			Logs.d(TAG, requestInfo);
		}
	}

	/**
	 * @return 最近一次请求的信息 (url、HTTP 状态、长度、耗时)，以 "k=v&k=v" 形式
	 */
	public String getRequestInfo() {
		return requestInfo;
	}

	/** 按系统属性 paysdk.paycenter 替换协议、主机和端口 */
	private static URL resolveUrl(String url) throws IOException {
		URL u = new URL(url);
		String center = System.getProperty(PAYCENTER_PROPERTY);
		// An unset or blank property leaves the URL unchanged.
		if (center == null || center.trim().length() == 0) {
			return u;
		}
		URL base = new URL(center.trim());
		// getFile keeps the path and query of the original URL; if the property has no port,
		// getPort is -1 and the protocol's default port is used.
		return new URL(base.getProtocol(), base.getHost(), base.getPort(), u.getFile());
	}

	private static String encodeForm(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// A null value is sent as an empty value instead of being left out.
			String value = e.getValue() == null ? "" : e.getValue();
			// Pairs follow the map's iteration order; URLEncoder writes spaces as '+', as form
			// encoding expects.
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}
}
