/*
 * Wraps one Content reference in a mutable holder; the field starts null until assigned.
 */
package unnamed;

public final class ContentHolder {

    public Content content;
}
