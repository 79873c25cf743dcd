/*
 * Reads an SVG asset with a DOM parser, takes the d attribute of its first path element and hands
 * it to SVGSmartParser to build an SVGSmartPath.
 */
package unnamed;

import android.content.Context;

import java.io.InputStream;

import com.larvalabs.svgandroid.SVGSmartParser;
import com.larvalabs.svgandroid.SVGSmartPath;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SVGSmartPath 로딩 클래스
 *
 */
public final class SvgAssetLoader {

    /**
     * SVGSmartPath 생성
     * @return SVGSmartPath
     */
    public static SVGSmartPath makeSmartPath(String pathData) {
        return SVGSmartParser.makeSmartPath(pathData);
    }

    /**
     * assets 의 SVG 파일 로딩 메소드
     */
    public static SVGSmartPath loadFromAssets(Context context, String assetFileName) {
        String pathData = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            InputStream in = context.getAssets().open(assetFileName);
            Document doc;
            try {
                doc = builder.parse(in);
            } finally {
                // Closed in finally, so the asset stream is released whether parsing succeeds or
                // throws.
                in.close();
            }

            doc.getDocumentElement().normalize();

            // 첫 번째 path 요소의 d 속성
            NodeList smartNodeList = doc.getElementsByTagName("path");
            // Only the first path element is used; if there is none, item(0) is null and the
            // dereference throws inside the try.
            Element smartElement = (org.w3c.dom.Element) smartNodeList.item(0);
            pathData = smartElement.getAttribute("d");
        } catch (Exception e) {
            // Any failure is only printed and leaves pathData null, which is still passed on to
            // makeSmartPath.
            e.printStackTrace();
        }

        return makeSmartPath(pathData);
    }

}
