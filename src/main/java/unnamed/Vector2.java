/*
 * Holds two double values, minX and minY, and a float scale, all mutable.
 */
package unnamed;

public final class Vector2 {

    public double minX;
    public double minY;
    public float scale;
}
