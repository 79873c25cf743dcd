package velderex.photomixer.photoeditor.collagemaker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privodex.Moldiv.function.beauty.capture.BeautyCaptureActivity;
import com.privodex.Moldiv.function.photo.capture.PhotoCaptureActivity;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.Util.inspiration.InspirationActivity;
import com.privodex.Util.inspiration.Manager;
import com.privodex.lib.gallery.JBGalleryActivity;

import java.util.ArrayList;
import java.util.Arrays;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.BaseActivity2;
import unnamed.CollageUtils;

/**
 * Home screen after the splash: one button for each screen that no other screen starts. The splash
 * opens it, and the camera screens and CameraCollageActivity come back to it (the camera screens
 * with the extra start=camera, which needs nothing more here). Back opens ExitActivity, which asks
 * before the app closes.
 */
public class CollageHomeActivity extends BaseActivity2 implements View.OnClickListener {

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_home);
        context = this;

        findViewById(R.id.btn_collage_velderex).setOnClickListener(this);
        findViewById(R.id.btn_magazine_velderex).setOnClickListener(this);
        findViewById(R.id.btn_camera_velderex).setOnClickListener(this);
        findViewById(R.id.btn_beauty_velderex).setOnClickListener(this);
        findViewById(R.id.btn_sticker_velderex).setOnClickListener(this);
        findViewById(R.id.btn_creation_velderex).setOnClickListener(this);
        findViewById(R.id.btn_market_velderex).setOnClickListener(this);
        findViewById(R.id.btn_drawer_velderex).setOnClickListener(this);
        findViewById(R.id.btn_classic_velderex).setOnClickListener(this);
        findViewById(R.id.btn_gallery_velderex).setOnClickListener(this);
        findViewById(R.id.btn_inspiration_velderex).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_collage_velderex:
                startActivity(new Intent(context, CollageDataShowActivity.class));
                break;
            case R.id.btn_magazine_velderex:
                startActivity(new Intent(context, MegazinDataShowActivity.class));
                break;
            case R.id.btn_camera_velderex:
                startActivity(new Intent(context, PhotoCaptureActivity.class));
                break;
            case R.id.btn_beauty_velderex:
                startActivity(new Intent(context, BeautyCaptureActivity.class));
                break;
            case R.id.btn_sticker_velderex:
                // Opened as the shop: the sticker grid then hides its Done button.
                CollageUtils.shopViewsKey = "ShopViews";
                startActivity(new Intent(context, StickerDownloadActivity.class));
                break;
            case R.id.btn_creation_velderex:
                startActivity(new Intent(context, PhotoMyCreationActivity.class));
                break;
            case R.id.btn_market_velderex:
                startActivity(new Intent(context, MarketActivity.class));
                break;
            case R.id.btn_drawer_velderex:
                startActivity(new Intent(context, CollageDrawerActivity.class));
                break;
            case R.id.btn_classic_velderex:
                // The classic home runs its one-time start-up only when "start" says "intro".
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("start", "intro");
                startActivity(intent);
                break;
            case R.id.btn_gallery_velderex:
                // A picked photo goes to the editor registered by the application.
                startActivity(new Intent(context, JBGalleryActivity.class));
                break;
            case R.id.btn_inspiration_velderex:
                // The feed screen reads its texts and art, in Manager's index order, from extras.
                Intent feed = new Intent(context, InspirationActivity.class);
                feed.putExtra(Manager.INSPIRATION_IS_TABLET, false);
                feed.putStringArrayListExtra(Manager.INSPIRATION_STRING_ARRAY, new ArrayList<String>(Arrays.asList(
                        getString(R.string.inspiration_error_title), getString(R.string.inspiration_error_message),
                        getString(R.string.inspiration_dialog_ok), getString(R.string.inspiration_user_name),
                        getString(R.string.inspiration_tag_name), getString(R.string.inspiration_cache_folder),
                        getString(R.string.inspiration_title))));
                feed.putIntegerArrayListExtra(Manager.INSPIRATION_DRAWABLE_ARRAY, new ArrayList<Integer>(Arrays.asList(
                        R.drawable.inspiration_top_shadow, R.drawable.inspiration_bottom_shadow, R.drawable.inspiration_close)));
                startActivity(feed);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(context, ExitActivity.class));
    }
}
