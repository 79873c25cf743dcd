/*
 * Opens the sticker asset, parses it into a DOM document and turns each category element into a
 * StickerCategory, which reads its own children from the node. The resulting list is stored in a
 * static field that other code reads. If opening or parsing fails, the stack trace is printed and
 * the categories built before the failure are still stored, so the field ends up with a list that
 * may be empty, never null.
 */
package com.privodex.Util.parser;

import android.content.Context;

import com.privodex.Moldiv.deco.sticker.StickerCategory;
import com.privodex.Moldiv.deco.sticker.StickerObject;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the sticker catalogue (assets/xml/stickers.xml) into StickerObject.stickerCategoryList.
 * Each <category> element becomes one StickerCategory, numbered by its order in the file; its
 * <item> children become the category's stickers.
 */
public class XmlParser {

    public static final String STICKER_XML_PATH = "xml/stickers.xml";

    public void parseStickerXML(Context context) {
        ArrayList<StickerCategory> categoryList = new ArrayList<StickerCategory>();

        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(STICKER_XML_PATH);

            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.parse(inputStream);
            // normalize merges adjacent text nodes, so each element's text is read as one piece.
            document.getDocumentElement().normalize();

            NodeList nodeList = document.getElementsByTagName("category");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // The index is the count of categories so far, so the categories are numbered
                    // 0, 1, 2 in file order.
                    categoryList.add(new StickerCategory(node, categoryList.size()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed only if open succeeded; an error while closing is ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }

        // This runs after both success and failure and replaces the whole list rather than adding
        // to it.
        StickerObject.stickerCategoryList = categoryList;
    }
}
