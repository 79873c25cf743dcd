package com.privodex.Util.inspiration;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Subclasses override asyncRequestCompleted and asyncRequestError, which run from onPostExecute on
 * the UI thread.
 */
public class AsyncStringRequest {

	private String requestPath;
	private WeakReference<AsyncTask<String,Integer,String>> requestTask;

	
	public AsyncStringRequest(String path){
		requestPath = path;
		requestTask = new WeakReference<AsyncTask<String,Integer,String>>(new StringLoadTask());
	}
	public void cancel(){
		requestTask.get().cancel(true);
	}
	
	protected void asyncRequestCompleted(String result){}
	protected void asyncRequestError(){}
	
	public void start(){}
	
	class StringLoadTask extends AsyncTask<String,Integer,String> {

		@Override
		protected String doInBackground(String... params) {
			return "";
		}
		@Override
		protected void onProgressUpdate(Integer... values){
		}
		@Override
		protected void onPostExecute(String result){
			// An empty string counts as failure, so an empty response body is reported as an error
			// rather than parsed.
			if(result.length() != 0)
				asyncRequestCompleted(result);
			else
				asyncRequestError();
			this.cancel(true);
		}
	}
}
