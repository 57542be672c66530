package cn.somehui.serialization.entity;

/**
 * Stand-in for the serialization library's Realm module {@code SeriLibraryModule}: a marker the
 * app hands to the Realm configuration builder.
 */
public class SeriLibraryModule {
}
