/*
 * Lists the four hole shapes that CustomShowCase's drawing switch chooses between.
 */
package velbeto.dribbbleapp.view.customshowcaseview;

public enum ShowcaseShape {
    CIRCLE, RECT, RECT_WIDE, RECT_CLEAR_ONLY
}
