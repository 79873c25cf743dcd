/*
 * Lets the user pick photos from device albums for the collage editor. An album list on a
 * horizontal strip fills a 3-column photo grid. Taps in the grid update static selection state in
 * CollageUtils: in pickMode 0, selectedPaths and selectedBitmaps grow and shrink together; in any
 * other mode, one path is kept. A horizontal strip of the selected paths is rebuilt after each
 * tap. The txt_cancel view confirms: it checks the selection, stores the photo to use in
 * CollageUtils.cachedBitmap, and then either opens the editor or returns RESULT_OK.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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

import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.AlbumAdapter;
import unnamed.BaseActivity2;
import unnamed.CollageUtils;
import unnamed.CustomPhotoAdapter;
import unnamed.HorizontalGalleryAdapter;

public class PhotoBaseCustomeGalleryActivity extends BaseActivity2 implements View.OnClickListener {
    Context context;
    AlbumAdapter mainAdapter;
    AlbumAdapter.AlbumClickListener mainListener;
    CustomPhotoAdapter subAdapter;
    CustomPhotoAdapter.OnItemClickListener subListener;
    HorizontalGalleryAdapter horizontalAdapter;
    ImageView backImage;
    RecyclerView horizontalRecycler;
    RecyclerView mainRecycler;
    RecyclerView subRecycler;
    TextView cancelText;
    TextView noImageText;
    FrameLayout adLayout;
    /**
     * Screen size in pixels, read in onCreate; the scaled fields are derived from these.
     */
    private int height;
    private DisplayMetrics metrics;
    private int scaledHeight;
    private int scaledWidth;
    private int thumbWidth;
    private int width;

    /**
     * Only gallery mode with the "Collage" album opens CollageEditActivity, and this screen stays
     * open. Every other case returns RESULT_OK and finishes.
     */
    private void proceedToEditor() {
        if (CollageUtils.posPrefix.equals("gallery") && CollageUtils.albumName.equals("Collage")) {
            // No finish here, so this screen stays under the editor and back returns to it with
            // the selection intact.
            startActivity(new Intent(context, CollageEditActivity.class));
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    final void setupSubGallery() {
        try {
            // Reloads the image paths of selectedBucketId each time. If the query throws, the
            // previous album's paths stay in bucketImagePaths.
            CollageUtils.bucketImagePaths = CollageUtils.getBucketImagePaths(context, CollageUtils.selectedBucketId);
        } catch (Exception e) {
        }
        try {
            // The listener must exist before the adapter below is built, since the adapter
            // receives whatever subListener holds at that moment.
            createSubListener();
        } catch (Exception e) {
        }
        subAdapter = new CustomPhotoAdapter(context, CollageUtils.bucketImagePaths, subListener);
        subRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        subRecycler.setAdapter(subAdapter);
    }

    /**
     * Builds the grid tap handler. It updates the shared selection and then rebuilds the
     * selected-photos strip from selectedPaths.
     */
    private void createSubListener() {
        subListener = new CustomPhotoAdapter.OnItemClickListener() {
            public final void onItemClick(int position) {
                // Mode 0 collects several bitmaps, any other mode keeps a single path
                if (CollageUtils.pickMode == 0) {
                    // A path already in selectedPaths means this tap deselects it, so its bitmap goes too.
                    // selectedBitmaps keeps earlier pickers' bitmaps in front, so its tail matches selectedPaths.
                    int selectedIndex = CollageUtils.selectedPaths.indexOf(CollageUtils.bucketImagePaths.get(position));
                    // For example, with 5 bitmaps (2 from earlier pickers), 3 paths, and the
                    // tapped path at index 1: 5 - 3 + 1 = 3, which is the fourth bitmap. When the
                    // path isn't selected, this value goes unused.
                    int bitmapIndex = CollageUtils.selectedBitmaps.size() - CollageUtils.selectedPaths.size() + selectedIndex;
                    if (selectedIndex < 0) {
                        // The decoded bitmap is appended at the end, matching the path that the
                        // adapter then appends to selectedPaths.
                        CollageUtils.selectedBitmaps.add(BitmapFactory.decodeFile(CollageUtils.bucketImagePaths.get(position)));
                    } else if (bitmapIndex >= 0) {
                        CollageUtils.selectedBitmaps.remove(bitmapIndex);
                    }
                } else {
                    // The single path is kept in emptyString, which the txt_cancel handler later
                    // decodes.
                    CollageUtils.emptyString = CollageUtils.bucketImagePaths.get(position);
                }
                // Hides the "no image" hint once something is picked.
                noImageText.setVisibility(View.GONE);
                // The size is read before the path is added, so it equals the index the new path
                // will take.
                horizontalRecycler.scrollToPosition(CollageUtils.selectedPaths.size());
                try {
                    // In mode 0 the photo adapter itself toggles the tapped path in selectedPaths
                    // right after this call; adding it here as well would undo that toggle.
                    if (CollageUtils.pickMode != 0)
                        CollageUtils.selectedPaths.add(CollageUtils.bucketImagePaths.get(position));
                } catch (Exception e) {
                }
                // This is one sixth of the strip width after 20 pixels are taken off; for example,
                // a 620-pixel strip gives (620 - 20) / 6 = 100.
                thumbWidth = (horizontalRecycler.getWidth() - 20) / 6;
                horizontalRecycler.setHasFixedSize(true);
                horizontalRecycler.setHorizontalScrollBarEnabled(false);
                // A new adapter and layout manager are built on each tap over the shared
                // selectedPaths list.
                horizontalAdapter = new HorizontalGalleryAdapter(context, CollageUtils.selectedPaths);
                horizontalRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                horizontalRecycler.setAdapter(horizontalAdapter);
            }
        };
    }

    /**
     * Keeps the default back behaviour, which finishes without setting a result.
     */
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // The on-screen back image acts exactly like the system back key.
                super.onBackPressed();
                return;
            // txt_cancel is the confirm action: it proceeds when something is selected and
            // otherwise shows a toast and stays.
            case R.id.txt_cancel:
                try {
                    if (CollageUtils.pickMode != 0) {
                        // The file is decoded before the empty-path check. When the path is "",
                        // proceedToEditor is skipped and the toast is shown.
                        CollageUtils.cachedBitmap = BitmapFactory.decodeFile(CollageUtils.emptyString);
                        if (!CollageUtils.emptyString.equals("")) {
                            proceedToEditor();
                            return;
                        }
                        Toast.makeText(context, "please select at list one image", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (CollageUtils.selectedBitmaps.size() > 0) {
                        // A mask template shows one photo: the latest pick still selected.
                        CollageUtils.cachedBitmap = CollageUtils.selectedBitmaps.get(CollageUtils.selectedBitmaps.size() - 1);
                        proceedToEditor();
                        return;
                    } else {
                        Toast.makeText(context, "please select at list one image", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    // Any exception while decoding or proceeding ends the tap without leaving the
                    // screen.
                    return;
                }
            default:
                return;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_custome_gallery);
        context = this;
        // Keeps the display awake while the user browses.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        // The scaling is by 1100/1280 and 710/720: a 1920-pixel height gives 1650, and a
        // 1080-pixel width gives 1065. Multiplying before dividing keeps integer division from
        // cutting the ratio to zero.
        scaledHeight = 1100;
        scaledWidth = 710;
        scaledHeight = height * scaledHeight / 1280;
        scaledWidth = width * scaledWidth / 720;

        cancelText = (TextView) findViewById(R.id.txt_cancel);
        noImageText = (TextView) findViewById(R.id.txt_no_imageSelect);
        backImage = (ImageView) findViewById(R.id.img_back);
        mainRecycler = (RecyclerView) findViewById(R.id.recyclerview_main);
        subRecycler = (RecyclerView) findViewById(R.id.recyclerview_sub);
        horizontalRecycler = (RecyclerView) findViewById(R.id.horizontall_list);
        adLayout = (FrameLayout)findViewById(R.id.relative_banner_ad);


        try {
            // Loads the same native app-install ad as the market screen into adLayout, replacing
            // anything already in it.
            AdLoader.Builder builder = new AdLoader.Builder(this, CollageUtils.rewardAdId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                public final void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.aad_app_install, null);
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
                    adLayout.removeAllViews();
                    adLayout.addView(adView);
                }
            }).withAdListener(new AdListener() {
                public final void onAdFailedToLoad(int errorCode) {
                }
            }).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }

        try {
            // If the query throws, any bucketList from an earlier visit stays in use.
            CollageUtils.bucketList = CollageUtils.queryBucketList(context);
        } catch (Exception e) {
        }
        try {
            mainListener = new AlbumAdapter.AlbumClickListener() {
                // Choosing an album records its bucket id and rebuilds the photo grid for it.
                public final void onItemClick(int position) {
                    // Both lists are shown once an album is chosen.
                    CollageUtils.bucketSelected = true;
                    CollageUtils.selectedBucketId = CollageUtils.bucketList.get(position).bucketId;
                    mainRecycler.setVisibility(View.VISIBLE);
                    subRecycler.setVisibility(View.VISIBLE);
                    try {
                        setupSubGallery();
                    } catch (Exception e) {
                    }
                }
            };
            try {
                // The first album is preselected. With no albums, get(0) throws, and
                // selectedBucketId keeps its previous value.
                CollageUtils.selectedBucketId = CollageUtils.bucketList.get(0).bucketId;
            } catch (Exception e) {
            }
            mainRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            mainAdapter = new AlbumAdapter(context, CollageUtils.bucketList, mainListener);
            mainRecycler.setAdapter(mainAdapter);
            // Shows the preselected album's photos before any album is tapped.
            setupSubGallery();
        } catch (Exception e) {
        }
        // Only these two views send clicks to onClick.
        cancelText.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }


}
