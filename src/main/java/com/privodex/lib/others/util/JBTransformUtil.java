package com.privodex.lib.others.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.model.TextureMode;
import com.privodex.lib.engine.model.TextureTransform;

/**
 * Prepares filter textures: turns or mirrors a texture (TextureTransform) and lays it over a
 * photo's size (TextureMode), so the engine can blend it with the photo.
 */
public class JBTransformUtil {

    /**
     * A width x height copy of the texture, turned and/or mirrored: LEFT turns it a quarter
     * counter-clockwise, DOWN half a turn, RIGHT a quarter clockwise; the FLIP kinds mirror it
     * left-right first. A turned texture covers the size, centered.
     */
    public static Bitmap getTextureImage(Bitmap texture, TextureTransform transform, int width, int height) {
        boolean flip = false;
        float degrees = 0f;

        switch (transform) {
            case LEFT:       degrees = -90f; break;
            case DOWN:       degrees = 180f; break;
            case RIGHT:      degrees = 90f; break;
            case FLIP:       flip = true; break;
            case FLIP_LEFT:  flip = true; degrees = -90f; break;
            case FLIP_DOWN:  flip = true; degrees = 180f; break;
            case FLIP_RIGHT: flip = true; degrees = 90f; break;
            default: break;
        }

        boolean quarterTurn = Math.abs(degrees) == 90f;
        float turnedWidth = quarterTurn ? texture.getHeight() : texture.getWidth();
        float turnedHeight = quarterTurn ? texture.getWidth() : texture.getHeight();
        float scale = Math.max(width / turnedWidth, height / turnedHeight);

        Matrix matrix = new Matrix();
        matrix.postTranslate(-texture.getWidth() / 2f, -texture.getHeight() / 2f);
        if (flip) {
            matrix.postScale(-1f, 1f);
        }
        matrix.postRotate(degrees);
        matrix.postScale(scale, scale);
        matrix.postTranslate(width / 2f, height / 2f);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(texture, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return result;
    }

    /**
     * The texture laid over a width x height canvas: FILL covers it (centered, cut at the
     * edges), ASPECT_FIT fits whole inside it (centered, clear around), ASPECT_FIT2 spans its
     * width (centered vertically), PATTERN repeats the texture at its own size and RESIZED_PATTERN
     * repeats it resized so a whole number of tiles spans the width.
     */
    public static JBBitmapInfo textureTransform(Bitmap texture, TextureMode mode, int width, int height) {
        if (texture == null || width <= 0 || height <= 0) {
            return null;
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        float textureWidth = texture.getWidth();
        float textureHeight = texture.getHeight();

        if (mode == TextureMode.PATTERN || mode == TextureMode.RESIZED_PATTERN) {
            BitmapShader shader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            if (mode == TextureMode.RESIZED_PATTERN) {
                int tiles = Math.max(1, Math.round(width / textureWidth));
                float tileScale = width / (tiles * textureWidth);
                Matrix shaderMatrix = new Matrix();
                shaderMatrix.setScale(tileScale, tileScale);
                shader.setLocalMatrix(shaderMatrix);
            }
            paint.setShader(shader);
            canvas.drawRect(0, 0, width, height, paint);
        } else {
            float scale;
            if (mode == TextureMode.FILL || mode == TextureMode.NEO_TEXTURE_FILL) {
                scale = Math.max(width / textureWidth, height / textureHeight);
            } else if (mode == TextureMode.ASPECT_FIT2) {
                scale = width / textureWidth;
            } else {
                scale = Math.min(width / textureWidth, height / textureHeight);
            }

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - textureWidth * scale) / 2f, (height - textureHeight * scale) / 2f);
            canvas.drawBitmap(texture, matrix, paint);
        }

        return JBImage.createBitmapInfoWithBitmap(result);
    }
}
