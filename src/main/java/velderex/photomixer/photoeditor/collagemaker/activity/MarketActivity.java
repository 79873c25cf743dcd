/*
 * Shows a catalogue of other apps, split between a grid and a list, plus a native install ad and
 * an interstitial shown on the way out. The app entries are either fetched as JSON and saved, or
 * loaded from the saved copy when offline. They live in the static CollageUtils.filterList.
 * setupGridAdapter and setupListAdapter each cut their own slice of that list into
 * CollageUtils.selectedFilters and bind it to their RecyclerView. onCreate may build both adapters
 * more than once: once when the list is already in memory, again when a fetch response arrives,
 * and always at the end of onCreate.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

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

/**
 * Lists other apps in two parts, a three-column grid for the first six and a vertical list for the
 * rest. Leaving the screen always goes through the interstitial flow, which finishes with
 * RESULT_OK.
 */
public class MarketActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the activity itself, set in onCreate, and is used for the dialog, the adapters, the ad
     * and the request queue.
     */
    Context context;
    RecyclerView topRecyclerView;
    RecyclerView allRecyclerView;
    DownloadAdapter linearAdapter;
    DownloadTop6Adapter gridAdapter;
    RelativeLayout bannerAdLayout;
    ImageView adImage;
    /**
     * These are the JSON keys read from the response: dataKey names the array, and the other three
     * name string fields of each entry, next to the literal "id".
     */
    String dataKey = "data";
    String appIconKey = "app_icon";
    String appLinkKey = "app_link";
    String appNameKey = "app_name";

    /**
     * Shows a modal wait dialog while an interstitial loads. The activity finishes with RESULT_OK
     * either when the ad is closed or when it fails to load.
     */
    private void showInterstitialAd() {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        // Turning off cancel means a back press can't close the wait dialog, so the screen is left
        // only through the ad callbacks below.
        dialog.setCancelable(false);
        View view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(view);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
        dialog.show();
        // A transparent window background leaves only the please-wait layout visible over the
        // list.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Each call creates a new InterstitialAd, so every back press or ad tap starts a fresh
        // load.
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(CollageUtils.interstitialAdId);
        interstitialAd.setAdListener(new AdListener() {
            public final void onAdClosed() {
                super.onAdClosed();
                dialog.dismiss();
                MarketActivity.this.setResult(RESULT_OK);
                MarketActivity.this.finish();
            }

            // The dialog goes away before the ad is shown; finishing waits for onAdClosed.
            public final void onAdLoaded() {
                dialog.dismiss();
                interstitialAd.show();
            }

            // A failed load still ends with RESULT_OK, so the caller gets the same result whether
            // or not an ad appeared.
            public final void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                dialog.dismiss();
                MarketActivity.this.setResult(RESULT_OK);
                MarketActivity.this.finish();
            }
        });
        // The load runs asynchronously, and the undismissable dialog covers the screen until one
        // of the callbacks above fires.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    // Everything after the first six apps goes into the vertical list
    final void setupListAdapter() {
        // Online, the in-memory filterList is used. Offline, filterList is first replaced from
        // storage under valuesSavesKey. Either way, indices 6 and up are kept: 10 entries give a
        // list of 4 (indices 6 to 9), and 6 or fewer give an empty list.
        if (CollageUtils.isNetworkConnected(this.context)) {
            // A new list is assigned instead of clearing the old one, so the list handed to the
            // grid adapter earlier is not emptied here.
            CollageUtils.selectedFilters = new ArrayList<>();
            for (int i = 0; i < CollageUtils.filterList.size(); i++) {
                if (i >= 6) {
                    CollageUtils.selectedFilters.add(CollageUtils.filterList.get(i));
                }
            }
            allRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            linearAdapter = new DownloadAdapter(context, CollageUtils.selectedFilters);
        } else {
            CollageUtils.filterList = new ArrayList<>();
            CollageUtils.filterList = CollageUtils.loadFilterList(context, CollageUtils.valuesSavesKey);
            CollageUtils.selectedFilters = new ArrayList<>();
            for (int i = 0; i < CollageUtils.filterList.size(); i++) {
                if (i >= 6) {
                    CollageUtils.selectedFilters.add(CollageUtils.filterList.get(i));
                }
            }
            allRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            linearAdapter = new DownloadAdapter(context, CollageUtils.selectedFilters);
        }
        // The adapter built in either branch is attached once here.
        allRecyclerView.setAdapter(linearAdapter);
    }

    // The first six apps go into the grid
    final void setupGridAdapter() {
        // These are the same two data sources as setupListAdapter, but only indices 0 to 5 are
        // kept. For example, 4 saved entries fill a 3-column grid as one row of 3 and one row of
        // 1.
        if (CollageUtils.isNetworkConnected(context)) {
            CollageUtils.selectedFilters = new ArrayList<>();
            for (int i = 0; i < CollageUtils.filterList.size(); i++) {
                if (i < 6) {
                    CollageUtils.selectedFilters.add(CollageUtils.filterList.get(i));
                }
            }
            topRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            gridAdapter = new DownloadTop6Adapter(context, CollageUtils.selectedFilters);
        } else {
            CollageUtils.filterList = new ArrayList<>();
            CollageUtils.selectedFilters = new ArrayList<>();
            CollageUtils.filterList = CollageUtils.loadFilterList(context, CollageUtils.valuesSavesKey);
            for (int i = 0; i < CollageUtils.filterList.size(); i++) {
                if (i < 6) {
                    CollageUtils.selectedFilters.add(CollageUtils.filterList.get(i));
                }
            }
            topRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            gridAdapter = new DownloadTop6Adapter(context, CollageUtils.selectedFilters);
        }
        topRecyclerView.setAdapter(gridAdapter);
    }

    /**
     * Back goes through the interstitial instead of the default finish, and the result is set by
     * the ad callbacks.
     */
    public void onBackPressed() {
        try {
            showInterstitialAd();
        } catch (Exception ex) {
           new StringBuilder().append(ex.getMessage());
        }
    }

    public void onClick(View view) {
        // img_ad is the only view given this listener in onCreate.
        if (view.getId() == R.id.img_ad) {
            try {
                showInterstitialAd();
            } catch (Exception ex) {
                new StringBuilder().append(ex.getMessage());
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        this.context = this;
        this.allRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_all);
        this.adImage = (ImageView) findViewById(R.id.img_ad);
        this.topRecyclerView = (RecyclerView) findViewById(R.id.recycler_top6);
        this.bannerAdLayout = (RelativeLayout) findViewById(R.id.relative_banner_ad_small);
        this.adImage.setOnClickListener(this);
        // Offline, only a toast is shown here; the setup calls at the end of onCreate still build
        // both lists from the saved copy.
        if (CollageUtils.isNetworkConnected(context)) {
            try {
                // Since the outer check already passed, this reduces to filterList.size() != 0, so
                // a list left from an earlier visit is reused without a request.
                if (!CollageUtils.isNetworkConnected(context) || CollageUtils.filterList.size() != 0) {
                    try {
                        setupGridAdapter();
                    } catch (Exception e) {
                    }
                    setupListAdapter();
                } else {
                    // The empty list that the response handler appends entries to.
                    CollageUtils.filterList = new ArrayList<>();
                    RequestHelper.SuccessListener resoponseListener = new RequestHelper.SuccessListener() {
                        public final void onResponse(Object response) {
                            try {
                                // Every entry must carry all four string fields. A missing one
                                // makes getString throw, and the catch below resets filterList to
                                // empty. The save runs only after the loop, so a bad response
                                // leaves the stored copy unchanged.
                                JSONArray jsonarray = ((JSONObject) response).getJSONArray(MarketActivity.this.dataKey);
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject json = jsonarray.getJSONObject(i);
                                    AppItem.FilterItem item = new AppItem.FilterItem();
                                    item.id = json.getString("id");
                                    item.appName = json.getString(MarketActivity.this.appNameKey);
                                    item.appIcon = json.getString(MarketActivity.this.appIconKey);
                                    item.appLink = json.getString(MarketActivity.this.appLinkKey);
                                    CollageUtils.filterList.add(item);
                                }
                                // The list is saved before the adapters are built, so a later
                                // offline visit loads this list.
                                CollageUtils.saveFilterList(context, CollageUtils.filterList, CollageUtils.valuesSavesKey);
                                try {
                                    MarketActivity.this.setupGridAdapter();
                                } catch (Exception e) {
                                }
                                // On response, both adapters are rebuilt and replace the empty
                                // ones bound at the end of onCreate.
                                MarketActivity.this.setupListAdapter();
                            } catch (Exception e) {
                                CollageUtils.filterList = new ArrayList<>();
                            }
                        }
                    };
                    // CipherClient.service() is passed as the request's first argument. The
                    // request is queued on the RequestManager singleton, and its JSON response
                    // arrives in the listener above.
                    AppListRequest refreshCodeRequest = new AppListRequest(CipherClient.service(), resoponseListener, new RequestHelper.ErrorListener() {
                        public final void onError(RequestError e) {
                           new StringBuilder().append(e.toString());
                        }
                    });
                    RequestManager.getInstance(context).add(refreshCodeRequest);
                }
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(context, "Please connect Internet Connection", Toast.LENGTH_SHORT).show();
        }


        try {
            // Loads a native app-install ad under rewardAdId into the banner layout.
            AdLoader.Builder builder = new AdLoader.Builder(this, CollageUtils.rewardAdId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                public final void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.aad_app_install, null);
                    adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                    adView.setImageView(adView.findViewById(R.id.appinstall_image));
                    adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                    adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                    // Each asset view is registered on the ad view before setNativeAd, so the SDK
                    // can tie clicks on them to the ad.
                    adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                    ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                    ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
                    ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
                    List images = ad.getImages();
                    // The large image is set only when the ad supplies at least one; otherwise the
                    // inflated placeholder stays.
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(((NativeAd.Image) images.get(0)).getDrawable());
                    }
                    adView.setNativeAd(ad);
                    // Clearing the layout first means a newly loaded ad replaces the old one
                    // instead of stacking.
                    bannerAdLayout.removeAllViews();
                    bannerAdLayout.addView(adView);
                }
            }).withAdListener(new AdListener() {
                public final void onAdFailedToLoad(int errorCode) {
                }
            }).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }

        // This runs on every path. With a fetch pending, filterList is empty, so both lists start
        // empty until the response rebuilds them. Offline, they load the saved copy. With an
        // existing list, they rebuild adapters that are already set.
        try {
            setupGridAdapter();
        } catch (Exception e) {
        }
        try {
            setupListAdapter();
        } catch (Exception e) {
        }
    }
}
