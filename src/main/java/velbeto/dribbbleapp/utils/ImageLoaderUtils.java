/*
 * Declares an empty class with no fields, methods or state.
 */
package velbeto.dribbbleapp.utils;

public class ImageLoaderUtils {
}
