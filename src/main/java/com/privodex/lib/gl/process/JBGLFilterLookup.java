package com.privodex.lib.gl.process;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.util.JBAssetUtil;

import java.nio.FloatBuffer;

/**
 * Colour lookup filter. info "lut" names a 512x512 lookup image in assets/lut (an 8x8 grid of
 * 64x64 tiles: red across a tile, green down it, blue from tile to tile). The result is mixed with
 * the input by the opacity. The lookup image is uploaded on the first render.
 */
public class JBGLFilterLookup extends JBGLFilterImage {

    /** The shader function that looks a colour up in imageTexture (also used by the overlay filter). */
    static final String LOOKUP_FUNCTION =
            " lowp vec4 lookup(lowp vec4 color)\n" +
            " {\n" +
            "     highp float blue = color.b * 63.0;\n" +
            "     highp vec2 tile1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n" +
            "     highp vec2 tile2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n" +
            "     highp vec2 inTile = vec2(0.5 / 512.0) + (63.0 / 512.0) * color.rg;\n" +
            "     lowp vec4 color1 = texture2D(imageTexture, tile1 * 0.125 + inTile);\n" +
            "     lowp vec4 color2 = texture2D(imageTexture, tile2 * 0.125 + inTile);\n" +
            "     return mix(color1, color2, fract(blue));\n" +
            " }\n";

    public static final String LOOKUP_FRAGMENT_SHADER =
            " varying highp vec2 inputTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform sampler2D imageTexture;\n" +
            " uniform lowp float opacity;\n" +
            " \n" +
            LOOKUP_FUNCTION +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     lowp vec4 lookupColor = lookup(inputColor);\n" +
            "     gl_FragColor = vec4(mix(inputColor.rgb, lookupColor.rgb, opacity), inputColor.a);\n" +
            " }\n";

    private boolean lookupLoaded;

    @Override
    protected String fragmentShaderString() {
        return LOOKUP_FRAGMENT_SHADER;
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionBuffer) {
        if (!lookupLoaded) {
            lookupLoaded = true;
            loadLookupTexture();
        }
        super.processAdditionalRenderOptionsBuffer(inputBuffer, outputBuffer, positionBuffer);
    }

    private void loadLookupTexture() {
        Object lut = info != null ? info.get("lut") : null;
        if (lut == null) {
            return;
        }

        Bitmap bitmap = JBAssetUtil.getLUTBitmap(lut.toString());
        if (bitmap == null) {
            return;
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        imageTextureId = JBGLAssist.loadTexture(bitmap);
        imageTextureWidth = bitmap.getWidth();
        imageTextureHeight = bitmap.getHeight();
        imageCoords = null;
        bitmap.recycle();
    }
}
