package com.caverock.androidsvg;

/**
 * Stand-in for the SVG library's Realm module {@code SVGLibraryModule}: a marker the app hands to
 * the Realm configuration builder.
 */
public class SVGLibraryModule {
}
