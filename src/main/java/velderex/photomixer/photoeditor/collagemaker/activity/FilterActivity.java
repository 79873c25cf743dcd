/*
 * Fits CollageUtils.sourceBitmap to the screen while keeping its proportions, stores the result in
 * CollageUtils.editedBitmap and shows it in a GPUImageView. A horizontal list shows the filter
 * asset paths found under filter/filter_main. The GPUImageView and GPUImage are held in public
 * static fields, so code outside the activity can reach them. The txt_cancel handler captures the
 * view's rendered pixels back into CollageUtils.editedBitmap and returns RESULT_OK; img_back
 * returns -90 and leaves editedBitmap holding the fitted but unfiltered image. A native
 * app-install ad is loaded into the banner frame.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.BaseActivity2;
import unnamed.CollageUtils;
import unnamed.FilterMainAdapter;

/**
 * Shows CollageUtils.sourceBitmap through a GPUImageView with a horizontal list of filters from
 * the assets folder filter/filter_main. img_back returns -90. txt_cancel captures the filtered
 * image into filteredBitmap and returns RESULT_OK.
 */
public class FilterActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * The static fields are assigned in onCreate; before that, they hold whatever an earlier
     * instance set, or null.
     */
    public static DisplayMetrics screenMetrics;
    public static GPUImage imageFilter;
    public static GPUImageView gpuImageView;
    RecyclerView filterRecycler;
    Context context;
    RelativeLayout filterLayout;
    ImageView backButton;
    TextView cancelText;
    FilterMainAdapter filterAdapter;
    FrameLayout bannerAdLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // -90 is this screen's result code for leaving without applying a filter.
                setResult(-90);
                finish();
                break;
            case R.id.txt_cancel:
                Bitmap bitmap = null;
                try {
                    // Reads the rendered pixels back from the GL thread; capture() blocks this
                    // thread until the GL thread has drawn them into the returned bitmap.
                    bitmap = gpuImageView.capture();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // If the capture was interrupted, bitmap stays null and the activity stays open
                // without setting a result.
                if (bitmap != null) {
                    // Replaces the fitted bitmap set in onCreate with the filtered capture that
                    // the caller reads.
                    CollageUtils.editedBitmap = bitmap;
                    setResult(RESULT_OK);
                    finish();
                }
                new StringBuilder().append(CollageUtils.editedBitmap);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        context = this;

        bannerAdLayout = (FrameLayout) findViewById(R.id.relative_banner_ad);
        try {
            // The app-install ad is requested with CollageUtils.rewardAdId as its unit id;
            // failures are ignored below.
            AdLoader.Builder builder = new AdLoader.Builder(this, CollageUtils.rewardAdId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded( NativeAppInstallAd ad) {
                    NativeAppInstallAdView adView = (NativeAppInstallAdView)getLayoutInflater()
                            .inflate(R.layout.aad_app_install, null);
                    adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                    adView.setImageView(adView.findViewById(R.id.appinstall_image));
                    adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                    adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                    ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                    ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            ad.getIcon().getDrawable());

                    List<NativeAd.Image> images = ad.getImages();
                    // The main image is set only when the ad supplies at least one image.
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());}
                    // Registers the ad with the view after all asset views are set, then replaces
                    // any earlier banner content.
                    adView.setNativeAd(ad);
                    bannerAdLayout.removeAllViews();
                    bannerAdLayout.addView(adView);
                }
            });
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }


            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) { }


        // The screen size is the bound the image is fitted into below.
        screenMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);


        filterLayout = (RelativeLayout) findViewById(R.id.relative_filter);
        filterRecycler = (RecyclerView) findViewById(R.id.recycler_view_filter_main);
        backButton = (ImageView) findViewById(R.id.img_back);
        cancelText = (TextView) findViewById(R.id.txt_cancel);

        gpuImageView = (GPUImageView) findViewById(R.id.img_filter);
        imageFilter = new GPUImage(context);
        // Scales to the source's own width and height, so smallImage has the same dimensions as
        // sourceBitmap.
        Bitmap smallImage = Bitmap.createScaledBitmap(CollageUtils.sourceBitmap, CollageUtils.sourceBitmap.getWidth(),
                CollageUtils.sourceBitmap.getHeight(), false);

        float screenwidth = screenMetrics.widthPixels;
        float screenHeight = screenMetrics.heightPixels;

        float imagewidth = (float) smallImage.getWidth();
        float imageheight = (float) smallImage.getHeight();

        float imageAspectRatio = imagewidth / imageheight;
        float imageAspectRatio_reverse = imageheight / imagewidth;
        // Fits width when the image is no taller in proportion than the screen. Example:
        // 3000×2000 on a 1080×1920 screen gives 1080×720, and 500×500 is scaled up to 1080×1080.
        // Otherwise it fits height: 800×2400 gives 640×1920, and 500×1000 gives 960×1920.
        if (imageAspectRatio >= screenwidth / screenHeight) {
            screenHeight = screenwidth * imageAspectRatio_reverse;
        } else {
            screenwidth = screenHeight * imageAspectRatio;
        }
        // The fitted bitmap becomes both the starting image for the GPU view and the value of
        // editedBitmap if the screen is left by back.
        CollageUtils.editedBitmap = Bitmap.createScaledBitmap(smallImage, (int) screenwidth, (int) screenHeight, false);

        ViewGroup.LayoutParams layoutParams = filterLayout.getLayoutParams();
        // Gives the filter container's layout params the same fitted width and height.
        layoutParams.height = (int) screenHeight;
        layoutParams.width = (int) screenwidth;
        gpuImageView.setImage(CollageUtils.editedBitmap);

        backButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        CollageUtils.filterPathList = new ArrayList<>();
        // Filter entries are the file paths listed in that assets folder; their order sets the
        // order in the list.
        CollageUtils.filterPathList = CollageUtils.listAssetFiles(context, "filter/filter_main");
        filterAdapter = new FilterMainAdapter(context, CollageUtils.filterPathList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(layoutManager);
        filterRecycler.setAdapter(filterAdapter);
    }
}
