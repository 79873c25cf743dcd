/*
 * Sticker picker screen that loads a native app-install ad into a banner slot and fills a
 * four-column grid with sticker paths. The paths come from a pack folder under the app's files
 * directory when possKey is "mom", and from the "stickers" asset folder otherwise. Its state lives
 * in static CollageUtils fields (stickerPackPaths, stickerPaths, stickerItemsCopy,
 * stickerPackIndex), not in the activity. Back returns result code 9. Done shows a wait dialog and
 * loads an interstitial, then finishes with RESULT_OK from an ad callback.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.BaseActivity2;
import unnamed.CollageUtils;
import unnamed.StickerAdapter;

public class CollageStickerActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Built from CollageUtils.stickerPackPaths and attached to recyclerMain only in the branch
     * that produced a list.
     */
    StickerAdapter stickerAdapter;
    RecyclerView recyclerMain;
    Context activityContext;
    /**
     * Set only by loadTempStickers, together with tempFiles.
     */
    private File tempDirectory;
    private File[] tempFiles;

    /**
     * Handed unchanged to every StickerAdapter this activity builds.
     */
    StickerAdapter.StickerClickListener stickerClickListener;
    ImageView backButton;
    TextView doneButton;
    /**
     * Receives the inflated native ad view; any earlier children are removed first.
     */
    FrameLayout bannerAdContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_sticker);
        this.activityContext = this;
        // Looked up before the ad request starts because the load callback writes into this
        // container.
        this.bannerAdContainer = (FrameLayout) findViewById(R.id.relative_banner_ad);
        try {
            // The load is asynchronous, so the callback runs after onCreate returns. The try keeps
            // a failure while building or starting the request from stopping the rest of the
            // screen setup.
            new AdLoader.Builder(this, CollageUtils.rewardAdId).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    // Inflated with no parent so it can be attached to bannerAdContainer below.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) CollageStickerActivity.this.getLayoutInflater().inflate(R.layout.aad_app_install, null);
                    // Each asset view is registered first, so the getHeadlineView-style getters
                    // below return these children.
                    adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                    adView.setImageView(adView.findViewById(R.id.appinstall_image));
                    adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                    adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                    ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                    ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
                    ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
                    // Only the first image is shown; with an empty list the image view keeps
                    // whatever the layout gave it.
                    List<NativeAd.Image> images = ad.getImages();
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    // Called after the views are filled so the SDK binds the ad to this view.
                    adView.setNativeAd(ad);
                    // Clearing first means a later load replaces the ad instead of stacking a
                    // second one.
                    CollageStickerActivity.this.bannerAdContainer.removeAllViews();
                    CollageStickerActivity.this.bannerAdContainer.addView(adView);
                }
            }).withAdListener(new AdListener() {
                // Failure is ignored; the container keeps its layout content.
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
        this.recyclerMain = (RecyclerView) findViewById(R.id.recycler_main);
        this.backButton = (ImageView) findViewById(R.id.img_back);
        this.doneButton = (TextView) findViewById(R.id.txt_done);
        // The Done button is hidden when shopViewsKey is "ShopViews".
        int visibility = CollageUtils.shopViewsKey.equals("ShopViews") ? View.GONE : View.VISIBLE;
        this.doneButton.setVisibility(visibility);
        // Reset before branching, so a missing pack folder leaves an empty list rather than a
        // previous screen's paths.
        CollageUtils.stickerPackPaths = new ArrayList();
        // "mom" reads a pack from storage; any other value lists the bundled "stickers" assets.
        if (CollageUtils.possKey.equals("mom")) {
            loadTempStickers();
        } else {
            CollageUtils.stickerPackPaths = CollageUtils.listAssetFiles(this.activityContext, "stickers");
            this.stickerAdapter = new StickerAdapter(this.activityContext, CollageUtils.stickerPackPaths, this.stickerClickListener);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activityContext, 4);
            this.recyclerMain.setLayoutManager(gridLayoutManager);
            this.recyclerMain.setAdapter(this.stickerAdapter);
        }
        // stickerPaths is emptied each time the picker opens.
        CollageUtils.stickerPaths = new ArrayList();
        this.backButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);

    }

    /**
     * This reads the stickers for the item at stickerPackIndex of stickerItemsCopy from
     * files/temp/<name>/<name>. If that folder does not exist, stickerPackPaths stays empty and no
     * adapter is set.
     */
    private void loadTempStickers() {
        // Cleared again so the list holds only this folder's files.
        CollageUtils.stickerPackPaths = new ArrayList();
        // For a pack named "cats" the path is <filesDir>/temp/cats/cats. stickerPackIndex must be
        // a valid index into stickerItemsCopy, and this line runs outside the try.
        this.tempDirectory = new File(getFilesDir().getAbsolutePath() + "/temp/" + CollageUtils.stickerItemsCopy.get(CollageUtils.stickerPackIndex).name + "/" + CollageUtils.stickerItemsCopy.get(CollageUtils.stickerPackIndex).name);
        if (this.tempDirectory.exists()) {
            // Grid order follows whatever order listFiles returns.
            this.tempFiles = this.tempDirectory.listFiles();
            int length = this.tempFiles.length;
            // An exception while collecting paths or setting up the grid leaves the grid without
            // an adapter.
            try {
                for (int i = 0; i < length; i++) {
                    String absolutePath = this.tempFiles[i].getAbsolutePath();
                    CollageUtils.stickerPackPaths.add(absolutePath);
                }
                this.stickerAdapter = new StickerAdapter(this.activityContext, CollageUtils.stickerPackPaths, this.stickerClickListener);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activityContext, 4);
                this.recyclerMain.setLayoutManager(gridLayoutManager);
                this.recyclerMain.setAdapter(this.stickerAdapter);
            } catch (Exception e) {
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back :
                // Code 9 lets the caller tell Back apart from Done, which reports RESULT_OK.
                setResult(9);
                finish();
                return;
            case R.id.txt_done :
                // Not cancelable, so the user can't dismiss the wait dialog while the interstitial
                // loads.
                final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
                dialog.setCancelable(false);
                View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_please_wait, null);
                dialog.setContentView(dialogView);
                ((ProgressBar) dialogView.findViewById(R.id.progress_bar)).setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
                dialog.show();
                // Set after show so the window the dialog creates gets the transparent background.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // A new interstitial is created and loaded on every Done tap.
                final InterstitialAd interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(CollageUtils.interstitialAdId);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        super.onAdClosed();
                        dialog.dismiss();
                        // RESULT_OK is set only after the ad is closed or has failed, so the
                        // activity always finishes through one of these two callbacks.
                        CollageStickerActivity.this.setResult(RESULT_OK);
                        CollageStickerActivity.this.finish();
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        dialog.dismiss();
                        CollageStickerActivity.this.setResult(RESULT_OK);
                        CollageStickerActivity.this.finish();
                    }

                    public void onAdLoaded() {
                        // The dialog is dismissed before the ad shows; finishing waits for
                        // onAdClosed.
                        dialog.dismiss();
                        interstitialAd.show();
                    }
                });
                interstitialAd.loadAd(adRequest);
                return;
            // Clicks from any other view are ignored.
            default:

        }
    }
}
