package velderex.photomixer.photoeditor.collagemaker.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.privodex.Moldiv.model.MegazinModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.BaseActivity2;
import unnamed.CollageUtils;
import unnamed.DownloadManager;
import unnamed.DownloadRequest;
import unnamed.DownloadStatusListener;
import unnamed.MegazinAdapter;

/**
 * Lists the magazine templates of the catalogue (CollageUtils.megazinItemsCopy, filled by the
 * splash screen) in a two-column grid, with a native ad row before every six templates and a
 * native ad banner below. A tap downloads the template's picture and masks into
 * files/Megazin/<m_id>/ (moby.png, mask0.png to mask4.png), unless they are there already, and
 * then opens the magazine photo picker for it.
 */
public class MegazinDataShowActivity extends BaseActivity2 implements View.OnClickListener {
    /** Names of the template files in download order, matching the catalogue fields below. */
    static final String[] TEMPLATE_FILES = {"moby.png", "mask0.png", "mask1.png", "mask2.png", "mask3.png", "mask4.png"};
    /** Templates between two ad rows. */
    static final int AD_EVERY = 6;

    Context context;
    FrameLayout adContainer;
    ImageView back;
    TextView txtAppName;
    TextView emptyText;
    RecyclerView recyclerView;
    MegazinAdapter megazinAdapter;
    DownloadManager downloadManager;
    Dialog waitDialog;
    /** Ids of the downloads the current tap waits for; a new tap replaces the list. */
    List<Integer> pendingIds = new ArrayList<>();

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_megazin_data_show);
        this.context = this;
        this.adContainer = (FrameLayout) findViewById(R.id.relative_banner_ad);
        this.back = (ImageView) findViewById(R.id.img_back);
        this.txtAppName = (TextView) findViewById(R.id.txt_app_name);
        this.emptyText = (TextView) findViewById(R.id.txt_empty_megazin);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_megazin);
        this.downloadManager = new DownloadManager('\0');
        // Ad failures are ignored, so the list works without an ad.
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, CollageUtils.rewardAdId);
            builder.forAppInstallAd(new BannerAdLoadedListener(this));
            builder.withAdListener(new BannerAdListener(this)).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) {
        }
        this.txtAppName.setText(getResources().getString(R.string.magazine_title_velderexB) + "(" + CollageUtils.megazinItemsCopy.size() + ")");
        // Without a catalogue (the splash found no server) the list stays empty and says so.
        this.emptyText.setVisibility(CollageUtils.megazinItemsCopy.size() == 0 ? View.VISIBLE : View.GONE);
        this.megazinAdapter = new MegazinAdapter(this.context, CollageUtils.megazinItemsCopy, new MegazinAdapter.MegazinClickListener() {
            @Override
            public final void onItemClick(int position) {
                MegazinDataShowActivity.this.openTemplate(position);
            }
        });
        final AdRowAdapter rowAdapter = new AdRowAdapter();
        GridLayoutManager manager = new GridLayoutManager(this.context, 2);
        // Ad rows take the full width.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return rowAdapter.isAdRow(position) ? 2 : 1;
            }
        });
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.setAdapter(rowAdapter);
        this.back.setOnClickListener(this);
    }

    /**
     * Fills the app-install ad layout with the ad's headline, body, call to action, icon and
     * first image.
     */
    static void populateAppInstallAdView(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        List<NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        adView.setNativeAd(ad);
    }

    /**
     * magazineTemplateIndex keeps the tapped position: MaskEditView reads the template's files and slot
     * layout by it, and the picker the number of photos. Files already downloaded are not
     * fetched again; empty catalogue fields are skipped.
     */
    final void openTemplate(int position) {
        CollageUtils.magazineTemplateIndex = position;
        MegazinModel.Datum item = CollageUtils.megazinItemsCopy.get(position);
        String[] urls = {item.mobyMain, item.mask0, item.mask1, item.mask2, item.mask3, item.mask4};
        File dir = new File(getFilesDir().getAbsolutePath() + "/Megazin/" + item.mId + "/");
        List<DownloadRequest> requests = new ArrayList<>();
        for (int i = 0; i < urls.length; i++) {
            File file = new File(dir, TEMPLATE_FILES[i]);
            if (urls[i] != null && urls[i].length() > 0 && !file.exists()) {
                DownloadRequest request = new DownloadRequest(Uri.parse(urls[i]));
                request.destinationUri = Uri.parse(file.getPath());
                request.priority = DownloadRequest.Priority.HIGH;
                request.statusListener = new TemplateDownloadListener();
                requests.add(request);
            }
        }
        if (requests.size() == 0) {
            openPicker();
            return;
        }
        if (!CollageUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "Please Connect Internet Connection To Download Template", Toast.LENGTH_LONG).show();
            return;
        }
        dir.mkdirs();
        // Cancelable: a download that fails never reports back, and back then closes the wait.
        waitDialog = new Dialog(context, R.style.AlertDialogCustom);
        waitDialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_please_wait, null);
        waitDialog.setContentView(view);
        ((ProgressBar) view.findViewById(R.id.progress_bar)).setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
        waitDialog.show();
        pendingIds = new ArrayList<>();
        for (DownloadRequest request : requests) {
            pendingIds.add(downloadManager.requestQueue.add(request));
        }
    }

    /** The picker takes as many photos as the template at magazineTemplateIndex has slots. */
    final void openPicker() {
        CollageUtils.albumName = "mago";
        CollageUtils.adSuffix = "mago";
        CollageUtils.uriList = new ArrayList<>();
        startActivity(new Intent(context, PhotoBaseCustomeMegazinGalleryActivity.class));
    }

    final class TemplateDownloadListener implements DownloadStatusListener {
        @Override
        public final void onProgress(DownloadRequest request, long total, long done, int progress) {
        }

        @Override
        public final void onDownloadComplete(DownloadRequest request) {
            // Downloads of an earlier tap are no longer awaited.
            if (pendingIds.remove(Integer.valueOf(request.downloadId)) && pendingIds.isEmpty()) {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                    openPicker();
                }
            }
        }
    }

    /**
     * The template grid with an ad row before every AD_EVERY templates: template rows are bound
     * by MegazinAdapter at their template index, ad rows by AdHolder.
     */
    final class AdRowAdapter extends RecyclerView.Adapter {
        static final int TYPE_AD = 1;

        boolean isAdRow(int position) {
            return position % (AD_EVERY + 1) == 0;
        }

        @Override
        public int getItemCount() {
            int count = megazinAdapter.getItemCount();
            return count + (count + AD_EVERY - 1) / AD_EVERY;
        }

        @Override
        public int getItemViewType(int position) {
            return isAdRow(position) ? TYPE_AD : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_AD) {
                return new AdHolder(getLayoutInflater().inflate(R.layout.item_megazin_ad, parent, false));
            }
            return megazinAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (!isAdRow(position)) {
                megazinAdapter.onBindViewHolder(holder, position - position / (AD_EVERY + 1) - 1);
            }
        }
    }

    /**
     * One native ad row: it asks for a unified native ad once, when the row is made, and shows
     * it in the row's frame.
     */
    final class AdHolder extends RecyclerView.ViewHolder {
        final FrameLayout adFrame;

        AdHolder(View itemView) {
            super(itemView);
            this.adFrame = (FrameLayout) itemView.findViewById(R.id.frame_megazin_ad);
            try {
                AdLoader.Builder builder = new AdLoader.Builder(context, CollageUtils.rewardAdId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        AdHolder.this.showAd(ad);
                    }
                });
                builder.withAdListener(new RowAdListener(this)).build().loadAd(new AdRequest.Builder().build());
            } catch (Exception ignored) {
            }
        }

        final void showAd(UnifiedNativeAd ad) {
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_photo_unified_small_170, null);
            ad.getVideoController().setVideoLifecycleCallbacks(new RowVideoCallbacks(this));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
            ((TextView) adView.getBodyView()).setText(ad.getBody());
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
            if (ad.getIcon() != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            }
            adView.setNativeAd(ad);
            adFrame.removeAllViews();
            adFrame.addView(adView);
        }

/**
 * Load failures are ignored, so nothing changes for this holder.
 */
final class RowAdListener extends AdListener {
   final MegazinDataShowActivity.AdHolder holder;

    RowAdListener(MegazinDataShowActivity.AdHolder adHolder) {
      this.holder = adHolder;
    }

    public final void onAdFailedToLoad(int errorCode) {
    }
}

/**
 * At the end of a video it only defers to the base callback. No other video event is handled.
 */
final class RowVideoCallbacks extends VideoController.VideoLifecycleCallbacks {
   final MegazinDataShowActivity.AdHolder holder;

    RowVideoCallbacks(MegazinDataShowActivity.AdHolder adHolder) {
      this.holder = adHolder;
    }

    public final void onVideoEnd() {
        super.onVideoEnd();
    }
}
    }

/**
 * Fills the shared app-install layout with the loaded ad. It then shows it in the activity's
 * adContainer, replacing any ad already there.
 */
final class BannerAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
   final MegazinDataShowActivity activity;

    BannerAdLoadedListener(MegazinDataShowActivity megazinDataShowActivity) {
        super();
      this.activity = megazinDataShowActivity;
    }

    public final void onAppInstallAdLoaded(NativeAppInstallAd ad) {
        NativeAppInstallAdView adView = (NativeAppInstallAdView) this.activity.getLayoutInflater().inflate(R.layout.aad_app_install, null);
        MegazinDataShowActivity.populateAppInstallAdView(ad, adView);
        this.activity.adContainer.removeAllViews();
        this.activity.adContainer.addView(adView);
    }
}

/**
 * Load failures are ignored, and the ad container is left as it is.
 */
final class BannerAdListener extends AdListener {
   final MegazinDataShowActivity activity;

    BannerAdListener(MegazinDataShowActivity megazinDataShowActivity) {
      this.activity = megazinDataShowActivity;
    }

    public final void onAdFailedToLoad(int errorCode) {
    }
}
}
