package velbeto.dribbbleapp.enums;

/**
 * Shot lists shown as cards. The ordinal is stored with each shot_category row and indexes the
 * category list, so new values go before LIKED; the user's own lists stay last.
 */
public enum ShotCategory {
    FEATURED("Featured"),
    POPULAR("Popular"),
    RECENT("Recent"),
    DEBUTS("Debuts"),
    TEAMS("Teams"),
    PLAYOFFS("Playoffs"),
    GIFS("GIFs"),
    LIKED("Liked"),
    USER_SHOTS("Shots");

    /**
     * LIKED and USER_SHOTS are opened from a profile, not from the category list.
     */
    public static final int OWN_SHOTS_CATEGORY_COUNT = 2;

    private final String mStringRepresentation;

    ShotCategory(String stringRepresentation) {
        mStringRepresentation = stringRepresentation;
    }

    public String getStringRepresentation() {
        return mStringRepresentation;
    }
}
