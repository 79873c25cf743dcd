/*
 * Runs a collage editing screen: onCreate sizes the layout from the screen metrics, requests a
 * native app-install ad for the banner container, and places a MaskEditView inside the center
 * frame. The editing state lives in static fields of MaskEditView and CollageUtils. Other screens
 * fill those fields, and this activity reads them when it resumes or gets a result. onResume turns
 * queued sticker paths or a preview drawable into stickers. onActivityResult puts edited or camera
 * bitmaps into one of five mask slots, picked by CollageUtils.psKey. Back and save both go through
 * pendingAction: it is set first, then showInterstitialAd runs a wait dialog and an interstitial,
 * and the ad callbacks read it to either finish or open the share screen.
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
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.PhotoBaseApplication;
import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.CollageUtils;
import unnamed.BaseActivity;
import unnamed.MaskEditView;

public class MagazinEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * instance, relativeFrame, centerFrame, the size fields and displayMetrics are static, so they
     * hold the values from the most recently created instance until the next onCreate overwrites
     * them.
     */
    public static MagazinEditActivity instance;
    /**
     * The five bottom-bar buttons each get this activity as their click listener in onCreate; a
     * click on magazinLayout is accepted but does nothing.
     */
    LinearLayout backLayout, saveLayout, stickerLayout, textLayout, magazinLayout;
    RelativeLayout bannerAdContainer;
    /**
     * Created in onCreate with this activity passed as both arguments, then added as a child of
     * centerFrame, which is the view the save branch renders to a file.
     */
    MaskEditView editorView;
    public static RelativeLayout relativeFrame;
    public static FrameLayout centerFrame;

    /**
     * Filled in onCreate by scaling fixed base sizes from a 1280x720 reference screen to the real
     * screen.
     */
    public static int scaledHeight;
    public static int scaledWidth;
    public static int screenHeight;
    public static int screenWidth;
    public static DisplayMetrics displayMetrics;
    /**
     * Always this activity, set in onCreate; dialogs, inflaters and intents in this class are
     * built from it.
     */
    private Context context;

    /**
     * Interstitial Ad Variable
     **/
    private String pendingAction = "123";

    /**
     * setContentView must run before the findViewById calls below; the ad request is wrapped so
     * that a failure there cannot stop the rest of the screen from being set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazin_edit);
        context = this;
        instance = this;

        // Filled from the default display, so screenHeight and screenWidth are the full display
        // size in pixels.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        scaledHeight = 900;
        scaledWidth = 705;

        // Multiplying before dividing keeps integer precision; on a 1920x1080 screen,
        // 900*1920/1280 gives 1350 and 705*1080/720 gives 1057 (1057.5 truncated).
        scaledHeight = (scaledHeight * screenHeight) / 1280;
        scaledWidth = (scaledWidth * screenWidth) / 720;

        // The ad unit id comes from CollageUtils.rewardAdId; any exception while building or
        // starting the request is swallowed and the container keeps its layout content.
        bannerAdContainer = (RelativeLayout) this.findViewById(R.id.relative_banner_ad_small);
        try {
            String adUnitId = CollageUtils.rewardAdId;
            AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    // The ad view is inflated without a parent; each asset view is registered with
                    // the ad view before its text or image is filled in.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.aad_app_install_banner, null);
                    // Assign views to the relevant properties.
                    adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                    adView.setImageView(adView.findViewById(R.id.appinstall_image));
                    adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                    adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                    ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                    ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            ad.getIcon().getDrawable());
                    // Only the first image is shown; when the list is empty, the image view keeps
                    // whatever the inflated layout gave it.
                    List<NativeAd.Image> images = ad.getImages();
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    // This method tells the Google Mobile Ads SDK that you have finished populating
                    // your native ad view with this native ad.
                    adView.setNativeAd(ad);

                    // Clearing the container first means a later load replaces the earlier ad
                    // instead of stacking a second one.
                    bannerAdContainer.removeAllViews();
                    bannerAdContainer.addView(adView);
                }
            });
            // The failure callback is empty, so a failed load leaves the banner container exactly
            // as it was.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }

        // These views only exist once setContentView has run; centerFrame and relativeFrame go
        // into static fields.
        backLayout = (LinearLayout) findViewById(R.id.linear_back);
        centerFrame = (FrameLayout) findViewById(R.id.center);
        magazinLayout = (LinearLayout) findViewById(R.id.linear_magazin);
        textLayout = (LinearLayout) findViewById(R.id.linear_text);
        stickerLayout = (LinearLayout) findViewById(R.id.linear_sticker);
        saveLayout = (LinearLayout) findViewById(R.id.linear_save);
        relativeFrame = (RelativeLayout) findViewById(R.id.relative_frm);

        // The editor fills centerFrame, so whatever it draws is what the save branch captures.
        editorView = new MaskEditView(context, this);
        centerFrame.addView(editorView);

        // All five buttons go to onClick, which switches on the view id.
        stickerLayout.setOnClickListener(this);
        textLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        magazinLayout.setOnClickListener(this);
    }

    /**
     * Takes up stickers queued in CollageUtils by other screens while this one was in the
     * background. Each queued entry that decodes becomes one DrawableSticker on the sticker view. Any exception
     * stops the remaining entries and is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // There are three sources: a non-empty queue with possKey "mom" holds file-system
            // paths, a non-empty queue with any other possKey holds asset paths, and an empty
            // queue falls through to previewDrawable.
            if (CollageUtils.stickerPaths.size() != 0) {
                if (CollageUtils.possKey.equals("mom")) {
                    for (int i = 0; i < CollageUtils.stickerPaths.size(); i++) {
                        // Each entry is decoded as a full-size bitmap straight from the file path,
                        // and invalidate redraws the sticker view after each addition.
                        Bitmap bm = BitmapFactory.decodeFile(CollageUtils.stickerPaths.get(i));
                        BitmapDrawable d = new BitmapDrawable(bm);
                        MaskEditView.stickerView.addSticker(new DrawableSticker(d));
                        MaskEditView.stickerView.invalidate();
                    }
                    // Replacing the queue with an empty list after the loop stops the next
                    // onResume from adding the same stickers again.
                    CollageUtils.stickerPaths = new ArrayList<>();
                } else {
                    for (int i = 0; i < CollageUtils.stickerPaths.size(); i++) {

                        // Here each entry is treated as a path inside the app's assets; if open
                        // throws, the exception is swallowed and in stays null.
                        AssetManager assets = getAssets();
                        InputStream in = null;
                        try {
                            in = assets.open(CollageUtils.stickerPaths.get(i));
                            StringBuilder sb = new StringBuilder();
                            sb.append(CollageUtils.stickerPaths.size());
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        // The decode runs even when open failed; the bm null check below then
                        // decides whether the entry is used.
                        Bitmap bm = BitmapFactory.decodeStream(in);
                        try {
                            // The stream is closed right after decoding, and close failures are
                            // ignored.
                            if (in != null) in.close();
                        } catch (IOException e) {
                        }
                        // An entry that yields no bitmap is skipped with continue, so one bad
                        // asset does not stop the rest of the queue.
                        if (bm == null) {
                            continue;
                        }
                        BitmapDrawable d = new BitmapDrawable(bm);
                        MaskEditView.stickerView.addSticker(new DrawableSticker(d));
                        MaskEditView.stickerView.invalidate();

                    }
                    CollageUtils.stickerPaths = new ArrayList<>();
                }
            } else {
                // With nothing queued, a pending preview drawable is added as one sticker; it is
                // nulled either way, so it is used at most once.
                if (CollageUtils.previewDrawable != null) {
                    MaskEditView.stickerView.addSticker(new DrawableSticker(CollageUtils.previewDrawable));
                    MaskEditView.stickerView.invalidate();
                }
                CollageUtils.previewDrawable = null;
            }
        } catch (Exception e) {
            // Any exception clears the queue so later resumes do not retry it; stickers added
            // before the exception stay on the view.
            CollageUtils.stickerPaths = new ArrayList<>();
        }
    }


    /**
     * Request codes: 12000 takes CollageUtils.editedBitmap, 456123 takes
     * CollageUtils.editedBitmap, 789922 re-applies the bitmap already stored for the slot, and 132
     * loads the camera result. psKey picks the slot, with the index shifted by one: "ivMaskImage"
     * is slot 1 and "ivMaskImage1" through "ivMaskImage4" are slots 2 to 5. Results that are not
     * RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // In these slot branches the new bitmap is stored even when it is null, but the view is
        // updated only for a non-null bitmap, so the view keeps its old image in that case.
        if (resultCode == RESULT_OK && requestCode == 12000) {

            if (CollageUtils.psKey.equals("ivMaskImage")) {
                MaskEditView.photoBitmap1 = CollageUtils.editedBitmap;
                if (MaskEditView.photoBitmap1 != null) {
                    MaskEditView.maskView1.setImageBitmap(MaskEditView.photoBitmap1);
                }
            } else if (CollageUtils.psKey.equals("ivMaskImage1")) {
                MaskEditView.photoBitmap2 = CollageUtils.editedBitmap;
                if (MaskEditView.photoBitmap2 != null) {
                    MaskEditView.maskView2.setImageBitmap(MaskEditView.photoBitmap2);
                }
            } else if (CollageUtils.psKey.equals("ivMaskImage2")) {
                MaskEditView.photoBitmap3 = CollageUtils.editedBitmap;
                if (MaskEditView.photoBitmap3 != null) {
                    MaskEditView.maskView3.setImageBitmap(MaskEditView.photoBitmap3);
                }
            } else if (CollageUtils.psKey.equals("ivMaskImage3")) {
                MaskEditView.photoBitmap4 = CollageUtils.editedBitmap;
                if (MaskEditView.photoBitmap4 != null) {
                    MaskEditView.maskView4.setImageBitmap(MaskEditView.photoBitmap4);
                }
            } else if (CollageUtils.psKey.equals("ivMaskImage4")) {
                MaskEditView.photoBitmap5 = CollageUtils.editedBitmap;
                if (MaskEditView.photoBitmap5 != null) {
                    MaskEditView.maskView5.setImageBitmap(MaskEditView.photoBitmap5);
                }
            } else if (MaskEditView.photoBitmap1 != null) {
                MaskEditView.photoBitmap1 = CollageUtils.editedBitmap;
                MaskEditView.maskView1.setImageBitmap(MaskEditView.photoBitmap1);
            }
        } else if (resultCode == RESULT_OK && requestCode == 456123) {

            if (CollageUtils.psKey.equals("ivMaskImage")) {
                MaskEditView.photoBitmap1 = CollageUtils.editedBitmap;
                if (MaskEditView.photoBitmap1 != null) {
                    MaskEditView.maskView1.setImageBitmap(MaskEditView.photoBitmap1);
                }
            } else if (CollageUtils.psKey.equals("ivMaskImage1")) {
                MaskEditView.photoBitmap2 = CollageUtils.editedBitmap;
                if (MaskEditView.photoBitmap2 != null) {
                    MaskEditView.maskView2.setImageBitmap(MaskEditView.photoBitmap2);
                }
            } else if (CollageUtils.psKey.equals("ivMaskImage2")) {
                MaskEditView.photoBitmap3 = CollageUtils.editedBitmap;
                if (MaskEditView.photoBitmap3 != null) {
                    MaskEditView.maskView3.setImageBitmap(MaskEditView.photoBitmap3);
                }
            } else if (CollageUtils.psKey.equals("ivMaskImage3")) {
                MaskEditView.photoBitmap4 = CollageUtils.editedBitmap;
                if (MaskEditView.photoBitmap4 != null) {
                    MaskEditView.maskView4.setImageBitmap(MaskEditView.photoBitmap4);
                }
            } else if (CollageUtils.psKey.equals("ivMaskImage4")) {
                MaskEditView.photoBitmap5 = CollageUtils.editedBitmap;
                if (MaskEditView.photoBitmap5 != null) {
                    MaskEditView.maskView5.setImageBitmap(MaskEditView.photoBitmap5);
                }
            } else if (MaskEditView.photoBitmap1 != null) {
                MaskEditView.photoBitmap1 = CollageUtils.editedBitmap;
                MaskEditView.maskView1.setImageBitmap(MaskEditView.photoBitmap1);
            }
        } else if (resultCode == RESULT_OK && requestCode == 789922) {

            if (CollageUtils.psKey.equals("ivMaskImage")) {
                if (MaskEditView.photoBitmap1 != null) {
                    MaskEditView.maskView1.setImageBitmap(MaskEditView.photoBitmap1);
                }
            } else if (CollageUtils.psKey.equals("ivMaskImage1")) {
                if (MaskEditView.photoBitmap2 != null) {
                    MaskEditView.maskView2.setImageBitmap(MaskEditView.photoBitmap2);
                }
            } else if (CollageUtils.psKey.equals("ivMaskImage2")) {
                if (MaskEditView.photoBitmap3 != null) {
                    MaskEditView.maskView3.setImageBitmap(MaskEditView.photoBitmap3);
                }
            } else if (CollageUtils.psKey.equals("ivMaskImage3")) {
                if (MaskEditView.photoBitmap4 != null) {
                    MaskEditView.maskView4.setImageBitmap(MaskEditView.photoBitmap4);
                }
            } else if (CollageUtils.psKey.equals("ivMaskImage4")) {
                if (MaskEditView.photoBitmap5 != null) {
                    MaskEditView.maskView5.setImageBitmap(MaskEditView.photoBitmap5);
                }
            } else {
                if (MaskEditView.photoBitmap1 != null) {
                    MaskEditView.maskView1.setImageBitmap(MaskEditView.photoBitmap1);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 132) {
            /**
             * Add Camera Image on Selected FrameLayout
             * */
            try {
                // When the static output Uri is null, it is read from the application's properties
                // map under "mMakePhotoUri".
                if (MaskEditView.outputUri == null) {
                    MaskEditView.outputUri = (Uri) PhotoBaseApplication.getInstance().properties.get("mMakePhotoUri");
                }

                // A Uri in the result intent takes priority; data itself may be null, which leaves
                // uri null.
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }

                // With no Uri in the result but an output Uri available, the bitmap is loaded from
                // the output Uri; unlike request 12000, an unknown psKey loads into slot 1 without
                // any condition.
                if (uri == null && MaskEditView.outputUri != null) {
                    Uri imgUri = MaskEditView.outputUri;

                    if (CollageUtils.psKey.equals("ivMaskImage")) {
                        MaskEditView.photoBitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
                        if (MaskEditView.photoBitmap1 != null) {
                            MaskEditView.maskView1.setImageBitmap(MaskEditView.photoBitmap1);
                        }
                    } else if (CollageUtils.psKey.equals("ivMaskImage1")) {
                        MaskEditView.photoBitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
                        if (MaskEditView.photoBitmap2 != null) {
                            MaskEditView.maskView2.setImageBitmap(MaskEditView.photoBitmap2);
                        }
                    } else if (CollageUtils.psKey.equals("ivMaskImage2")) {
                        MaskEditView.photoBitmap3 = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
                        if (MaskEditView.photoBitmap3 != null) {
                            MaskEditView.maskView3.setImageBitmap(MaskEditView.photoBitmap3);
                        }
                    } else if (CollageUtils.psKey.equals("ivMaskImage3")) {
                        MaskEditView.photoBitmap4 = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
                        if (MaskEditView.photoBitmap4 != null) {
                            MaskEditView.maskView4.setImageBitmap(MaskEditView.photoBitmap4);
                        }
                    } else if (CollageUtils.psKey.equals("ivMaskImage4")) {
                        MaskEditView.photoBitmap5 = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
                        if (MaskEditView.photoBitmap5 != null) {
                            MaskEditView.maskView5.setImageBitmap(MaskEditView.photoBitmap5);
                        }
                    } else {
                        MaskEditView.photoBitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
                        if (MaskEditView.photoBitmap1 != null) {
                            MaskEditView.maskView1.setImageBitmap(MaskEditView.photoBitmap1);
                        }
                    }
                } else if (uri != null) {
                    // The capture is copied to a temp image file whose name is "temp" plus the
                    // current millis. Only if the copy succeeds is the source entry deleted and
                    // are path and uri switched to the temp file. A failed delete is swallowed, so
                    // path and uri keep pointing at the source.
                    try {
                        String path = CollageUtils.getRealPathFromUri(this, uri);
                        String tempPath = CollageUtils.getImageFile("temp" + System.currentTimeMillis(), this).getAbsolutePath();

                        // Remove the original capture once it has been copied to the temp file
                        if (CollageUtils.copyFile(path, tempPath)) {
                            try {
                                getContentResolver().delete(uri, null, null);
                                path = tempPath;
                                uri = Uri.fromFile(new File(tempPath));
                            } catch (Throwable t) {
                            }
                        }
                        // The background save gets whichever path is current at this point: the
                        // temp copy after a successful copy, otherwise the resolved source path.
                        CollageUtils.saveImageInBackground(path, this);

                        // The bitmap is then loaded from uri into the slot picked by psKey, with
                        // unknown keys going to slot 1.
                        if (CollageUtils.psKey.equals("ivMaskImage")) {
                            MaskEditView.photoBitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            if (MaskEditView.photoBitmap1 != null) {
                                MaskEditView.maskView1.setImageBitmap(MaskEditView.photoBitmap1);
                            }
                        } else if (CollageUtils.psKey.equals("ivMaskImage1")) {
                            MaskEditView.photoBitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            if (MaskEditView.photoBitmap2 != null) {
                                MaskEditView.maskView2.setImageBitmap(MaskEditView.photoBitmap2);
                            }
                        } else if (CollageUtils.psKey.equals("ivMaskImage2")) {
                            MaskEditView.photoBitmap3 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            if (MaskEditView.photoBitmap3 != null) {
                                MaskEditView.maskView3.setImageBitmap(MaskEditView.photoBitmap3);
                            }
                        } else if (CollageUtils.psKey.equals("ivMaskImage3")) {
                            MaskEditView.photoBitmap4 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            if (MaskEditView.photoBitmap4 != null) {
                                MaskEditView.maskView4.setImageBitmap(MaskEditView.photoBitmap4);
                            }
                        } else if (CollageUtils.psKey.equals("ivMaskImage4")) {
                            MaskEditView.photoBitmap5 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            if (MaskEditView.photoBitmap5 != null) {
                                MaskEditView.maskView5.setImageBitmap(MaskEditView.photoBitmap5);
                            }
                        } else {
                            MaskEditView.photoBitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            if (MaskEditView.photoBitmap1 != null) {
                                MaskEditView.maskView1.setImageBitmap(MaskEditView.photoBitmap1);
                            }
                        }
                    } catch (IOException e) {
                        // An IOException from copying, resolving or decoding in this branch is
                        // only printed, and no slot changes after the failing step.
                        e.printStackTrace();
                    }
                } else {
                    // With neither a result Uri nor an output Uri, nothing is loaded and the user
                    // only sees a toast.
                    Toast.makeText(this, R.string.home_camera_cannot_receive_image, Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                // This catches IOExceptions from the output-Uri branch, which has no handler of
                // its own.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a wait dialog that cannot be cancelled, then requests an interstitial. Each of the
     * three listener callbacks dismisses the dialog. The closed and failed callbacks run the same
     * follow-up based on pendingAction, so the user moves on whether or not the ad appears. The
     * loaded callback only shows the ad, so its follow-up comes from onAdClosed.
     */
    private void showInterstitialAd() {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(view);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The progress bar spins with the please_wait drawable, and the dialog window background
        // is made transparent once the dialog is shown.
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(CollageUtils.interstitialAdId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                dialog.dismiss();
                // "backnows" resets CollageUtils.imageList to an empty list, sets stateKey to
                // "235", and finishes this activity with RESULT_OK.
                if (pendingAction.equals("backnows")) {
                    CollageUtils.imageList = new ArrayList<>();
                    CollageUtils.stateKey = "235";
                    setResult(RESULT_OK);
                    finish();
                } else if (pendingAction.equals("saveNows")) {
                    Intent intent = new Intent(getApplicationContext(), PhotoShareNewActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                dialog.dismiss();
                if (pendingAction.equals("backnows")) {
                    CollageUtils.imageList = new ArrayList<>();
                    CollageUtils.stateKey = "235";
                    setResult(RESULT_OK);
                    finish();
                } else if (pendingAction.equals("saveNows")) {
                    Intent intent = new Intent(getApplicationContext(), PhotoShareNewActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onAdLoaded() {
                // The wait dialog is dismissed before the ad is shown; onAdClosed dismisses it
                // again later, after it is already gone.
                dialog.dismiss();
                interstitialAd.show();
            }
        });

        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back only sets pendingAction and asks for confirmation; the ad and the finish happen
            // only if the user taps tv_save in that dialog.
            case R.id.linear_back:
                pendingAction = "backnows";
                showExitDialog();
                break;
            case R.id.linear_magazin:
                break;
            case R.id.linear_sticker:
                /**
                 * Download Sticker
                 * */
                CollageUtils.shopViewsKey = "not";
                // The sticker screen is opened with shopViewsKey set to "not". onActivityResult
                // handles neither 7899 nor 9987, but onResume runs on return and reads the
                // CollageUtils sticker queue and preview drawable.
                Intent stickerIntent = new Intent(context, StickerDownloadActivity.class);
                startActivityForResult(stickerIntent, 7899);
                break;
            case R.id.linear_text:
                // The text screen is started with request code 9987, which onActivityResult does
                // not handle.
                Intent intent = new Intent(context, TextActivity.class);
                startActivityForResult(intent, 9987);
                break;
            case R.id.linear_save:
                /**
                 * Save the collage, then show the interstitial ad
                 * */
                pendingAction = "saveNows";
                // The sticker selection is cleared before the capture, so the bitmap is taken with
                // no sticker selected; any exception here is ignored.
                try {
                    if (MaskEditView.stickerView != null)
                        MaskEditView.stickerView.clearSelection();
                } catch (Exception e) {
                }
                // Turning the drawing cache on lets getDrawingCache return a bitmap of
                // centerFrame's current content. The cache is turned off again only after a
                // successful write.
                centerFrame.setDrawingCacheEnabled(true);
                CollageUtils.savedBitmap = centerFrame.getDrawingCache();
                // The target is the external storage root, then a folder named by the app label,
                // then "picture/", with file name "velderex " plus the current millis plus ".jpg".
                String savedPath = "", folder_main = CollageUtils.getAppLabel(context) + "/";
                String root = Environment.getExternalStorageDirectory().toString() + "/" + folder_main;
                String name = "picture/";
                File myDir = new File(root + "/" + name);

                myDir.mkdirs();
                String fname = "velderex " + System.currentTimeMillis() + ".jpg";
                File file = new File(myDir, fname);
                savedPath = file.getPath();
                // savedImagePath and pickedUri are set before anything is written, so they point
                // at the target file even if the save fails; pickedUri is later replaced by a file
                // Uri.
                CollageUtils.savedImagePath = savedPath;
                CollageUtils.pickedUri = Uri.parse(savedPath);

                // If the directory still does not exist after the first mkdirs, creating it is
                // tried up to twice more; the results are not checked before writing.
                boolean success = true;
                if (!myDir.exists()) {
                    success = myDir.mkdirs();
                }
                if (!success) {
                    success = myDir.mkdirs();
                }
                FileOutputStream outStream;
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    outStream = new FileOutputStream(file);
                    // JPEG at quality 100. A false return from compress is turned into an
                    // IOException so it takes the same failure path as a write error.
                    boolean written = CollageUtils.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.close();
                    if (!written) {
                        throw new IOException();
                    }
                    centerFrame.setDrawingCacheEnabled(false);
                    Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failed save pendingAction falls back to "123", so the ad callbacks
                    // will not open the share screen.
                    pendingAction = "123";
                    Toast.makeText(getApplicationContext(), "Save failed", Toast.LENGTH_SHORT).show();
                }
                // The media scanner broadcast goes out whether or not the save succeeded, using a
                // file Uri built from savedImagePath.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File savedFile = new File(CollageUtils.savedImagePath);
                CollageUtils.pickedUri = Uri.fromFile(savedFile);
                scanIntent.setData(CollageUtils.pickedUri);
                sendBroadcast(scanIntent);

                // The interstitial flow starts after every save attempt; pendingAction decides
                // what happens when it ends.
                showInterstitialAd();

                break;
        }
    }


    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same confirmation as the back button, setting
        // pendingAction the same way.
        pendingAction = "backnows";
        showExitDialog();
    }

    /**
     * Shows a confirmation dialog that cannot be cancelled. tv_cancel only dismisses it and leaves
     * pendingAction as "backnows". tv_save dismisses it and starts the interstitial flow, whose
     * callbacks then finish the activity because pendingAction is "backnows".
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_exit, null);
        builder.setView(dialogLayout);

        TextView tv_cancel = (TextView) dialogLayout.findViewById(R.id.tv_cancel);
        TextView tv_save = (TextView) dialogLayout.findViewById(R.id.tv_save);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showInterstitialAd();
            }
        });
    }

}
