/*
 * Lists the downloadable sticker packs and fetches, unpacks and opens the one the user taps. When
 * the shared cached list in CollageUtils is empty and the device is online, it requests the pack
 * list as JSON, saves it, reloads it and binds the reloaded copy to the RecyclerView. A tapped
 * pack whose temp/<name>/ folder already exists opens CollageStickerActivity at once. Otherwise
 * the pack zip is queued for download while a progress dialog shows, and on completion it is
 * unpacked with 7z on an io thread before the same activity opens. The fields downloadId, zipUri,
 * dialog and countText, and the CollageUtils fields stickerPackIndex and possKey, connect the tap
 * handler to the download listener.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.hzy.libp7zip.P7ZipApi;
import com.privodex.Moldiv.model.StickerModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.cipher.so.CipherClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.BaseActivity2;
import unnamed.CollageUtils;
import unnamed.DefaultRetryPolicy;
import unnamed.DownloadManager;
import unnamed.DownloadRequest;
import unnamed.DownloadStatusListener;
import unnamed.ImageLoader;
import unnamed.JsonArrayRequest;
import unnamed.RequestError;
import unnamed.RequestHelper;
import unnamed.RequestLog;
import unnamed.RequestManager;
import unnamed.StickerPackAdapter;

/**
 * A native app-install ad goes into the banner container, and the card view opens the sticker
 * screen without picking a pack.
 */
public class StickerDownloadActivity extends BaseActivity2 implements View.OnClickListener {
    private Uri packUri;
    /**
     * Local path of the archive being downloaded; onDownloadComplete reads it, so it is only
     * overwritten when a new download is actually queued.
     */
    private Uri zipUri;
    RecyclerView recyclerView;

    StickerPackAdapter adapter;
    CardView cardView;
    /**
     * One listener instance serves every request and tells them apart by comparing request ids
     * against downloadId.
     */
    DownloadProgressListener downloadListener = new DownloadProgressListener();

    Context context;
    DownloadRequest downloadRequest;
    FrameLayout bannerContainer;
    /**
     * Id returned by the request queue for the latest download; it stays 0 until the first add.
     */
    int downloadId;
    DownloadManager downloadManager;
    /**
     * Holds files dir + "/Sticker/"; with "/" + id appended, pack "12" gives
     * ".../files/Sticker//12/sticker.zip".
     */
    private String stickerDir;
    RelativeLayout addLayout;
    TextView downloadText;
    ProgressBar progressBar;
    TextView countText;
    ImageView colorImage;
    /**
     * Created anew for each download and dismissed when extraction ends or a path check fails.
     */
    AlertDialog dialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sticker_download);


        context = this;

        bannerContainer = (FrameLayout) findViewById(R.id.relative_banner_ad);

        // Any exception while building or loading the ad is swallowed, so the rest of onCreate
        // still runs without an ad.
        try {
            AdLoader.Builder builder = new AdLoader.Builder(this, CollageUtils.rewardAdId);
            // When an ad arrives, the layout is inflated and each asset view is bound before its
            // text or drawable is filled in; only the first image is used, and only if there is
            // one.
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                public final void onAppInstallAdLoaded(final NativeAppInstallAd nativeAppInstallAd) {
                    final NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.aad_app_install, null);
                    nativeAppInstallAdView.setHeadlineView(nativeAppInstallAdView.findViewById(R.id.appinstall_headline));
                    nativeAppInstallAdView.setImageView(nativeAppInstallAdView.findViewById(R.id.appinstall_image));
                    nativeAppInstallAdView.setBodyView(nativeAppInstallAdView.findViewById(R.id.appinstall_body));
                    nativeAppInstallAdView.setCallToActionView(nativeAppInstallAdView.findViewById(R.id.appinstall_call_to_action));
                    nativeAppInstallAdView.setIconView(nativeAppInstallAdView.findViewById(R.id.appinstall_app_icon));
                    ((TextView) nativeAppInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
                    ((TextView) nativeAppInstallAdView.getBodyView()).setText(nativeAppInstallAd.getBody());
                    ((Button) nativeAppInstallAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
                    ((ImageView) nativeAppInstallAdView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
                    final List<NativeAd.Image> images = nativeAppInstallAd.getImages();
                    if (images.size() > 0) {
                        ((ImageView) nativeAppInstallAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    // Called after the asset views are bound so the ad view is tied to this ad
                    // with its assets in place.
                    nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);
                    // Clearing first makes a later ad replace the current one instead of stacking
                    // below it.
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(nativeAppInstallAdView);
                }
            });
            // A load failure is ignored and the container keeps its layout contents.
            builder.withAdListener(new AdListener() {
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build().loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) {
        }

        cardView = findViewById(R.id.crad);
        downloadManager = new DownloadManager('\0');
        new DefaultRetryPolicy();
        stickerDir = getFilesDir().getAbsolutePath() + "/Sticker/";
        recyclerView = findViewById(R.id.recycler_pack);

        cardView.setOnClickListener(this);

        // Online with an empty cache fetches the list; online with a cache shows the cache;
        // offline shows the cache only when it is non-empty, otherwise the list stays empty.
        if (CollageUtils.isNetworkConnected(context)) {
            if (CollageUtils.stickerItemsCopy.size() == 0) {
                // The request URL comes from CipherClient.sticker(); the response is handed to
                // onResponse as a JSONArray.
                final JsonArrayRequest request = new JsonArrayRequest(CipherClient.sticker(), new RequestHelper.Listener() {
                    @Override
                    public final void onResponse(Object jsonArray) {
                        JSONArray array = (JSONArray) jsonArray;
                        // Both lists are replaced before parsing, so if anything below throws,
                        // stickerItemsCopy stays empty, no adapter is set, and the next visit
                        // fetches again.
                        CollageUtils.stickerItems = new ArrayList<StickerModel>();
                        CollageUtils.stickerItemsCopy = new ArrayList<StickerModel>();
                        try {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                final StickerModel model = new StickerModel();

                                // getString throws when a key is missing, and that discards the
                                // whole list through the catch below.
                                model.id = jsonObject.getString("id");
                                model.banner = jsonObject.getString("banner");
                                model.link = jsonObject.getString("link");
                                model.name = jsonObject.getString("name");
                                CollageUtils.stickerItems.add(model);
                            }
                            // The adapter and tap handler use the list read back from storage, not
                            // the freshly parsed one.
                            CollageUtils.saveStickerList(context, CollageUtils.stickerItems, CollageUtils.valuesStickerKey);
                            CollageUtils.stickerItemsCopy = CollageUtils.loadStickerList(context, CollageUtils.valuesStickerKey);
                            setupRecycler();
                        } catch (Exception ignored) {
                        }
                        new StringBuilder().append(CollageUtils.stickerItems.size());
                    }
                }, new RequestHelper.ErrorListener() {
                    @Override
                    public final void onErrorResponse(final RequestError requestError) {
                        // Errors are only logged; the list stays empty.
                        RequestLog.error("Error:sticker ", requestError.getMessage());
                    }
                });
                // Returning here skips the offline branch below.
                RequestManager.getQueue((Context) this).add(request);
                return;
            }
            setupRecycler();
            return;
        }

        if (CollageUtils.stickerItemsCopy.size() != 0) {
            setupRecycler();
        }

    }

    /**
     * The listener must exist before the adapter is built, because the adapter receives the
     * field's value at construction.
     */
    final void setupRecycler() {
        initItemClickListener();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        adapter = new StickerPackAdapter(context, CollageUtils.stickerItemsCopy, this.itemClickListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    StickerPackAdapter.OnItemClickListener itemClickListener;

    private void initItemClickListener() {
        this.itemClickListener = new StickerPackAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(final int position) {
                packUri = Uri.parse(CollageUtils.stickerItemsCopy.get(position).link);
                // The pack folder is keyed by id, while the extracted folder checked next is keyed
                // by name.
                final File file = new File(StickerDownloadActivity.this.stickerDir + "/" + CollageUtils.stickerItemsCopy.get(position).id + "/");
                // An existing temp/<name>/ folder marks the pack as already unpacked; a failed
                // extraction deletes that folder, so the pack can be downloaded again.
                if (!new File(StickerDownloadActivity.this.getFilesDir().getAbsolutePath() + "/temp/" + CollageUtils.stickerItemsCopy.get(position).name + "/").exists()) {
                    if (CollageUtils.isNetworkConnected(context)) {
                        // A tap while an earlier download is still running is ignored, so that
                        // download keeps its archive path and pack index.
                        downloadManager.checkReleased("query(...) called on a released ThinDownloadManager.");
                        if (downloadManager.requestQueue.query(downloadId) != DownloadManager.STATUS_NOT_FOUND) {
                            return;
                        }
                        // Stored before the download so onDownloadComplete can look up this pack's
                        // name for the output folder.
                        CollageUtils.stickerPackIndex = position;
                        // Created before queueing so the archive's parent directory exists when
                        // the download writes to it.
                        file.mkdirs();
                        CollageUtils.possKey = "mom";
                        zipUri = Uri.parse(stickerDir + "/" + CollageUtils.stickerItemsCopy.get(position).id + "/sticker.zip");
                        DownloadRequest request = new DownloadRequest(packUri);
                        request.destinationUri = zipUri;
                        request.priority = DownloadRequest.Priority.HIGH;
                        request.downloadContext = "Download1";
                        request.statusListener = downloadListener;
                        downloadRequest = request;
                        // The dialog views are kept in fields because the download listener
                        // updates countText and dismisses the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(true);
                        View dialogView = ((Activity) StickerDownloadActivity.this.context).getLayoutInflater().inflate(R.layout.dialog_downloaded, null);
                        addLayout = dialogView.findViewById(R.id.linearAdd);
                        downloadText = dialogView.findViewById(R.id.txt_down);
                        progressBar = dialogView.findViewById(R.id.progressBar);
                        countText = dialogView.findViewById(R.id.txt_main_count);
                        colorImage = dialogView.findViewById(R.id.img_color);
                        ImageLoader.with(context).load(Integer.valueOf(R.drawable.color)).into(colorImage);
                        builder.setView(dialogView);
                        countText.setVisibility(View.VISIBLE);
                        dialog = builder.create();
                        dialog.show();
                        downloadManager.checkReleased("query(...) called on a released ThinDownloadManager.");
                        // Repeats the guard above, so a request is added only when no tracked
                        // download is in the queue.
                        if (downloadManager.requestQueue.query(downloadId) == DownloadManager.STATUS_NOT_FOUND) {
                            downloadManager.checkReleased("add(...) called on a released ThinDownloadManager.");
                            if (downloadRequest == null) {
                                throw new IllegalArgumentException("DownloadRequest cannot be null");
                            }
                            // The new id replaces the old one, so progress and completion reports
                            // for any earlier id are ignored from here on.
                            downloadId = StickerDownloadActivity.this.downloadManager.requestQueue.add(downloadRequest);
                        }
                        return;
                    } else {
                        Toast.makeText(context, "Please Connect Internet Connection To Download Sticker Pack", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // An already unpacked pack opens the sticker screen directly with this index,
                    // and this screen closes.
                    CollageUtils.stickerPackIndex = position;
                    CollageUtils.possKey = "mom";
                    startActivity(new Intent(StickerDownloadActivity.this.context, CollageStickerActivity.class));
                    finish();
                }
            }
        };
    }

    /**
     * Canonicalises both paths and appends a separator before the prefix test. With base
     * ".../files/Sticker", the path ".../Sticker//12/sticker.zip" becomes
     * ".../Sticker/12/sticker.zip/" and passes, while a path holding ".." that resolves outside
     * fails, and a sibling ".../Sticker2/..." fails because the prefix ends in "/".
     */
    private static boolean isContainedPath(File base, String path) {
        // A single quote is refused because the 7z command string wraps each path in single
        // quotes.
        if (path == null || path.indexOf('\'') >= 0) {
            return false;
        }
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            String targetPath = new File(path).getCanonicalPath() + File.separator;
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes depth first, children before their parent, because a directory is deleted only when
     * empty; listFiles returns null for a plain file, which ends the recursion, and failed deletes
     * are ignored.
     */
    private static void deleteRecursive(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursive(c);
            }
        }
        f.delete();
    }

    @Override
    public void onClick(View view) {
        // Opens the sticker screen with possKey "sss" without choosing or downloading a pack.
        if (view.getId() == R.id.crad) {
            CollageUtils.possKey = "sss";
            startActivity(new Intent(context, CollageStickerActivity.class));
            finish();
        }
    }

    /**
     * Receives progress and completion from the download queue and acts only on the request whose
     * id matches downloadId.
     */
    final class DownloadProgressListener implements DownloadStatusListener {
        DownloadProgressListener() {
        }

        @Override
        public final void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
            int id = request.downloadId;
            System.out.println("######## onProgress ###### " + id + " : " + totalBytes + " : " + downloadedBytes + " : " + progress);
            // Reports for older or other requests are logged but do not touch the dialog.
            if (id == StickerDownloadActivity.this.downloadId) {
                countText.setText(progress + "%");
            }

        }

        @Override
        public final void onDownloadComplete(final DownloadRequest downloadRequest) {
            if (downloadRequest.downloadId == StickerDownloadActivity.this.downloadId) {
                countText.setText("100%");
                // zipUri was parsed from a plain file path, so getPath returns that same path.
                final String archivePath = zipUri.getPath();
                // Uses the pack index stored at tap time; for a pack named "cats" this is files
                // dir + "/temp/cats/".
                final String outputPath = StickerDownloadActivity.this.getFilesDir().getAbsolutePath() + "/temp/" + CollageUtils.stickerItemsCopy.get(CollageUtils.stickerPackIndex).name + "/";
                // Extraction runs only when the archive lies under stickerDir and the output under
                // files/temp; otherwise the dialog closes and nothing is unpacked.
                if (!isContainedPath(new File(stickerDir), archivePath)
                        || !isContainedPath(new File(StickerDownloadActivity.this.getFilesDir(), "temp"), outputPath)) {
                    dialog.dismiss();
                    return;
                }
                // The 7z "x" command extracts with full paths, -o sets the output folder, and -aoa
                // overwrites existing files without prompting.
                final String command = String.format("7z x '%s' '-o%s' -aoa", archivePath, outputPath);
                // Unpack the archive on a background scheduler, then continue on the main thread
                ObservableOnSubscribe<Integer> source = new ObservableOnSubscribe<Integer>() {
                    @Override
                    public final void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        // Runs on the io scheduler; onNext passes the 7z exit code on, and a
                        // non-zero code removes the partial output folder.
                        emitter.onNext(P7ZipApi.executeCommand(command));
                    }
                };
                // Runs on the main thread because of observeOn, so it can dismiss the dialog and
                // start the activity.
                Consumer<Integer> onNextConsumer = new Consumer<Integer>() {
                    @Override
                    public final void accept(Integer exitCode) throws Exception {
                        dialog.dismiss();
                        // Removing the partial folder keeps the tap handler from treating a failed
                        // pack as already unpacked.
                        if (exitCode.intValue() != 0) {
                            deleteRecursive(new File(outputPath));
                            return;
                        }
                        // Success opens the sticker screen for the pack at stickerPackIndex and
                        // closes this screen.
                        CollageUtils.possKey = "mom";
                        startActivity(new Intent(StickerDownloadActivity.this.context, CollageStickerActivity.class));
                        finish();

                    }
                };
                // An exception from executeCommand reaches the default error handler; the dialog
                // is then not dismissed and the activity stays open.
                Observable.create(source)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onNextConsumer);

            }
        }
    }
}
