/*
 * Shows one bitmap taken from shared CollageUtils state, scaled to fit the screen, and lets the
 * user add stickers and text on top of it. It sends the image to filter and rotate screens and
 * saves the composed canvas as a JPEG. onCreate reads CollageUtils.sourceBitmap, which must
 * already be set, and writes CollageUtils.scaledBitmap, which the filter and rotate buttons hand
 * on as the new sourceBitmap. Child screens are started for a result with request codes 20, 25, 30
 * and 40, and onActivityResult collects what they left in CollageUtils. Back and save set
 * pendingAction before showInterstitialAd runs, and the ad callbacks read it to decide where to go
 * next.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.BaseActivity2;
import unnamed.CollageUtils;

public class CameraCollageActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Displays the base image; the rotate and filter results replace its bitmap.
     */
    ImageView imgFilter;
    RelativeLayout relativeBannerAd;
    LinearLayout linearBack;
    LinearLayout linearText;
    LinearLayout linearSticker;
    LinearLayout linearRotate;
    LinearLayout linearFilter;
    LinearLayout linearSave;
    StickerView stickerView;
    Context context;
    /**
     * Container whose drawing cache becomes the saved image, so the base image and every sticker
     * drawn inside it end up in the file.
     */
    RelativeLayout relativeCanvas;

    /**
     * Starts as the source bitmap's pixel width and is overwritten in onCreate with the width
     * fitted to the screen.
     */
    private float imageWidth;

    /**
     * Starts as the source bitmap's pixel height and is overwritten in onCreate with the fitted
     * height.
     */
    private float imageHeight;

    /* What to do once the interstitial is gone: "backs" returns home, "savess" opens the share screen. */
    private String pendingAction = "1233";

    /**
     * Shows a wait dialog, requests an interstitial and shows it once it loads. Closing the ad and
     * failing to load run the same pendingAction check, so the user moves on even when no ad
     * arrives. Any value other than "backs" or "savess" only dismisses the dialog and stays on
     * this screen.
     */
    private void showInterstitialAd() {
        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        // The wait dialog cannot be dismissed by the user; only one of the ad callbacks below
        // closes it.
        dialog.setCancelable(false);
        View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(dialogView);
        ((ProgressBar) dialogView.findViewById(R.id.progress_bar)).setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(CollageUtils.interstitialAdId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                super.onAdClosed();
                dialog.dismiss();
                if (CameraCollageActivity.this.pendingAction.equals("backs")) {
                    Intent intent = new Intent(CameraCollageActivity.this.context, CollageHomeActivity.class);
                    CameraCollageActivity.this.startActivity(intent);
                    // Finishing removes this editor from the back stack once the home screen
                    // opens.
                    CameraCollageActivity.this.finish();
                    return;
                }
                if (CameraCollageActivity.this.pendingAction.equals("savess")) {
                    // The save path does not finish, so leaving the share screen comes back to
                    // this editor.
                    CameraCollageActivity.this.startActivity(new Intent(CameraCollageActivity.this.getApplicationContext(), PhotoShareNewActivity.class));
                }
            }

            @Override
            public final void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                dialog.dismiss();
                if (CameraCollageActivity.this.pendingAction.equals("backs")) {
                    Intent intent = new Intent(CameraCollageActivity.this.context, CollageHomeActivity.class);
                    CameraCollageActivity.this.startActivity(intent);
                    CameraCollageActivity.this.finish();
                    return;
                }
                if (CameraCollageActivity.this.pendingAction.equals("savess")) {
                    CameraCollageActivity.this.startActivity(new Intent(CameraCollageActivity.this.getApplicationContext(), PhotoShareNewActivity.class));
                }
            }

            @Override
            public final void onAdLoaded() {
                // The wait dialog is closed before the ad is shown; navigation waits until
                // onAdClosed.
                dialog.dismiss();
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Asks the user to confirm. The cancel view only closes the dialog. The tv_save view runs
     * showInterstitialAd, whose callbacks act on the pendingAction the caller set, which is
     * "backs" for both callers here.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        builder.setView(dialogView);
        TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView saveView = (TextView) dialogView.findViewById(R.id.tv_save);
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
                CameraCollageActivity.this.showInterstitialAd();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 20) {
            try {
                if (CollageUtils.stickerPaths.size() != 0) {
                    // When possKey is anything other than "mom", the paths are asset names opened
                    // through AssetManager; otherwise they are file-system paths decoded with
                    // decodeFile.
                    if (!CollageUtils.possKey.equals("mom")) {
                        int index = 0;
                        while (true) {
                            if (index >= CollageUtils.stickerPaths.size()) {
                                break;
                            }
                            AssetManager assets = getAssets();
                            InputStream stream = null;
                            try {
                                // If opening fails, stream stays null. decodeStream returns null
                                // for a null stream, and the bitmap check below then skips that
                                // sticker, so the remaining paths still load.
                                stream = assets.open(CollageUtils.stickerPaths.get(index));
                                StringBuilder sb = new StringBuilder();
                                sb.append(CollageUtils.stickerPaths.size());
                            } catch (Exception e) {
                                e.getMessage();
                            }
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeStream(stream));
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (Exception ignored) {
                                }
                            }
                            // Only stickers that decoded to a bitmap are added to the view.
                            if (bitmapDrawable.getBitmap() != null) {
                                this.stickerView.addSticker(new DrawableSticker(bitmapDrawable));
                                this.stickerView.invalidate();
                            }
                            index++;
                        }
                        // The list is replaced after use so that the next result does not add the
                        // same stickers again.
                        CollageUtils.stickerPaths = new ArrayList<>();
                    } else {
                        for (int index = 0; index < CollageUtils.stickerPaths.size(); index++) {
                            // In this branch each path is decoded straight from the file system.
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeFile(CollageUtils.stickerPaths.get(index)));
                            this.stickerView.addSticker(new DrawableSticker(bitmapDrawable));
                            this.stickerView.invalidate();
                        }
                        CollageUtils.stickerPaths = new ArrayList<>();
                    }
                }
            } catch (Exception ignored) {
            }
        } else if (resultCode == RESULT_OK && requestCode == 25) {
            try {
                if (CollageUtils.previewDrawable != null) {
                    this.stickerView.addSticker(new DrawableSticker(CollageUtils.previewDrawable));
                    this.stickerView.invalidate();
                }
                // Cleared after use so that a later return from the text screen cannot add the
                // same drawable twice.
                CollageUtils.previewDrawable = null;
            } catch (Exception ignored) {
            }
        } else if (resultCode == RESULT_OK && requestCode == 30) {
            if (CollageUtils.editedBitmap != null) {
                // The rotated image becomes the shared source and the displayed image.
                CollageUtils.sourceBitmap = CollageUtils.editedBitmap;
                this.imgFilter.setImageBitmap(CollageUtils.editedBitmap);
            }
        } else if (resultCode == RESULT_OK && requestCode == 40 && CollageUtils.editedBitmap != null) {
            CollageUtils.sourceBitmap = CollageUtils.editedBitmap;
            this.imgFilter.setImageBitmap(CollageUtils.editedBitmap);
        }
    }

    @Override
    public void onBackPressed() {
        this.pendingAction = "backs";
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_back:
                this.pendingAction = "backs";
                showExitDialog();
                return;
            case R.id.linear_filter:
                // Filter and rotate both receive scaledBitmap as their source, so each starts from
                // the screen-fitted image made in onCreate.
                CollageUtils.sourceBitmap = CollageUtils.scaledBitmap;
                startActivityForResult(new Intent(this.context, FilterActivity.class), 40);
                return;
            case R.id.linear_rotate:
                CollageUtils.sourceBitmap = CollageUtils.scaledBitmap;
                startActivityForResult(new Intent(this.context, RotateActivity.class), 30);
                return;
            case R.id.linear_save:
                // Set before saving so that the ad callbacks open the share screen afterwards.
                this.pendingAction = "savess";
                try {
                    if (this.stickerView != null) {
                        // The current sticker selection is cleared before the canvas is captured.
                        this.stickerView.clearSelection();
                    }
                } catch (Exception ignored) {
                }
                this.relativeCanvas.setDrawingCacheEnabled(true);
                // The drawing cache holds the canvas as it is currently drawn, base image plus
                // stickers, and is kept in CollageUtils for later screens.
                CollageUtils.savedBitmap = this.relativeCanvas.getDrawingCache();
                String storagePath = Environment.getExternalStorageDirectory().toString();
                StringBuilder sb = new StringBuilder();
                sb.append(storagePath);
                sb.append("/");
                sb.append(CollageUtils.getAppLabel(this.context));
                sb.append("/");
                // Target directory is <external storage>/<app label>/picture/; mkdirs creates any
                // missing parents and returns false if the directory already exists.
                File pictureDir = new File(sb.toString() + "/picture/");
                pictureDir.mkdirs();
                StringBuilder nameBuilder = new StringBuilder();
                nameBuilder.append("velderex ");
                // The millisecond time keeps names distinct between saves, e.g. "velderex
                // 1234567890123.jpg".
                nameBuilder.append(System.currentTimeMillis());
                nameBuilder.append(".jpg");
                File imageFile = new File(pictureDir, nameBuilder.toString());
                CollageUtils.savedImagePath = imageFile.getPath();
                CollageUtils.pickedUri = Uri.parse(CollageUtils.savedImagePath);
                if (!pictureDir.mkdirs()) {
                    pictureDir.mkdirs();
                }
                try {
                    if (!imageFile.exists()) {
                        imageFile.createNewFile();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                    try {
                        // JPEG at quality 100; the finally block closes the stream even when
                        // compress throws.
                        CollageUtils.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    } finally {
                        fileOutputStream.close();
                    }
                    // The drawing cache is turned off on both the success and the failure path.
                    this.relativeCanvas.setDrawingCacheEnabled(false);
                    Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Save failed", Toast.LENGTH_SHORT).show();
                    this.relativeCanvas.setDrawingCacheEnabled(false);
                    // A failed write returns before the media scan and the ad, so pendingAction
                    // stays "savess" but no navigation happens.
                    return;
                }
                // Asks the media scanner to index the new file so that it appears in the gallery.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                CollageUtils.pickedUri = Uri.fromFile(new File(CollageUtils.savedImagePath));
                intent.setData(CollageUtils.pickedUri);
                sendBroadcast(intent);
                // The share screen is reached only through the ad callbacks, after the ad closes
                // or fails to load.
                showInterstitialAd();
                return;
            case R.id.linear_sticker:
                CollageUtils.shopViewsKey = "not";
                // Request code 20 is read back in onActivityResult from CollageUtils.stickerPaths.
                startActivityForResult(new Intent(this.context, CollageStickerActivity.class), 20);
                return;
            case R.id.linear_text:
                // Request code 25 is read back from CollageUtils.previewDrawable.
                startActivityForResult(new Intent(this.context, TextActivity.class), 25);
                return;
            // Tapping the canvas only redraws the sticker view.
            case R.id.relative_s:
                try {
                    if (this.stickerView != null) {
                        this.stickerView.invalidate();
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_camera_collage);
        this.context = this;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float screenWidth = (float) displayMetrics.widthPixels;
        float screenHeight = (float) displayMetrics.heightPixels;
        this.imageWidth = (float) CollageUtils.sourceBitmap.getWidth();
        this.imageHeight = (float) CollageUtils.sourceBitmap.getHeight();
        float width = this.imageWidth;
        float widthToHeight = width / this.imageHeight;
        float heightToWidth = this.imageHeight / width;
        // Fit to the screen height when the bitmap is taller in proportion than the screen; otherwise fit to the width.
        if (heightToWidth > screenHeight / screenWidth) {
            // On a 1080x1920 screen (ratio about 1.78), a 1000x2000 bitmap (ratio 2.0) becomes 960
            // wide by 1920 high; a 2000x1000 bitmap takes the else branch and becomes 1080 by 540.
            this.imageHeight = screenHeight;
            this.imageWidth = screenHeight * widthToHeight;
        } else {
            this.imageWidth = screenWidth;
            this.imageHeight = heightToWidth * screenWidth;
        }
        // The float sizes are truncated to ints, and filter=false scales without bilinear
        // filtering.
        CollageUtils.scaledBitmap = Bitmap.createScaledBitmap(CollageUtils.sourceBitmap, (int) this.imageWidth, (int) this.imageHeight, false);
        this.relativeBannerAd = (RelativeLayout) findViewById(R.id.relative_banner_ad_small);
        try {
            // Loads a native app-install ad into the banner; errors are swallowed, and the banner
            // then stays empty.
            AdLoader.Builder builder = new AdLoader.Builder(this, CollageUtils.rewardAdId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public final void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) CameraCollageActivity.this.getLayoutInflater().inflate(R.layout.aad_app_install_banner, null);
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
                    // Only the first ad image is used; with no images the image view is left
                    // empty.
                    if (images.size() > 0) {
                        ((ImageView) nativeAppInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);
                    // Earlier content is removed so that a new ad replaces the old one instead of
                    // stacking under it.
                    CameraCollageActivity.this.relativeBannerAd.removeAllViews();
                    CameraCollageActivity.this.relativeBannerAd.addView(nativeAppInstallAdView);
                }
            });
            builder.withAdListener(new AdListener() {
                @Override
                public final void onAdFailedToLoad(int errorCode) {
                }
            }).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) {
        }
        this.imgFilter = (ImageView) findViewById(R.id.img_filter);
        this.relativeCanvas = (RelativeLayout) findViewById(R.id.relative_s);
        this.linearBack = (LinearLayout) findViewById(R.id.linear_back);
        this.linearText = (LinearLayout) findViewById(R.id.linear_text);
        this.linearSticker = (LinearLayout) findViewById(R.id.linear_sticker);
        this.linearRotate = (LinearLayout) findViewById(R.id.linear_rotate);
        this.linearFilter = (LinearLayout) findViewById(R.id.linear_filter);
        this.linearSave = (LinearLayout) findViewById(R.id.linear_save);
        this.stickerView = (StickerView) findViewById(R.id.sticker_view);
        StringBuilder sb = new StringBuilder();
        sb.append(CollageUtils.scaledBitmap.getWidth());
        sb.toString();
        StringBuilder heightBuilder = new StringBuilder();
        heightBuilder.append(CollageUtils.scaledBitmap.getHeight());
        heightBuilder.toString();
        this.imgFilter.setImageBitmap(CollageUtils.scaledBitmap);
        // The sticker view and the canvas take the scaled bitmap's exact size, so the
        // drawing-cache capture has the image's dimensions.
        this.stickerView.getLayoutParams().width = CollageUtils.scaledBitmap.getWidth();
        this.stickerView.getLayoutParams().height = CollageUtils.scaledBitmap.getHeight();
        this.relativeCanvas.getLayoutParams().width = CollageUtils.scaledBitmap.getWidth();
        this.relativeCanvas.getLayoutParams().height = CollageUtils.scaledBitmap.getHeight();
        this.linearBack.setOnClickListener(this);
        this.linearText.setOnClickListener(this);
        this.linearSticker.setOnClickListener(this);
        this.linearRotate.setOnClickListener(this);
        this.linearFilter.setOnClickListener(this);
        this.linearSave.setOnClickListener(this);
        // The canvas itself is clickable and is handled by the relative_s case in onClick.
        this.relativeCanvas.setOnClickListener(this);
    }
}
