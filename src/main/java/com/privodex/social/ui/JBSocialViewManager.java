/*
 * Hosts a JBSocialViewable screen inside a parent layout and turns its events into OnEventListener
 * calls or share intents. The constructor attaches the screen's view full-size and registers for
 * its events. setOriginalBitmap must supply the saved file path before any share, since launchMore
 * and launchSocial build the file Uri from it. Navigation and save events reach the listener as
 * coarser Event values; MORE opens a chooser of other apps and network events open that app
 * directly. releaseSocialViewable detaches the screen and is also run from finalize.
 */
package com.privodex.social.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.Toast;

import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JBSocialViewManager implements JBSocialViewable.OnEventListener {

    private static final String TAG = "SocialViewMan";

    public enum Event {
        SAVE_COMPLETED,
        BACK,
        HOME,
        EDIT,
    }

    private Bitmap thumbnailBitmap;
    private Bitmap originalBitmap;
    private String originalFilePath;

    private ViewGroup parentLayout;
    private JBSocialViewable socialViewable;

    private JBMetadata originalMetadata;

    private OnEventListener listener;

    /**
     * With a null socialViewable nothing is registered or attached; a null parentLayout skips
     * attaching but the listener is still registered.
     */
    public JBSocialViewManager(ViewGroup parentLayout, JBSocialViewable socialViewable, Bitmap thumbnailBitmap) {
        super();

        this.parentLayout = parentLayout;
        this.socialViewable = socialViewable;
        this.thumbnailBitmap = thumbnailBitmap;

        if (this.socialViewable != null) {
            this.socialViewable.setOnEventListener(this);

            if (parentLayout != null) {
                parentLayout.addView(socialViewable.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Detaches the view when the garbage collector finalizes this manager, unless
        // releaseSocialViewable already did.
        releaseSocialViewable();

        super.finalize();
    }

    public JBSocialViewable getSocialViewable() {
        return socialViewable;
    }

    public void launchMore() {
        Context context = parentLayout.getContext();

        Intent intent = new Intent(Intent.ACTION_SEND);
        // Needs originalFilePath from setOriginalBitmap; the Uri is built before any app lookup.
        Uri uri = Uri.fromFile(new File(originalFilePath));

        intent.setType("image/*");

        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        List<Intent> targetIntents = new ArrayList<Intent>();
        for (ResolveInfo info : matches) {

            // Leaves out the five networks that have their own buttons, so the chooser offers only
            // other apps.
            if (info.activityInfo.packageName.equals(JBSocialType.INSTAGRAM.getPackageName())
                    || info.activityInfo.packageName.equals(JBSocialType.FACEBOOK.getPackageName())
                    || info.activityInfo.packageName.equals(JBSocialType.TUMBLR.getPackageName())
                    || info.activityInfo.packageName.equals(JBSocialType.TWITTER.getPackageName())
                    || info.activityInfo.packageName.equals(JBSocialType.FLICKR.getPackageName())) {
                // pass.
            } else {

                Intent target = new Intent(Intent.ACTION_SEND);

                target.setType("image/*");
                target.putExtra(Intent.EXTRA_STREAM, uri);
                target.setPackage(info.activityInfo.packageName);
                // The explicit component makes each chooser entry open exactly the activity that
                // was matched.
                target.setComponent(new ComponentName(
                        info.activityInfo.packageName, info.activityInfo.name));

                targetIntents.add(target);
            }
        }

        // The first remaining intent becomes the chooser target; the rest are passed as initial
        // intents, so each app appears once. With no other app matching, nothing is launched.
        if (targetIntents.isEmpty()) {
            return;
        }
        Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), null);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[0]));

        JBFeature.startActivityExternal(chooserIntent);
    }

    public void launchSocial(JBSocialViewable.Event event) {
        Context context = parentLayout.getContext();

        String socialName   = event.asSocialType().getName();
        Uri uri             = Uri.fromFile(new File(originalFilePath));


        try {
            // getPackageInfo throws NameNotFoundException when the network's app is not installed,
            // which leads to the toast below.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(event.asSocialType().getPackageName(), PackageManager.GET_ACTIVITIES);

            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Limits the intent to the package and lets that app choose which of its activities
            // gets the image.
            intent.setPackage(packageInfo.applicationInfo.packageName);

            JBFeature.startActivityExternal(intent);
        } catch (PackageManager.NameNotFoundException e) {

            // Puts the network's display name into the localized install message.
            Toast.makeText(context, String.format(JBResource.getString("share_app_install_message"), socialName), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocialViewEvented(JBSocialViewable socialViewable, JBSocialViewable.Event eventType, Map<String, Object> params) {

        // Without a listener no event is handled, including the share launches below.
        if (listener != null) {

            // Each event is first passed on unchanged with its params, and only then mapped.
            listener.socialViewManagerViewOnEvented(this, eventType, params);

            if (eventType == JBSocialViewable.Event.BACK) {
                listener.socialViewManagerOnEvented(this, JBSocialViewManager.Event.BACK);

            } else if (eventType == JBSocialViewable.Event.EDIT || eventType == JBSocialViewable.Event.EDIT_MORE_PIC) {
                // EDIT and EDIT_MORE_PIC both become EDIT.
                listener.socialViewManagerOnEvented(this, JBSocialViewManager.Event.EDIT);

            } else if (eventType == JBSocialViewable.Event.HOME) {
                listener.socialViewManagerOnEvented(this, JBSocialViewManager.Event.HOME);

            } else if (eventType == JBSocialViewable.Event.SAVED) {
                listener.socialViewManagerOnEvented(this, JBSocialViewManager.Event.SAVE_COMPLETED);

            } else if (eventType == JBSocialViewable.Event.MORE) {
                launchMore();

            } else if (eventType == JBSocialViewable.Event.PROMOTION) {
                // nothing to launch

            } else {
                // Every event not matched above lands here; asSocialType turns the five network
                // events into their networks and any other event into NONE.
                launchSocial(eventType);
            }
        }
    }

    public void releaseSocialViewable() {
        if (socialViewable != null) {
            // Clearing the field makes a second call do nothing; setOriginalBitmap and
            // setSaveViewSaveProgress use the screen, so call them before release.
            parentLayout.removeView(socialViewable.getView());
            socialViewable = null;
        }
    }

    public void setListener(OnEventListener listener) {
        this.listener = listener;
    }

    public void setOriginalBitmap(Bitmap originalBitmap, String originalFilePath, JBMetadata originalMetadata) {
        // Marks the screen saved only when it is not already marked.
        if (!socialViewable.getSaveCompleted()) {
            socialViewable.setSaveCompleted(true);

        }
        this.originalBitmap = originalBitmap;
        this.originalMetadata = originalMetadata;
        this.originalFilePath = originalFilePath;
    }

    public void setSaveViewSaveProgress(float percent, boolean setNumber) {
        socialViewable.setSaveProgress(percent, setNumber);
    }


    public interface OnEventListener {
        void socialViewManagerOnEvented(JBSocialViewManager socialViewManager, JBSocialViewManager.Event eventType);

        void socialViewManagerViewOnEvented(JBSocialViewManager socialViewManager, JBSocialViewable.Event eventType, Map<String, Object> params);
    }

}
