/*
 * Pairs a text label with an int count; the count starts at zero.
 */
package unnamed;

public final class LabeledCount {

    public String label;
    public int count;
}
