/*
 * Runs one network job off the UI thread with AsyncTask: either a POST through
 * ConnNetwork.openUrlPost that yields a result map, or, when isDefault is false, a streamed
 * download of the URL into the file at mFilePath. The URL is the first argument given to execute.
 * The views, which, flag and tag values are never read here; they are only handed back to the
 * listener. During a download each buffer written triggers onLoading with the byte count so far
 * and the content length. onPostExecute then delivers the map and, unless isFailed was set, the
 * file path.
 */
package com.calvora.ztx.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class AsyncLoad extends AsyncTask<Object, Object, Map<String, Object>> {

	private final OnAsyncLoadListener listener;
	private final Map<String, String> params;
	private final Object tag;
	private final int flag;
	private final int which;
	private final View[] views;
	private final boolean isDefault;
	private final String mFilePath;
	/**
	 * Set when a download fails, so that onPostExecute reports no path for an incomplete file.
	 */
	private boolean isFailed;

	/**
	 * Selects POST mode (isDefault true) with a null file name, so no download takes place.
	 */
	public AsyncLoad(View[] view, OnAsyncLoadListener listener, Map<String, String> params, Object tag, int flag, int which) {
		this(view,listener,params,tag,flag,which,true,null);
	}
	public AsyncLoad(View[] view, OnAsyncLoadListener listener, Map<String, String> params, Object tag, int flag, int which, boolean isDefault,String fileName) {
		this.views = view;
		this.listener = listener;
		this.params = params;
		this.flag = flag;
		this.tag = tag;
		this.which = which;
		this.isDefault = isDefault;
		// The path is resolved once here and shared by the download and by onPostExecute.
		mFilePath = ExternalFileHelper.getPath(fileName);
	}
	
	@Override
	protected Map<String, Object> doInBackground(Object... params) {
		Map<String, Object> data = null;
		// A blank URL, or one that Utils.checkUrl rejects, leaves data null, so onLoadComplete
		// receives a null map.
		if (!Utils.isEmpty(params[0]) && !TextUtils.isEmpty(Utils.checkUrl(params[0]))) {
			try {
				// The file download returns null data on purpose. The caller reads the outcome
				// from the path argument, not the map: null when the download failed.
				if (!isDefault) {
					asyLoadFile(params[0].toString());
					return data;
				}
				// Asks for the parsed JSON envelope (simpleFormat true), shows no toast and sends
				// no files.
				data = ConnNetwork.openUrlPost(params[0].toString(), this.params, null, true, false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		if (listener != null) {
			listener.onLoading(values, views, which, flag, tag);
		}
	}
	
	@Override
	protected void onPostExecute(Map<String, Object> result) {
		if (listener != null) {
			// In POST mode isFailed is never set, so the listener gets mFilePath here even though
			// nothing was written to it.
			listener.onLoadComplete(views,result,which,flag,tag,isFailed ? null : mFilePath);
		}
	}
	
	public interface OnAsyncLoadListener{
		public abstract void onLoadComplete(View[] views, Map<String, Object> data, int which, int flag, Object tag, String path);
		public abstract void onLoading(Object[] objects, View[] views, int which, int flag, Object tag);
	}
	
	/**
	 * Checks the URL again because this method does not rely on doInBackground's check.
	 */
	private void asyLoadFile(String serverPath) {
		if (Utils.isEmpty(serverPath) || TextUtils.isEmpty(Utils.checkUrl(serverPath))) { return; }
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(serverPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set, at 5000 ms; reads use the connection's default.
			conn.setConnectTimeout(5000);
			is = conn.getInputStream();
			// When external storage is unavailable the method returns before any file is opened,
			// as a failed download. The finally block still closes the input stream.
			if (!ExternalFileHelper.checkSDCard()) {isFailed = true; return;}
			fos = new FileOutputStream(mFilePath);
			if (is != null) {
				// Copies the response in chunks of 64 KB (65536 bytes).
				byte[] buffer = new byte[1024*64];
				int len;
				int count = 0;
				while ((len=is.read(buffer))!=-1) {
					fos.write(buffer,0,len);
					count += len;
					// Reports the running total and the declared length. After two full chunks
					// count is 131072; getContentLength returns -1 when the server sends no
					// length.
					publishProgress(count,conn.getContentLength());
				}
			}
		} catch (IOException e) {
			// Any partly written file is left in place; only the null path passed to
			// onLoadComplete marks the failure.
			isFailed = true;
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {is.close();} catch (IOException e) {e.printStackTrace();}
			}
			if (fos != null) {
				try {fos.close();} catch (IOException e) {e.printStackTrace();}
			}
		}
	}
}
