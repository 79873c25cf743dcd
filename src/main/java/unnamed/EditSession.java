package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The edits made to one image. items holds the steps in order, each keeping its result at a
 * file uri; cache holds the decoded result of the latest step.
 */
public final class EditSession {
    public final String url;
    public final List<CollageItem> items = new ArrayList<CollageItem>();
    public final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public EditSession(String url) {
        this.url = url;
    }

    /**
     * A session is active when it edits an image, that is when it was opened with a uri. A bare
     * "file://" (what CollageEditActivity resolves for an intent without a photo) names none.
     */
    public boolean isActive() {
        return !TextUtils.isEmpty(url) && !url.equals("file://");
    }

    /**
     * Brings the cache in line with the steps: the latest step's saved result is decoded into it
     * and the results of steps no longer in the session are dropped.
     */
    public void refresh() {
        String latest = null;
        if (!items.isEmpty()) {
            latest = items.get(items.size() - 1).getUri();
        }
        for (String key : new ArrayList<String>(cache.keySet())) {
            if (!key.equals(latest)) {
                cache.remove(key);
            }
        }
        if (latest != null && !cache.containsKey(latest)) {
            File file = new File(latest.replace("file://", ""));
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    cache.put(latest, bitmap);
                }
            }
        }
    }
}
