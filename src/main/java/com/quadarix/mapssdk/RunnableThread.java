/*
 * Thread subclass that only hands its Runnable to Thread's constructor.
 */
package com.quadarix.mapssdk;

final class RunnableThread extends Thread
{
    RunnableThread(Runnable target)
    {
        super(target);
    }
}
