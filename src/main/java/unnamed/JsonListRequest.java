package unnamed;

import org.json.JSONArray;

/**
 * GET request whose answer is a JSON array.
 */
public class JsonListRequest extends com.android.volley.toolbox.JsonArrayRequest {

    public JsonListRequest(String url, RequestHelper.ResponseListener<JSONArray> listener, RequestHelper.ErrorListener errorListener) {
        super(url, listener, RequestHelper.wrap(errorListener));
    }
}
