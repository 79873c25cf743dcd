/*
 * Implements the billing contract against the Play Store in-app billing service version 3,
 * reaching its interface entirely through reflection by class and method name. The constructor
 * looks up the interface, its methods and Stub.asInterface. register stores the public key and
 * package name and creates the connection, and it must run before bindService. When binding
 * completes, BillingServiceConnection converts the binder, checks support and marks verified owned
 * products through JBCInAppService. purchase asks the service for a buy intent and launches it
 * from the current activity, handling the result in a listener on that activity, while
 * syncPriceString waits on a new thread until connected and then stores fetched prices.
 */
package com.privodex.lib.control.inapp.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.app.JBCApplication;
import com.privodex.lib.control.inapp.JBCInAppSecurity;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBThread;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class JBCInAppBillingGoogle extends JBCInAppBilling {

    private static final String TAG = "BillingGoogle";

    /**
     * Product type strings sent to the service; only ITEM_IN_APP is used below, and purchase
     * passes the same literal.
     */
    public static final String ITEM_IN_APP = "inapp";
    public static final String ITEM_SUBS = "subs";

    /**
     * Keys of the Bundles and Intent extras exchanged with the billing service.
     */
    private static final String BUNDLE_DETAILS_LIST = "DETAILS_LIST";
    private static final String BUNDLE_BUY_INTENT = "BUY_INTENT";
    private static final String BUNDLE_ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String BUNDLE_RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUNDLE_IN_APP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String BUNDLE_IN_APP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String BUNDLE_IN_APP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String BUNDLE_IN_APP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String BUNDLE_IN_APP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String BUNDLE_IN_APP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    /**
     * API version passed as the first argument of every reflected service call.
     */
    private static final int BILLING_VERSION = 3;
    /**
     * Request code given to startIntentSenderForResult when the buy intent is launched.
     */
    public static final int REQUEST_CODE = 20001;

    /**
     * Response codes read from RESPONSE_CODE; in the purchase path a missing code defaults to
     * RESPONSE_ERROR.
     */
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    public static final int RESPONSE_ITEM_UNAVAILABLE = 4;
    public static final int RESPONSE_DEVELOPER_ERROR = 5;
    public static final int RESPONSE_ERROR = 6;
    public static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    public static final int RESPONSE_ITEM_NOT_OWNED = 8;

    /**
     * Local codes count down from ERROR_BASE, e.g. ERROR_REMOTE_EXCEPTION is -1001 and
     * ERROR_INVALID_CONSUMPTION is -1010, staying below the response codes above.
     */
    private static final int ERROR_BASE = -1000;
    private static final int ERROR_REMOTE_EXCEPTION = ERROR_BASE - 1;
    private static final int ERROR_BAD_RESPONSE = ERROR_BASE - 2;
    private static final int ERROR_VERIFICATION_FAILED = ERROR_BASE - 3;
    private static final int ERROR_SEND_INTENT_FAILED = ERROR_BASE - 4;
    private static final int ERROR_USER_CANCELLED = ERROR_BASE - 5;
    private static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = ERROR_BASE - 6;
    private static final int ERROR_MISSING_TOKEN = ERROR_BASE - 7;
    private static final int ERROR_UNKNOWN_ERROR = ERROR_BASE - 8;
    private static final int ERROR_SUBSCRIPTIONS_NOT_AVAILABLE = ERROR_BASE - 9;
    private static final int ERROR_INVALID_CONSUMPTION = ERROR_BASE - 10;

    /**
     * Interface object produced by Stub.asInterface on connection, null until then and again after
     * a disconnect; typed Object because every call goes through the Method fields below.
     */
    private Object inAppBillingService = null;
    private Class inAppBillingServiceClass = null;
    private Method inAppBillingServiceIsBillingSupportedMethod = null;
    private Method inAppBillingServiceGetSkuDetails = null;
    private Method inAppBillingServiceGetPurchasesMethod = null;
    private Method inAppBillingServiceGetBuyIntentMethod = null;
    private Method inAppBillingServiceStubAsInterfaceMethod = null;
    private Class inAppBillingServiceStubClass = null;

    private ServiceConnection inAppBillingServiceConnection;

    private String publicKey;

    /**
     * inAppBillingConnected becomes true once the first connection setup finishes without an
     * exception, and syncPriceString polls it; inAppBillingSupported records whether
     * isBillingSupported returned 0 for in-app items.
     */
    private boolean inAppBillingConnected;
    private boolean inAppBillingSupported;

    private String applicationPackageName;

    public JBCInAppBillingGoogle() {
        super();

        // A reflection failure is printed and leaves the remaining Method fields null; later calls
        // through them then throw inside the try blocks that wrap them.
        try {
            this.inAppBillingServiceClass = Class.forName("com.android.vending.billing.IInAppBillingService");

            this.inAppBillingServiceIsBillingSupportedMethod = inAppBillingServiceClass.getMethod("isBillingSupported", int.class, String.class, String.class);
            this.inAppBillingServiceGetSkuDetails = inAppBillingServiceClass.getMethod("getSkuDetails", int.class, String.class, String.class, Bundle.class);
            this.inAppBillingServiceGetBuyIntentMethod = inAppBillingServiceClass.getMethod("getBuyIntent", int.class, String.class, String.class, String.class, String.class);
            this.inAppBillingServiceGetPurchasesMethod = inAppBillingServiceClass.getMethod("getPurchases", int.class, String.class, String.class, String.class);

            // Stub is a nested class of the interface, found by simple name among the declared
            // classes; its static asInterface(IBinder) turns the bound binder into the interface
            // object.
            Class<?>[] classes = inAppBillingServiceClass.getDeclaredClasses();

            Class<?> inAppBillingServiceStubClass = null;

            for (Class<?> cls : classes) {
                cls.getSimpleName();
                if (cls.getSimpleName().equals("Stub")) {
                    inAppBillingServiceStubClass = cls;
                }
            }

            // Without a Stub, asInterface stays null, so onServiceConnected fails inside its try
            // block and the service is never marked connected.
            if (inAppBillingServiceStubClass != null) {
                this.inAppBillingServiceStubAsInterfaceMethod = inAppBillingServiceStubClass.getMethod("asInterface", IBinder.class);
            }
        } catch (Exception reflectionException) {

            reflectionException.printStackTrace();
        }
    }

    @Override
    public void register(JBCApplication application, String publicKey) {
        // Must run before bindService and unbindService, since it creates the ServiceConnection
        // they pass; the package name goes with every service call.
        super.register(application, publicKey);

        this.publicKey = publicKey;
        this.applicationPackageName = application.getPackageName();

        this.inAppBillingServiceConnection = new BillingServiceConnection();
    }

    @Override
    public void bindService(Context context) {
        // Binds only when the package manager resolves the billing intent to at least one service;
        // otherwise, or if anything throws, nothing is bound and the connection callbacks never
        // run.
        try {
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");

            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
            if (!services.isEmpty()) {
                context.bindService(serviceIntent, this.inAppBillingServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception glssPackageNotFoundException) {
        }
    }

    /**
     * The lifecycle hooks need no work for this store; the binding alone drives connection state.
     */
    @Override
    public void startService(Context context) {
    }

    @Override
    public void stopService(Context context) {
    }

    @Override
    public void pauseService(Context context) {
    }

    @Override
    public void resumeService(Context context) {
    }

    @Override
    public void unbindService(Context context) {
        // Exceptions, such as unbinding a connection that was never bound, are swallowed.
        try {
            context.unbindService(this.inAppBillingServiceConnection);
        } catch (Exception lossException) {
        }
    }

    @Override
    public void purchase(final String productId, final OnPurchaseListener listener) {

        // The current activity must be a JBCActivity so the result can reach the listener;
        // otherwise the call returns with no callback.
        Activity currentActivity = this.sharedApplication.get().getCurrentActivity();
        if (currentActivity == null || !(currentActivity instanceof JBCActivity)) {
            return;
        }

        // The result listener is installed only when the activity opts into in-app handling; the
        // buy intent below is launched either way.
        if (((JBCActivity)currentActivity).useInApp()) {
            this.purchasingActivity = (JBCActivity) currentActivity;
            this.purchasingActivity.setOnActivityResultListener(new JBCActivity.OnActivityResultListener() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The result extras carry the response code, the purchase JSON and its
                    // signature; a missing code counts as RESPONSE_ERROR.
                    int responseCode = data.getIntExtra(BUNDLE_RESPONSE_CODE, RESPONSE_ERROR);
                    String purchaseData = data.getStringExtra(BUNDLE_IN_APP_PURCHASE_DATA);
                    String dataSignature = data.getStringExtra(BUNDLE_IN_APP_DATA_SIGNATURE);
                    JSONObject jo = null;
                    try {
                        // Missing or malformed purchase JSON throws here, so neither listener
                        // callback runs and the activity keeps this result listener.
                        jo = new JSONObject(purchaseData);

                        if (responseCode == JBCInAppBillingGoogle.RESPONSE_OK) {
                            // Ownership is granted only for an OK response whose purchase data
                            // verifies against the registered public key; everything else falls
                            // through to onPurchaseError with the raw code, e.g. an OK response
                            // with a bad signature reports error 0.
                            if (JBCInAppSecurity.verifyPurchase(JBCInAppBillingGoogle.this.publicKey, purchaseData, dataSignature)) {

                                // The owned key comes from the purchase JSON's productId, not from
                                // the productId argument.
                                String owned_id = jo.getString("productId");
                                setOwned(true, owned_id);
                                if (listener != null) {
                                    listener.onPurchaseComplete(owned_id);
                                }

                                new StringBuilder("OWNED : ").append( jo.toString() );
                                // Clearing the listener and purchasingActivity ends the flow, so a
                                // later activity result is not handled as this purchase.
                                JBCInAppBillingGoogle.this.purchasingActivity.setOnActivityResultListener(null);
                                JBCInAppBillingGoogle.this.purchasingActivity = null;
                                return;
                            }
                        }

                        if (listener != null) {
                            listener.onPurchaseError(productId, responseCode);
                        }
                        JBCInAppBillingGoogle.this.purchasingActivity.setOnActivityResultListener(null);
                        JBCInAppBillingGoogle.this.purchasingActivity = null;

                    } catch (Exception jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            });
        }

        try {
            // If the service is not yet connected, invoking on a null target throws and the
            // purchase silently does nothing.
            Bundle buyIntentBundle = (Bundle) this.inAppBillingServiceGetBuyIntentMethod.invoke(
                    this.inAppBillingService,
                    JBCInAppBillingGoogle.BILLING_VERSION,
                    this.applicationPackageName,
                    productId,
                    "inapp",
                    ""
            );

            // Only an OK response launches the store's purchase screen; the outcome comes back
            // through the result listener set above.
            if (buyIntentBundle.getInt(BUNDLE_RESPONSE_CODE, JBCInAppBillingGoogle.RESPONSE_ERROR) == RESPONSE_OK) {

                PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUNDLE_BUY_INTENT);
                currentActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
            }
        } catch (Exception reflectionException) {
        }
    }

    @Override
    public void syncPriceString(final String[] productStringKeys) {

        // Runs on a new thread because it busy-waits, sleeping 0.05 per check through JBThread,
        // until both the interface object exists and the connected flag is set.
        JBThread.runAsync(new Runnable() {

            @Override
            public void run() {

                while (JBCInAppBillingGoogle.this.inAppBillingService == null || !JBCInAppBillingGoogle.this.inAppBillingConnected) {
                    JBThread.sleepCurrentThreadUnException(0.05f);
                }

                // No prices are requested when billing is unsupported.
                if (!JBCInAppBillingGoogle.this.inAppBillingSupported) {
                    return;
                }

                // Product ids go to the service as a string list under ITEM_ID_LIST.
                ArrayList<String> idListBundleList = new ArrayList<String>();
                for (String productId : productStringKeys) {
                    idListBundleList.add(productId);
                }
                Bundle idListBundle = new Bundle();
                idListBundle.putStringArrayList(JBCInAppBillingGoogle.BUNDLE_ITEM_ID_LIST, idListBundleList);

                try {
                    Bundle returnBundle = (Bundle) JBCInAppBillingGoogle.this.inAppBillingServiceGetSkuDetails.invoke(
                            JBCInAppBillingGoogle.this.inAppBillingService,
                            JBCInAppBillingGoogle.BILLING_VERSION,
                            JBCInAppBillingGoogle.this.applicationPackageName,
                            JBCInAppBillingGoogle.ITEM_IN_APP,
                            idListBundle
                    );

                    // Here a missing code reads as 0, which equals RESPONSE_OK.
                    int response = returnBundle.getInt(BUNDLE_RESPONSE_CODE);

                    if (response == RESPONSE_OK) {

                        ArrayList<String> responseList = returnBundle.getStringArrayList(BUNDLE_DETAILS_LIST);

                        Iterator<String> it = responseList.iterator();
                        while(it.hasNext()) {

                            // Each entry is one product's JSON; a parse error or missing field
                            // ends the whole loop through the outer catch, leaving later products
                            // unpriced.
                            JSONObject object = new JSONObject(it.next());

                            String productId = object.getString("productId");
                            String price = object.getString("price");
                            // price is the display string and price_amount_micros the amount, e.g.
                            // "1990000" becomes 1.99.
                            double priceValue = Double.parseDouble( object.getString("price_amount_micros") ) / 1000000.0;  // micro-units to currency units

                            JBCInAppService.putPrice(productId, price, priceValue, true);
                        }
                    }

                } catch (Exception reflectionException) {
                }
            }
        }, JBThread.Type.NEW);
    }

    /**
     * Receives the binder once binding succeeds; the first successful callback converts it, checks
     * billing support, restores verified owned products and then sets the flag that
     * syncPriceString waits on.
     */
    class BillingServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            try {
                // asInterface is static, hence the null target.
                JBCInAppBillingGoogle.this.inAppBillingService = JBCInAppBillingGoogle.this.inAppBillingServiceStubAsInterfaceMethod.invoke(null, new Object[] {service});
                // Setup runs once per instance; a later reconnection only refreshes the interface
                // object.
                if (!JBCInAppBillingGoogle.this.inAppBillingConnected) {

                    JBCInAppBillingGoogle.this.inAppBillingSupported = ((Integer)JBCInAppBillingGoogle.this.inAppBillingServiceIsBillingSupportedMethod.invoke(JBCInAppBillingGoogle.this.inAppBillingService, JBCInAppBillingGoogle.BILLING_VERSION, JBCInAppBillingGoogle.this.applicationPackageName, JBCInAppBillingGoogle.ITEM_IN_APP)).intValue() == 0;
                    new StringBuilder("IN APP BILLING CONNECTED : ").append(JBCInAppBillingGoogle.this.inAppBillingSupported);

                    if (JBCInAppBillingGoogle.this.inAppBillingSupported) {

                        // The null continuation token requests the first page of owned purchases;
                        // no further pages are fetched.
                        Bundle ownedItems = (Bundle)JBCInAppBillingGoogle.this.inAppBillingServiceGetPurchasesMethod.invoke(JBCInAppBillingGoogle.this.inAppBillingService, JBCInAppBillingGoogle.BILLING_VERSION, JBCInAppBillingGoogle.this.applicationPackageName, JBCInAppBillingGoogle.ITEM_IN_APP, null);

                        int response = ownedItems.getInt(BUNDLE_RESPONSE_CODE);

                        if (response == JBCInAppBillingGoogle.RESPONSE_OK) {

                            ArrayList<String> productIdsOwned = ownedItems.getStringArrayList(JBCInAppBillingGoogle.BUNDLE_IN_APP_PURCHASE_ITEM_LIST);
                            ArrayList<String> productPurchaseDataList = ownedItems.getStringArrayList(JBCInAppBillingGoogle.BUNDLE_IN_APP_PURCHASE_DATA_LIST);
                            ArrayList<String> productDataSignatureList = ownedItems.getStringArrayList(JBCInAppBillingGoogle.BUNDLE_IN_APP_DATA_SIGNATURE_LIST);

                            // The three lists are parallel by index; a product is marked owned
                            // only when its data verifies against its signature, and unverified
                            // ones are left as they were rather than cleared.
                            for (int i = 0; i < productIdsOwned.size(); ++i) {

                                if (JBCInAppSecurity.verifyPurchase(JBCInAppBillingGoogle.this.publicKey, productPurchaseDataList.get(i), productDataSignatureList.get(i))) {

                                    JBCInAppService.setOwned(true, productIdsOwned.get(i));
                                }

                                new StringBuilder("OWNED : ").append(productIdsOwned.get(i));
                            }
                        }
                    }

                    // Set only after the whole setup, so syncPriceString does not request prices
                    // before owned products are restored.
                    JBCInAppBillingGoogle.this.inAppBillingConnected = true;
                }
            } catch (Exception reflectionException) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the interface object makes syncPriceString wait again and makes purchase
            // calls fail inside their try block until a new connection arrives.
            JBCInAppBillingGoogle.this.inAppBillingService = null;
            JBCInAppBillingGoogle.this.inAppBillingConnected = true;
        }
    };
}
