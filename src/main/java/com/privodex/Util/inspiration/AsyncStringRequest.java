/*
 * Fetches a URL as UTF-8 text on an AsyncTask and passes it to asyncRequestCompleted, or calls
 * asyncRequestError when the text is empty; subclasses override both callbacks. A strong field
 * keeps the task alive so the weak reference stays valid, and start may be called only once.
 */
package com.privodex.Util.inspiration;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncStringRequest {

	private String requestPath;
	private WeakReference<AsyncTask<String,Integer,String>> requestTask;
	private AsyncTask<String,Integer,String> heldTask;

	
	public AsyncStringRequest(String path){
		requestPath = path;
		heldTask = new StringLoadTask();
		requestTask = new WeakReference<AsyncTask<String,Integer,String>>(heldTask);
	}
	/**
	 * After cancel, AsyncTask skips onPostExecute, so neither callback runs.
	 */
	public void cancel(){
		requestTask.get().cancel(true);
	}
	
	protected void asyncRequestCompleted(String result){}
	protected void asyncRequestError(){}
	
	/**
	 * Reads requestPath on a background thread; the callbacks then run on the UI thread.
	 */
	public void start(){
		requestTask.get().execute(requestPath);
	}
	
	class StringLoadTask extends AsyncTask<String,Integer,String> {

		@Override
		protected String doInBackground(String... params) {
			// HTTP GET of params[0]. Any failure, or a status other than 200, gives "", which
			// onPostExecute reports as an error.
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(params[0]).openConnection();
				// Connecting and reading each give up after 15 seconds, which ends in the catch
				// branch.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return "";
				InputStream input = connection.getInputStream();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte data[] = new byte[1024];
				int count;
				// Cancelling stops the loop early; the partial text is returned, but a cancelled
				// task does not reach onPostExecute.
				while ((count = input.read(data)) != -1 && !isCancelled()) {
					output.write(data, 0, count);
				}
				input.close();
				// The bytes are decoded only once complete, so a multibyte character split across
				// two 1024-byte reads still decodes correctly.
				return output.toString("UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			} finally {
				if (connection != null)
					connection.disconnect();
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values){
		}
		@Override
		protected void onPostExecute(String result){
			// A 200 response with an empty body also counts as an error.
			if(result.length() != 0)
				asyncRequestCompleted(result);
			else
				asyncRequestError();
			this.cancel(true);
		}
	}
}
