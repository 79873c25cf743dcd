/*
 * Shows the files saved in the app's picture folder on external storage in a two-column grid, or
 * an empty-state layout when there are none. onResume creates a new pathList and calls
 * loadCreations, so the grid is rebuilt each time the screen comes back to the front.
 * loadCreations needs pathList and creationList to be set first, which onResume and onCreate take
 * care of. Tapping an image stores its path in CollageUtils.savedImagePath and opens
 * PhotoShareNewActivity; onCreate also loads a native app-install ad into the banner container.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.CollageUtils;
import unnamed.PhotoGalleryAdapter;

public class PhotoMyCreationActivity extends Activity {


    Context context;


    RecyclerView creationList;
    RelativeLayout emptyLayout;
    FrameLayout bannerContainer;
    /**
     * Replaced in each onResume; the grid adapter and the tap listener both read it by position.
     */
    ArrayList<String> pathList;
    PhotoGalleryAdapter adapter;
    PhotoGalleryAdapter.GalleryClickListener itemListener;
    boolean isLoaded = false;
    private File[] files;

    public PhotoMyCreationActivity() {
    }

    /**
     * Rebuilds the grid from the folder's current contents.
     */
    private void loadCreations() {
        this.pathList.clear();
        // Detaching the adapter first means an empty or missing folder shows no leftover items
        // from the last load.
        this.creationList.setAdapter(null);
        // The folder is the app label from CollageUtils.getAppLabel, then picture, under the
        // external storage root.
        String path = Environment.getExternalStorageDirectory().toString() + "/" + CollageUtils.getAppLabel(this.context) + "/";
        path = path + "/picture/";
        File file = new File(path);
        // A missing folder shows the empty layout; an existing one hides it before listing, and
        // the listing may still turn out empty.
        if (file.exists()) {
            this.emptyLayout.setVisibility(View.GONE);
            this.files = file.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory; an empty
            // array sends that case to the empty layout below.
            if (this.files == null) this.files = new File[0];
            new StringBuilder().append(this.files.length);
            if (this.files.length > 0) {
                try {
                    // Every entry is added, subfolders included, because the listing is not
                    // filtered.
                    for (int i = 0; i < this.files.length; i++) {
                        path = this.files[i].getAbsolutePath();
                        this.pathList.add(path);
                    }
                    // Reversing puts the last-listed entry first; listFiles itself promises no
                    // order.
                    Collections.reverse(this.pathList);
                    this.itemListener = new PhotoGalleryAdapter.GalleryClickListener() {
                        @Override
                        public final void onItemClick(int pos) {
                            // The share screen shows and shares savedImagePath.
                            CollageUtils.savedImagePath = PhotoMyCreationActivity.this.pathList.get(pos);
                            Intent intent = new Intent(PhotoMyCreationActivity.this.context, PhotoShareNewActivity.class);
                            PhotoMyCreationActivity.this.startActivity(intent);
                        }
                    };
                    GridLayoutManager manager = new GridLayoutManager(this.context, 2);
                    this.adapter = new PhotoGalleryAdapter(this.context, this.pathList, this.itemListener);
                    this.creationList.setLayoutManager(manager);
                    this.creationList.setAdapter(this.adapter);
                } catch (Exception e) {
                    new StringBuilder().append(e.getMessage());
                }
            } else {
                this.emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            this.emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_custome_gallery);
        context = this;
        bannerContainer = (FrameLayout) findViewById(R.id.relative_banner_ad);
        emptyLayout = (RelativeLayout) findViewById(R.id.relative_hide);
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, CollageUtils.rewardAdId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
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
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    adView.setNativeAd(ad);
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);

                }
            });
            builder.withAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }
            }).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage());
        }
        creationList = (RecyclerView) findViewById(R.id.recyclerview);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A fresh list on each resume; loadCreations reads and fills it, so it has to be set
        // before the call.
        this.pathList = new ArrayList<>();
        loadCreations();
    }
}
