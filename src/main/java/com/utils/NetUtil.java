/*
 * Sends HTTP requests with HttpURLConnection and returns replies in two styles. formPost and
 * fileUpload return a RequestResult whose status is the HTTP code, or 408 for a socket time-out,
 * or -1 for any other failure. doPost and uploadSubmit pass that result through body, which
 * returns the text, maps 401 to the string "401" and throws for the rest. Every request opens
 * through open, which sets the timeouts and adds the login headers, and posts go through post,
 * which writes a body built fully in memory beforehand.
 */
package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.base.BaseApplication;
import com.cinema.services.UserService;
import com.evnodor.RequestResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP client of the app: form POST, multipart upload, JSON POST and GET downloads, each carrying
 * the stored login (UserService.getUserIdentity) so that the server knows the user across restarts.
 */
public class NetUtil {
	/**
	 * Milliseconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;
	private static final String UTF8 = "UTF-8";

	/**
	 * 0 无网络，1 WIFI，2 其他网络
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as none.
		if (info == null || !info.isConnected())
			return 0;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/**
	 * Form POST (UTF-8). Never null: 408 on a time-out, -1 on any other failure.
	 */
	public static RequestResult formPost(String url, Map<String, ?> params) {
		try {
			// post catches its own failures, so this catch only sees encoding errors from
			// formBody.
			return post(url, "application/x-www-form-urlencoded; charset=UTF-8", formBody(params));
		} catch (IOException e) {
			return new RequestResult("", -1);
		}
	}

	public static RequestResult fileUpload(String url, Map<String, String> params, String fieldName, File file) {
		// The boundary comes from the current time, so each call gets a new one.
		String boundary = "----CinemaBoundary" + System.currentTimeMillis();
		try {
			// Here an IOException can also come from reading the file into the body.
			return post(url, "multipart/form-data; boundary=" + boundary, multipartBody(boundary, params, fieldName, file));
		} catch (IOException e) {
			return new RequestResult("", -1);
		}
	}

	public static String doPost(String url, Map<String, Object> params) throws Exception {
		// Same form body as formPost, but body unwraps the result, so non-200 replies other than
		// 401 surface as exceptions.
		return body(post(url, "application/x-www-form-urlencoded; charset=UTF-8", formBody(params)));
	}

	public static String doPost(String url, String jsonBody) throws Exception {
		// jsonBody is sent exactly as given.
		return body(post(url, "application/json; charset=UTF-8", jsonBody.getBytes(UTF8)));
	}

	public static String uploadSubmit(String url, Map<String, String> params, String fieldName, File file) throws Exception {
		String boundary = "----CinemaBoundary" + System.currentTimeMillis();
		return body(post(url, "multipart/form-data; boundary=" + boundary, multipartBody(boundary, params, fieldName, file)));
	}

	/**
	 * GETs url into out; false unless the reply is 200 and fully copied.
	 */
	public static boolean download(String url, OutputStream out) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				return false;
			// copy closes the reply stream but not out, which stays with the caller.
			copy(conn.getInputStream(), out);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// disconnect runs on every path, including the early false return.
			if (conn != null)
				conn.disconnect();
		}
	}

	/** A 401 reply becomes the body "401" (AsyncDataLoader's UNAUTHORIZED); other non-200 replies throw. */
	private static String body(RequestResult result) throws IOException {
		// Example: status 401 returns "401", while a time-out's 408 throws "HTTP 408" and a
		// failure's -1 throws "HTTP -1".
		if (result.HttpStatus == HttpURLConnection.HTTP_UNAUTHORIZED)
			return String.valueOf(result.HttpStatus);
		if (result.HttpStatus != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + result.HttpStatus);
		return result.Content;
	}

	private static RequestResult post(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// The body length is known in advance, so the request streams with a fixed
			// Content-Length instead of being buffered by the connection.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// getResponseCode waits for the reply; for 4xx and 5xx the text comes from the error
			// stream, because getInputStream throws for those codes.
			int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			// getErrorStream can be null when there is no body, which leaves Content empty.
			if (in != null)
				copy(in, content);
			return new RequestResult(content.toString(UTF8), status);
		} catch (SocketTimeoutException e) {
			return new RequestResult("", HttpURLConnection.HTTP_CLIENT_TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
			return new RequestResult("", -1);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// Caching is off so every call reaches the server.
		conn.setUseCaches(false);
		// The stored login tells the server who calls: it outlives the process, and a logout or an
		// expiry, which clear it, ends it.
		BaseApplication app = BaseApplication.getApplication();
		// The four headers are added only when validateLogined is true; otherwise the request goes
		// out without them.
		if (UserService.validateLogined(app)) {
			UserService.UserIdentity identity = UserService.getUserIdentity(app);
			conn.setRequestProperty("UserId", identity.UserId);
			conn.setRequestProperty("Token", identity.Token);
			conn.setRequestProperty("Content", identity.Content);
			conn.setRequestProperty("Sign", identity.Sign);
		}
		return conn;
	}

	private static byte[] formBody(Map<String, ?> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Keys and values are URL-encoded in UTF-8 and joined by '&', in the map's iteration
			// order; a null value is sent empty, e.g. {a=1, b=null} gives "a=1&b=".
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				Object value = entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), UTF8)).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), UTF8));
			}
		}
		return sb.toString().getBytes(UTF8);
	}

	private static byte[] multipartBody(String boundary, Map<String, String> params, String fieldName, File file)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// One part per text field, each ending in CRLF; names and values go in unescaped.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
						+ (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes(UTF8));
			}
		}
		if (file != null) {
			// The content type is guessed from the file extension, defaulting to
			// application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
					+ "\r\n\r\n").getBytes(UTF8));
			// The whole file is read into memory, and copy closes the file stream.
			copy(new FileInputStream(file), out);
			out.write("\r\n".getBytes(UTF8));
		}
		// The closing delimiter ends with "--", which marks the last part.
		out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			// The input is closed even when reading or writing fails.
			in.close();
		}
	}
}
