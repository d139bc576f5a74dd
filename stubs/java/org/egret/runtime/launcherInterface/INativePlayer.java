/*
 * Stand-in for the Egret Native engine's player interface (the engine ships only in Egret's
 * Android template, served by no registry): just the callback type the game shell uses.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
