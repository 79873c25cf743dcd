/*
 * Lets the user pick photos from the device's albums for collage and magazine layouts. onCreate
 * queries the album buckets into CollageUtils and shows them in a sideways list. It also fills a
 * three-column grid with the first bucket's images. Tapping an album rebuilds that grid, and
 * tapping a photo appends its path to CollageUtils.selectedPaths and redraws the strip of picks.
 * Selection state lives in static fields of CollageUtils, AppState and MaskEditView that other
 * screens share, and the cancel text checks it: for the "mago" album it requires an exact uriList
 * count for the current magazineTemplateIndex before finishSelection decodes the images and opens
 * MagazinEditActivity.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.io.File;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.AlbumAdapter;
import unnamed.AppState;
import unnamed.BaseActivity2;
import unnamed.BitmapUtils;
import unnamed.CollageUtils;
import unnamed.HorizontalGalleryAdapter;
import unnamed.MaskEditView;
import unnamed.SelectedPhotoAdapter;

public class PhotoBaseCustomeMegazinGalleryActivity extends BaseActivity2 implements View.OnClickListener{
    /**
     * Display size in pixels, plus the target decode size that onCreate derives from it;
     * finishSelection passes scaledHeight and scaledWidth to the bitmap decoder.
     */
    private int screenHeight,screenWidth,scaledHeight,scaledWidth;
    ImageView backButton;
    TextView noImageText;
    TextView cancelText;
    Context context;
    FrameLayout bannerContainer;
    private DisplayMetrics metrics;
    RecyclerView mainList;
    RecyclerView subList;
    AlbumAdapter albumAdapter;
    RecyclerView horizontalList;
    SelectedPhotoAdapter subAdapter;
    HorizontalGalleryAdapter selectedAdapter;
    /**
     * Each adapter takes its listener when it is constructed, so the listener has to exist before
     * the adapter is made.
     */
    AlbumAdapter.AlbumClickListener albumListener;
    SelectedPhotoAdapter.SelectionListener subListener;
    /**
     * Set on every photo tap to a sixth of the strip's width, less 20 pixels.
     */
    private int thumbWidth;


    public PhotoBaseCustomeMegazinGalleryActivity() {
    }

    /**
     * For "mago", this decodes uriList entries in order into pickedBitmap1 to pickedBitmap5. Each
     * is sampled to scaledHeight x scaledWidth and rotated by its EXIF Orientation, and then
     * MagazinEditActivity opens without finishing this screen. A slot is filled only if the list
     * reaches it, so with two picks the last three bitmaps keep whatever they held before. Any
     * other album returns RESULT_OK and finishes.
     */
    private void finishSelection() {
        // Only the "mago" album takes the decode path; by the time this runs, onClick has checked
        // the size of uriList against the template.
        if (CollageUtils.albumName.equals("mago")) {
            ExifInterface exifInterface;
            // A null uriList skips all decoding, but the editor still opens below.
            if (CollageUtils.uriList != null) {
                // Slot 1 is filled whenever the list is present; an empty list would throw here,
                // and onClick rules that out by returning when the size is 0.
                AppState.pickedUri1 = CollageUtils.uriList.get(0);
                String path1 = CollageUtils.uriList.get(0).toString();
                exifInterface = null;
                // If ExifInterface cannot open the path, exifInterface stays null and the
                // orientation below falls back to 0.
                try {
                    exifInterface = new ExifInterface(path1);
                } catch (Exception e) {
                }
                // TAG_ORIENTATION is read with a default of 0, so a file without the tag also
                // gives 0.
                int orientation = exifInterface != null ? exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) : 0;
                // Decoding comes first and rotation second, so rotateBitmap receives the
                // already-sampled bitmap; on a 1280x720 screen the decode target is 1100 by 710.
                AppState.pickedBitmap1 = BitmapUtils.rotateBitmap(AppState.pickedBitmap1 = BitmapUtils.decodeScaledBitmap(new File(path1), scaledHeight, scaledWidth), orientation);


                // Each further slot is nested in the one before, so slots fill strictly in list
                // order and stop at the first index the list lacks; a sixth entry is never read.
                if (CollageUtils.uriList.size() > 1) {
                    AppState.pickedUri2 = CollageUtils.uriList.get(1);
                    String path2 = CollageUtils.uriList.get(1).toString();
                    exifInterface = null;
                    try {
                        exifInterface = new ExifInterface(path2);
                    } catch (Exception e) {
                    }
                    int orientation2 = exifInterface != null ? exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) : 0;
                    AppState.pickedBitmap2 = BitmapUtils.rotateBitmap(AppState.pickedBitmap2 = BitmapUtils.decodeScaledBitmap(new File(path2), scaledHeight, scaledWidth), orientation2);


                    if (CollageUtils.uriList.size() > 2) {
                        AppState.pickedUri3 = CollageUtils.uriList.get(2);
                        String path3 = CollageUtils.uriList.get(2).toString();
                        exifInterface = null;
                        try {
                            exifInterface = new ExifInterface(path3);
                        } catch (Exception e) {
                        }
                        int orientation3 = exifInterface != null ? exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) : 0;
                        AppState.pickedBitmap3 = BitmapUtils.rotateBitmap(AppState.pickedBitmap3 = BitmapUtils.decodeScaledBitmap(new File(path3), scaledHeight, scaledWidth), orientation3);

                        if (CollageUtils.uriList.size() > 3) {
                            AppState.pickedUri4 = CollageUtils.uriList.get(3);
                            String path4 = CollageUtils.uriList.get(3).toString();
                            exifInterface = null;
                            try {
                                exifInterface = new ExifInterface(path4);
                            } catch (Exception e) {
                            }
                            int orientation4 = exifInterface != null ? exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) : 0;
                            AppState.pickedBitmap4 = BitmapUtils.rotateBitmap(AppState.pickedBitmap4 = BitmapUtils.decodeScaledBitmap(new File(path4), scaledHeight, scaledWidth), orientation4);


                            if (CollageUtils.uriList.size() > 4) {
                                AppState.pickedUri5 = CollageUtils.uriList.get(4);
                                // Unlike slots 1 to 4, this path comes from the just-stored
                                // pickedUri5, which holds the same list entry.
                                String path5 = AppState.pickedUri5.toString();
                                exifInterface = null;
                                try {
                                    exifInterface = new ExifInterface(path5);
                                } catch (Exception e) {
                                }
                                int orientation5 = exifInterface != null ? exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) : 0;
                                AppState.pickedBitmap5 = BitmapUtils.rotateBitmap(AppState.pickedBitmap5 = BitmapUtils.decodeScaledBitmap(new File(path5), scaledHeight, scaledWidth), orientation5);


                            }
                        }
                    }
                }
            }
            // The editor reads the AppState bitmaps set above; returning here skips setResult and
            // finish, so this screen stays under the editor.
            startActivity(new Intent(context, MagazinEditActivity.class));
            return;
        }
        // For other albums only RESULT_OK is set; no data goes into the result.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Rebuilds the photo grid for CollageUtils.selectedBucketId. If the path query throws, the
     * previous bucketImagePaths stays and the grid shows it again.
     */
    final void setupSubGallery() {
        try {
            CollageUtils.bucketImagePaths = CollageUtils.getBucketImagePaths(context, CollageUtils.selectedBucketId);
        } catch (Exception ignored) {
        }
        try {
            // The listener is created before the adapter below, so the adapter gets a non-null
            // subListener even on the first call.
            createSubListener();
        } catch (Exception ignored) {
        }
        subAdapter = new SelectedPhotoAdapter(context, CollageUtils.bucketImagePaths, subListener);

        GridLayoutManager manager = new GridLayoutManager(context, 3);
        subList.setLayoutManager(manager);
        subList.setAdapter(subAdapter);
    }

    /**
     * Builds the tap handler for the photo grid. Each tap appends the tapped path and recreates
     * the strip's adapter over the whole selectedPaths list, so the strip shows every pick made so
     * far.
     */
    private void createSubListener() {
        subListener = new SelectedPhotoAdapter.SelectionListener() {
            @Override
            public final void onItemClick(int pos) {
                // lastSavedPath holds only the most recent tap; each tap replaces it.
                CollageUtils.lastSavedPath = CollageUtils.bucketImagePaths.get(pos);
                PhotoBaseCustomeMegazinGalleryActivity.this.noImageText.setVisibility(View.GONE);
                // Scrolls using the size before the add, which is the index the new path will
                // take; with two picks already made, it scrolls to position 2.
                PhotoBaseCustomeMegazinGalleryActivity.this.horizontalList.scrollToPosition(CollageUtils.selectedPaths.size());
                try {
                    // If the add throws, the exception is swallowed and the strip below is still
                    // rebuilt from whatever selectedPaths holds.
                    CollageUtils.selectedPaths.add(CollageUtils.bucketImagePaths.get(pos));
                } catch (Exception ignored) {
                }
                // For a 1080-pixel-wide strip this is (1080 - 20) / 6 = 176, with integer division
                // dropping the remainder.
                PhotoBaseCustomeMegazinGalleryActivity.this.thumbWidth = (PhotoBaseCustomeMegazinGalleryActivity.this.horizontalList.getWidth() - 20) / 6;
                PhotoBaseCustomeMegazinGalleryActivity.this.horizontalList.setHasFixedSize(true);
                PhotoBaseCustomeMegazinGalleryActivity.this.horizontalList.setHorizontalScrollBarEnabled(false);
                // A new adapter replaces the old one on every tap; the old one is not told about
                // the insert.
                PhotoBaseCustomeMegazinGalleryActivity.this.selectedAdapter = new HorizontalGalleryAdapter(PhotoBaseCustomeMegazinGalleryActivity.this.context, CollageUtils.selectedPaths);
                LinearLayoutManager manager = new LinearLayoutManager(PhotoBaseCustomeMegazinGalleryActivity.this.context, LinearLayoutManager.HORIZONTAL, false);
                PhotoBaseCustomeMegazinGalleryActivity.this.horizontalList.setLayoutManager(manager);
                PhotoBaseCustomeMegazinGalleryActivity.this.horizontalList.setAdapter(PhotoBaseCustomeMegazinGalleryActivity.this.selectedAdapter);
            }
        };
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onClick(View view) {

        // Only the back image and the cancel text are handled; any other id falls to the empty
        // default.
        switch (view.getId()) {

            case R.id.img_back:
                // Calls the superclass back handling directly, the same thing the overridden
                // onBackPressed does.
                super.onBackPressed();
                return;
            // The cancel text acts as the confirm action: it checks the picks against shared
            // state, then finishes, opens the editor or shows a toast.
            case R.id.txt_cancel:
                try {
                    // When adSuffix is "fragi", psKey chooses which MaskEditView slot must be set.
                    // "ivMaskImage" through "ivMaskImage4" map to photoBitmap1 through
                    // photoBitmap5, and any other key checks photoBitmap1.
                    // There is no return after finish(), so the albumName check below still runs.
                    if (CollageUtils.adSuffix.equals("fragi")) {
                        if (CollageUtils.psKey.equals("ivMaskImage")) {
                            if (MaskEditView.photoBitmap1 == null) {
                                Toast.makeText(context, "Please Select At List One Image", Toast.LENGTH_SHORT).show();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }

                        } else if (CollageUtils.psKey.equals("ivMaskImage1")) {
                            if (MaskEditView.photoBitmap2 == null) {
                                Toast.makeText(context, "Please Select At List One Image", Toast.LENGTH_SHORT).show();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else if (CollageUtils.psKey.equals("ivMaskImage2")) {
                            if (MaskEditView.photoBitmap3 == null) {
                                Toast.makeText(context, "Please Select At List One Image", Toast.LENGTH_SHORT).show();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }

                        } else if (CollageUtils.psKey.equals("ivMaskImage3")) {
                            if (MaskEditView.photoBitmap4 == null) {
                                Toast.makeText(context, "Please Select At List One Image", Toast.LENGTH_SHORT).show();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }

                        } else if (CollageUtils.psKey.equals("ivMaskImage4")) {
                            if (MaskEditView.photoBitmap5 == null) {
                                Toast.makeText(context, "Please Select At List One Image", Toast.LENGTH_SHORT).show();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            if (MaskEditView.photoBitmap1 == null) {
                                Toast.makeText(context, "Please Select At List One Image", Toast.LENGTH_SHORT).show();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }

                        }

                    }
                } catch (Exception ignored) {
                }
                // This sits in its own try, so an exception from the "fragi" checks cannot stop
                // it; a null albumName or uriList throws here and the click ends silently.
                try {
                    if (CollageUtils.albumName.equals("mago")) {
                        // With no picks, the toast and return come before any template check.
                        if (CollageUtils.uriList.size() == 0) {
                            Toast.makeText(context, "please select at list one image", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (CollageUtils.albumName.equals("mago")) {
                            // magazineTemplateIndex sets the exact pick count: under 12 needs one,
                            // 12 to 23 two, 24 to 35 three, 36 to 47 four, 48 to 56 five, 57 to 98
                            // one, 99 to 135 two, 136 to 150 three and 151 to 154 four. For index
                            // 30 with three picks, the third range matches and finishSelection
                            // runs; with two picks it shows the three-image toast. An index of 155
                            // or more matches no range and nothing further happens.
                            if (CollageUtils.magazineTemplateIndex < 12) {
                                if (CollageUtils.uriList.size() == 1) {
                                    finishSelection();
                                    return;
                                } else {
                                    Toast.makeText(context, "please select at list one image", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            } else if (CollageUtils.magazineTemplateIndex >= 12 && CollageUtils.magazineTemplateIndex < 24) {
                                if (CollageUtils.uriList.size() == 2) {
                                    finishSelection();
                                    return;
                                } else {
                                    Toast.makeText(context, "please select two image", Toast.LENGTH_SHORT).show();

                                    return;
                                }
                            } else if (CollageUtils.magazineTemplateIndex >= 24 && CollageUtils.magazineTemplateIndex < 36) {
                                if (CollageUtils.uriList.size() == 3) {
                                    finishSelection();
                                    return;
                                } else {
                                    Toast.makeText(context, "please select three image", Toast.LENGTH_SHORT).show();

                                    return;
                                }
                            } else if (CollageUtils.magazineTemplateIndex >= 36 && CollageUtils.magazineTemplateIndex < 48) {
                                if (CollageUtils.uriList.size() == 4) {
                                    finishSelection();
                                    return;
                                } else {
                                    Toast.makeText(context, "please select four image", Toast.LENGTH_SHORT).show();

                                    return;
                                }
                            } else if (CollageUtils.magazineTemplateIndex >= 48 && CollageUtils.magazineTemplateIndex < 57) {
                                if (CollageUtils.uriList.size() == 5) {
                                    finishSelection();
                                    return;
                                } else {
                                    Toast.makeText(context, "please select five image", Toast.LENGTH_SHORT).show();

                                    return;
                                }
                            } else if (CollageUtils.magazineTemplateIndex >= 57 && CollageUtils.magazineTemplateIndex < 99) {
                                if (CollageUtils.uriList.size() == 1) {
                                    finishSelection();
                                    return;
                                } else {
                                    Toast.makeText(context, "please select one image", Toast.LENGTH_SHORT).show();

                                    return;
                                }
                            } else if (CollageUtils.magazineTemplateIndex >= 99 && CollageUtils.magazineTemplateIndex < 136) {
                                if (CollageUtils.uriList.size() == 2) {
                                    finishSelection();
                                    return;
                                } else {
                                    Toast.makeText(context, "please select two image", Toast.LENGTH_SHORT).show();

                                    return;
                                }
                            } else if (CollageUtils.magazineTemplateIndex >= 136 && CollageUtils.magazineTemplateIndex < 151) {
                                if (CollageUtils.uriList.size() == 3) {
                                    finishSelection();
                                    return;
                                } else {
                                    Toast.makeText(context, "please select Three image", Toast.LENGTH_SHORT).show();

                                    return;
                                }
                            } else if (CollageUtils.magazineTemplateIndex >= 151 && CollageUtils.magazineTemplateIndex < 155) {
                                // In this last range a wrong count shows the toast and falls
                                // through to the return after the try.
                                if (CollageUtils.uriList.size() == 4) {
                                    finishSelection();
                                    return;
                                } else {
                                    Toast.makeText(context, "please select Four image", Toast.LENGTH_SHORT).show();

                                }
                            }

                        }
                    }
                } catch (Exception ignored) {
                }
                return;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_custome_gallery);
        context = this;
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = new DisplayMetrics();
        // The metrics have to be read before the scaling below, which depends on them.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Scale the 1100x710 reference size (on a 1280x720 screen) to this display
        scaledHeight = 1100;
        scaledWidth = 710;

        // Multiplication comes before division in integer math; on a 1920x1080 display, 1920 *
        // 1100 / 1280 = 1650 and 1080 * 710 / 720 = 1065. Height and width scale independently,
        // each with its own screen dimension.
        scaledHeight = screenHeight * scaledHeight / 1280;
        scaledWidth = screenWidth * scaledWidth / 720;


        cancelText=(TextView) findViewById(R.id.txt_cancel);
        noImageText=(TextView) findViewById(R.id.txt_no_imageSelect);
        backButton=(ImageView) findViewById(R.id.img_back);
        mainList = (RecyclerView) findViewById(R.id.recyclerview_main);
        subList = (RecyclerView) findViewById(R.id.recyclerview_sub);
        horizontalList = (RecyclerView) findViewById(R.id.horizontall_list);
        bannerContainer = (FrameLayout) findViewById(R.id.relative_banner_ad);
        {
            try {
                // Ad loading has its own try, so a failure there cannot stop the album setup
                // below; the ad unit id comes from CollageUtils.rewardAdId.
                AdLoader.Builder builder = new AdLoader.Builder(this, CollageUtils.rewardAdId);
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        // Inflated without a parent; it is added to bannerContainer only after
                        // every asset view is bound and filled.
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                                .inflate(R.layout.aad_app_install, null);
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
                        // The main image is set only when the ad supplies at least one; otherwise
                        // the image view keeps whatever the layout gave it.
                        if (images.size() > 0) {
                            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                        }
                        // Called only after every asset view has been registered and filled.
                        adView.setNativeAd(ad);
                        // Clearing first leaves only this ad view in the container, whatever the
                        // layout put there.
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(adView);

                    }
                });
                builder.withAdListener(new AdListener() {

                    // A failed load is ignored, and the container keeps its layout content.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                }).build().loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {

            }
            try {
                // If the query throws, bucketList keeps whatever value the shared static field
                // already had.
                CollageUtils.bucketList = CollageUtils.queryBucketList(context);
            } catch (Exception ignored) {
            }
            try {
                // Tapping an album switches selectedBucketId to it and rebuilds the photo grid;
                // selectedPaths is not cleared, so picks from other albums stay in the strip.
                albumListener = new AlbumAdapter.AlbumClickListener() {
                    @Override
                    public final void onItemClick(int pos) {
                        // The shared isFaceClass flag is set to true on every album tap.
                        CollageUtils.isFaceClass = true;
                        CollageUtils.selectedBucketId = CollageUtils.bucketList.get(pos).bucketId;
                        PhotoBaseCustomeMegazinGalleryActivity.this.mainList.setVisibility(View.VISIBLE);
                        PhotoBaseCustomeMegazinGalleryActivity.this.subList.setVisibility(View.VISIBLE);
                        try {
                            PhotoBaseCustomeMegazinGalleryActivity.this.setupSubGallery();
                        } catch (Exception ignored) {

                        }

                    }
                };
                try {
                    // Defaults to the first album; with an empty list the get throws, the catch
                    // swallows it, and selectedBucketId keeps its earlier value.
                    CollageUtils.selectedBucketId = CollageUtils.bucketList.get(0).bucketId;
                } catch (Exception ignored) {
                }
                // Albums scroll sideways.
                LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                mainList.setLayoutManager(manager);
                // The album adapter and the first grid are built after selectedBucketId is set, so
                // the grid starts on the first album.
                albumAdapter = new AlbumAdapter(context, CollageUtils.bucketList, albumListener);
                mainList.setAdapter(albumAdapter);
                setupSubGallery();
            } catch (Exception ignored) {
            }
        }

        // Listeners are attached outside the try, so back and cancel still work even if album
        // setup fails.
        cancelText.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }



}
