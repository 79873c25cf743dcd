/*
 * Runs a paged list of image posts. The constructor copies the caller's strings, drawable ids and
 * tablet flag into static Common fields, builds the list layout with its click handlers and
 * attaches an adapter. loadInspirations fetches the first page; reaching the list end calls
 * loadMoreInspirations, which asks for the page after lastPostId while moreAvailablePosts is true.
 * Each page's JSON goes through PostParser, and its posts are appended to totalPosts and the
 * adapter before InfoManager loads their bitmaps. User actions go to a weakly held Delegate, and
 * clear cancels the running request and releases the list.
 */
package com.privodex.Util.inspiration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.privodex.Util.inspiration.post.Info;
import com.privodex.Util.inspiration.post.InfoManager;
import com.privodex.Util.inspiration.post.ListAdapter;
import com.privodex.Util.inspiration.post.ListLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Manager.java
 *
 * 전체적으로 인스피레이션 기능을 총괄하는 매니저입니다
 *
 */
public class Manager {

	public ListLayout listLayout;

    private WeakReference<Context> context;
	private WeakReference<Delegate> delegate;
	
	private ListAdapter postAdapter;
	public ArrayList<Info> totalPosts;
	private Boolean moreAvailablePosts;
	private String lastPostId;
	
	private AsyncStringRequest asyncRequest;
	private Boolean loadingPost;
	
	
	/*
	 * 인스피레이션 매니저의 생성자
	 */


	public Manager(Context context, boolean isTablet, ArrayList<String> stringArray, ArrayList<Integer>	drawableArray) {

		// Common fields are static, so a second Manager overwrites the values set by the first.
		// They are set before the list layout is built, because it reads them.
		Common.isTablet = isTablet;
		setStringArray(stringArray);
		setDrawableArray(drawableArray);

		listLayout = new ListLayout(context){

			@Override
			public void onCloseButtonClick(View closeButton) {
				cancel();
			}

			@Override
			public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Ignores the first row and the last row; with five rows, only positions 1 to 3
				// open a link.
				if (listView.getAdapter().getCount() != position + 1 && position != 0) {

					// A row opens the page of its own post.
					String url = ((Info) listView.getItemAtPosition(position)).postLink;

					// setDelegate must run before any click, since the delegate field is null
					// until then.
					if(delegate.get() != null)
						delegate.get().ManagerListItemClicked(url);
				}
			}

			@Override
			public void onListViewLast() {
				onListLayoutListViewLast();
			}

			@Override
			public void onTagButtonClick(View tagButton) {
				if(delegate.get() != null)
					delegate.get().ManagerHashTagClicked();
			}
		};

		postAdapter = new ListAdapter(context);

		
		// Held weakly; the network check and the error dialog call context.get() and need it to
		// still exist.
		this.context = new WeakReference<Context>(context);
		listLayout.listView.setAdapter(postAdapter);
		totalPosts = new ArrayList<Info>();
		
		moreAvailablePosts = false;
		loadingPost = false;
	}
	
	
	/*
	 * 매니저 클리어 및 해재 메소드
	 */
	public void clear(){
		
		// A cancelled task skips its callbacks, so they cannot touch the list after it is released
		// below.
		if(asyncRequest != null)
			asyncRequest.cancel();
		
		InfoManager.releaseManager();
		postAdapter.clear();
		totalPosts.clear();
		listLayout.listView.setAdapter(null);
		// After clear the manager cannot load again, since the load methods use listLayout.
		listLayout = null;
	}
	
	
	/*
	 * 매니저 화면 취소 호출 메소드
	 */
	private void cancel(){
		if(delegate.get() != null)
			delegate.get().ManagerCancelled();
	}
	
	/*
	 * 리스트 뷰 마지막에 닿았을 때 추가적인 이미지 로딩 메소드
	 */
	private void onListLayoutListViewLast(){
		// The flag ignores further end-of-list events while a page is in flight, so the same page
		// is not requested twice.
		if(loadingPost == false){
			listLayout.listView.showLastProgress();
			loadMoreInspirations();
		}
	}
	
	
	/*
	 * 전달받은 소스별 스트링 문자열 값들 Common 클래스 저장 매소드들
	 */
	private void setCacheFolderName(String cacheFolderName){
		Common.cacheFolderName = cacheFolderName;
	}
	
	private void setDrawableArray(ArrayList<Integer> drawableArray){

		// The list needs at least INSPIRATION_DRAWABLE_ARRAY_COUNT entries, or get throws
		// IndexOutOfBoundsException.
		Common.topShadowDrawable = drawableArray.get(INSPIRATION_TOP_SHADOW_INDEX);
		Common.bottomShadowDrawable = drawableArray.get(INSPIRATION_BOTTOM_SHADOW_INDEX);
		Common.closeArrowDrawable = drawableArray.get(INSPIRATION_CLOSE_INDEX);
	}
	
	private void setInspirationTitle(String title){
		Common.inspirationTitle = title;
	}
	
	private void setInstagramTagName(String instagramTagName){
		Common.instagramTagName = instagramTagName;
	}
	
	private void setInstagramUserName(String instagramUserName){
		Common.instagramUserName = instagramUserName;
	}
	
	private void setStringArray(ArrayList<String> stringArray){
		
		// The list needs INSPIRATION_STRING_ARRAY_COUNT entries, indices 0 to 6.
		String errorTitle = stringArray.get(INSPIRATION_ERROR_INDEX);
		String errorMessage = stringArray.get(INSPIRATION_ERROR_MESSAGE_INDEX);
		String dialogOK = stringArray.get(INSPIRATION_DIALOG_OK_INDEX);
		
		setStrings(
				errorTitle,
				errorMessage,
				dialogOK);
		
		setInstagramUserName(stringArray.get(INSPIRATION_INSTAGRAM_USER_NAME_INDEX));
		setInstagramTagName(stringArray.get(INSPIRATION_INSTAGRAM_TAG_NAME_INDEX));
		
		setCacheFolderName(stringArray.get(INSPIRATION_CACHE_FOLDER_NAME_INDEX));

		setInspirationTitle(stringArray.get(INSPIRATION_TITLE_INDEX));
	}
	
	private void setStrings(String errorTitle, String errorMessage, String dialogOK){
		Common.errorTitle = errorTitle;
		Common.errorMessage = errorMessage;
		Common.dialogOK = dialogOK;
	}
	
	
	/*
	 * 로드된 모든 이미지들의 카운트 변수를 리턴받는 메소드
	 */
	public int getLoadedImageCount(){
		if(totalPosts == null)
			return 0;
		return totalPosts.size();
	}

	
	
	/*
	 * 최초 인스피레이션 로딩 메소드
	 */
	public void loadInspirations(){

		// On the no-network and error paths the progress and loadingPost stay as set here; the
		// dialog's OK button closes the screen instead.
		listLayout.showProgress();
		loadingPost = true;
		
		if(Util.isNetworkConnectionAvailable(context.get())){

			asyncRequest = new AsyncStringRequest(Util.getMediaPath(Common.instagramUserName)) {
				
				@Override
				protected void asyncRequestCompleted(String result) {
					
					PostParser postParser = new PostParser(result);
					ArrayList<Info> posts = postParser.getPosts();
					moreAvailablePosts = postParser.getMoreAvailable();
					// lastPostId becomes the cursor that loadMoreInspirations passes as max_id for
					// the next page.
					lastPostId = postParser.getLastPostId();
	
					totalPosts.addAll(posts);
					postAdapter.addPosts(posts);
					
					// Bitmaps are requested only for the posts of this page.
					InfoManager.getManager().loadBitmaps(posts);
					
					
					listLayout.hideProgress();
					// Clearing the flag lets the next end-of-list event ask for another page.
					loadingPost = false;
					
					// Dropping the finished request keeps clear from cancelling it.
					asyncRequest = null;
				}
				
				@Override
				protected void asyncRequestError() {
					showErrorAlertDialog();
					asyncRequest = null;
				}
			};
			asyncRequest.start();
		
		} else
			showErrorAlertDialog();
	}
	
	
	/*
	 * 추가적인 인스피레이션 로딩 메소드
	 */
	public void loadMoreInspirations(){
		
		// False from the constructor until a parsed page reports more items.
		if(moreAvailablePosts){
			
			loadingPost = true;
			
			if(Util.isNetworkConnectionAvailable(context.get())){
				
				asyncRequest = new AsyncStringRequest(Util.getMediaPathMaxId(Common.instagramUserName, lastPostId)) {
					
					@Override
					protected void asyncRequestCompleted(String result) {
						
						PostParser postParser = new PostParser(result);
						ArrayList<Info> posts = postParser.getPosts();
						moreAvailablePosts = postParser.getMoreAvailable();

						if(moreAvailablePosts == false)
							listLayout.listView.setFooterViewHeight((int) (listLayout.listView.footerView.getHeight()*0.5));
						
						lastPostId = postParser.getLastPostId();
						
						totalPosts.addAll(posts);
						postAdapter.addPosts(posts);
						
						InfoManager.getManager().loadBitmaps(posts);
						
						listLayout.listView.hideLastProgress();
						loadingPost = false;
						
						asyncRequest = null;
					}
					
					@Override
					protected void asyncRequestError() {
						showErrorAlertDialog();
						asyncRequest = null;
					}
				};
				
				asyncRequest.start();
			} else
				showErrorAlertDialog();
		} else
			listLayout.listView.hideLastProgress();
	}
	
	
	/*
	 * 전달받은 delegate 대리인 설정 메소드
	 */
	public void setDelegate(Delegate delegate) {
		// Held weakly, so the caller must keep the delegate alive itself.
		this.delegate = new WeakReference<Manager.Delegate>(delegate);
	}

	public void showErrorAlertDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context.get());
		builder.setTitle(Common.errorTitle);;
		builder.setMessage(Common.errorMessage);
		
		// Pressing OK closes the whole screen through the delegate's ManagerCancelled.
		builder.setPositiveButton(Common.dialogOK, new CancelClickListener());
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	class CancelClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			cancel();
		}
	}
	
	/**
	 * Called on the UI thread, from list clicks, the close and tag buttons, and the error dialog's
	 * OK button.
	 */
	static public interface Delegate {
		public void ManagerCancelled();
		public void ManagerHashTagClicked();
		public void ManagerListItemClicked(String url);
	}
	
	
	/*
	 * 상수값들
	 */
	public static final String INSPIRATION_IS_TABLET = "INSPIRATION_IS_TABLET";
	
	/**
	 * Positions in the drawable id list passed under INSPIRATION_DRAWABLE_ARRAY, whose size must
	 * be at least INSPIRATION_DRAWABLE_ARRAY_COUNT.
	 */
	public static final int INSPIRATION_TOP_SHADOW_INDEX = 0;
	public static final int INSPIRATION_BOTTOM_SHADOW_INDEX = 1;
	public static final int INSPIRATION_CLOSE_INDEX = 2;
	
	public static final String INSPIRATION_DRAWABLE_ARRAY = "INSPIRATION_DRAWABLE_ARRAY";
	public static final int INSPIRATION_DRAWABLE_ARRAY_COUNT = 3;
	
	/**
	 * Positions in the string list passed under INSPIRATION_STRING_ARRAY, which needs
	 * INSPIRATION_STRING_ARRAY_COUNT entries.
	 */
	public static final int INSPIRATION_ERROR_INDEX = 0;
	public static final int INSPIRATION_ERROR_MESSAGE_INDEX = 1;
	public static final int INSPIRATION_DIALOG_OK_INDEX = 2;
	public static final int INSPIRATION_INSTAGRAM_USER_NAME_INDEX = 3;
	public static final int INSPIRATION_INSTAGRAM_TAG_NAME_INDEX = 4;
	public static final int INSPIRATION_CACHE_FOLDER_NAME_INDEX = 5;
	public static final int INSPIRATION_TITLE_INDEX = 6;
	
	public static final String INSPIRATION_STRING_ARRAY = "INSPIRATION_STRING_ARRAY";
	public static final int INSPIRATION_STRING_ARRAY_COUNT = 7;
}
