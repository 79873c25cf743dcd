package velderex.photomixer.photoeditor.collagemaker.activity;

import com.google.android.gms.ads.AdListener;

/**
 * Load failures are ignored, so nothing changes for this holder.
 */
final class MegazinDataShowActivity$AdHolder$2 extends AdListener {
   final MegazinDataShowActivity.AdHolder this$1;

    MegazinDataShowActivity$AdHolder$2(MegazinDataShowActivity.AdHolder adHolder) {
      this.this$1 = adHolder;
    }

    public final void onAdFailedToLoad(int errorCode) {
    }
}
