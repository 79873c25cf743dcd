/*
 * Lets the user turn or mirror the image taken from AppState.sourceBitmap and keeps the latest
 * result in AppState.editedBitmap, which onCreate first sets to the source itself. Each transform
 * builds an android.graphics.Matrix over the unit square, passes it with that square to a new
 * PerspectiveEffect, runs processWithFallback on a bitmap, then stores and displays the output. A
 * transform that throws is swallowed and leaves both the view and editedBitmap unchanged. onCreate
 * also requests a native app-install ad for the banner container, separately from the editing.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.ImageTool;
import unnamed.ItemBase;
import unnamed.PerspectiveEffect;

/**
 * Rotate, mirror and reset screen over AppState.sourceBitmap. It writes its output to
 * AppState.editedBitmap and reports apply or cancel only through the result code.
 */
public class RotateActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The slider listener refreshes imageTool only while this is non-null.
     */
    ItemBase straightenTool;
    protected ImageTool imageTool;
    SeekBar straightenSlider;
    ImageView resetView, counterClockwiseView, clockwiseView, flipHorizontalView, flipVerticalView, cancelView, applyView;
    ImageView image;

    // Each flip button toggles between its transformed image and another state; the screen opens
    // on the unflipped original.
    private boolean flipped = false;
    FrameLayout bannerAdContainer;
    Context context;
    @Override
    public void onCreate(Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.bottom_menu_rotate );
        context = RotateActivity.this;
        bannerAdContainer = (FrameLayout) findViewById(R.id.relative_banner_ad);

        // The ad setup has its own try block, so a failure while building or starting the loader
        // does not stop the views below from being found and wired.
        try{
            AdLoader.Builder builder = new AdLoader.Builder(RotateActivity.this, AppState.rewardAdId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.aad_app_install, null);
                    // The asset views are registered on the NativeAppInstallAdView before
                    // setNativeAd is called, so that the ad view knows which child shows each
                    // asset.
                    adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                    adView.setImageView(adView.findViewById(R.id.appinstall_image));
                    adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                    adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                    ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
                    ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
                    ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            appInstallAd.getIcon().getDrawable());


                    List<NativeAd.Image> images = appInstallAd.getImages();
                    // For an ad without images, the large image view keeps whatever the layout
                    // gives it.
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }

                    adView.setNativeAd(appInstallAd);
                    // Clearing first keeps a single ad view in the container if this callback runs
                    // again.
                    bannerAdContainer.removeAllViews();
                    bannerAdContainer.addView(adView);
                }
            });
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }catch (Exception ex){}

        image = (ImageView) findViewById( R.id.img_rotate );
        straightenSlider = (SeekBar) findViewById(R.id.rotate_sub_straigten_slider);
        resetView = (ImageView) findViewById( R.id.rotate_sub_menu_reset );
        counterClockwiseView = (ImageView) findViewById( R.id.rotate_sub_menu_ccw );
        clockwiseView = (ImageView) findViewById( R.id.rotate_sub_menu_cw );
        flipHorizontalView = (ImageView) findViewById( R.id.rotate_sub_menu_flip_h );
        flipVerticalView = (ImageView) findViewById( R.id.rotate_sub_menu_flip_v );
        cancelView = (ImageView) findViewById( R.id.rotate_menu_cancel );
        applyView = (ImageView) findViewById( R.id.rotate_menu_apply );

        // editedBitmap is reset to the source object on every create. An apply with no edits
        // therefore hands back the source unchanged, and nothing from an earlier visit carries
        // over.
        AppState.editedBitmap = AppState.sourceBitmap;
        image.setImageBitmap(AppState.sourceBitmap);


        resetView.setOnClickListener( this );
        counterClockwiseView.setOnClickListener( this );
        clockwiseView.setOnClickListener( this );
        flipHorizontalView.setOnClickListener( this );
        flipVerticalView.setOnClickListener( this );
        cancelView.setOnClickListener( this );
        applyView.setOnClickListener( this );

        straightenSlider.setMax(50);
        straightenSlider.setProgress(0);
        straightenSlider.setOnSeekBarChangeListener(new OnCheckSeekBar());
    }



    /**
     * The slider spans 0 to 50 and starts at 0. Each change refreshes imageTool, but only once
     * straightenTool has been set.
     */
    private class OnCheckSeekBar implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            seekBar.getMax();
            if (straightenTool != null){
                imageTool.refresh();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    @Override
    public void onClick( View view )
    {
        // One flipped flag is shared by the two flip buttons. Each press alternates between that
        // button's two actions and also decides what the next press of the other button does.
        // Every flip starts again from AppState.sourceBitmap, so flips never stack: the screen
        // shows the original or the original with one flip applied. The rotate buttons turn the
        // image shown a quarter turn, so turns add up until the next flip or reset.
        switch ( view.getId() )
        {
            // Apply leaves the current result in AppState.editedBitmap. RESULT_OK is -1.
            case R.id.rotate_menu_apply:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.rotate_menu_cancel:
                // -20 is a custom code, distinct from RESULT_CANCELED (0), which is what the
                // caller gets when the user leaves with back. A caller must check for -20 to
                // recognise this button.
                setResult(-20);
                finish();
                break;
            case R.id.rotate_sub_menu_ccw:
                rotate(-90.0f);
                break;
            case R.id.rotate_sub_menu_cw:
                rotate(90.0f);
                break;
            case R.id.rotate_sub_menu_flip_h:
                if(flipped)
                {
                    restoreOriginal();
                    flipped = false;
                }
                else {
                    flipHorizontal();
                    // The flag becomes true even when the source is null or the effect threw,
                    // since it is set outside flipHorizontal's checks.
                    flipped = true;
                }
                break;
            case R.id.rotate_sub_menu_flip_v:
                if(flipped)
                {
                    flipHorizontal();
                    flipped = false;
                }
                else {
                    Matrix mat = new Matrix();
                    // preScale(1, -1) about (0.5, 0.5) mirrors the unit square top to bottom: a
                    // point at y = 0.2 maps to y = 0.8, and x is unchanged.
                    mat.preScale(1.0f, -1.0f,0.5f, 0.5f);
                    RectF in = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
                    PerspectiveEffect effect = new PerspectiveEffect();
                    effect.setPoints( mat, in );
                    Bitmap bitmapOriginal = AppState.sourceBitmap;
                    if( bitmapOriginal != null ){
                        try {
                            Bitmap bitmap = effect.processWithFallback(bitmapOriginal);
                            AppState.editedBitmap = bitmap;
                            image.setImageBitmap(bitmap);
                        } catch (Exception e) {
                        }
                    }
                    // Set even when the source is null or processing threw, as with the horizontal
                    // flip.
                    flipped = true;
                }
                break;
            case R.id.rotate_sub_menu_reset:
                // Reset leaves flipped as it is, so the next press of either flip button acts on
                // the flag's value from before the reset.
                restoreOriginal();
                break;
        }
    }

    private void flipVertical() {

        Matrix mat = new Matrix();
        mat.preScale(1.0f, -1.0f,0.5f, 0.5f);
        RectF in = new RectF(1.0f, 1.0f, 0.0f, 0.0f);
        PerspectiveEffect effect = new PerspectiveEffect();
        effect.setPoints( mat, in );
        Bitmap bitmapOriginal = AppState.sourceBitmap;
        if( bitmapOriginal != null ){
            try {
                Bitmap bitmap = effect.processWithFallback(bitmapOriginal);

                AppState.editedBitmap = bitmap;
                image.setImageBitmap(bitmap);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Mirrors left to right: preScale(-1, 1) about (0.5, 0.5) sends a point at x = 0.2 to x = 0.8.
     * Because the input is the source and not the image shown, quarter turns made before are
     * dropped. A null source or a failed effect leaves the view and editedBitmap as they were.
     */
    private void flipHorizontal() {

        Matrix mat = new Matrix();
        mat.preScale(-1.0f, 1.0f,0.5f,0.5f);
        RectF in = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        PerspectiveEffect effect = new PerspectiveEffect();
        effect.setPoints( mat, in );
        Bitmap bitmapOriginal = AppState.sourceBitmap ;
        if( bitmapOriginal != null ){
            try {
                Bitmap bitmap = effect.processWithFallback(bitmapOriginal);
                AppState.editedBitmap = bitmap;
                image.setImageBitmap( bitmap );
            } catch (Exception e) {

            }
        }
    }

    /**
     * Worked example: two clockwise presses give a half turn, and four return the image to its
     * starting orientation. A null editedBitmap or a failed effect leaves the view as it was.
     */
    private void rotate(float degrees) {

        Matrix mat = new Matrix();
        // PerspectiveEffect draws the source through the inverse of this turn, so the square turns
        // the other way for the image to turn by degrees (clockwise when positive); a quarter turn
        // swaps the width and height.
        mat.preRotate(-degrees, 0.5f, 0.5f);
        RectF in = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        PerspectiveEffect effect = new PerspectiveEffect();
        effect.setPoints( mat, in );
        // Turns the image shown, so quarter turns add up.
        Bitmap bitmapShown = AppState.editedBitmap;
        if( bitmapShown != null ){
            try {
                Bitmap bitmap = effect.processWithFallback(bitmapShown);
                AppState.editedBitmap = bitmap;
                image.setImageBitmap( bitmap );
            } catch (Exception e) {

            }
        }
    }

    /**
     * Puts the source object itself back in the view and in editedBitmap, with no processing. A
     * null source leaves both as they were.
     */
    private void restoreOriginal() {
        Bitmap bitmapOriginal = AppState.sourceBitmap ;
        if( bitmapOriginal != null ){
            try {
                image.setImageBitmap( bitmapOriginal );
                AppState.editedBitmap = bitmapOriginal;
            } catch (Exception e) {

            }
        }
    }
}
