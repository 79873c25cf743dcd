package unnamed;

/**
 * Reads the numbers of SVG attribute text (path data, points, viewBox) one at a time. Numbers
 * may be split by spaces, commas or nothing but a sign ("10-5") or a second point ("1.5.5").
 */
public final class SvgPathParser {
    private final String text;
    private final int length;
    /** Index of the next character to read. */
    public int position;

    public SvgPathParser(String text) {
        this.text = text == null ? "" : text;
        this.length = this.text.length();
    }

    /** Starts reading again from the first value. */
    public void parse() {
        position = 0;
        skipWhitespace();
    }

    /** Moves past spaces and commas. */
    public void skipWhitespace() {
        while (position < length) {
            char c = text.charAt(position);
            if (!Character.isWhitespace(c) && c != ',') {
                break;
            }
            position++;
        }
    }

    /** Moves past one character, such as a path command letter. */
    public void advance() {
        if (position < length) {
            position++;
        }
    }

    /**
     * Reads the number at the position and the separators after it. Where no number stands, one
     * character is skipped and NaN returned.
     */
    public float nextFloat() {
        skipWhitespace();
        int start = position;
        if (position < length && (text.charAt(position) == '+' || text.charAt(position) == '-')) {
            position++;
        }
        boolean digits = skipDigits();
        if (position < length && text.charAt(position) == '.') {
            position++;
            digits |= skipDigits();
        }
        if (digits && position < length && (text.charAt(position) == 'e' || text.charAt(position) == 'E')) {
            int mark = position;
            position++;
            if (position < length && (text.charAt(position) == '+' || text.charAt(position) == '-')) {
                position++;
            }
            if (!skipDigits()) {
                position = mark;
            }
        }
        if (!digits) {
            position = start;
            advance();
            return Float.NaN;
        }
        float value = Float.parseFloat(text.substring(start, position));
        skipWhitespace();
        return value;
    }

    private boolean skipDigits() {
        int start = position;
        while (position < length && Character.isDigit(text.charAt(position))) {
            position++;
        }
        return position > start;
    }
}
