/*
 * Priority levels given to job Params; the queue runs waiting jobs with a higher number first.
 */
package velbeto.dribbbleapp.queue;

public class Priority {
    public static int LOW = 0;
    public static int MID = 500;
    public static int HIGH = 1000;
}
