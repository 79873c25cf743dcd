/*
 * Runs the collage editing screen. onCreate places either a grid editor (CollageEditView, for
 * CollageUtils.layoutIndex below 87) or a mask editor (MaskEditView2) in the center frame, wires
 * every toolbar button and color swatch to onClick and both seek bars to onProgressChanged, and
 * loads a native banner ad. Text, stickers and the background picker run as separate activities,
 * and their output comes back through onActivityResult or through static CollageUtils fields that
 * onResume turns into stickers. Saving writes saveLayout's drawing cache to a JPEG, and both back
 * and save end in showInterstitialThenFinish, whose outcome depends on pendingAction. Much state
 * is shared statically, through CollageUtils and the editors' static view references.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.view.colorView.PhotoColorView;
import velderex.photomixer.photoeditor.collagemaker.view.seekbar.PhotoCustomSeekBar;

import unnamed.BaseActivity;
import unnamed.BitmapCache;
import unnamed.CollageEditView;
import unnamed.CollageUtils;
import unnamed.EditSession;
import unnamed.ImageLoader;
import unnamed.MaskEditView2;

/**
 * Serves as the single click listener for toolbar buttons and color swatches and as the change
 * listener for both seek bars, so onClick and onProgressChanged tell their sources apart by view
 * id or by identity.
 */
public class CollageEditActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    ImageView imgBack;
    /**
     * Static, so it holds the frame of whichever instance of this activity ran onCreate last.
     */
    public static RelativeLayout frameLayout;
    private FrameLayout headerLayout;
    private RelativeLayout mainLayout;
    RelativeLayout seekPanel;
    RelativeLayout bannerAdLayout;
    RelativeLayout saveLayout;

    private RelativeLayout optionsPanel;
    private TextView collageTextView;
    private TextView settingTextView;

    private RelativeLayout collagePanel;

    private RelativeLayout optionsShowsPanel;

    LinearLayout backButton;
    /**
     * Like frameLayout, these static button fields are overwritten by each onCreate.
     */
    public static LinearLayout saveButton;
    public static LinearLayout collageButton;
    public static LinearLayout textButton;
    public static LinearLayout stickerButton;
    private LinearLayout colorToolbar;
    public View backView;
    public View applyButton;
    private View waiterView;

    public Handler handler;

    private PhotoCustomSeekBar seekBarOne;
    private PhotoCustomSeekBar seekBarTwo;

    private StickerView stickerView;
    Context context;

    RecyclerView recyclerView;
    /**
     * Recycled by releaseResources and onDestroy while still live; onRestoreInstanceState finishes
     * the activity if it is null or already recycled.
     */
    public Bitmap cachedBitmap;
    /**
     * Holds the parcelable "KEY_DATA" extra read by getIntentData, or null when the intent has
     * none or reading it fails.
     */
    private Intent launchIntent;
    private FrameLayout centerLayout;
    private CollageEditView collageView;
    private MaskEditView2 maskEditView;

    /**
     * Bound to the thread that constructs the activity, which for an Activity is the main thread;
     * SessionRefresher posts its SessionRefreshTask here so updateSession runs on the UI thread.
     */
    Handler uiHandler = new Handler();

    /**
     * onDestroy unregisters this inside a try/catch, so a failed unregister is only logged and
     * super.onDestroy() still runs.
     */
    private BroadcastReceiver resetReceiver = new ResetReceiver();

    /**
     * Clears isBackPending whenever a broadcast it is registered for arrives; the intent's content
     * is not examined.
     */
    final class ResetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isBackPending = false;

        }

    }

    private String resolveIntentPath(String defaultPath) {
        Intent intent;
        String path = defaultPath;
        try {
            intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_EDIT.equals(action)) && type != null && type.startsWith("image/")) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    path = uri.toString();
                    if (path.toLowerCase().startsWith("content://")) {
                        return CollageUtils.getRealPathFromUri(this, Uri.parse(path));
                    }
                }
                // Reached when EXTRA_STREAM is absent or is not a content URI, so a non-null data
                // URI overrides a file path taken from the stream extra.
                uri = intent.getData();
                if (uri != null) {
                    path = uri.toString();
                    if (path.toLowerCase().startsWith("content://")) {
                        return CollageUtils.getRealPathFromUri(this, Uri.parse(path));
                    }
                }
            }
            return path;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Set first thing in onDestroy; SessionRefresher checks it before posting work back to this
     * activity.
     */
    boolean isDestroyed = false;
    public boolean isBackPending = false;
    /**
     * When true, updateSession returns without touching the session.
     */
    public boolean isFinishing = false;


    private boolean isPreviewEnabled = true;

    private boolean isBusy = false;


    /**
     * Frees image memory: it empties the ImageLoader and BitmapCache caches, recycles cachedBitmap
     * unless it is null or already recycled, then asks the VM to collect garbage. It is reached
     * through recycleIfSessionActive.
     */
    private void releaseResources() {
        ImageLoader.getInstance().clearCache();
        BitmapCache.getInstance().cache.clear();


        if (!(cachedBitmap == null || cachedBitmap.isRecycled())) {
            cachedBitmap.recycle();
        }
        System.gc();
    }

    private boolean isActive = true;


    private boolean hasPendingUpdate = false;


    private String editUrl = null;
    public HashMap<String, Object> extraParams = new HashMap<>();


    private EditSession session;

    private String resolveEditUrl() {

        if (editUrl != null) {
            return editUrl;
        }
        Intent intent = getIntent();
        String empty = "";
        if (intent == null) {
            return empty;
        }
        String url = intent.getExtras() != null ? getIntent().getExtras().getString("KEY_URL") : empty;
        String path = resolveIntentPath(url);
        if (path == null) {
            return empty;
        }
        // path changes only if decoding succeeds: "a%20b.jpg" becomes "a b.jpg". A malformed
        // escape throws, is logged, and leaves the raw path in use.
        try {
            path = URLDecoder.decode(path, "UTF-8");
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            StringBuilder sb = new StringBuilder();
            sb.append(bitmap);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (path == null) {
            return empty;
        }

        String normalizedUrl = CollageUtils.normalizeImageUrl(path);
        if (normalizedUrl.startsWith("http:")) {
            return normalizedUrl;
        }

        if (normalizedUrl.startsWith("https:")) {
            return normalizedUrl;
        }
        if (normalizedUrl.startsWith("content://")) {


            return normalizedUrl;
        }

        return "file://" + normalizedUrl.replace("file://", empty);


    }


    /**
     * Creates the session lazily on first use, from resolveEditUrl's value at that moment; later
     * calls return the same object.
     */
    public final EditSession getSession() {
        if (session == null) {
            session = new EditSession(resolveEditUrl());
        }
        return session;
    }

    /**
     * Frees cached images through releaseResources, but only while the session reports itself
     * active.
     */
    public final void recycleIfSessionActive() {
        if (getSession().isActive()) {
            releaseResources();
        }
    }

    /**
     * Refreshes the shared EditSession unless the activity is marked finishing. It is called on
     * the main thread by SessionRefresher's task after a bitmap is written, and by
     * NoSpaceErrorDialog after it trims the session's items.
     */
    public final void updateSession() {
        if (!isFinishing) {
            boolean pending = false;
            // hasPendingUpdate is OR-ed with the session's active state, so once it is true it
            // stays true here.
            if (hasPendingUpdate || getSession().isActive()) {
                pending = true;
            }
            hasPendingUpdate = pending;
            getSession().refresh();
            getSession().isActive();
            getSession().refresh();
        }
    }

    /**
     * Handles the results of the three tool activities launched from onClick: 65412 from the
     * background picker (img_back), 900 from TextActivity and 789900 from the sticker shop.
     * Sticker and text results need nothing here; onResume, which runs after this callback, adds
     * pending stickers from CollageUtils.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pickMode is reset for 65412 whatever the result code, so a cancelled picker also
        // restores it.
        if (requestCode == 65412) {
            // back to collecting several photos for the next grid
            CollageUtils.pickMode = 0;
        }

        if (resultCode == RESULT_OK && (requestCode == 789900)) {
            // nothing to do for sticker results
        } else {
            if (resultCode == RESULT_OK && (requestCode == 900)) {
                // nothing to do for text results
            } else {
                // Only a successful background pick changes the canvas. Layouts 0 to 86 set the
                // decoded image on the grid editor's static view, and higher indices set it on the
                // mask editor's; a negative layoutIndex changes nothing.
                if ((resultCode == RESULT_OK) && (requestCode == 65412)) {
                    if (CollageUtils.layoutIndex >= 0) {
                        if (CollageUtils.layoutIndex < 87) {
                            Bitmap bm = BitmapFactory.decodeFile(CollageUtils.emptyString);
                            Drawable background = new BitmapDrawable(getResources(), bm);
                            CollageEditView.collageView.setBackground(background);
                        } else {
                            Bitmap bm = BitmapFactory.decodeFile(CollageUtils.emptyString);


                            Drawable background = new BitmapDrawable(getResources(), bm);
                            MaskEditView2.maskView.setBackground(background);
                        }
                    }


                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit RGBA window surface, so the editor is not drawn at a reduced color
        // depth.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * Back never closes the screen directly, because super is not called. The exit dialog's
     * confirm button runs showInterstitialThenFinish, which finishes once the ad closes or fails,
     * since pendingAction is "backNows".
     */
    @Override
    public void onBackPressed() {

        pendingAction = "backNows";
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        // Color swatches are handled before the id switch. The swatch color becomes the background
        // of the grid editor for layouts 0 to 86, or of the mask editor from 87 up; a negative
        // layoutIndex ignores the tap.
        if (v instanceof PhotoColorView && CollageUtils.layoutIndex >= 0) {
            if (CollageUtils.layoutIndex < 87) {
                int color;
                color = ((PhotoColorView) v).getColor();
                CollageEditView.collageView.setBackgroundColor(color);
            } else {
                int color;
                color = ((PhotoColorView) v).getColor();
                MaskEditView2.maskView.setBackgroundColor(color);
            }
        }
        // Every case that touches the three panels leaves at most one of collagePanel,
        // optionsPanel and optionsShowsPanel visible.
        switch (v.getId()) {

            case R.id.txt_setting:
                collagePanel.setVisibility(View.GONE);
                optionsPanel.setVisibility(View.GONE);
                optionsShowsPanel.setVisibility(View.VISIBLE);
                break;


            case R.id.txt_collage:

                optionsPanel.setVisibility(View.GONE);
                optionsShowsPanel.setVisibility(View.GONE);
                collagePanel.setVisibility(View.VISIBLE);
                break;


            case R.id.back:
                optionsPanel.setVisibility(View.GONE);
                optionsShowsPanel.setVisibility(View.GONE);
                collagePanel.setVisibility(View.GONE);
                pendingAction = "backNows";
                showExitDialog();
                break;

            case R.id.img_back:
                optionsPanel.setVisibility(View.GONE);
                optionsShowsPanel.setVisibility(View.GONE);
                collagePanel.setVisibility(View.GONE);
                // The result comes back to onActivityResult with code 65412, which sets the
                // collage background. The picker hands back one path (pick mode 1) instead of
                // opening another editor as it does for a grid template ("gallery").
                CollageUtils.pickMode = 1;
                CollageUtils.posPrefix = "pos";
                Intent galleryIntent = new Intent(context, PhotoBaseCustomeGalleryActivity.class);
                startActivityForResult(galleryIntent, 65412);
                break;
            case R.id.linear_back:
                optionsPanel.setVisibility(View.GONE);
                optionsShowsPanel.setVisibility(View.GONE);
                collagePanel.setVisibility(View.GONE);
                pendingAction = "backNows";

                showExitDialog();
                break;
            // Gives the same panel result as txt_setting: only optionsShowsPanel is shown.
            case R.id.linear_collage:

                collagePanel.setVisibility(View.GONE);


                optionsPanel.setVisibility(View.GONE);
                optionsShowsPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.linear_text:
                optionsPanel.setVisibility(View.GONE);
                optionsShowsPanel.setVisibility(View.GONE);
                collagePanel.setVisibility(View.GONE);
                Intent textIntent = new Intent(context, TextActivity.class);
                startActivityForResult(textIntent, 900);
                break;
            // Launched with request code 789900; when control returns, onResume adds any paths
            // left in CollageUtils.stickerPaths.
            case R.id.linear_sticker:
                CollageUtils.shopViewsKey = "not";
                optionsPanel.setVisibility(View.GONE);
                optionsShowsPanel.setVisibility(View.GONE);
                collagePanel.setVisibility(View.GONE);
                Intent intentStickerShop = new Intent(context, StickerDownloadActivity.class);
                startActivityForResult(intentStickerShop, 789900);
                break;


            // Save. The three branches below differ only in that layouts 1 to 86 call
            // CollageEditView.finishEditing() before the capture, and that mask layouts keep only
            // the rows of the mask editor's collage panel, above its own tool panel. Each branch
            // renders saveLayout's drawing cache as a JPEG and then asks the media scanner to index
            // the file.
            case R.id.linear_save:
                collagePanel.setVisibility(View.GONE);
                optionsPanel.setVisibility(View.GONE);
                optionsShowsPanel.setVisibility(View.GONE);
                // Makes showInterstitialThenFinish open PhotoShareNewActivity, rather than finish,
                // once the ad closes or fails to load.
                pendingAction = "saveNows";

                // Deselecting first keeps the sticker selection frame out of the captured image; a
                // failure here does not stop the save.
                try {
                    if (stickerView != null) {
                        stickerView.clearSelection();
                    }
                } catch (Exception ignored) {
                }
                Intent mediaIntent;
                if (CollageUtils.layoutIndex == 0) {
                    // The drawing cache has to stay enabled until compress has written it, so it
                    // is turned off only after a successful write.
                    saveLayout.setDrawingCacheEnabled(true);
                    CollageUtils.savedBitmap = saveLayout.getDrawingCache();
                    // Files go under <external storage>/<app label>/picture and are named "velderex
                    // <millis>.jpg". The second mkdirs() simply returns false when the folder
                    // already exists.
                    String appFolder = Environment.getExternalStorageDirectory().toString() + "/" + CollageUtils.getAppLabel(context) + "/";
                    File folder = new File(appFolder + "/picture/");
                    folder.mkdirs();
                    // Millisecond timestamps keep file names distinct between saves, so
                    // createNewFile makes a fresh file.
                    File imageFile = new File(folder,
                            "velderex" + " " + System.currentTimeMillis() + ".jpg");
                    CollageUtils.savedImagePath = imageFile.getPath();
                    CollageUtils.pickedUri = Uri.parse(CollageUtils.savedImagePath);
                    if (!folder.mkdirs()) {
                        folder.mkdirs();
                    }
                    // On any write failure the branch stops after a toast: no media scan and no
                    // interstitial run, and the user stays in the editor.
                    try {
                        if (!imageFile.exists()) {
                            imageFile.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        try {
                            // Quality 100 is the highest JPEG setting, trading file size for the
                            // least compression loss.
                            CollageUtils.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } finally {
                            fos.close();
                        }
                        saveLayout.setDrawingCacheEnabled(false);
                        Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Save failed", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    CollageUtils.pickedUri =
                            Uri.fromFile(new File(CollageUtils.savedImagePath));
                    mediaIntent.setData(CollageUtils.pickedUri);
                    sendBroadcast(mediaIntent);
                    showInterstitialThenFinish();

                    break;
                }
                if (CollageUtils.layoutIndex < 87) {
                    CollageEditView.finishEditing();
                    saveLayout.setDrawingCacheEnabled(true);
                    CollageUtils.savedBitmap = saveLayout.getDrawingCache();
                    String appFolder = Environment.getExternalStorageDirectory().toString() + "/" + CollageUtils.getAppLabel(context) + "/";
                    File folder = new File(appFolder + "/picture/");
                    folder.mkdirs();
                    File imageFile = new File(folder,
                            "velderex" + " " + System.currentTimeMillis() + ".jpg");
                    CollageUtils.savedImagePath = imageFile.getPath();
                    CollageUtils.pickedUri = Uri.parse(CollageUtils.savedImagePath);


                    if (!folder.mkdirs()) {
                        folder.mkdirs();
                    }
                    try {
                        if (!imageFile.exists()) {
                            imageFile.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        try {
                            CollageUtils.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } finally {
                            fos.close();
                        }
                        saveLayout.setDrawingCacheEnabled(false);
                        Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Save failed", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    CollageUtils.pickedUri =
                            Uri.fromFile(new File(CollageUtils.savedImagePath));
                    mediaIntent.setData(CollageUtils.pickedUri);
                    sendBroadcast(mediaIntent);
                    showInterstitialThenFinish();
                } else {
                    saveLayout.setDrawingCacheEnabled(true);
                    // The capture is cut from the top-left corner to saveLayout's width and the
                    // height of the mask editor's collage_panel. For example, a 1080x1500 cache
                    // with a panel 1080 pixels tall gives a 1080x1080 image.
                    CollageUtils.savedBitmap = Bitmap.createBitmap(saveLayout.getDrawingCache(), 0, 0, saveLayout.getWidth(),
                            maskEditView.findViewById(R.id.collage_panel).getHeight());
                    String appFolder = Environment.getExternalStorageDirectory().toString() + "/" + CollageUtils.getAppLabel(context) + "/";
                    File folder = new File(appFolder + "/picture/");
                    folder.mkdirs();
                    File imageFile = new File(folder,
                            "velderex" + " " + System.currentTimeMillis() + ".jpg");
                    CollageUtils.savedImagePath = imageFile.getPath();
                    CollageUtils.pickedUri = Uri.parse(CollageUtils.savedImagePath);


                    if (!folder.mkdirs()) {
                        folder.mkdirs();
                    }
                    try {
                        if (!imageFile.exists()) {
                            imageFile.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        try {
                            CollageUtils.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } finally {
                            fos.close();
                        }
                        saveLayout.setDrawingCacheEnabled(false);
                        Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Save failed", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    CollageUtils.pickedUri =
                            Uri.fromFile(new File(CollageUtils.savedImagePath));
                    mediaIntent.setData(CollageUtils.pickedUri);
                    sendBroadcast(mediaIntent);
                    showInterstitialThenFinish();
                }
                break;

            case R.id.relative_save:
                try {
                    stickerView.invalidate();
                } catch (Exception ignored) {
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Must run before createCanvasBitmap, which sizes the save area from
        // CollageUtils.screenWidth.
        CollageUtils.loadScreenSize(context);

        setContentView(R.layout.activity_collage_edit);
        bannerAdLayout = (RelativeLayout) findViewById(R.id.relative_banner_ad_small);
        try {
            // Requests one native app-install ad for the small banner slot. The whole setup sits
            // in a try, so an ad error does not stop the editor from being built, and a failed
            // load leaves the slot as the layout defines it.
            AdLoader.Builder builder = new AdLoader.Builder(this, CollageUtils.rewardAdId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    // Show the app install ad.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.aad_app_install_banner, null);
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

                    List<NativeAd.Image> images = ad.getImages();

                    // Only the first image is shown, and only when the ad supplies at least one.
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(
                                images.get(0).getDrawable());
                    }




                    // Registers the ad with the view after every asset view has been assigned and
                    // filled.
                    adView.setNativeAd(ad);

                    // Clears the slot first, so the ad view replaces whatever the slot held
                    // instead of sitting beside it.
                    bannerAdLayout.removeAllViews();
                    bannerAdLayout.addView(adView);
                }
            });

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();

            AdRequest adRequest = new AdRequest.Builder().build();

            adLoader.loadAd(adRequest);
        } catch (Exception ignored) {
        }


        backView = findViewById(R.id.back);
        applyButton = findViewById(R.id.applay);

        waiterView = findViewById(R.id.waiter);
        imgBack = (ImageView) findViewById(R.id.img_back);
        stickerView = (StickerView) findViewById(R.id.sticker_view);


        collagePanel = (RelativeLayout) findViewById(R.id.relative_collage);
        frameLayout = (RelativeLayout) findViewById(R.id.relative_frm);
        colorToolbar = (LinearLayout) findViewById(R.id.toolbar_colors);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        saveLayout = (RelativeLayout) findViewById(R.id.relative_save);


        seekBarOne = (PhotoCustomSeekBar) findViewById(R.id.seekBar);
        seekBarTwo = (PhotoCustomSeekBar) findViewById(R.id.seekBar2);
        // Every swatch in the color toolbar reports to onClick, where the PhotoColorView check
        // picks it out.
        for (int i = 0; i < colorToolbar.getChildCount(); i++) {
            colorToolbar.getChildAt(i).setOnClickListener(this);
        }


        headerLayout = (FrameLayout) findViewById(R.id.header_layout);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        seekPanel = (RelativeLayout) findViewById(R.id.relaive_seek);


        optionsPanel = (RelativeLayout) findViewById(R.id.relative_options);
        optionsShowsPanel = (RelativeLayout) findViewById(R.id.relative_options_shows);
        collageTextView = (TextView) findViewById(R.id.txt_collage);
        settingTextView = (TextView) findViewById(R.id.txt_setting);

        backButton = (LinearLayout) findViewById(R.id.linear_back);
        collageButton = (LinearLayout) findViewById(R.id.linear_collage);
        textButton = (LinearLayout) findViewById(R.id.linear_text);
        stickerButton = (LinearLayout) findViewById(R.id.linear_sticker);


        saveButton = (LinearLayout) findViewById(R.id.linear_save);


        centerLayout = (FrameLayout) findViewById(R.id.center);

        backView.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        collageButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        collageTextView.setOnClickListener(this);
        settingTextView.setOnClickListener(this);
        imgBack.setOnClickListener(this);

        resolveEditUrl();
        // A photo shared to the editor or tapped in the photo gallery goes to the first cell, the
        // way the picker's photos reach the cells.
        if (getSession().isActive()) {
            CollageUtils.selectedPaths = new ArrayList<>(Collections.singletonList(getSession().url));
        }
        launchIntent = getIntentData();

        // Listeners are attached before the setProgress calls below, so those calls reach
        // onProgressChanged whenever they change the value.
        seekBarOne.setOnSeekBarChangeListener(this);
        seekBarTwo.setOnSeekBarChangeListener(this);
        // Indices 0 to 86 get the grid editor and 87 and above the mask editor; onActivityResult,
        // onClick, onProgressChanged and the save code use the same split.
        if (CollageUtils.layoutIndex < 87) {


            collageView = new CollageEditView(context, CollageUtils.layoutIndex);
            collageView.setActivity(this);
            centerLayout.addView(collageView);

            seekBarTwo.centerThumb = false;
            seekBarTwo.setProgress(seekBarTwo.getMax() / 2);


            seekBarOne.centerThumb = false;
            seekBarOne.setProgress(0);
            // setProgress does not notify when the value is unchanged, so the corner value is
            // pushed explicitly in case the bar already sat at the midpoint. With max 100, that is
            // setCorners(0.5); for layout 0, onProgressChanged ignores it.
            onProgressChanged(seekBarTwo, seekBarTwo.getMax() / 2, false);
            // Sizes the save area to a square of the screen width, or smaller if memory runs
            // short.
            createCanvasBitmap();
        } else {


            maskEditView = new MaskEditView2(context, CollageUtils.layoutIndex);
            maskEditView.setActivity(this);
            centerLayout.addView(maskEditView);


            seekBarOne.centerThumb = false;
            // Stepping each bar to 1 and back to 0 forces a change event. Mask alpha and bounds
            // are then set for progress 0, both 1.0, even if a bar was already at 0.
            seekBarOne.setProgress(1);

            seekBarOne.setProgress(0);

            seekBarTwo.centerThumb = false;
            seekBarTwo.setProgress(1);

            seekBarTwo.setProgress(0);
        }


    }

    /**
     * Shows a non-cancelable wait dialog and loads an interstitial ad. When the ad loads, the
     * dialog is dismissed and the ad is shown. When the ad is closed or fails to load,
     * pendingAction decides what happens: "backNows" finishes this activity, "saveNows" starts
     * PhotoShareNewActivity on top of it, and any other value just leaves the editor open.
     */
    private void showInterstitialThenFinish() {

        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_please_wait, null);
        dialog.setContentView(view);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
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
                if (pendingAction.equals("backNows")) {
                    finish();
                } else if (pendingAction.equals("saveNows")) {


                    Intent intent = new Intent(getApplicationContext(),
                            PhotoShareNewActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                dialog.dismiss();
                if (pendingAction.equals("backNows")) {
                    finish();
                } else if (pendingAction.equals("saveNows")) {
                    Intent intent = new Intent(getApplicationContext(),
                            PhotoShareNewActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onAdLoaded() {
                dialog.dismiss();
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(adRequest);


    }

    @Override
    public void onDestroy() {
        // Marked first, so a SessionRefresher that completes afterwards does not post its refresh.
        this.isDestroyed = true;
        try {
            unregisterReceiver(resetReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (!(this.cachedBitmap == null || this.cachedBitmap.isRecycled())) {
                this.cachedBitmap.recycle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Chooses what follows the interstitial. "backNows" is set by every back path and "saveNows"
     * by save; the initial "123" matches neither, so showInterstitialThenFinish would only dismiss
     * its wait dialog.
     */
    private String pendingAction = "123";

    /**
     * Shows a non-cancelable confirmation. Cancel only closes it, while tv_save runs
     * showInterstitialThenFinish with whatever pendingAction the caller set. Every caller sets
     * "backNows" first, so confirming leads to finish().
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_exit, null);
        builder.setView(alertLayout);

        TextView textCancel = (TextView) alertLayout.findViewById(R.id.tv_cancel);
        TextView textOKSave = (TextView) alertLayout.findViewById(R.id.tv_save);

        final AlertDialog dialog = builder.create();


        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        textCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        textOKSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showInterstitialThenFinish();

            }
        });

    }

    /**
     * Makes the save area a square whose side is the screen width, falling back to smaller sizes
     * if the bitmap cannot be allocated. After each OutOfMemoryError the image caches are emptied
     * and the next size is width / widthFactor. For a 1080-pixel screen the tries are 1080, 540,
     * 360, 270, 216, 180, 154 and 135, and if all eight fail an OutOfMemoryError is thrown.
     */
    private Bitmap createCanvasBitmap() {
        // Any touch on the save area redraws the sticker layer; returning false leaves the event
        // unconsumed.
        saveLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                try {
                    if (stickerView != null)
                        stickerView.invalidate();
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        int width = CollageUtils.screenWidth;
        Bitmap bitmap = null;
        int size = width;
        for (int widthFactor = 2; widthFactor < 10; widthFactor++) {
            try {
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                // The save area's height follows the size actually allocated, for example 540
                // after one failure on a 1080-pixel screen.
                saveLayout.getLayoutParams().height = bitmap.getHeight();
                saveLayout.getLayoutParams().height = bitmap.getHeight();
                return bitmap;
            } catch (OutOfMemoryError throwable) {
                ImageLoader.getInstance().clearCache();
                BitmapCache.getInstance().cache.clear();
                System.gc();

                if ((bitmap != null) && (!bitmap.isRecycled()))
                    bitmap.recycle();
                throwable.printStackTrace();
                // retry with a smaller square
                size = width / widthFactor;
            }
        }
        if ((bitmap != null) && (!bitmap.isRecycled()))
            return bitmap;
        throw new OutOfMemoryError("no mem for bitmap size " + size + "x" + size);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (CollageUtils.layoutIndex != 0) {
            if (CollageUtils.layoutIndex < 87) {
                if (seekBar == this.seekBarOne) {
                    CollageEditView.collageView.setBorderProportion(((double) progress) / (((double) seekBar.getMax()) * 1.0d));
                }
                if (seekBar == this.seekBarTwo) {
                    CollageEditView.collageView.setCorners(((double) progress) / (((double) seekBar.getMax()) * 1.0d));
                }
            } else {
                float p = ((float) progress) / ((float) seekBar.getMax());
                if (seekBar == this.seekBarTwo) {
                    MaskEditView2.maskView.setMaskBounds(1.0f - ((p * 0.9f) / 2.0f));
                }
                if (seekBar == this.seekBarOne) {
                    MaskEditView2.maskView.setMaskAlpha(1.0f - (p * 0.9f));
                }
                MaskEditView2.maskView.invalidate();
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Returns the "KEY_DATA" parcelable extra, or null when there is no intent or reading it
     * throws.
     */
    private Intent getIntentData() {
        Intent intent = null;
        try {
            intent = getIntent();
            if (intent != null) {
                return intent.getParcelableExtra("KEY_DATA");
            }
            return null;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * An instance restored without a live cachedBitmap is finished. super still runs afterwards,
     * and any failure while restoring view state is only logged.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (this.cachedBitmap == null || this.cachedBitmap.isRecycled()) {
            finish();
        }
        try {
            super.onRestoreInstanceState(bundle);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }


    /**
     * Adds the resolved edit URL under "KEY_URL" before super saves the view state; the null check
     * supplies a bundle if none was given.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {


        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("KEY_URL", resolveEditUrl());
        super.onSaveInstanceState(bundle);
    }


    /**
     * Turns sticker data left in CollageUtils by other screens into stickers. When paths are
     * pending and possKey is "mom", each path is a file to decode; otherwise each is an asset
     * path, and an asset that fails to load or decode is skipped. Either way the list is then
     * replaced with an empty one, so each sticker is added once. With no paths pending, a pending
     * previewDrawable is added and then cleared. Any exception also empties the list, keeping the
     * stickers added before it and dropping the rest.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {


            if (CollageUtils.stickerPaths.size() != 0) {
                if (CollageUtils.possKey.equals("mom")) {
                    for (int i = 0; i < CollageUtils.stickerPaths.size(); i++) {

                        Bitmap bitmap = BitmapFactory.decodeFile(CollageUtils.stickerPaths.get(i));
                        Drawable d = new BitmapDrawable(bitmap);


                        stickerView.addSticker(new DrawableSticker(d));
                        stickerView.invalidate();
                    }
                    CollageUtils.stickerPaths = new ArrayList<>();
                } else {

                    for (int i = 0; i < CollageUtils.stickerPaths.size(); i++) {

                        Bitmap bitmap = null;
                        InputStream clipArt;
                        AssetManager assetManager = getAssets();
                        try {
                            clipArt = assetManager
                                    .open(CollageUtils.stickerPaths.get(i));

                            bitmap = BitmapFactory.decodeStream(clipArt);
                            clipArt.close();

                            StringBuilder sb = new StringBuilder();
                            sb.append(CollageUtils.stickerPaths.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bitmap == null) {
                            continue;
                        }
                        Drawable d = new BitmapDrawable(bitmap);


                        stickerView.addSticker(new DrawableSticker(d));
                        stickerView.invalidate();
                    }
                    CollageUtils.stickerPaths = new ArrayList<>();
                }
            } else {
                if (CollageUtils.previewDrawable != null) {
                    stickerView.addSticker(new DrawableSticker(CollageUtils.previewDrawable));
                    stickerView.invalidate();
                }
                CollageUtils.previewDrawable = null;
            }
        } catch (Exception e) {
            CollageUtils.stickerPaths = new ArrayList<>();
        }
    }
}
