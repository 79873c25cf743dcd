/*
 * Describes a stamp's source as a Type plus a string-keyed map of paths, and turns that into a
 * Drawable. The setStampInfo overloads fill the type and the map from a sticker category and item,
 * another StampInfo, a map, or alternating key/value arguments. getStampDrawable then reads
 * "assetPath" or "photoStampPath" according to the type. Magazine stamps use a MagazineAttachment
 * that is set separately.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.Moldiv.deco.sticker.StickerCategory;
import com.privodex.Moldiv.deco.sticker.StickerItem;
import com.privodex.Moldiv.deco.sticker.StickerObject;
import com.privodex.Moldiv.layout.model.MagazineAttachment;
import com.privodex.Util.SVGUtil;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBPath;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StampInfo {

    private static final String TAG = "StampInfo";

    public static enum Type {
            BMP,
            PNG,
            GRAY_PNG,
            SVG,
            PHOTO_STAMP,
            MAGAZINE

    }

    private Type type;

    private MagazineAttachment magazineAttachment;

    /**
     * Keys written here include "assetPath", "filePath", "thumbPath", "sourcePath",
     * "categoryFlurry" and "categoryNumber", depending on which setter filled it.
     */
    private Map<String, Object> store = new HashMap<String, Object>();

    /**
     * PNG and an unset type match no branch, so they return null.
     */
    public static Drawable getStampDrawable(Context context, StampInfo stampInfo){

        Drawable stampDrawable = null;

        if(stampInfo.type == Type.MAGAZINE){
            stampDrawable = stampInfo.getMagazineAttachment().sourceImage(context);
        }
        else if(stampInfo.type == StampInfo.Type.PHOTO_STAMP) {
            stampDrawable = new BitmapDrawable(context.getResources(), stampInfo.getString("photoStampPath"));
        }
        else if(stampInfo.type == StampInfo.Type.BMP) {
            Bitmap stampBitmap = JBAssetUtil.getBitmap(stampInfo.getString("assetPath"));
            stampDrawable = new BitmapDrawable(context.getResources(), stampBitmap);
        }
        else if(stampInfo.type == StampInfo.Type.SVG) {
            // The SVG paths are fitted so the longer side is 800 and the aspect ratio is kept; for
            // example, a 200×100 view box gives an 800×400 rect. The paths are then filled in
            // white onto a new bitmap.
            ArrayList<JBPath> jbSVGPathList = SVGUtil.pathWithFrame(context, stampInfo.getString("assetPath"));

            RectF drawRect = null;
            // The first path's view box sets the size for every path in the list.
            float viewBoxX = jbSVGPathList.get(0).getViewBoxF().width();
            float viewBoxY = jbSVGPathList.get(0).getViewBoxF().height();

            if(viewBoxX > viewBoxY){
                drawRect = new RectF(0, 0, 800, 800 / viewBoxX * viewBoxY);
            }else{
                drawRect = new RectF(0, 0, 800 / viewBoxY * viewBoxX, 800);
            }

            for(int pathIter = 0; pathIter < jbSVGPathList.size() ; pathIter++){
                jbSVGPathList.get(pathIter).fillInRect(drawRect);
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL );

            // The bitmap size is the draw rect truncated to whole pixels.
            Bitmap stampBitmap  = Bitmap.createBitmap((int) drawRect.width(), (int) drawRect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas  = new Canvas(stampBitmap);

            for(int pathIter = 0; pathIter < jbSVGPathList.size() ; pathIter++){
                Path path = jbSVGPathList.get(pathIter).createAndroidPath();
                canvas.drawPath(path, paint);
            }
            stampDrawable = new BitmapDrawable(context.getResources(), stampBitmap);
        }
        else if(stampInfo.type == StampInfo.Type.GRAY_PNG) {
            Bitmap stampBitmap = null;
            try {
                // The gray source bitmap is recycled once RemoveBackgroundColor has written into
                // the new ARGB bitmap of the same size. On an exception, the stack trace is
                // printed and the drawable wraps whatever stampBitmap holds, which is null if the
                // failure came before it was created.
                Bitmap grayBitmap = JBAssetUtil.getBitmap(stampInfo.getString("assetPath"));
                stampBitmap = Bitmap.createBitmap(grayBitmap.getWidth(),
                        grayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                JBImage.RemoveBackgroundColor(grayBitmap, stampBitmap);
                grayBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            stampDrawable = new BitmapDrawable(context.getResources(), stampBitmap);
        }
        return stampDrawable;
    }

    public boolean isMagazineItem(){

        return type == Type.MAGAZINE ? true : false;
    }

    public boolean isPhotoStamp(){

        return type == Type.PHOTO_STAMP ? true : false;
    }

    public MagazineAttachment getMagazineAttachment(){

        return magazineAttachment;
    }

    public void setMagazineAttachment(MagazineAttachment magazineAttachment){

        this.magazineAttachment = magazineAttachment;
    }

    /**
     * Returns "" when the key is missing or its value is not a String.
     */
    public String getString(String key){

        if(store.containsKey(key)){

            if(store.get(key) instanceof String){

                return (String) store.get(key);
            }
        }
        return "";
    }

    /**
     * Merges into the existing map, so keys not in the new map keep their old values.
     */
    public void setStampInfo(Type type, Map<String, Object> store){

        this.setStampInfo(type);

        this.store.putAll(store);
    }

    /**
     * Copies the type and merges the other store's entries; the value objects are shared between
     * the two maps, not duplicated.
     */
    public void setStampInfo(StampInfo stampInfo){

        this.setStampInfo(stampInfo.type);

        this.store.putAll(stampInfo.store);
    }

    /**
     * Item types other than SVG, BMP, PNG and GRAY_PNG leave the type unchanged, while the
     * category and path keys are still written.
     */
    public void setStampInfo(StickerCategory stickerCategory, StickerItem stickerItem){

        store.put("categoryFlurry", stickerCategory.getFlurry());
        // Stored as text so that getString can read it back.
        store.put("categoryNumber", String.valueOf(stickerCategory.getCategoryNumber()));

        store.put("thumbPath", stickerItem.getThumbFileName());
        store.put("sourcePath", stickerItem.getSourceFileName());

        if(stickerItem.getItemType() == SVGUtil.JBDecoItemType.SVG){

            type = Type.SVG;

            store.put("assetPath", StickerObject.getStickerCategoryFolder(stickerItem.getCategory())
                    + stickerItem.getSourceFileName() + ".svg");

        }else if(stickerItem.getItemType() == SVGUtil.JBDecoItemType.BMP){

            type = Type.BMP;

            store.put("assetPath", StickerObject.getStickerCategoryFolder(stickerItem.getCategory())
                    + stickerItem.getSourceFileName() + ".png");

        }
        else if(stickerItem.getItemType() == SVGUtil.JBDecoItemType.PNG){

            type = Type.PNG;

            // PNG items store the bare source name under "filePath" rather than an "assetPath".
            store.put("filePath", stickerItem.getSourceFileName());
        }
        else if(stickerItem.getItemType() == SVGUtil.JBDecoItemType.GRAY_PNG){

            type = Type.GRAY_PNG;

            store.put("assetPath", StickerObject.getStickerCategoryFolder(stickerItem.getCategory())
                    + stickerItem.getSourceFileName() + ".png");
        }


    }

    public void setStampInfo(Type type){

        this.type = type;

    }

    /**
     * Reads arguments as key/value pairs. An odd count stores nothing, and a pair whose key is not
     * a String is skipped; for example, ("assetPath", "a.png", 5, "x") stores only assetPath.
     */
    public void setStampInfo(Type type, Object... params){

        this.setStampInfo(type);

        if(params.length % 2 == 0){

            int keyValuePairCount = params.length / 2;

            for(int i=0; i<keyValuePairCount; i++){

                Object keyObject = params[i * 2];
                Object valueObject = params[i * 2 + 1];

                if(keyObject instanceof String){

                    store.put(keyObject.toString(), valueObject);
                }
            }
        }
    }


}
