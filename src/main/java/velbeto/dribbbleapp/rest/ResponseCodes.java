/*
 * HTTP status codes used for comparison, including 429 for exceeding a rate limit.
 */
package velbeto.dribbbleapp.rest;

public class ResponseCodes {

    public final static int RESULT_OK = 200;
    public final static int NO_CONTENT = 204;
    public final static int NOT_MODIFIED = 304;
    public final static int NOT_FOUND = 404;
    public final static int UNAUTHORIZED = 401;
    public final static int LIMIT_EXCEED = 429;


}
