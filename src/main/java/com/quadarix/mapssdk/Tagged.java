/*
 * Empty marker interface that DisplayRule implements; it adds no methods.
 */
package com.quadarix.mapssdk;

interface Tagged {
}
