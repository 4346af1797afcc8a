/*
 * Lists three floor filter modes as plain constants with no fields.
 */
package com.quadarix.mapssdk;

public enum FloorFilter
{
    ONLYCURRENTBUILDING,

    ALLFLOORS,

    ONLYBUILDINGSINVIEW,
}
