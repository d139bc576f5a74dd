/*
 * Stand-in for an optional vendor referrer library that AppsFlyer refers to and no registry
 * serves; without it AppsFlyer fails to load on the JVM. Only the interface's two methods.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
