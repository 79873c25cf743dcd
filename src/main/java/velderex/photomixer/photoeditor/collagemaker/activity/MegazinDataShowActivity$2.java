package velderex.photomixer.photoeditor.collagemaker.activity;

import com.google.android.gms.ads.AdListener;

/**
 * Load failures are ignored, and the ad container is left as it is.
 */
final class MegazinDataShowActivity$2 extends AdListener {
   final MegazinDataShowActivity this$0;

    MegazinDataShowActivity$2(MegazinDataShowActivity megazinDataShowActivity) {
      this.this$0 = megazinDataShowActivity;
    }

    public final void onAdFailedToLoad(int errorCode) {
    }
}
