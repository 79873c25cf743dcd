/*
 * A registry of ImageSet objects keyed by ints, reached through a lazily created singleton.
 * addImage hands out keys counting up from 1, and 0 is never a key, so getImage and removeImage
 * treat 0 as "no image". The bulk methods walk every entry to drop previews, reload them, or
 * dispose everything and restart the numbering.
 */
package com.privodex.Moldiv.others;

import android.content.Context;

import java.util.HashMap;
import java.util.Set;

public class ImageManager {

    private static ImageManager sharedInstance = null;
    private static int startingKey = 1;

    public static ImageManager sharedInstance(){

        if(sharedInstance == null){
            sharedInstance = new ImageManager();
        }

        return sharedInstance;

    }


    private HashMap<Integer, ImageSet> images = null;
    private int currentKey = startingKey;


    private ImageManager(){

        images = new HashMap<Integer, ImageSet>();

    }


    /**
     * Keys are not reused after removeImage. Adding three sets gives keys 1, 2 and 3; removing 2
     * and adding again gives 4.
     */
    public int addImage(ImageSet imageSet){

        int addedKey = currentKey;
        images.put(addedKey, imageSet);
        currentKey++;

        return addedKey;

    }

    /**
     * Stops at the first set whose preview is null; an empty registry reports false.
     */
    public boolean anyPreviewImageLost(){

        boolean isAnyImageMissing = false;

        Set<Integer> imageNumberSet = images.keySet();
        for(int imageNumber : imageNumberSet){

            ImageSet image = images.get(imageNumber);
            if(image.getPreview() == null){
                isAnyImageMissing = true;
                break;
            }

        }

        return isAnyImageMissing;

    }


    /**
     * Releases only the preview bitmaps. Thumbnails and map entries stay, so reloadAllPreviewImage
     * can rebuild the previews later.
     */
    public void disposeAllPreviewImage(){

        Set<Integer> imageNumberSet = images.keySet();
        for(int imageNumber : imageNumberSet){

            ImageSet imageSet = images.get(imageNumber);
            imageSet.disposePreview();

        }

    }


    public ImageSet getImage(int number){

        if(number == 0) return null;

        return images.get(number);

    }


    public void reloadAllPreviewImage(Context context){

        Set<Integer> imageNumberSet = images.keySet();
        for(int imageNumber : imageNumberSet) {

            ImageSet imageSet = images.get(imageNumber);
            imageSet.reload(context);

        }

    }


    public void removeAllImage(){

        Set<Integer> imageNumberSet = images.keySet();
        for(int imageNumber : imageNumberSet){

            ImageSet imageSet = images.get(imageNumber);
            imageSet.dispose();

        }

        // The map is cleared after the loop, not inside it, so the key set is never modified
        // during iteration. The counter then restarts at 1.
        images.clear();
        currentKey = startingKey;

    }


    public void removeImage(int number){

        if(number != 0 && images.get(number) != null){

            ImageSet imageSet = images.get(number);
            imageSet.dispose();
            images.remove(number);

        }

    }


    public void reset(){

        removeAllImage();

    }

}
