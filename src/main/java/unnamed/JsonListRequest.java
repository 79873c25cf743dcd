package unnamed;

import com.android.volley.Response;

import org.json.JSONArray;

/**
 * GET request whose answer is a JSON array.
 */
public class JsonListRequest extends com.android.volley.toolbox.JsonArrayRequest {

    public JsonListRequest(String url, Response.Listener<JSONArray> listener, RequestHelper.ErrorListener errorListener) {
        super(url, listener, RequestHelper.wrap(errorListener));
    }
}
