/*
 * Displays text in lowercase with a narrow no-break space after each character except the last,
 * which widens the gaps between letters. The narrowing is done with ScaleXSpan, not platform
 * letter spacing. setText keeps the caller's text in originalText, while getText returns that
 * original text rather than the spaced text on screen. applySpacing rebuilds the display whenever
 * the text or the spacing changes.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class LetterSpacingTextView
        extends
        TextView {

    /**
     * Spacing factor; a span scales each inserted space to (letterSpacing + 1) / 10 of its normal
     * width.
     */
    private float letterSpacing = 0.2f;
    /**
     * The text as given to setText. It stays null until then, so applySpacing does nothing before
     * the first setText.
     */
    private CharSequence originalText;

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySpacing();
        invalidate();

    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void applySpacing() {
        if (this.originalText == null) return;

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < originalText.length(); i++) {
            // Each char is lowercased on its own, so each half of a surrogate pair passes through
            // as a separate string.
            builder.append((originalText.charAt(i) + "").toLowerCase());

            // No space goes after the last character, and none goes between the two halves of a
            // surrogate pair. Example: "Ab" becomes "a", space, "b".
            if (i+1 < originalText.length()
                    && !Character.isSurrogatePair(originalText.charAt(i), originalText.charAt(i + 1))) {
                builder.append("\u00A0");
            }
        }

        // Narrows every inserted no-break space to set the gap between letters.
        SpannableString finalText = new SpannableString(builder.toString());
        // A single character has no inserted space, so no span is needed.
        if (builder.toString().length() > 1) {
            // The builder alternates character (or surrogate pair) and space, so the spaces sit at
            // odd indices, one further on after each pair. With the default 0.2, each is scaled
            // to (0.2 + 1) / 10 = 0.12 of normal width.
            for (int i = 1; i < builder.toString().length(); i += 2) {
                if (Character.isSurrogatePair(builder.charAt(i - 1), builder.charAt(i)))
                    i++;
                if (i < builder.length())
                    finalText.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i, i + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }

    public float getLetterSpacing() {
        return this.letterSpacing;
    }

    /**
     * Returns the caller's text, not the spaced and lowercased text the view displays.
     */
    public CharSequence getText() {
        return this.originalText;
    }

    /**
     * Replaces the platform setter and does not call it; the gap is applied only through the spans
     * rebuilt here.
     */
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        applySpacing();
    }

    public void setText(CharSequence text,
                        BufferType type) {
        // Null is stored as an empty string, so applySpacing then displays nothing.
        originalText = text == null ? "" : text;
        applySpacing();
    }
}
