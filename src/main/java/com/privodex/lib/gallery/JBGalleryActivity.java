/*
 * Lists the device's images grouped by bucket and hands a picked photo to the activity class given
 * to register, which must run before this activity starts. onCreate restores the sort mode and,
 * once read permission is granted, fills the shared JBGalleryPictureInfoList singleton before the
 * album view loads. It then wires itself as the control manager's pick and cancel listener. A pick
 * either launches the target with a shared-element transition when the request code is negative,
 * or returns the intent as the result for the double-exposure request code.
 */
package com.privodex.lib.gallery;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.app.JBCApplication;
import com.privodex.lib.gallery.manager.JBGalleryControlManager;
import com.privodex.lib.gallery.manager.JBGalleryStoreManager;
import com.privodex.lib.gallery.manager.JBGalleryViewManager;
import com.privodex.lib.gallery.model.JBGalleryPictureInfo;
import com.privodex.lib.gallery.model.JBGalleryPictureInfoList;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBThread;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JBGalleryActivity extends JBCActivity implements JBGalleryControlManager.OnCancelClickListener,
        JBGalleryControlManager.OnPhotoPickUpListener {

    /**
     * Weakly held so this static does not keep the application alive; set only by register and
     * read when a photo is picked.
     */
    private static WeakReference<JBCApplication> sharedApplicationRef = null;
    private static Class className;
    private static SharedPreferences sharedPreferences;

    /**
     * SHARED_KEY and REQ_DOUBLE_EXPOSURE_GALLERY_INTENT come from the "pref" file in register,
     * defaulting to "GalleryActivity:imageView" and 1003.
     */
    private static String SHARED_KEY;
    private static int REQ_DOUBLE_EXPOSURE_GALLERY_INTENT;

    private JBGalleryPictureInfo pictureInfo;
    private JBGalleryPictureInfoList pictureInfoList;

    private final String TAG = JBGalleryActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so this runs ahead of
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            this.getWindow().setAllowReturnTransitionOverlap(true);
            this.getWindow().setAllowEnterTransitionOverlap(true);
        }

        super.onCreate(savedInstanceState);

        // 요청 코드 확인
        requestCode = JBCActivity.getRequestCode(getIntent());

        // Initialize Manager
        JBGalleryViewManager.newManager(getApplicationContext());
        // The saved sort mode is read from the default preferences under the view manager's key; 4
        // is used when nothing was saved.
        JBGalleryViewManager.getManager().getSortMode().asMode(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(JBGalleryViewManager.PreferenceKey, 4));
        JBGalleryViewManager.getManager().setSortButtonImage();

        // Request SDCard Storage Access Permission.
        if (JBFeature.isGrantedPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
            onGrantedReadPermission();
        else {
            // Without permission, loading is deferred to PermissionResultCallback, which calls
            // onGrantedReadPermission once the grant arrives.
            JBFeature.cacheRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionResultCallback());
            JBFeature.performRequestPermissions();
        }

        JBGalleryControlManager.newManger(getApplicationContext());
        JBGalleryControlManager.getManager().setPhotoPickUpListener(this);
        JBGalleryControlManager.getManager().setCancelClickListener(this);

        // Initialize STORE MANAGER
        JBGalleryStoreManager.getManager().resetManager();

        // The root layout comes from the view manager, which is also the parent the transition
        // view is added to later.
        setContentView(JBGalleryViewManager.getManager().getRootLayout());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pictureInfoList stays null if getBitmapInfo never ran; otherwise the singleton is
        // emptied so the pictures are not kept after this activity.
        if(pictureInfoList != null){
            pictureInfoList.removeKeyList();
            pictureInfoList.removeHashMap();
        }
        JBGalleryViewManager.getManager().release();
    }

    protected void onGrantedReadPermission() {
        // The list is filled first so the album view reads the complete, ordered list when it
        // loads.
        getBitmapInfo();
        JBGalleryViewManager.getManager().getAlbumListView().load(JBGalleryActivity.this);
    }

    // Get the list of media on the device
    private void getBitmapInfo() {
        // The list is a process-wide singleton also read by JBGalleryAdapter, so it is cleared
        // before refilling to avoid duplicates.
        pictureInfoList = JBGalleryPictureInfoList.getInstance();
        pictureInfoList.removeKeyList();
        pictureInfoList.removeHashMap();

        List<String> buckets = new ArrayList<String>();
        Map<String, List<JBGalleryPictureInfo>> allpictures = new HashMap<String, List<JBGalleryPictureInfo>>();
        List<JBGalleryPictureInfo> bucketsPhotos = null;
        ContentResolver contentResolver = getContentResolver();
        // Rows come newest first, and that order is kept inside each bucket list.
        Cursor cursor =
                contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        JBGalleryPictureInfo.COLUMNS,
                        null, null, "date_added DESC");

        // With no cursor or no rows, the method returns with the list left empty.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            return;
        }
        // Photos are grouped by bucket name; buckets records each name once, on first sight.
        do{
            pictureInfo = new JBGalleryPictureInfo(cursor, contentResolver);
            String key = pictureInfo.getBucket();
            bucketsPhotos = allpictures.get(key);
            if (null == bucketsPhotos) {
                bucketsPhotos = new ArrayList<JBGalleryPictureInfo>();
                buckets.add(key);
                allpictures.put(key, bucketsPhotos);
            }
            bucketsPhotos.add(pictureInfo);
        } while (cursor.moveToNext());
        cursor.close();

        // Insert the app's own bucket into pictureInfoList first
        bucketsPhotos = allpictures.get(JBFeature.getAppName());
        if(bucketsPhotos != null) {
            buckets.remove(JBFeature.getAppName());
            allpictures.remove(JBFeature.getAppName());
            for (JBGalleryPictureInfo info : bucketsPhotos) {
                pictureInfoList.addPictureInfo(info);
            }
        }

        // The remaining bucket names use natural String order, so uppercase names sort before
        // lowercase ones.
        Collections.sort(buckets);
        for (String bucket: buckets) {
            for (JBGalleryPictureInfo info : allpictures.get(bucket)) {
                pictureInfoList.addPictureInfo(info);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Outside album mode, back is delegated to the control manager; in album mode it closes
        // like cancel.
        if (!JBGalleryViewManager.getManager().getListMode().equals(JBGalleryViewManager.ListMode.ALBUM))
            JBGalleryControlManager.getManager().onBackButtonClick();
        else onCancelClickEvent();
    }

    @Override
    public void onCancelClickEvent() {
        finish(TransitionType.FADE_OUT);
    }

    @Override
    public void onPhotoTouchEvent(ImageView imageView, final Uri imageUri, int defaultOrientation) {

        // The URI path is checked as a file path; if no file exists there, the touch does nothing.
        if(new File(imageUri.getPath()).exists()) {

            // The logged preference is "3Line" for the BIG sort mode and "4Line" for every other
            // mode.
            JBCLog.logEvent("PhotoAlbum", JBCLog.getParams(JBGalleryViewManager.getManager().getSortMode().equals(JBGalleryViewManager.SortMode.BIG) ? new String[]{"TogglePreference", "3Line"} : new String[]{"TogglePreference", "4Line"}));

            final Intent intent = new Intent(this, className);

            // The target reads the photo the way it reads an image shared to it.
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(this, className);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Gallery");
            // The receiver gets the image as EXTRA_STREAM plus the thumbnail's orientation under
            // "Orientation".
            intent.putExtra("Orientation", defaultOrientation);

            // 요청 코드가 음수일때
            if(requestCode < 0) {

                // JBGalleryActivity 를 제외한 모든 Activity 종료
                sharedApplicationRef.get().finishActivityWithoutClass(JBGalleryActivity.class);
                // The transition needs Lollipop or later and an image view still attached to a
                // parent.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && imageView.getParent() != null) {

                    // A blank view placed over the thumbnail's bounds serves as the shared element
                    // in place of the list's own image view.
                    final View viewToAnim = new View(imageView.getContext());
                    final ViewGroup rootLayout = JBGalleryViewManager.getManager().getRootLayout();
                    Drawable tempdrawable = imageView.getDrawable();

                    // Prepare Size and Location for the animation view
                    int width = imageView.getWidth();
                    int height = imageView.getHeight();
                    int[] loc = new int[2];
                    imageView.getLocationOnScreen(loc);
                    int imageWidth = tempdrawable.getIntrinsicWidth();
                    int imageHeight = tempdrawable.getIntrinsicHeight();
                    float loc_x = loc[0];
                    float loc_y = loc[1];

                    // For CENTER_CROP the view grows to the image's full scaled size, centred on
                    // the thumbnail. Example: a 100x100 view showing a 300x600 image gets height
                    // 100*600/300 = 200, and y moves up by (200-100)/2 = 50.
                    if(imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                        if(imageWidth < imageHeight) {
                            int tempHeight = height;
                            height = (int)(width * ((float)imageHeight / (float)imageWidth));
                            loc_y -= (float)(height - tempHeight) / 2;
                        } else {
                            int tempWidth = width;
                            width = (int)(height * ((float)imageWidth / (float)imageHeight));
                            loc_x -= (float)(width - tempWidth) / 2;
                        }
                    }

                    rootLayout.addView(viewToAnim, width, height);
                    viewToAnim.setX(loc_x);
                    viewToAnim.setY(loc_y);

                    // The activity start is posted through JBThread with a 0.01f delay instead of
                    // running inline, after the view has been added and placed.
                    JBThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            ContextCompat.startActivity(JBGalleryActivity.this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(JBGalleryActivity.this, viewToAnim, SHARED_KEY).toBundle());
                        }
                    }, 0.01f);

                } else {
                    // Without a transition the target is started directly, and this activity
                    // finishes at once.
                    startActivity(intent);
                    finish(TransitionType.FADE_IN);
                }

                // 더블 익스포저 요청일때, 인텐트 데이터 처리
            } else if(requestCode == REQ_DOUBLE_EXPOSURE_GALLERY_INTENT) {
                // For double exposure the intent travels back as result data and is not started;
                // any other non-negative code leaves the pick ignored.
                setResult(RESULT_OK, intent);
                finish(TransitionType.FADE_OUT);
            }
        }
    }

    /**
     * Call this from the application before the gallery opens; it fixes the target class and reads
     * the transition key and request code.
     */
    public static void register(JBCApplication application, Class clazz) {
        sharedApplicationRef = new WeakReference<>(application);
        sharedPreferences = application.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SHARED_KEY = sharedPreferences.getString("GalleryActivity:shared", "GalleryActivity:imageView");
        REQ_DOUBLE_EXPOSURE_GALLERY_INTENT = sharedPreferences.getInt("DoubleExposure:intent", 1003);
        className = clazz;
    }

    class PermissionResultCallback implements JBFeature.OnRequestPermissionResult {
        @Override
        public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
            // Each result entry is checked, so the list loads only when READ_EXTERNAL_STORAGE
            // appears with PERMISSION_GRANTED.
            for(int i = 0; i < permissions.length; i++) {
                if(permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    onGrantedReadPermission();
            }
        }
    }

}
