package unnamed;

/**
 * A keyed entry held by an EntryHolder.
 */
public class Entry {
    public String key;
    public String value;
}
