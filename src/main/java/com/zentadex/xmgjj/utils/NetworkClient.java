/*
 * Performs blocking HTTP exchanges with one server whose base address comes from getServerUrl().
 * Every connection is made by open(), which sets the connect and read timeouts and turns off
 * caching. Every successful body is read by readBody() as UTF-8. request() posts a JSON body to
 * /trs and upload() posts a hand-built multipart body to /upload. Both turn any non-200 status or
 * IOException into an empty string rather than throwing. downloadFile() streams to external
 * storage and reports through the caller's Handler instead of a return value, deleting the partial
 * file unless the copy completed.
 */
package com.zentadex.xmgjj.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 与公积金中心服务器的通讯(阻塞调用, 调用方在子线程中使用)。
 * <ul>
 * <li>交易: request/sendRequest/post/send/execute(json, trsCode) 把请求报文以 UTF-8 JSON
 * POST 到 {@code getServerUrl() + "/trs"}, 返回应答报文; 失败时返回 "" (调用方据此走失败分支)。</li>
 * <li>上传: upload(files, uniqueNo, fileType) 以 multipart/form-data POST 到
 * {@code getServerUrl() + "/upload"}, 返回应答文本; 失败时返回 ""。</li>
 * <li>下载: downloadFile(url, name, handler) 把文件存为外部存储根目录下的 name.apk,
 * 用 handler 报告进度(1234, arg1=百分比)、完成(1)、连接失败(333331)、无存储卡(3331)。</li>
 * </ul>
 * 服务器地址只在 {@link #getServerUrl()} 一处设定。
 */
public class NetworkClient {

	private static final String TAG = "NetworkClient";
	private static final String CHARSET = "UTF-8";
	/**
	 * Timeouts in milliseconds: 15 s to connect, 60 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;

	/** 下载消息(与调用方 handler 的 case 对应): 进度, arg1 为 0-100 */
	private static final int DOWNLOAD_PROGRESS = 1234;
	/** 下载消息: 完成 */
	private static final int DOWNLOAD_FINISHED = 1;
	/** 下载消息: 连接服务器失败 */
	private static final int DOWNLOAD_FAILED = 333331;
	/** 下载消息: 没有存储卡 */
	private static final int DOWNLOAD_NO_STORAGE = 3331;

	/**
	 * 服务器地址: 系统属性 gjj.server, 默认本机测试服务器
	 */
	public static String getServerUrl() {
		// The system property is read on every call, so a value set at runtime applies to the next
		// request.
		return System.getProperty("gjj.server", "http://127.0.0.1:18088");
	}

	/**
	 * 以 "/" 开头的地址按服务器地址补全
	 */
	private static String resolve(String url) {
		// Absolute URLs pass through unchanged, so download addresses may be full links or
		// server-relative paths such as /files/app.apk. A null is returned as is and ends in
		// downloadFile's catch-all failure branch.
		if (url != null && url.startsWith("/")) {
			return getServerUrl() + url;
		}
		return url;
	}

	/**
	 * 发送交易报文, 返回应答报文; 网络或服务器错误时返回 ""
	 */
	public String request(String json, String trsCode) {
		HttpURLConnection conn = null;
		try {
			// A null json is sent as an empty body. The bytes are encoded once so their exact
			// length can be declared below.
			byte[] body = (json == null ? "" : json).getBytes(CHARSET);
			conn = open(getServerUrl() + "/trs");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// Fixed-length streaming sends Content-Length up front instead of buffering the body
			// inside the connection, so the bytes written must equal body.length exactly.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			// Reading the response code completes the exchange. Callers get "" for any non-200
			// status, the same as for a network error, so they cannot tell the two apart.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "trs " + trsCode + " HTTP " + code);
				return "";
			}
			return readBody(conn);
		} catch (IOException e) {
			Log.e(TAG, "trs " + trsCode + " failed: " + e);
			return "";
		} finally {
			// Runs on every path, including the early returns, so no connection is left open.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public String sendRequest(String json, String trsCode) {
		// This and the three methods below are plain aliases of request(), with the same "" result
		// on failure.
		return request(json, trsCode);
	}

	public String post(String json, String trsCode) {
		return request(json, trsCode);
	}

	public String send(String json, String trsCode) {
		return request(json, trsCode);
	}

	public String execute(String json, String trsCode) {
		return request(json, trsCode);
	}

	/**
	 * 上传材料图片: 表单字段 uniqueNo、fileType, 每个文件一个名为 file 的部分。
	 * 返回服务器应答(如 {"resCode":"000",...}); 失败时返回 ""
	 */
	public String upload(List<File> files, String uniqueNo, String fileType) {
		// The boundary changes every millisecond. The server splits parts on it, so it must not
		// appear inside field values or file contents.
		String boundary = "----gjj" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			// 先算出各部分, 以便给出确定的长度
			List<byte[]> heads = new ArrayList<byte[]>();
			long length = 0;
			byte[] fields = (textPart(boundary, "uniqueNo", uniqueNo)
					+ textPart(boundary, "fileType", fileType)).getBytes(CHARSET);
			length += fields.length;
			for (File file : files) {
				// The type is guessed from the file name's extension only; an unknown extension
				// falls back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				if (type == null) {
					type = "application/octet-stream";
				}
				byte[] head = ("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: " + type + "\r\n\r\n").getBytes(CHARSET);
				heads.add(head);
				// Each file part costs its header, its raw byte size and the CRLF written after
				// its content. Example: a 1000-byte file with a 120-byte header adds 1122.
				length += head.length + file.length() + 2;
			}
			// The trailing -- marks this as the closing delimiter, telling the server no parts
			// follow.
			byte[] end = ("--" + boundary + "--\r\n").getBytes(CHARSET);
			length += end.length;

			conn = open(getServerUrl() + "/upload");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The declared length must match the bytes written below exactly. For that reason the
			// stored headers are reused rather than rebuilt, and files must not change size
			// between the sum above and the copy.
			conn.setFixedLengthStreamingMode(length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(fields);
				byte[] buffer = new byte[8192];
				// Files are written in the order their headers were built, so heads.get(i) pairs
				// with files.get(i).
				for (int i = 0; i < files.size(); i++) {
					out.write(heads.get(i));
					InputStream in = new FileInputStream(files.get(i));
					try {
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
					// This CRLF is the +2 counted for each file when the length was summed.
					out.write("\r\n".getBytes(CHARSET));
				}
				out.write(end);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "upload HTTP " + code);
				return "";
			}
			return readBody(conn);
		} catch (IOException e) {
			Log.e(TAG, "upload failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String textPart(String boundary, String name, String value) {
		// A null value becomes an empty field rather than the text null.
		return "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ (value == null ? "" : value) + "\r\n";
	}

	/**
	 * 下载文件(安装包)到外部存储根目录下的 name.apk, 通过 handler 报告进度和结果
	 */
	public void downloadFile(String url, String name, Handler handler) {
		// Without mounted external storage nothing is attempted, and only the no-storage message
		// is sent.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			handler.sendEmptyMessage(DOWNLOAD_NO_STORAGE);
			return;
		}
		File saveFile = new File(Environment.getExternalStorageDirectory(), name + ".apk");
		HttpURLConnection conn = null;
		// Becomes true only after the whole body is copied and both streams are closed. The
		// finally block uses it to decide whether to delete the file.
		boolean done = false;
		try {
			saveFile.getParentFile().mkdirs();
			conn = open(resolve(url));
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "download HTTP " + code + " " + url);
				handler.sendEmptyMessage(DOWNLOAD_FAILED);
				return;
			}
			// getContentLength() gives -1 when the server sends no length; total is then not
			// positive, and only the final result message is sent.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(saveFile);
			try {
				byte[] buffer = new byte[8192];
				long count = 0;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					count += n;
					if (total > 0) {
						// Example: total 2,000,000 and count 1,000,000 give 50. The long
						// arithmetic keeps count * 100 from overflowing on large files.
						int percent = (int) (count * 100 / total);
						// A message goes out only when the whole percentage changes, so the
						// handler gets at most 101 progress messages however small the reads are.
						if (percent != lastPercent) {
							lastPercent = percent;
							Message msg = handler.obtainMessage(DOWNLOAD_PROGRESS);
							msg.arg1 = percent;
							handler.sendMessage(msg);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			done = true;
			// Sent after the file is closed, so the receiver can open the file at once.
			handler.sendEmptyMessage(DOWNLOAD_FINISHED);
		} catch (Exception e) {
			// 地址无效、连接或读写失败
			Log.e(TAG, "download failed: " + e);
			handler.sendEmptyMessage(DOWNLOAD_FAILED);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// 不留下不完整的安装包
			if (!done && saveFile.exists()) {
				// Removes a partial file after any failure. When the failure came before the file
				// was opened, there is nothing to delete.
				saveFile.delete();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		// Only prepares the connection; no traffic happens until output is requested or the
		// response code is read.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			// The whole body is collected first and decoded in one step, so a multi-byte UTF-8
			// character split across two 8 KB reads is still decoded correctly.
			return bytes.toString(CHARSET);
		} finally {
			in.close();
		}
	}
}
