package velderex.photomixer.photoeditor.collagemaker.activity;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * Fills the shared app-install layout with the loaded ad. It then shows it in the activity's
 * adContainer, replacing any ad already there.
 */
final class MegazinDataShowActivity$1 implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
   final MegazinDataShowActivity this$0;

    MegazinDataShowActivity$1(MegazinDataShowActivity megazinDataShowActivity) {
        super();
      this.this$0 = megazinDataShowActivity;
    }

    public final void onAppInstallAdLoaded(NativeAppInstallAd ad) {
        NativeAppInstallAdView adView = (NativeAppInstallAdView) this.this$0.getLayoutInflater().inflate(R.layout.aad_app_install, null);
        MegazinDataShowActivity.populateAppInstallAdView(ad, adView);
        this.this$0.adContainer.removeAllViews();
        this.this$0.adContainer.addView(adView);
    }
}
