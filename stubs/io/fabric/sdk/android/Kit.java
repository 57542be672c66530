package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's {@code Kit}: the type of what {@link Fabric#with} starts.
 */
public abstract class Kit<Result> {
}
