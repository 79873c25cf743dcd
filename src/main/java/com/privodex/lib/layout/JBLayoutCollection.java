/*
 * Groups layouts under a named entry shown as text or as an image. The map constructor reads name,
 * text, image name, sizes and the premium flag, and multiplies every size by
 * JBLayoutUtil.getDefaultScale. The no-argument constructor gives a text entry named Default with
 * zero sizes. The layouts list starts empty and is filled through getLayouts.
 */
package com.privodex.lib.layout;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JBLayoutCollection {
    public Type type;
    public String name;
    public String imageName;
    public String text;
    public JBSize<Float> ratio = new JBSize<>();
    public JBSize<Float> size = new JBSize<>();
    public float textFontSize;
    public JBSize<Float> imageSize = new JBSize<>();
    public boolean premium;
    private List<JBLayout> layouts = new  ArrayList<>();

    public enum Type {
        NONE, TEXT, IMAGE;

        public static Type fromString(String value) {
            if (value.equals("text")) {
                return TEXT;
            } else if (value.equals("image")) {
                return IMAGE;
            } else {
                return NONE;
            }
        }

        public final String asString() {
            if (this == TEXT) {
                return "text";
            } else if (this == IMAGE) {
                return "image";
            } else {
                return "none";
            }
        }
    }

    /**
     * imageName stays null here, and text and name are both "Default".
     */
    public JBLayoutCollection() {
        type = Type.TEXT;
        name = "Default";
        text = "Default";
        ratio = JBSize.getFloatZeroSize();
        size = JBSize.getFloatZeroSize();
        textFontSize = 0;
        imageSize = JBSize.getFloatZeroSize();
        premium = false;
    }

    /**
     * The type attribute is optional: a missing one becomes the empty string and so NONE. The
     * ratio is never read from attributes.
     */
    public JBLayoutCollection(Map<String, String> attrMap) {

        // Type.
        type = JBLayoutCollection.Type.fromString(attrMap.containsKey("type") ? attrMap.get("type") : "");

        // Name (필수).
        name = attrMap.get("name");

        // Text (타입 텍스트일 때 필수).
        text = attrMap.get("text");

        // ImageName (타입 이미지일 때 필수).
        imageName = attrMap.get("image");

        // Size (필수).
        size.set(JBLayoutUtil.getFloatSize(attrMap.get("size")));

        // 기본 스케일에 맞춰 사이즈 조정
        size.set(size.width * JBLayoutUtil.getDefaultScale(), size.height * JBLayoutUtil.getDefaultScale());

        // Text FontSize (텍스트 타입이면서 옵셔널).
        if (attrMap.containsKey("text_font_size")) {
            // Fonts and sizes share one scale. With scale 2, a size of 100 by 40 becomes 200 by 80
            // and text_font_size 12 becomes 24, while an absent font size gives 15 × 2 = 30.
            textFontSize = Float.parseFloat(attrMap.get("text_font_size")) * JBLayoutUtil.getDefaultScale();
        } else {
            textFontSize = JBLayoutUtil.getDefaultScale() * 15f;
        }

        // Image Size (이미지 타입이면서 옵셔널).
        if (attrMap.containsKey("image_size")) {
            imageSize.set(JBSize.getFloatSize(attrMap.get("image_size")));
        } else {
            // An absent image_size defaults to 20 by 20 before scaling, so 40 by 40 at scale 2.
            imageSize.set(20f, 20f);
        }

        // ImageSize
        imageSize.set(imageSize.width * JBLayoutUtil.getDefaultScale(), imageSize.height * JBLayoutUtil.getDefaultScale());

        // Premium.
        if (attrMap.containsKey("premium")) {
            premium = Integer.parseInt(attrMap.get("premium")) == 1;
        }
    }

    //////////////////////////////// Setter & Getter

    public JBLayout.Type getFirstLayoutType() {
        // The list must hold at least one entry; a null first entry gives NONE.
        JBLayout layout = layouts.get(0);
        return (layout != null ? layout.type : JBLayout.Type.NONE);
    }

    public List<JBLayout> getLayouts() {
        // Live list; layouts added here are the ones log and getFirstLayoutType see.
        return layouts;
    }

    //////////////////////////////// Thumbnail

    public Bitmap getThumbnailBitmap() {
        return null;
    }

    public Drawable getThumbnailDrawable() {
        // Looks the drawable up by imageName, which the map constructor reads from the image
        // attribute.
        return JBResource.getDrawable(imageName);
    }

    //////////////////////////////// Debug

    public void log() {
        // Logs the collection name, then calls each layout's own log.
        String logText;

        logText = "Collection : " + name;
        Log.d("JBLayoutCollection", logText);

        for (JBLayout layout : getLayouts()) {
            layout.log();
        }
    }
}
