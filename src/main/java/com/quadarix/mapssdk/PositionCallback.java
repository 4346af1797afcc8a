package com.quadarix.mapssdk;

/**
 * Util interface to simplify implementing positioning
 */

interface PositionCallback extends FloorSelectedListener, PositionListener
{
}
