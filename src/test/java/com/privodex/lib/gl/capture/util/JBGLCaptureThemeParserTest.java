/*
 * Checks that the capture theme parser turns the photo themes asset into a list of themes, where
 * each theme holds filters and each filter holds processes. It also checks that an absent asset
 * gives null, not an empty list or an exception. Both tests call the static parse with an asset
 * path and read the returned model objects directly, and they share no state.
 */
package com.privodex.lib.gl.capture.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureProcess;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The capture theme parser on the photo camera's themes file. */
@RunWith(RobolectricTestRunner.class)
public class JBGLCaptureThemeParserTest {

    @Test
    public void readsThemesFiltersAndProcesses() {
        // Themes, filters and processes are checked by position, so reordering entries in the
        // asset breaks these assertions.
        ArrayList<JBGLCaptureTheme> themes = JBGLCaptureThemeParser.parse("xml/capture_themes_photo.xml");

        assertEquals(2, themes.size());
        JBGLCaptureTheme basic = themes.get(0);
        assertEquals("BASIC", basic.name);
        assertEquals("theme_photo_basic_on", basic.imageOnName);
        assertEquals(4, basic.getFilters().size());

        JBGLCaptureFilter normal = basic.getFilters().get(0);
        assertEquals("NORMAL", normal.name);
        assertTrue(normal.getProcesses().isEmpty());
        assertFalse(normal.premium);
        // A zero delta demands exactly 1.0 for a filter with no processes.
        assertEquals(1.0f, normal.defaultOpacity, 0f);

        JBGLCaptureFilter vivid = basic.getFilters().get(3);
        JBGLCaptureProcess lut = vivid.getProcesses().get(0);
        assertEquals("LUT", lut.getName());
        // 0.8 has no exact float form, so a small tolerance is allowed.
        assertEquals(0.8f, lut.getOpacity(), 1e-6f);
        // Identity, not equality: the filter must point back to the very theme object that holds
        // it.
        assertTrue(vivid.theme == basic);

        JBGLCaptureTheme mood = themes.get(1);
        JBGLCaptureFilter mono = mood.getFilters().get(1);
        assertTrue(mono.premium);
        assertEquals(2, mono.getProcesses().size());
        assertEquals("Sketch", mono.getProcesses().get(1).getName());
    }

    @Test
    public void missingFileGivesNull() {
        // A missing asset must give null rather than throw.
        assertNull(JBGLCaptureThemeParser.parse("xml/no_such_themes.xml"));
    }
}
