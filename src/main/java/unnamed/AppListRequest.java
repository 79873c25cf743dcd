/*
 * Fetches a JSON object by GET with no request body; both constructors adapt the error listener
 * through RequestHelper.wrap, and the second also adapts a RequestHelper.SuccessListener into
 * Volley's listener.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * GET request whose answer is a JSON object.
 */
public class AppListRequest extends JsonObjectRequest {

    public AppListRequest(String url, final Response.Listener<JSONObject> listener, RequestHelper.ErrorListener errorListener) {
        super(Request.Method.GET, url, null, listener, RequestHelper.wrap(errorListener));
    }

    public AppListRequest(String url, final RequestHelper.SuccessListener listener, RequestHelper.ErrorListener errorListener) {
        super(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hands the parsed object on unchanged to the caller's listener.
                listener.onResponse(response);
            }
        }, RequestHelper.wrap(errorListener));
    }
}
