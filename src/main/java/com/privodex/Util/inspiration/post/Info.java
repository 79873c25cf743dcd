package com.privodex.Util.inspiration.post;

import org.json.JSONException;
import org.json.JSONObject;

public class Info {
    public String userName;
    public String postId;
    public String postLink;
    public String lowImagePath;
    public String standardImagePath;
    public String thumbImagePath;

    public Boolean loaded;

    public String toString() {
        return "userName:" + userName + " postId:" + postId + " postLink:" + postLink + " lowImagePath:" + lowImagePath + " standardImagePath:" + standardImagePath + " thumbImagePath:" + thumbImagePath;
    }

    /**
     * Reads one post: caption.from.username (null when the post has no caption), id, link and the
     * url of the three image sizes. If a
     * key is missing, parsing stops there, so earlier fields stay set and the later ones,
     * including loaded, stay null.
     */
    public Info(JSONObject containData) {
        try {
            JSONObject caption = containData.optJSONObject("caption");
            this.userName = caption == null ? null : caption.getJSONObject("from").getString("username");
            this.postId = containData.getString("id");
            this.postLink = containData.getString("link");
            this.lowImagePath = containData.getJSONObject("images").getJSONObject("low_resolution").getString("url");
            this.standardImagePath = containData.getJSONObject("images").getJSONObject("standard_resolution").getString("url");
            this.thumbImagePath = containData.getJSONObject("images").getJSONObject("thumbnail").getString("url");
            this.loaded = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
