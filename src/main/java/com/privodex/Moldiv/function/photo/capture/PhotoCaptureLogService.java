/*
 * Rewrites the generic capture log events into this app's event names and values, then passes them
 * to JBCLog.logEvent. No method changes the caller's map: edits go into a copy or a new map. The
 * first-action event is dropped.
 */
package com.privodex.Moldiv.function.photo.capture;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;

import java.util.HashMap;
import java.util.Map;

public class PhotoCaptureLogService extends JBGLCaptureLogService {

    //------------------------------------------ Event

    @Override
    public void logEventFirstAction(Map<String, String> logData) {
        // NOTE : not logged.
    }

    @Override
    public void logEventCameraBasic(Map<String, String> logData) {
        Map<String, String> data = new HashMap<>(logData);
        if (data.containsKey("Camera")) {
            // Renames at most one value, since no replacement matches a later test; for example,
            // {Camera=Gallery} is logged as {Camera=Cancel} under ProCamera.
            if (data.get("Camera").equals("Filter"))
                data.put("Camera", "Filters");
            if (data.get("Camera").equals("Setting"))
                data.put("Camera", "Settings");
            if (data.get("Camera").equals("Gallery"))
                data.put("Camera", "Cancel");
        }
        JBCLog.logEvent("ProCamera", data);
    }

    @Override
    public void logEventCameraFilter(Map<String, String> logData) {
        Map<String, String> data = new HashMap<>(logData);
        if (data.containsKey("FilterPack")) {
            // Moves the value to the key FiltersCategory, so the logged map never holds
            // FilterPack.
            data.put("FiltersCategory", data.get("FilterPack"));
            data.remove("FilterPack");
        }
        JBCLog.logEvent("ProCameraFilters", data);
    }

    @Override
    public void logEventCameraFilterPack(Map<String, String> logData) {

        // NOTE : 데이터의 키값으로 이벤트 구분
        String key = logData.keySet().iterator().next();

        // The category comes from the first key the map's iterator returns, so the map needs at
        // least one entry. NATURAL, ELEGANCE, SEXY or CUTE in any letter case (for example cute)
        // give _02; every other key keeps _01.
        String eventName = "ProCameraFiltersCategory_01";

        if (key.toUpperCase().equals("NATURAL"))
            eventName = "ProCameraFiltersCategory_02";
        else if (key.toUpperCase().equals("ELEGANCE"))
            eventName = "ProCameraFiltersCategory_02";
        else if (key.toUpperCase().equals("SEXY"))
            eventName = "ProCameraFiltersCategory_02";
        else if (key.toUpperCase().equals("CUTE"))
            eventName = "ProCameraFiltersCategory_02";

        JBCLog.logEvent(eventName, logData);
    }

    @Override
    public void logEventCameraCollage(Map<String, String> logData) {
        Map<String, String> data = new HashMap<>();
        // Only the All value is kept, under the key Collage; without All the logged value is null.
        data.put("Collage", logData.get("All"));

        JBCLog.logEvent("ProCamera", data);
    }

    @Override
    public void logEventPreviewRoom(Map<String, String> logData) {
        Map<String, String> data = new HashMap<>(logData);
        if (data.containsKey("Preview")) {
            if (data.get("Preview").equals("Delete"))
                data.put("Preview", "Back");
        }
        JBCLog.logEvent("ProCameraPreviewRoom", data);
    }
}
