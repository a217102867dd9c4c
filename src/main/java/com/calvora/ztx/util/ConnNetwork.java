/*
 * Issues HTTP requests with Apache's DefaultHttpClient: a GET that returns raw image bytes, a
 * multipart POST of text fields plus compressed image files, and a GET with a query string. Both
 * open methods send a 200 response through getResultData. It either parses the body with
 * JsonFormat.simpleFormat or wraps it unparsed. Any other status yields a map with code "500" and
 * an empty data. A blank URL, or one that Utils.checkUrl rejects, returns null before any request
 * is made. Each call creates its own client.
 */
package com.calvora.ztx.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ConnNetwork {
	
	/**
	 * 通过url获取其图片流
	 * @param urlPath 图片地址
	 * @return 返回一个byte数组
	 */
	public static byte[] obtainImageStream(String urlPath) {
		// The result stays null for a rejected URL, a status other than 200 or an IOException.
		byte[] data = null;
		if (Utils.isEmpty(urlPath) || TextUtils.isEmpty(Utils.checkUrl(urlPath))) {return data;}
		HttpGet get = new HttpGet(urlPath);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				data = EntityUtils.toByteArray(response.getEntity());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * 访问url地址以POST方式
	 * @param urlPath 地址
	 * @param params 请求参数
	 * @param isToast 出错时是否弹出Toast
	 * @return 返回一个Map结果集
	 * @throws IOException 
	 */
	public static Map<String, Object> openUrlPost(String urlPath, Map<String, String> params, Map<String, File> files, boolean simpleFormat, boolean isToast) throws IOException {
		// Returns null here, which is distinct from the "500" map returned for a failed status.
		if (Utils.isEmpty(urlPath)) { return null; }
		if (TextUtils.isEmpty(Utils.checkUrl(urlPath))) { return null; }
		HttpPost post = new HttpPost(urlPath);
		HttpClient httpClient = new DefaultHttpClient();
		MultipartEntity entity = new MultipartEntity();
		if (params != null && !params.isEmpty()) {
			for (Entry<String, String> entry : params.entrySet()) {
				// Null, empty and whitespace-only values are left out, so the server receives no
				// field for them at all.
				if (entry.getValue() != null && entry.getValue().trim().length() > 0) {
					entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
				}
			}
		}
		
		if (files != null && !files.isEmpty()) {
			for (Entry<String, File> entry : files.entrySet()) {
				// Each file is compressed into memory first. The part is sent under the map key,
				// with the file's own name as its filename.
				ByteArrayOutputStream bOut = ExternalFileHelper.compressImageFile(entry.getValue());
				ByteArrayBody file = new ByteArrayBody(bOut.toByteArray(), entry.getValue().getName());
				entity.addPart(entry.getKey(), file);
				bOut.flush();
				bOut.close();
			}
		}

		post.setEntity(entity);
		// An IOException from execute reaches the caller.
		HttpResponse response = httpClient.execute(post);
		Map<String, Object> data = null;
		// The body is read before the connection manager is shut down, because shutting down first
		// would close the connection the body comes from.
		if (response.getStatusLine().getStatusCode() == 200) {
			data = getResultData(simpleFormat, response, isToast);
			httpClient.getConnectionManager().shutdown();
		} else {
			httpClient.getConnectionManager().shutdown();
			data = new HashMap<String, Object>();
			// The code is the String "500" here. On a parsed 200 reply simpleFormat stores an
			// Integer, so callers must handle both types.
			data.put("code", "500");
			data.put("data", "");
		}
		return data;
	}
	
	/**
	 * 访问url地址以GET方式
	 * @param urlPath 地址
	 * @param params 请求参数
	 * @param isToast 出错时是否弹出Toast
	 * @return 返回一个Map结果集
	 * @throws IOException 
	 */
	public static Map<String, Object> openUrlGet(String urlPath, Map<String, String> params, boolean simpleFormat, boolean isToast) throws IOException {
		if (Utils.isEmpty(urlPath)) { return null; }
		if (TextUtils.isEmpty(Utils.checkUrl(urlPath))) { return null; }
		StringBuffer sb = new StringBuffer();
		sb.append(urlPath);
		if (params != null) {
			sb.append('?');
			for (Entry<String, String> entry : params.entrySet()) {
				// Only values are encoded, using the one-argument URLEncoder.encode and so the
				// platform default charset. Keys are appended as given.
				sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue())).append('&');
			}
			sb.deleteCharAt(sb.length()-1);
		}
		HttpGet get = new HttpGet(sb.toString());
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(get);
		sb.delete(0, sb.length());
		Map<String, Object> data = null;
		if (response.getStatusLine().getStatusCode() == 200) {
			data = getResultData(simpleFormat, response, isToast);
			client.getConnectionManager().shutdown();
		} else {
			client.getConnectionManager().shutdown();
			data = new HashMap<String, Object>();
			data.put("code", "500");
			data.put("data", "");
		}
		return data;
	}
	
	private static Map<String, Object> getResultData(boolean simpleFormat, HttpResponse response, boolean isToast) throws IOException {
		// Decodes the body as UTF-8 and prints it to standard output before building the map.
		String result = EntityUtils.toString(response.getEntity(),"UTF-8");
		System.out.println("结果："+result);
		Map<String, Object> data;
		if (simpleFormat) {
			// Returns simpleFormat's map, with its code as an Integer from the JSON, or the String
			// "500" if parsing fails.
			data = JsonFormat.simpleFormat(result,isToast);
		} else {
			// Wraps the raw body unparsed, with code set to the String "200".
			data = new HashMap<String, Object>();
			data.put("data", result);
			data.put("code", "200");
		}
		return data;
	}
}
