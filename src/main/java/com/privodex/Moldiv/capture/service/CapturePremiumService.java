/*
 * Connects the capture screen's premium features to the shop, the in-app banner and the
 * free-unlock dialog. The two present methods build an options map from the InAppType, open a
 * ShopView, store it in shopView and register this object as its listener. Close and purchase
 * events from the shop then return through onInAppShopViewClosed and onInAppShopViewPurchased.
 * Purchases are reduced to FILTER, LAYOUT or FULL and reported through callback.
 */
package com.privodex.Moldiv.capture.service;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopUpgradeControl;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppFree;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.others.JBThread;

import java.util.HashMap;

public class CapturePremiumService extends JBGLCapturePremiumService implements ShopView.OnListener {

    private static final String TAG = "CapturePremiumService";

    /**
     * Latest presented shop, read by getShopView, releaseInAppView and the delayed entrance
     * animation, and cleared when releaseShopView's dismissal completes.
     */
    private ShopView shopView;
    /**
     * Receives purchase, free-unlock, will-appear and will-close events; showFreeDialog uses it
     * without a null check, so it must be set before that dialog completes.
     */
    public Callback callback;

    // This return the in-app banner object.

    public View getInAppBanner(Context context, InAppType inAppType) {
        // The type goes through getInAppBannerType, so any type other than LAYOUT, FULL included,
        // yields the filter banner.
        return InAppBanner.getBanner(context, getInAppBannerType(inAppType));
    }

    // This returns the height of the in-app banner for the given type.

    public int getInAppBannerHeight(InAppType settingInAppType) {
        return InAppBanner.getBannerHeight(getInAppBannerType(settingInAppType));
    }

    // This animates the in-app banner.

    public void animateInAppBanner(View bannerView) {
        ((InAppBanner)bannerView).animate(null);
    }

    // This present the shop view.

    public View presentShopView(ViewGroup viewController, JBGLCapturePremiumService.InAppType inAppType, final Runnable presentCompletion) {
        // LAYOUT and FILTER each target their own product key; any other type sets no target key
        // and asks the shop to ignore the background.
        HashMap<String, String> options = new HashMap<>();

        if (inAppType == InAppType.LAYOUT) {
            options.put("targetInAppKey", "moldiv.iap001.frame");
            options.put("accessPoint", "CameraMagazine");
        } else if (inAppType == InAppType.FILTER) {
            options.put("targetInAppKey", "moldiv.iap002.effect");
            options.put("accessPoint", "CameraFilters");
        } else {
            options.put("accessPoint", "CameraSettings");
            options.put("ignoreBackground", "true");
        }

        // The first Completable reports will-appear to callback; the second only forwards to
        // presentCompletion when it is non-null.
        ShopView shopView = ShopView.presentInAppShopView(viewController, options, new ShopWillAppearCompletable(), new ShopView.Completable() {
            @Override
            public void complete(ShopView view) {
                if (presentCompletion != null) {
                    presentCompletion.run();
                }
            }
        });

        // Registering as listener routes the shop's close and purchase events to this class's
        // OnListener methods.
        shopView.viewController = viewController;
        shopView.setOnListener(this);

        this.shopView = shopView;

        return shopView;
    }

    // This present the shop view without animation.

    public View presentShopViewWithoutAnimation(ViewGroup viewController, JBGLCapturePremiumService.InAppType inAppType, final Runnable initCompletion, final Runnable presentCompletion) {
        // Final because the delayed ShopAnimateRunnable reuses this same map when it animates the
        // shop in.
        final HashMap<String, String> options = new HashMap<>();

        if (inAppType == InAppType.LAYOUT) {
            options.put("targetInAppKey", "moldiv.iap001.frame");
            options.put("accessPoint", "CameraMagazine");
        } else if (inAppType == InAppType.FILTER) {
            options.put("targetInAppKey", "moldiv.iap002.effect");
            options.put("accessPoint", "CameraFilters");
        } else {
            options.put("accessPoint", "CameraSettings");
            options.put("ignoreBackground", "true");
        }

        // The shop is added without its entrance animation, which starts later from the video
        // callback set below.
        ShopView shopView = ShopView.presentInAppShopViewWithoutAnimation(viewController, options, new ShopWillAppearWithoutAnimationCompletable(), new ShopView.Completable() {
            @Override
            public void complete(ShopView view) {
                if (presentCompletion != null) {
                    presentCompletion.run();
                }
            }
        });

        // The delayed animation and its completion read this field, not the local variable, so
        // they act on whichever shop is stored when they run.
        this.shopView = shopView;

        shopView.viewController = viewController;
        shopView.setOnListener(this);
        shopView.setVideoCallback(new ShopUpgradeControl.VideoStateCallback() {
            @Override
            public void videoPrepared() {

                // This runs initCompletion, then animates the shop view after a delay of 0.15 seconds.

                if (initCompletion != null) {
                    initCompletion.run();
                }

                JBThread.runAsync(new ShopAnimateRunnable(), JBThread.Type.MAIN, 0.15f);
            }

            // This animate the shop view.

            class ShopAnimateRunnable implements Runnable {
                @Override
                public void run() {
                    ShopView.animateInAppShopView(CapturePremiumService.this.shopView, options, new ShopAnimateCompletable());
                }

                // This set video callback of the shop view into null, end ignoring all events.

                class ShopAnimateCompletable implements ShopView.Completable {
                    @Override
                    public void complete(ShopView mConcreteView) {
                        // Clearing the video callback stops a later videoPrepared from animating
                        // the shop a second time.
                        CapturePremiumService.this.shopView.setVideoCallback(null);
                        JBCInteraction.endIgnoringAllEvents();
                    }
                }
            }

        });

        return shopView;
    }

    // This animate shop view.

    public void animateShopView(View shopView, HashMap<String, String> options, final Runnable presentCompletion) {
        // The view is cast, so it must be a ShopView such as one returned by the present methods.
        ShopView.animateInAppShopView((ShopView)shopView, options, new ShopView.Completable() {
            @Override
            public void complete(ShopView view) {
                if (presentCompletion != null) {
                    presentCompletion.run();
                }
            }
        });
    }

    // This returns the current shop view.

    public ShopView getShopView() {
        return shopView;
    }

    // This release the InAppView.

    public void releaseInAppView() {
        JBCAbstractInAppView sharedInAppView = JBCAbstractInAppView.getSharedInAppView();
        // shopView must have been set by a present call and not yet cleared by releaseShopView.
        shopView.onInAppViewClosed(sharedInAppView);
    }

    // This dismiss the shop view.

    public void releaseShopView(View shopView, final Runnable presentCompletion) {
        // The field is cleared only in the completion, so getShopView still returns the shop while
        // it is being dismissed.
        ShopView.dismissInAppShopView((ShopView)shopView, null, new Runnable() {
            @Override
            public void run() {
                CapturePremiumService.this.shopView = null;
                if (presentCompletion != null) {
                    presentCompletion.run();
                }
            }
        });
    }

    // This set the callback.

    public void setServiceCallback(Callback callback) {
        this.callback = callback;
    }

    // This returns whether the free type has been unlocked.

    public boolean getFreed(FreeType freeType) {
        // Only FILTER reads the per-key "Filter" flag; every other FreeType checks the general
        // freed state.
        if (freeType == FreeType.FILTER) {
            return JBCInAppFree.getFreedForKey("Filter");
        } else {
            return JBCInAppFree.getFreed();
        }
    }

    // This show free dialog.

    public void showFreeDialog(final FreeType freeType, String inAppLink) {
        // On a completed dialog, callback is told this free type was unlocked; nothing is reported
        // when it is not completed.
        JBCInAppFree.showDialog(new JBCInAppFree.OnDialogListener() {
            @Override
            public void onDialogComplete(boolean complete) {
                if (complete) {
                    callback.premiumServiceFreed(CapturePremiumService.this, freeType);
                }
            }
        }, inAppLink, "Filter", "TellFriend_HeavyRain", true, 0f);
    }

    // Whether current purchase is owned by in-app key.

    public boolean getOwnedInApp(InAppType inAppType) {
        // FILTER and LAYOUT check their own product key; any other type, FULL included, checks
        // premium-pack ownership.
        String inAppKey;

        if (inAppType == InAppType.FILTER) {
            inAppKey = "moldiv.iap002.effect";
        } else if (inAppType == InAppType.LAYOUT) {
            inAppKey = "moldiv.iap001.frame";
        } else {
            return JBCInAppService.getOwnedPremiumPack();
        }

        return JBCInAppService.getOwnedInApp(inAppKey);
    }

    // This perform owned in-app based on array that include in-app items.

    public void performOwnedInApp(String[] keys) {

        // Keys are folded into three flags; unknown keys are ignored and an empty array reports
        // nothing.
        boolean filterPurchased = false;
        boolean layoutPurchased = false;
        boolean fullPurchased = false;

        for (String key : keys) {
            if (key.equals("moldiv.iap004.full") || key.equals("moldiv.iap005.full2")) {
                fullPurchased = true;
            } else if (key.equals("moldiv.iap002.effect")) {
                filterPurchased = true;
            } else if (key.equals("moldiv.iap001.frame")) {
                layoutPurchased = true;
            }
        }

        // A full purchase outranks the rest: {"moldiv.iap002.effect", "moldiv.iap004.full"}
        // reports only FULL, while {"moldiv.iap002.effect", "moldiv.iap001.frame"} reports FILTER,
        // then LAYOUT.
        if (!fullPurchased) {
            if (filterPurchased && callback != null) {
                callback.premiumServicePurchased(this, InAppType.FILTER);
            }

            if (layoutPurchased && callback != null) {
                callback.premiumServicePurchased(this, InAppType.LAYOUT);
            }
        } else {
            if (callback != null) {
                callback.premiumServicePurchased(this, InAppType.FULL);
            }
        }
    }

    // This handle delegate from shop view.

    public void onInAppShopViewClosed(View mConcreteView) {
        // Only forwards the close as a will-close event; shopView is left set.
        if (callback != null) {
            callback.premiumServiceShopWillClose(this, mConcreteView);
        }
    }

    public void onInAppShopViewPurchased(final View mConcreteView, String[] inAppKeys) {
        performOwnedInApp(inAppKeys);
    }

    // This convert setting in-app type to banner in-app type.

    private InAppBanner.Type getInAppBannerType(InAppType inAppType) {
        if (inAppType == InAppType.LAYOUT) {
            return InAppBanner.Type.LAYOUT;
        } else {
            return InAppBanner.Type.FILTER;
        }
    }

    // Completable which notifies the callback that the shop will appear.

    class ShopWillAppearCompletable implements ShopView.Completable {
        @Override
        public void complete(ShopView mConcreteView) {
            if (callback != null) {
                callback.premiumServiceShopWillAppear(CapturePremiumService.this, mConcreteView);
            }
        }
    }

    // Completable which notifies the callback that the shop will appear.

    class ShopWillAppearWithoutAnimationCompletable implements ShopView.Completable {
        @Override
        public void complete(ShopView mConcreteView) {
            if (callback != null) {
                callback.premiumServiceShopWillAppear(CapturePremiumService.this, mConcreteView);
            }
        }
    }
}
