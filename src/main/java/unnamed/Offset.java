/*
 * Exposes a two-dimensional position as float x and y coordinates.
 */
package unnamed;

public interface Offset {

    float getX();
    float getY();

}
