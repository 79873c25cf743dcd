/*
 * Reads an XML asset into a list of themes, each with its filters. getParsedThemeListWithFileName
 * opens the file through JBAssetUtil and parses it with the JDK DOM parser. For every theme
 * element it creates an instance of the configured theme class, initializes it from the element,
 * and attaches one filter per filter element inside it. The static class fields let callers
 * substitute subclasses, and the base classes are used when they are unset. Any failure is printed
 * and the method returns null instead of a partial list.
 */
package com.privodex.lib.engine.preset;

import com.privodex.lib.others.util.JBAssetUtil;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("unused")
public class JBPresetThemeParser {

    private static final String TAG = JBPresetThemeParser.class.getSimpleName();

    /**
     * These classes are instantiated for each theme and filter element through newInstance, so
     * they need a public no-argument constructor.
     */
    public static Class JBPresetThemeClass;
    public static Class JBPresetFilterClass;

    private ArrayList<JBPresetTheme> themes;

    private JBPresetTheme currentTheme;

    /**
     * Guards release so it runs once, whether it is called directly or from finalize.
     */
    private boolean release = false;


    public static void initialize() {
        JBPresetThemeClass = JBPresetTheme.class;
        JBPresetFilterClass = JBPresetFilter.class;
    }

    /**
     * Each argument is applied only if it is the base class or a subclass of it; anything else is
     * ignored and the previous class stays. Both arguments must be non-null, because
     * isAssignableFrom is called on them.
     */
    public static void setJBPresetThemeClass(Class theme, Class filter) {
        if (JBPresetTheme.class.isAssignableFrom(theme))
            JBPresetThemeClass = theme;

        if (JBPresetFilter.class.isAssignableFrom(filter))
            JBPresetFilterClass = filter;
    }

    /**
     * Uses a fresh parser on each call, so results from earlier calls never mix in.
     */
    public static ArrayList<JBPresetTheme> parseWithFileName(String fileName) {

        JBPresetThemeParser parser = new JBPresetThemeParser();
        return parser.getParsedThemeListWithFileName(fileName);
    }

    public JBPresetThemeParser() {
        init();
    }

    private void init() {
        themes = new ArrayList<JBPresetTheme>();
    }

    private void release() {
        if (!release) {
            release = true;

            themes.clear();
            currentTheme = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public ArrayList<JBPresetTheme> getParsedThemeListWithFileName(String fileName) {
        try (InputStream inputStream = JBAssetUtil.open(fileName)) {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(inputStream);
            doc.getDocumentElement().normalize();
            NodeList themeNodes = doc.getElementsByTagName("theme");
            for (int themeIndex = 0; themeIndex < themeNodes.getLength(); themeIndex++) {
                Node themeNode = themeNodes.item(themeIndex);
                if (themeNode.getNodeType() == Node.ELEMENT_NODE) {
                    currentTheme = JBPresetThemeClass != null
                            ? (JBPresetTheme) JBPresetThemeClass.newInstance() : new JBPresetTheme();
                    Element themeElement = (Element) themeNode;
                    currentTheme.initWithNode(themeNode);
                    // initWithNode leaves filters unset, so the list is created here before any
                    // filter is added.
                    currentTheme.filters = new ArrayList<>();
                    themes.add(currentTheme);

                    // getElementsByTagName searches all descendants, so filter elements nested at
                    // any depth under this theme are collected.
                    NodeList filterNodes = themeElement.getElementsByTagName("filter");
                    for (int i = 0; i < filterNodes.getLength(); i++) {
                        Node filterNode = filterNodes.item(i);
                        if (filterNode.getNodeType() == Node.ELEMENT_NODE) {
                            JBPresetFilter filter = JBPresetFilterClass != null
                                    ? (JBPresetFilter) JBPresetFilterClass.newInstance() : new JBPresetFilter();
                            filter.initWithNode(filterNode);
                            filter.setTheme(currentTheme);
                            currentTheme.filters.add(filter);
                        }
                    }
                }
            }
            // Returns a copy, so a later release that clears themes leaves the caller's list
            // intact.
            return new ArrayList<>(themes);
        } catch (Exception e) {
            // Themes built before the failure are dropped, and the caller gets null.
            e.printStackTrace();
        }
        return null;
    }


}
