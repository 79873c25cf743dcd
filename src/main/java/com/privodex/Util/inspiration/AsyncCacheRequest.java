/*
 * Downloads one URL into a file in a hidden folder under external storage on an AsyncTask. When
 * the download finishes, it calls asyncRequestCompleted with the file's path, or asyncRequestError
 * on failure; subclasses override both. The constructor creates the task and keeps a strong
 * reference to it, so the weak reference stays valid for the request's whole life. start runs the
 * task and cancel stops it, while clearCacheDirectory empties the folder that downloads write
 * into.
 */
package com.privodex.Util.inspiration;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Wraps one cache download. The task is held as long as this request.
 */
public class AsyncCacheRequest {

	private String requestPath;
	private WeakReference<AsyncTask<String,Integer,String>> requestTask;
	private AsyncTask<String,Integer,String> heldTask;
	
	public AsyncCacheRequest(String path){
		requestPath = path;
		heldTask = new CacheDownloadTask();
		requestTask = new WeakReference<AsyncTask<String,Integer,String>>(heldTask);
	}
	
	public static void clearCacheDirectory() {
		File cacheImagesFolder = getCacheDirectory();
	    if(cacheImagesFolder.exists()) {
	        String[] files = cacheImagesFolder.list();
	        if(files != null) {
	        	// Removes each entry directly inside the folder; File.delete removes only files
	        	// and empty folders.
	        	for(int i = 0; i < files.length; i++)
		        {
		            new File(cacheImagesFolder, files[i]).delete();
		        }
	        }
	    }
	    // The folder is deleted and recreated so it exists, empty, for later downloads.
	    cacheImagesFolder.delete();
		cacheImagesFolder.mkdirs();
	}
	
	private static File getCacheDirectory() {
		// Common.cacheFolderName is set by the Manager constructor, so this path depends on one
		// having been built.
		return new File(Environment.getExternalStorageDirectory(), "/"+Common.cacheFolderName+"/.inspiration");
	}
	
	private static File getCacheFile(String name) { 
		return new File(Environment.getExternalStorageDirectory(), "/"+Common.cacheFolderName+"/.inspiration/" + name); 
	}
	
	public void cancel(){
		requestTask.get().cancel(true);
	}
	
	public String getRequestPath(){
		return requestPath;
	}
	
	public AsyncTask<String,Integer,String> getRequestTask(){
		return requestTask.get();
	}

	protected void asyncRequestCompleted(String bitmapPath) { }
	protected void asyncRequestError() {}
	
	/**
	 * Downloads requestPath into the cache folder on a background thread.
	 */
	public void start(){
		// An AsyncTask runs at most once, so a second call to start throws IllegalStateException.
		requestTask.get().execute(requestPath);
	}
	
	class CacheDownloadTask extends AsyncTask<String,Integer,String> {

		@Override
		protected String doInBackground(String... params) {
			InputStream input = null;
			OutputStream output = null;
			File output_file = null;
			try {
				input = new URL(params[0]).openStream();
				// The name is the URL's hashCode, so the same URL always maps to the same file;
				// the hash can be negative, giving names such as -1234.jpg.
				output_file = getCacheFile(params[0].hashCode() + ".jpg");
				output = new FileOutputStream(output_file);
				byte data[] = new byte[1024];
		        int count;
		        while ((count = input.read(data)) != -1) {
		            output.write(data, 0, count);
		        }
		        // The finally block still closes both streams before this path is returned.
		        return output_file.getAbsolutePath();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (input != null)
						input.close();
					if (output != null)
						output.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values){
		}

		@Override
		protected void onPostExecute(String result){
			if(result != null)
				asyncRequestCompleted(result);
			else
				asyncRequestError();
			this.cancel(true);
		}
	}
}
