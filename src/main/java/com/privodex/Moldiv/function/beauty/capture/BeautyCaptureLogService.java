/*
 * Maps the generic capture log events onto beauty camera event names. Each override builds a new
 * map from the incoming parameters, renames keys or values, and passes the result to
 * JBCLog.logEvent. First-action events are dropped.
 */
package com.privodex.Moldiv.function.beauty.capture;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;

import java.util.HashMap;
import java.util.Map;

public class BeautyCaptureLogService extends JBGLCaptureLogService {

    @Override
    public void logEventCameraBasic(Map<String, String> params) {

        // Copied so the caller's map is left unchanged by the renames below.
        Map<String, String> customParams = new HashMap<>(params);

        // Each check reads the value as updated so far, but no new value matches a later check, so
        // a value is renamed at most once; e.g. "Gallery" becomes "Cancel".
        if (customParams.containsKey("Camera")) {
            if (customParams.get("Camera").equals("Filter")) {
                customParams.put("Camera", "Filters");
            }
            if (customParams.get("Camera").equals("Setting")) {
                customParams.put("Camera", "Settings");
            }
            if (customParams.get("Camera").equals("Gallery")) {
                customParams.put("Camera", "Cancel");
            }
            if (customParams.get("Camera").equals("Collage")) {
                customParams.put("Camera", "ImageRatio");
            }
        }

        JBCLog.logEvent("BeautyCamera", customParams);
    }

    @Override
    public void logEventFirstAction(Map<String, String> params) {
    }


    @Override
    public void logEventCameraFilterPack(Map<String, String> params) {
        JBCLog.logEvent("BeautyCameraFiltersCategory", params);
    }

    @Override
    public void logEventCameraFilter(Map<String, String> params) {
        Map<String, String> customParams = new HashMap<>(params);

        // Moves the value from key "FilterPack" to key "FiltersCategory"; other keys pass through.
        if (customParams.containsKey("FilterPack")) {
            customParams.put("FiltersCategory", customParams.get("FilterPack"));
            customParams.remove("FilterPack");
        }

        JBCLog.logEvent("BeautyCameraFilters", customParams);
    }

    @Override
    public void logEventCameraCollage(Map<String, String> params) {
        // "Default" logs as "Rectangular" and any other value as "Square"; only ImageRatio is
        // sent, and the other parameters are dropped.
        String ratio = params.get("All").equals("Default") ? "Rectangular" : "Square";

        Map<String, String> customParams = new HashMap<>();
        customParams.put("ImageRatio", ratio);

        JBCLog.logEvent("BeautyCamera", customParams);
    }

    @Override
    public void logEventPreviewRoom(Map<String, String> params) {

        Map<String, String> customParams = new HashMap<String, String>(params);

        // A "Delete" action is reported as "Back"; other Preview values pass unchanged.
        if (customParams.containsKey("Preview")) {
            if (customParams.get("Preview").equals("Delete")) {
                customParams.put("Preview", "Back");
            }
        }

        JBCLog.logEvent("BeautyCameraPreviewRoom", customParams);
    }

}
