/*
 * A TextView that, when inflated with attributes, reads a font asset path from its customFont
 * attribute and applies it as the typeface. The constructor without attributes skips this step and
 * keeps the default typeface.
 */
package velderex.photomixer.photoeditor.collagemaker.view.textView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import velderex.photomixer.photoeditor.collagemaker.R;

public class TextViewPlus extends TextView {
    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyAttributes(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        String fontName = attributeArray.getString(R.styleable.TextViewPlus_customFont);
        // The boolean result is ignored here. If loading fails, the view simply keeps its current
        // typeface.
        this.loadTypeface(context, fontName);
        // The attribute array is recycled only after the font name has been read out as a String.
        attributeArray.recycle();
    }

    private boolean loadTypeface(Context context, String typefaceName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
            this.setTypeface(typeface);
            return true;
        } catch (Exception ex) {
            new StringBuilder("Could not get typeface: ").append(ex.getMessage());
            return false;
        }
    }
}
