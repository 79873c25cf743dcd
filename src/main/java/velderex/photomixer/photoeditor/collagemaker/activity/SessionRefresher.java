package velderex.photomixer.photoeditor.collagemaker.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

import unnamed.CollageItem;
import unnamed.CollageUtils;

public final class SessionRefresher implements Runnable {
    final CollageEditActivity activity;
    final Bitmap bitmap;
    final CollageItem item;

    final String path;

    public SessionRefresher(CollageEditActivity collageEditActivity, String path, Bitmap bitmap, CollageItem collageItem) {
        this.activity = collageEditActivity;
        this.path = path;
        this.bitmap = bitmap;
        this.item = collageItem;
    }

    @Override
    public final void run() {
        try {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            if (CollageUtils.saveBitmapToPath(this.path, this.bitmap, this.activity) && !this.activity.isDestroyed && !TextUtils.isEmpty(this.path) && new File(this.path.replaceAll("file://", "")).exists()) {
                this.activity.uiHandler.post(new SessionRefreshTask());

            }
        } catch (Throwable th) {
            // Any throwable from the write or the checks shows NoSpaceErrorDialog on the main
            // looper, which drops this item and later ones from the session.
            new Handler(Looper.getMainLooper()).post(new NoSpaceErrorDialog(this.activity, this.item));
        }
    }

    final class SessionRefreshTask implements Runnable {

        @Override
        public final void run() {
            activity.updateSession();
        }

    }
}
