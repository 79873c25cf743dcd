/*
 * Hosts the home screen shown after the splash. onCreate copies the launch extras and treats a
 * "start" value containing "intro" as a start from the intro. For that start, init runs one-time
 * setup: filters, layout XML, local notifications and a delayed update check. init also creates
 * the root layout once and asks for runtime permissions, and initHomeView then adds a HomeView to
 * that root. Pause, resume, destroy and back press are forwarded to the HomeView while it is set.
 */
package com.privodex.Moldiv.main;

import android.Manifest;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.home.HomeView;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.others.JBCheckUpdate;
import com.privodex.lib.others.JBNotification;
import com.privodex.lib.others.JBThread;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * 스플래시 화면 이후 나타나는 메인 액션이 일어나는 액티비티 Class
 */
public class MainActivity extends JBCActivity {

    private static final String TAG = "MainActivity";
    /**
     * Guards release so its body runs only once.
     */
    private boolean release = false;
    private RelativeLayout rootLayout;
    private HomeView homeView; // 홈 화면 뷰
    private Bundle intentBundle;
    private boolean startFromIntro = false;
    /**
     * Becomes true only when every requested permission is granted.
     */
    private boolean permission = false;

    private void init() {
        // One-time setup runs only for an intro start; other starts skip it.
        if (startFromIntro) {
            //레이아웃 초기화
            FilterService.newService();
            CollageActivity.loadLayoutXML(getApplicationContext());

            //노티피케이션 등록 및 확인
            this.initLocalNotification();

            //어플 버전 체크
            this.initCheckLatestAppVersion();
        }

        // The root is created only once, so a repeated init keeps the existing content view.
        if (rootLayout == null) {

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            this.rootLayout = new RelativeLayout(this.getApplicationContext());
            this.rootLayout.setLayoutParams(params);

            this.setContentView(rootLayout);

        }

        // Any exception from the permission request is swallowed, so onCreate still goes on to
        // build the home view.
        try {
            requestAppPermissions();
        } catch (Exception e) {

        }
    }

    class ShowUpdateAlertRunnable implements Runnable {

        @Override
        public void run() {
            JBCheckUpdate.showUpdateAlertDialog();
        }
    }

    private void initCheckLatestAppVersion() {
        // Shows the update alert with a delay argument of 2.0 instead of during startup.
        JBThread.runAsync(new ShowUpdateAlertRunnable(), 2.0f);
    }

    /**
     * Adds the HomeView only once. It needs rootLayout, so init must have run first.
     */
    private void initHomeView() {

        if (this.homeView == null) {

            this.homeView = new HomeView(this.getApplicationContext(), startFromIntro);
            this.homeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.addView(this.homeView);
        }
    }

    private void initLocalNotification() {

        // Local notifications from xml/notifications.xml are registered only when notifications
        // are enabled, but the badge count is reset to 0 in every case.
        if (JBNotification.isNotificationEnable()) {
            JBNotification.registerLocalNotificationOnBackground("xml/notifications.xml");
        }

        // 노티 카운트 초기화
        JBNotification.registerBadgeCount(this, 0);
    }

    /**
     * The bundle must hold a non-null action string. The checks produce no result and change no
     * state.
     */
    private void launchController(final Bundle bundle, final boolean animated) {

        final String action = bundle.getString("action");

        // 액션 종류 확인 (결과는 사용되지 않음)
        if (!action.equalsIgnoreCase("collage")
                && !action.equalsIgnoreCase("magazine")
                && !action.equalsIgnoreCase("selfie")
                && !action.equalsIgnoreCase("camera")
                && !action.equalsIgnoreCase("edit")) {
            action.equalsIgnoreCase("image");
        }
    }

    private void requestAppPermissions() {

        // Dexter asks for all six permissions in one request and reports the combined result to
        // the listener.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {

                            permission = true;
                        } else {
                            // On any denial a short toast asks the user to grant the permissions,
                            // and permission stays false.
                            Toast.makeText(MainActivity.this, "Please Grant These Permissions", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing a rationale first.
                        token.continuePermissionRequest();
                    }
                })
                .check();

    }

    @Override
    protected void onDestroy() {

        // Home View onDestroy
        if (this.homeView != null) {
            // HomeView is told first because release() below sets the field to null.
            this.homeView.onDestroy();
        }

        this.release();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (this.homeView != null) {
            this.homeView.onPause();
        }
    }

    /**
     * Sets homeView to null, so later lifecycle callbacks skip it.
     */
    private void release() {

        if (!this.release) {

            this.release = true;

            this.homeView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.homeView != null) {
            this.homeView.onResume();
        }
    }

    @Override
    public void onBackPressed() {

        // HomeView gets the first chance, and a true result means it handled back. Otherwise it is
        // released and the activity's default back runs.
        if (this.homeView == null || !this.homeView.onBackPressed()) {

            if (this.homeView != null) {
                this.homeView.release();
            }

            // 뒤로가기
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Copies the launch extras into a new Bundle kept in a field.
        this.intentBundle = new Bundle(getIntent().getExtras());

        // Matching lowercases the value and checks for a substring, so "intro" and "FromIntro"
        // both count.
        if (intentBundle.containsKey("start") && (intentBundle.getString("start").toLowerCase().contains("intro"))) {
            // Start From Intro
            startFromIntro = true;
        }

        //필요 항목 초기화
        this.init();

        // Home View
        try {
            // Runs after init so rootLayout exists. Any exception is swallowed, and the screen is
            // then left without a home view.
            this.initHomeView();
        } catch (Exception e) {

        }

    }

}
