/*
 * Runs the exit screen: the yes card closes the app's task with finishAffinity, while the no card,
 * the ad image and the back key all go through showExitAd, which waits for an interstitial and
 * then finishes this activity with RESULT_OK. When online, it loads a native ad into the small
 * banner container; offline, it shows the large container instead. It fetches a list of apps over
 * the network into the static CollageUtils.filterList, but only when that list is empty, and saves
 * it. loadTopApps and loadMoreApps then split the list: the first six apps go into a grid and the
 * rest into a vertical list. Offline, both methods read the saved copy back.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import net.idik.lib.cipher.so.CipherClient;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.AppItem;
import unnamed.AppListRequest;
import unnamed.BaseActivity;
import unnamed.CollageUtils;
import unnamed.DownloadAdapter;
import unnamed.DownloadTop6Adapter;
import unnamed.RequestError;
import unnamed.RequestHelper;
import unnamed.RequestManager;

public class ExitActivity extends BaseActivity implements View.OnClickListener {
    String keyAppIcon = "app_icon";
    String keyAppLink = "app_link";
    String keyAppName = "app_name";
    String keyData = "data";
    Context context;
    ImageView imgAd;
    CardView cardYes, cardNo;
    RecyclerView recyclerViewAll, recyclerViewTop6;
    RelativeLayout relativeBannerSmall, relativeBannerLarge;
    DownloadAdapter downloadAdapter;
    DownloadTop6Adapter topAdapter;


    /**
     * Back does not close the screen directly; it runs the same interstitial path as the no card,
     * and finishing happens in the ad callbacks.
     */
    @Override
    public void onBackPressed() {
        try {
            showExitAd();
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the ad image is handled here; the yes and no cards have their own listeners set in
        // onCreate.
        switch (v.getId()) {
            case R.id.img_ad:
                try {
                    showExitAd();
                } catch (Exception e) {
                    new StringBuilder().append(e.getMessage());
                }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        context = ExitActivity.this;

        cardYes = (CardView) findViewById(R.id.yes);
        cardNo = (CardView) findViewById(R.id.no);
        cardYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this activity and the ones below it in the task that share its affinity,
                // rather than returning a result the way showExitAd does.
                finishAffinity();
            }
        });
        cardNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitAd();

            }
        });

        recyclerViewAll = (RecyclerView) findViewById(R.id.recyclerview_all);
        imgAd = (ImageView) findViewById(R.id.img_ad);
        recyclerViewTop6 = (RecyclerView) findViewById(R.id.recycler_top6);
        relativeBannerSmall = (RelativeLayout) findViewById(R.id.relative_banner_ad_small);
        relativeBannerLarge = (RelativeLayout) findViewById(R.id.relative_banner_ad_vanner);


        imgAd.setOnClickListener(this);


        try {
            // Connectivity picks the banner container: the small one will hold the native ad, and
            // the large one is shown when no ad can be requested.
            if (CollageUtils.isNetworkConnected(context)) {
                relativeBannerSmall.setVisibility(View.VISIBLE);
                relativeBannerLarge.setVisibility(View.GONE);
                // The native ad is requested with CollageUtils.rewardAdId as its unit id.
                AdLoader.Builder builder = new AdLoader.Builder(context, CollageUtils.rewardAdId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_photo_unified_small_170, null);
                        VideoController videoController = unifiedNativeAd.getVideoController();
                        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            @Override
                            public void onVideoEnd() {
                                super.onVideoEnd();
                            }
                        });
                        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
                        ImageView imgNoVideo = (ImageView) adView.findViewById(R.id.ad_image);
                        // With video content, the MediaView plays it and the static image is
                        // hidden. Otherwise the first image is shown and the MediaView is hidden.
                        if (videoController.hasVideoContent()) {
                            adView.setMediaView(mediaView);
                            imgNoVideo.setVisibility(View.GONE);
                        } else {
                            adView.setImageView(imgNoVideo);
                            mediaView.setVisibility(View.GONE);
                            List<NativeAd.Image> images = unifiedNativeAd.getImages();
                            // An empty image list makes get(0) throw; the catch leaves the image
                            // view blank instead of dropping the whole ad.
                            try {
                                imgNoVideo.setImageDrawable(images.get(0).getDrawable());
                            } catch (Exception e) {
                            }
                        }
                        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                        adView.setBodyView(adView.findViewById(R.id.ad_body));
                        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                        adView.setPriceView(adView.findViewById(R.id.ad_price));
                        adView.setStoreView(adView.findViewById(R.id.ad_store));
                        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                        ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
                        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                        // A missing icon is GONE, so it takes no space. A missing price or store
                        // below is INVISIBLE, so it keeps its space in the layout.
                        if (unifiedNativeAd.getIcon() == null) {
                            adView.getIconView().setVisibility(View.GONE);
                        } else {
                            ((ImageView) adView.getIconView()).setImageDrawable(
                                    unifiedNativeAd.getIcon().getDrawable());
                            adView.getIconView().setVisibility(View.VISIBLE);
                        }
                        if (unifiedNativeAd.getPrice() == null) {
                            adView.getPriceView().setVisibility(View.INVISIBLE);
                        } else {
                            adView.getPriceView().setVisibility(View.VISIBLE);
                            ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
                        }
                        if (unifiedNativeAd.getStore() == null) {
                            adView.getStoreView().setVisibility(View.INVISIBLE);


                        } else {
                            adView.getStoreView().setVisibility(View.VISIBLE);
                            ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
                        }
                        // Registers the ad with the populated view, after every asset view has
                        // been assigned.
                        adView.setNativeAd(unifiedNativeAd);
                        // Clears anything already in the container, so a loaded ad replaces the
                        // container's previous content instead of stacking on it.
                        relativeBannerSmall.removeAllViews();
                        relativeBannerSmall.addView(adView);
                    }
                });


                // A failed load is ignored; the small container stays visible with whatever it
                // already held.
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                }).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            } else {
                relativeBannerSmall.setVisibility(View.GONE);
                relativeBannerLarge.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){

        }

        if (CollageUtils.isNetworkConnected(context)) {
            try {
                // filterList is static, so within one process the fetch happens only while it is
                // still empty. Later visits reuse the list already filled.
                if (CollageUtils.isNetworkConnected(context) && CollageUtils.filterList.size() == 0) {
                    // Starts from an empty list so that the response's entries are the only ones
                    // in it.
                    CollageUtils.filterList = new ArrayList<>();
                    AppListRequest appListRequest = new AppListRequest(CipherClient.service(), new RequestHelper.SuccessListener() {

                        @Override
                        public void onResponse(Object response) {

                            JSONObject json = (JSONObject) response;

                            try {
                                // Every entry needs id, app_name, app_icon and app_link. A missing
                                // key throws; the catch below then drops the whole response,
                                // including entries already added, so a later visit fetches again.
                                JSONArray apps = json.getJSONArray(keyData);
                                for (int i = 0; i < apps.length(); i++) {
                                    AppItem.FilterItem filterItem = new AppItem.FilterItem();
                                    JSONObject app = apps.getJSONObject(i);
                                    filterItem.id = app.getString("id");
                                    filterItem.appName = app.getString(keyAppName);
                                    filterItem.appIcon = app.getString(keyAppIcon);
                                    filterItem.appLink = app.getString(keyAppLink);
                                    CollageUtils.filterList.add(filterItem);
                                }
                                // The saved copy under valuesSavesKey is what the offline branches
                                // of loadTopApps and loadMoreApps read back.
                                CollageUtils.saveFilterList(context, CollageUtils.filterList, CollageUtils.valuesSavesKey);
                                // Wrapped on its own so a failure in the grid still lets the
                                // vertical list be built.
                                try {
                                    loadTopApps();
                                } catch (Exception e) {
                                }
                                loadMoreApps();

                            } catch (Exception e) {
                                CollageUtils.filterList = new ArrayList<>();
                            }


                        }
                    }, new RequestHelper.ErrorListener() {
                        @Override
                        public void onError(RequestError requestError) {
                            new StringBuilder().append(requestError.toString());
                        }
                    });
                    // The response arrives later through onResponse. The calls at the end of
                    // onCreate run first, so on a first online visit they show empty lists until
                    // onResponse rebuilds both views.
                    RequestManager.newRequestQueue(context).add(appListRequest);
                } else {
                    try {
                        loadTopApps();
                    } catch (Exception e) {
                    }
                    loadMoreApps();
                }
            } catch (Exception e) {
            }

        } else {
            // Offline there is no fetch; the calls below fall back to the saved list.
            Toast.makeText(context, "Please connect Internet Connection", Toast.LENGTH_SHORT).show();
        }
        // Runs on every path. Online it uses whatever is in filterList at this moment; offline it
        // reloads the saved list.
        try {
            loadTopApps();
        } catch (Exception e) {
        }
        try {
            loadMoreApps();
        } catch (Exception e) {
        }

    }

    /**
     * Shows a non-cancelable wait dialog while an interstitial loads; back presses do not dismiss
     * it. The activity finishes with RESULT_OK after the ad is closed or fails to
     * load. If neither callback arrives, the dialog stays up.
     */
    final void showExitAd() {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(dialogView);
        ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar);
        progressBar.setIndeterminateDrawable(
                getResources().getDrawable(R.drawable.please_wait));
        dialog.show();
        // Makes the dialog window transparent so that only the dialog_please_wait layout shows,
        // not a framed dialog.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        // A new interstitial is created and loaded on each call; it is shown only after it has
        // loaded.
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(CollageUtils.interstitialAdId);
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                dialog.dismiss();
                // The dialog is dismissed before the ad appears. Finishing waits for onAdClosed.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                dialog.dismiss();
                // Failure and close take the same exit: dismiss the dialog, report RESULT_OK and
                // finish.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();

            }
        });
        interstitialAd.loadAd(adRequest);
    }

    // Shows every app after the first six in a vertical list.
    final void loadMoreApps() {
        // Online it reads the in-memory list. Offline it first replaces that list with the saved
        // copy.
        if (CollageUtils.isNetworkConnected(context)) {
            // Each call assigns a new list to the shared selectedFilters, which loadTopApps also
            // assigns. The list each adapter received therefore stays separate from the one later
            // calls fill.
            CollageUtils.selectedFilters = new ArrayList<>();
            for (int k = 0; k < CollageUtils.filterList.size(); k++) {
                // Example: with 10 apps, indices 6 to 9 are taken, giving four rows. With six or
                // fewer apps, the list is empty.
                if (k >= 6) {
                    CollageUtils.selectedFilters.add(CollageUtils.filterList.get(k));
                }
            }

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerViewAll.setLayoutManager(layoutManager);
            downloadAdapter = new DownloadAdapter(context, CollageUtils.selectedFilters);

        } else {
            CollageUtils.filterList = new ArrayList<>();
            // The loaded list also replaces filterList itself, so later online calls see the saved
            // entries.
            CollageUtils.filterList = CollageUtils.loadFilterList(context, CollageUtils.valuesSavesKey);
            CollageUtils.selectedFilters = new ArrayList<>();
            for (int i = 0; i < CollageUtils.filterList.size(); i++) {
                if (i >= 6) {
                    CollageUtils.selectedFilters.add(CollageUtils.filterList.get(i));
                }
            }
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerViewAll.setLayoutManager(layoutManager);
            downloadAdapter = new DownloadAdapter(context, CollageUtils.selectedFilters);

        }
        recyclerViewAll.setAdapter(downloadAdapter);
    }

    // Shows the first six apps in a three-column grid.
    final void loadTopApps() {
        // Online it reads the in-memory list. Offline it first reloads the saved copy into
        // filterList.
        if (CollageUtils.isNetworkConnected(context)) {
            CollageUtils.selectedFilters = new ArrayList<>();
            for (int i = 0; i < CollageUtils.filterList.size(); i++) {
                // Example: with 10 apps, indices 0 to 5 fill two rows of three. With 4 apps, there
                // is one full row and one app on the next.
                if (i < 6) {
                    CollageUtils.selectedFilters.add(CollageUtils.filterList.get(i));
                }
            }
            // Three columns, so six apps fill exactly two rows.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 3);
            recyclerViewTop6.setLayoutManager(layoutManager);
            topAdapter = new DownloadTop6Adapter(context, CollageUtils.selectedFilters);
        } else {
            CollageUtils.filterList = new ArrayList<>();
            CollageUtils.selectedFilters = new ArrayList<>();
            CollageUtils.filterList = CollageUtils.loadFilterList(context, CollageUtils.valuesSavesKey);
            for (int i = 0; i < CollageUtils.filterList.size(); i++) {
                if (i < 6) {
                    CollageUtils.selectedFilters.add(CollageUtils.filterList.get(i));
                }
            }
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 3);
            recyclerViewTop6.setLayoutManager(layoutManager);
            topAdapter = new DownloadTop6Adapter(context, CollageUtils.selectedFilters);
        }
        recyclerViewTop6.setAdapter(topAdapter);
    }
}
