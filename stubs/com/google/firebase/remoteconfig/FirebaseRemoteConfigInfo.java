package com.google.firebase.remoteconfig;

/**
 * Stand-in for {@code FirebaseRemoteConfigInfo}: the state of the remote config, here only its
 * settings.
 */
public interface FirebaseRemoteConfigInfo {

    FirebaseRemoteConfigSettings getConfigSettings();
}
