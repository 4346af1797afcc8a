/*
 * No-argument callback; UrlLatencyRanker's ProbeRunner fires it once probing is done.
 */
package com.quadarix.mapssdk;

public interface ResultCallback3
{
    void onResult();
}
