package velderex.photomixer.photoeditor.collagemaker.activity;

import com.google.android.gms.ads.VideoController;

/**
 * At the end of a video it only defers to the base callback. No other video event is handled.
 */
final class MegazinDataShowActivity$AdHolder$3 extends VideoController.VideoLifecycleCallbacks {
   final MegazinDataShowActivity.AdHolder this$1;

    MegazinDataShowActivity$AdHolder$3(MegazinDataShowActivity.AdHolder adHolder) {
      this.this$1 = adHolder;
    }

    public final void onVideoEnd() {
        super.onVideoEnd();
    }
}
