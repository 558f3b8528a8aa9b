/*
 * Tag prefixes; each gets an id appended, e.g. "delay" plus 7 gives "delay7", to cancel one job.
 */
package velbeto.dribbbleapp.queue;

public class Tags {
    public static final String USER_FOLLOW = "user_follow";
    public static final String SHOT_LIKE = "shot_like";
    public static final String DELAY = "delay";
}
