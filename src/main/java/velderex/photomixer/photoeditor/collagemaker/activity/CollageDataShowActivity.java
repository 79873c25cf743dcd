/*
 * Shows a ViewPager of pages supplied by ScreenPagerAdapter, with a dots indicator bound to it, a
 * title that ends with a count in parentheses, and a back image. On creation it also requests a
 * native app-install ad for the banner area. If the ad fails, the error is ignored and the banner
 * stays empty.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.BaseActivity2;
import unnamed.CollageUtils;
import unnamed.ScreenPagerAdapter;

public class CollageDataShowActivity extends BaseActivity2 implements View.OnClickListener {
    private ViewPager viewPager;

    private ScreenPagerAdapter pagerAdapter;

    private DotsIndicator dotsIndicator;
    ImageView back;

    Context context;

    RelativeLayout relativeBannerAd;

    TextView txtAppName;

    @Override
    public void onClick(View view) {
        // Only the back image is handled here; it performs the default back navigation.
        if (view.getId() == R.id.img_back) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_collage_data_show);
        this.context = this;
        this.relativeBannerAd = (RelativeLayout) findViewById(R.id.relative_banner_ad_small);
        this.back = (ImageView) findViewById(R.id.img_back);
        this.txtAppName = (TextView) findViewById(R.id.txt_app_name);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.dotsIndicator = (DotsIndicator) findViewById(R.id.dots_indicator);
        try {
            // Uses CollageUtils.rewardAdId; both the empty failure listener and the catch block
            // leave the banner as it is.
            AdLoader.Builder builder = new AdLoader.Builder(this, CollageUtils.rewardAdId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public final void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    // Inflated without a parent; it is attached to the banner only once the ad has
                    // loaded.
                    NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) CollageDataShowActivity.this.getLayoutInflater().inflate(R.layout.aad_app_install_banner, null);
                    nativeAppInstallAdView.setHeadlineView(nativeAppInstallAdView.findViewById(R.id.appinstall_headline));
                    nativeAppInstallAdView.setImageView(nativeAppInstallAdView.findViewById(R.id.appinstall_image));
                    nativeAppInstallAdView.setBodyView(nativeAppInstallAdView.findViewById(R.id.appinstall_body));
                    nativeAppInstallAdView.setCallToActionView(nativeAppInstallAdView.findViewById(R.id.appinstall_call_to_action));
                    nativeAppInstallAdView.setIconView(nativeAppInstallAdView.findViewById(R.id.appinstall_app_icon));
                    ((TextView) nativeAppInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
                    ((TextView) nativeAppInstallAdView.getBodyView()).setText(nativeAppInstallAd.getBody());
                    ((Button) nativeAppInstallAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
                    ((ImageView) nativeAppInstallAdView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
                    List<NativeAd.Image> images = nativeAppInstallAd.getImages();
                    // Only the first ad image is shown; with no images the image view is left
                    // empty.
                    if (images.size() > 0) {
                        ((ImageView) nativeAppInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);
                    // Earlier content is cleared so that each loaded ad replaces the previous one.
                    CollageDataShowActivity.this.relativeBannerAd.removeAllViews();
                    CollageDataShowActivity.this.relativeBannerAd.addView(nativeAppInstallAdView);
                }
            });
            builder.withAdListener(new AdListener() {
                @Override
                public final void onAdFailedToLoad(int errorCode) {
                }
            }).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) {
        }
        TextView textView = this.txtAppName;
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.collagec));
        sb.append("(");
        // The title is the collagec string followed by the number of entries in
        // CollageUtils.editToolIcons; with 12 entries it ends in "(12)".
        sb.append(CollageUtils.editToolIcons.length);
        sb.append(")");
        textView.setText(sb.toString());
        this.pagerAdapter = new ScreenPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // The indicator is attached after the adapter is set, so it is bound to a pager that
        // already has its pages.
        this.dotsIndicator.setViewPager(this.viewPager);
        this.back.setOnClickListener(this);
    }
}
