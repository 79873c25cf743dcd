/*
 * Parses a theme XML asset into theme objects holding their filters, and each filter its
 * processes, linking every filter back to its theme and every process back to its filter. parse
 * opens the asset, builds a DOM, and walks the theme elements, handing each filter element to
 * parseFilter, which turns process elements into attribute maps through attributes. Any exception
 * discards the partial result and returns null, and the stream is closed whether parsing succeeds
 * or fails.
 */
package com.privodex.lib.gl.capture.util;

import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureProcess;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.others.util.JBAssetUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the capture themes from an asset XML file (xml/capture_themes_*.xml):
 *
 * <pre>
 * &lt;themes&gt;
 *   &lt;theme name="BASIC" image=".." image_on=".." image_text=".." image_text_on=".."&gt;
 *     &lt;filter name="WARM" image="thumbnail drawable" premium="false" free_with_review="false"
 *             default_opacity="1.0" reset_opacity="false"&gt;
 *       &lt;process name="LUT" opacity="1.0" lut="lut/warm.png"/&gt;
 *     &lt;/filter&gt;
 *   &lt;/theme&gt;
 * &lt;/themes&gt;
 * </pre>
 *
 * A process takes all its attributes (name, opacity, lut, overlay, tex_normal, tex_thumb, blend,
 * fill, blend_opacity); name and opacity are required.
 */
public class JBGLCaptureThemeParser {

    /**
     * The themes in document order; null when the file cannot be read or is malformed.
     */
    public static ArrayList<JBGLCaptureTheme> parse(String assetXml) {
        InputStream inputStream = null;
        try {
            inputStream = JBAssetUtil.open(assetXml);
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.parse(inputStream);
            // normalize merges adjacent text nodes; only attributes are read below.
            document.getDocumentElement().normalize();

            ArrayList<JBGLCaptureTheme> themes = new ArrayList<JBGLCaptureTheme>();

            // Matches theme elements at any depth, in document order.
            NodeList themeNodes = document.getElementsByTagName("theme");
            for (int i = 0; i < themeNodes.getLength(); i++) {
                Element themeElement = (Element) themeNodes.item(i);

                JBGLCaptureTheme theme = new JBGLCaptureTheme();
                theme.name = attribute(themeElement, "name");
                theme.imageName = attribute(themeElement, "image");
                theme.imageOnName = attribute(themeElement, "image_on");
                theme.imageTextName = attribute(themeElement, "image_text");
                theme.imageTextOnName = attribute(themeElement, "image_text_on");

                // This is a descendant search, so a filter element nested anywhere under this
                // theme is included.
                NodeList filterNodes = themeElement.getElementsByTagName("filter");
                for (int j = 0; j < filterNodes.getLength(); j++) {
                    theme.getFilters().add(parseFilter((Element) filterNodes.item(j), theme));
                }

                themes.add(theme);
            }
            return themes;

        } catch (Exception e) {
            e.printStackTrace();
            // A single bad value, such as a non-numeric default_opacity that makes parseFloat
            // throw, gives null for the whole file rather than a partial list.
            return null;

        } finally {
            // inputStream is still null when open threw, and then there is nothing to close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static JBGLCaptureFilter parseFilter(Element filterElement, JBGLCaptureTheme theme) {
        JBGLCaptureFilter filter = new JBGLCaptureFilter();
        filter.theme = theme;
        filter.name = attribute(filterElement, "name");
        filter.imageName = attribute(filterElement, "image");
        // parseBoolean gives true only for "true" in any letter case; a missing attribute (null)
        // or any other text gives false.
        filter.premium = Boolean.parseBoolean(attribute(filterElement, "premium"));
        filter.freeWithReview = Boolean.parseBoolean(attribute(filterElement, "free_with_review"));
        filter.resetOpacity = Boolean.parseBoolean(attribute(filterElement, "reset_opacity"));
        // Without the attribute, defaultOpacity keeps the value the new filter object starts with.
        if (filterElement.hasAttribute("default_opacity")) {
            filter.defaultOpacity = Float.parseFloat(filterElement.getAttribute("default_opacity"));
        }

        NodeList processNodes = filterElement.getElementsByTagName("process");
        for (int k = 0; k < processNodes.getLength(); k++) {
            JBGLCaptureProcess process = new JBGLCaptureProcess();
            process.setFilter(filter);
            // Each process receives every one of its attributes, unfiltered; reading the keys is
            // left to the process.
            process.setProcessAttributes(attributes((Element) processNodes.item(k)));
            filter.getProcesses().add(process);
        }
        return filter;
    }

    private static String attribute(Element element, String name) {
        // The DOM getAttribute returns an empty string for a missing attribute, so hasAttribute is
        // checked first in order to return null instead.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static Map<String, String> attributes(Element element) {
        Map<String, String> map = new HashMap<String, String>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            // Attribute names are unique within an element, so no map entry is overwritten.
            map.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        return map;
    }
}
