/*
 * The two possible outcomes of a request: success or failure.
 */
package velbeto.dribbbleapp.rest;

public enum RequestOutcome {
	SUCCESS, FAILURE
}
