/*
 * Group ids for jobs; jobs sharing a group run strictly one at a time.
 */
package velbeto.dribbbleapp.queue;

public class QueueTitle {
    public static final String SHOTS = "shots";
    public static final String USER = "user";
    public static final String SHOTS_FETCHING = "shots_fetching";
}
