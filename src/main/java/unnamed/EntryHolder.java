/*
 * Wraps one Entry reference in a mutable holder; the field starts null until assigned.
 */
package unnamed;

public final class EntryHolder {

    public Entry entry;
}
