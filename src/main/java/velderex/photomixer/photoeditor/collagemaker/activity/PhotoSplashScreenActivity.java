/*
 * When a network connection is found at start, this picks a location for a temporary photo file
 * and queues three independent requests on RequestManager: an app list, a megazin list and a
 * sticker list. Each success listener rebuilds its static list in AppState from the JSON and saves
 * it through AppState. Without a connection it only shows a toast. Either way, four seconds after
 * onCreate it loads an interstitial ad and opens CollageHomeActivity once the ad closes or fails
 * to load. That timer never waits for the requests, so the lists may still be filling when the
 * home screen opens.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONObject;

import com.privodex.Moldiv.model.MegazinModel;
import com.privodex.Moldiv.model.StickerModel;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.AppListRequest;
import unnamed.AppState;
import unnamed.AppItem;
import unnamed.JsonListRequest;
import unnamed.RequestError;
import unnamed.RequestHelper;
import unnamed.RequestLog;
import unnamed.RequestManager;

public class PhotoSplashScreenActivity extends Activity {

    /**
     * Holds this activity for the request listeners and the delayed runnable, which use it to save
     * lists, build the dialog and ad, and start the next screen.
     */
    Context context;
    private File tempPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_splash_screen);
        context = PhotoSplashScreenActivity.this;

        // The connection is checked once. When it fails, none of the three requests is queued and
        // every AppState list keeps whatever it held before.
        if(AppState.isNetworkConnected(context))
        {
            // Any exception while choosing the file location is ignored and leaves tempPhotoFile
            // unset.
            try {
                // Without external storage the file goes to app-private storage. tempPhotoFile is
                // set only on this online path and stays null when offline.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
                else
                    tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
            }catch (Exception ex){}

            try {
                // The list is cleared before the request is queued, and entries are appended one
                // by one. If a later entry lacks a key, getString throws: the list is emptied again
                // and saveFilterList is never reached.
                AppState.filterList = new ArrayList<>();
                // Each of the three requests has its own try block, so an exception while building
                // or queuing one does not stop the others from being queued.
                AppListRequest request = new AppListRequest(CipherClient.flag(),
                        new Response.Listener<JSONObject>() {
                            public void onResponse(JSONObject response) {

                                try {
                                    // A response without a data array throws here and lands in the
                                    // catch below, which leaves an empty list.
                                    JSONArray apps = response.getJSONArray("data");
                                    for (int i = 0; i < apps.length(); i++) {
                                        JSONObject app = apps.getJSONObject(i);
                                        AppItem.FilterItem catalog = new AppItem.FilterItem();
                                        catalog.id = app.getString("id");
                                        catalog.appName = app.getString("app_name");
                                        catalog.appIcon = app.getString("app_icon");
                                        catalog.appLink = app.getString("app_link");
                                        AppState.filterList.add(catalog);

                                    }
                                    // This line is reached only after every entry has parsed. When
                                    // a response fails to parse, whatever was saved earlier under
                                    // valuesSavesKey stays in place even though the in-memory list
                                    // is emptied.
                                    AppState.saveFilterList(context,AppState.filterList,AppState.valuesSavesKey);

                                } catch (Exception e) {
                                    AppState.filterList = new ArrayList<>();
                                }
                            }
                        },
                        new RequestHelper.ErrorListener() {
                            @Override
                            public void onError(RequestError error) {
                                new StringBuilder().append(error.toString());
                            }
                        });
                RequestManager.getInstance(context).add(request);
            }
            catch (Exception ex){
            }
            try{
                AppListRequest r = new AppListRequest(CipherClient.megazin(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                JSONArray data;
                                // Both lists are replaced at the start of every response, before
                                // parsing. If an entry lacks one of its eight keys, megazinItems
                                // keeps the entries before it, nothing is saved and
                                // megazinItemsCopy stays empty.
                                AppState.megazinItems = new ArrayList<>();
                                AppState.megazinItemsCopy = new ArrayList<>();
                                try {
                                    MegazinModel.Datum item;
                                    data = response.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        item = new MegazinModel.Datum();
                                        JSONObject entry = data.getJSONObject(i);
                                        item.mId = entry.getString("m_id");
                                        item.thumb = entry.getString("Thumb");
                                        item.mobyMain = entry.getString("moby_main");
                                        item.mask0 = entry.getString("mask0");
                                        item.mask1 = entry.getString("mask1");
                                        item.mask2 = entry.getString("mask2");
                                        item.mask3 = entry.getString("mask3");
                                        item.mask4 = entry.getString("mask4");
                                        AppState.megazinItems.add(item);
                                    }
                                    new StringBuilder().append(AppState.megazinItems.size());
                                    AppState.saveMegazinList(context,AppState.megazinItems,AppState.valuesMegazinKey);
                                    // megazinItemsCopy is filled by reading back the list just
                                    // saved under valuesMegazinKey, not by assigning megazinItems.
                                    AppState.megazinItemsCopy = AppState.loadMegazinList(context,AppState.valuesMegazinKey);
                                } catch (Exception e) {
                                    new StringBuilder().append(e.getMessage());
                                }

                            }
                        },
                        new RequestHelper.ErrorListener() {
                            @Override
                            public void onError(RequestError error) {
                                // A network error only logs. Both megazin lists keep their earlier
                                // contents, since they are replaced only inside onResponse.
                                RequestLog.debug("Error: ", error.getMessage());
                            }
                        }
                );

                RequestManager.getInstance(this).add(r);
            }
            catch (Exception ex){}

            try{

                // This response is a bare JSON array, hence JsonListRequest and a JSONArray
                // listener, where the other two requests expect an object with a data field.
                JsonListRequest req = new JsonListRequest(CipherClient.sticker(),
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                // As with the megazin lists, a missing key keeps the stickers
                                // parsed so far, skips the save and leaves stickerItemsCopy empty.
                                AppState.stickerItems = new ArrayList<>();
                                AppState.stickerItemsCopy = new ArrayList<>();
                                try {
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject entry = response.getJSONObject(i);
                                        StickerModel item = new StickerModel();
                                        item.id = entry.getString("id");
                                        item.banner = entry.getString("banner");
                                        item.link = entry.getString("link");
                                        item.name = entry.getString("name");
                                        AppState.stickerItems.add(item);
                                    }
                                    AppState.saveStickerList(context, AppState.stickerItems, AppState.valuesStickerKey);
                                    AppState.stickerItemsCopy = AppState.loadStickerList(context, AppState.valuesStickerKey);
                                }
                                catch (Exception ex){}
                                new StringBuilder().append(AppState.stickerItems.size());
                            }
                        }, new RequestHelper.ErrorListener() {
                    @Override
                    public void onError(RequestError error) {
                        // An error only logs, and both sticker lists keep their previous contents.
                        RequestLog.debug("Error:sticker ", error.getMessage());
                    }
                });
                RequestManager.getInstance(this).add(req);

            }catch (Exception ex){}

        }
        else {
            Toast.makeText(context, "Please Connect Internet Connection", Toast.LENGTH_SHORT).show();
        }
        // new Handler() binds to the looper of the thread running onCreate, the main thread. The
        // runnable therefore runs there 4000 ms later, whether or not a connection was found.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Dialog waitDialog = new Dialog(context, R.style.AlertDialogCustom);
                waitDialog.setCancelable(false);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View popUpView = inflater.inflate(R.layout.dialog_please_wait, null);
                waitDialog.setContentView(popUpView);
                ProgressBar progressBar = popUpView.findViewById(R.id.progress_bar);

                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.please_wait));
                waitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                // The interstitial is created only after the delay, so its own load time adds to
                // the four seconds before the home screen opens.
                final InterstitialAd interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(AppState.bannerAdId);

                AdRequest adRequest = new AdRequest.Builder().build();
                // Navigation happens only in these callbacks. A failed load opens the home screen
                // at once; a successful load shows the ad, and the home screen opens after the
                // user closes it.
                interstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The intent carries no extras, and this activity is not finished here, so
                        // it stays on the back stack beneath the home screen.
                        Intent intent = new Intent(context, CollageHomeActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Intent intent = new Intent(context, CollageHomeActivity.class);
                        startActivity(intent);
                    }

                    public void onAdLoaded() {
                        interstitialAd.show();
                    }
                });
                interstitialAd.loadAd(adRequest);
            }
        },4000);
    }
}
