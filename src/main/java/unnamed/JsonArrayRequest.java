package unnamed;

import com.android.volley.Response;

import org.json.JSONArray;

/**
 * GET request whose answer is a JSON array, handed to the listener as a plain object.
 */
public class JsonArrayRequest extends com.android.volley.toolbox.JsonArrayRequest {

    public JsonArrayRequest(String url, final RequestHelper.Listener listener, RequestHelper.ErrorListener errorListener) {
        super(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                listener.onResponse(response);
            }
        }, RequestHelper.wrap(errorListener));
    }
}
