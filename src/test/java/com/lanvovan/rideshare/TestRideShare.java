/*
 * Prepares every test's application ahead of the app's own startup, which super.onCreate runs last
 * so that it meets a Parse cleared of the previous test and the network permissions already
 * granted.
 */
package com.lanvovan.rideshare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.parse.ParseTestHooks;

/**
 * Robolectric uses this in place of RideShare: it resets Parse from the previous test and grants
 * the network permissions that Robolectric does not grant from the manifest, then runs the real
 * RideShare.onCreate.
 */
public class TestRideShare extends RideShare {
    @Override
    public void onCreate() {
        ParseTestHooks.reset();
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
