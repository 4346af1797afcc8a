/*
 * Mutable width and height pair; toString keeps Object's default form.
 */
package com.quadarix.mapssdk;

public class Dimensions implements Tagged {
    public int height;
    public int width;

    @Override
    public String toString() {
        return super.toString();
    }
}
