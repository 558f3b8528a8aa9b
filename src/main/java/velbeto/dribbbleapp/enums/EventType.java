/*
 * Each constant carries the lowercase value sent for it, read through getParameterTitle; LIKE
 * gives "like".
 */
package velbeto.dribbbleapp.enums;

/**
 * The "e_type" value of a backend client event.
 */
public enum EventType {
    CATEGORY_WAS_CHOSEN("category_was_chosen"),
    LIKE("like"),
    FOLLOW("follow"),
    FEATURED_SHOTS_OUT("featured_shots_out");

    private final String mParameterTitle;

    EventType(String parameterTitle) {
        mParameterTitle = parameterTitle;
    }

    public String getParameterTitle() {
        return mParameterTitle;
    }
}
