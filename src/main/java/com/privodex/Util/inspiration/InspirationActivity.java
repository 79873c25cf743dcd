/*
 * Shows the inspiration list full screen, building a Manager from the intent's extras and acting
 * on its delegate calls: the close action goes back, while the tag button and a tapped row each
 * open a link in another app.
 */
package com.privodex.Util.inspiration;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * InspirationActivity.java
 *
 * 인스피레이션 매니저를 보여주는 화면입니다
 *
 */
public class InspirationActivity extends Activity implements Manager.Delegate {
	
	
	private Manager manager = null;
	
	/*
	 * 인스피레이션 매니저의 대리인 메소드들
	 */
	@Override
	public void ManagerCancelled() {
		onBackPressed();
	}
	
	@Override
	public void ManagerHashTagClicked() {
		
		// Common.instagramUserName was set when the Manager was built in onCreate.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/"+Common.instagramUserName));
        startActivity(intent);
	}

	@Override
	public void ManagerListItemClicked(String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
	}

	
	
	/*
	 * 액티비티의 백버튼 클릭 이벤트
	 */
	@Override
	public void onBackPressed() {
		// Clearing cancels any running request before the manager is dropped; the null check lets
		// a second back press skip it.
		if(manager != null){
			manager.clear();
			manager = null;
		}
		super.onBackPressed();
	}
	
	
	/*
	 * 액티비티의 뷰 설정 및 매니저 인스턴스 생성
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		 // Both array extras must be present, with at least 7 strings and 3 drawable ids, or the
		 // Manager constructor throws.
		 manager = new Manager(
				 this,
				 getIntent().getBooleanExtra(Manager.INSPIRATION_IS_TABLET, false),
				 getIntent().getStringArrayListExtra(Manager.INSPIRATION_STRING_ARRAY),
				 getIntent().getIntegerArrayListExtra(Manager.INSPIRATION_DRAWABLE_ARRAY));
		 manager.setDelegate(this);
		 // Common.isTablet is read here only after the Manager constructor has set it from the
		 // extra.
		 if(!Common.isTablet)
		 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 this.setContentView(manager.listLayout);
		 manager.loadInspirations();


	}


    /**
     * Only valid while the manager exists; after onBackPressed it is null.
     */
    public int getLoadedImageCount(){
        return manager.getLoadedImageCount();
    }
}
