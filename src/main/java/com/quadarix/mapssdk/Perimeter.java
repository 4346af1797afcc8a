package com.quadarix.mapssdk;

/**
 * The perimeter of a building, as returned by Building.getPerimeter(). The synced building data
 * carries none, so no instance is ever made.
 */
public class Perimeter {
}
