/*
 * Writes text to a timestamped Temp_<millis>.txt file under the feature store path.
 */
package com.privodex.lib.others.util;

import android.content.Context;

import com.privodex.lib.others.JBFeature;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class JBStringUtil {
    static private final String TAG = "JBStringUtil";

    private static String getFilePath(){
        long dateTaken = System.currentTimeMillis();

        return JBFeature.getStorePath() + "/Temp_" + dateTaken + ".txt";
    }

    /**
     * try-with-resources closes the writer even after the explicit close, and any IOException is
     * swallowed after a message is built, so callers see no failure.
     */
    private void writeTextUnexception(String text, Context context) {
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(getFilePath()))) {

            outputStreamWriter.write(text);

            outputStreamWriter.close();

        }
        catch (IOException e) {
            String message = "File write failed: ";
            message += e.toString();
        }
    }
}
