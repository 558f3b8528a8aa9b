/*
 * Three states that track a request from pending to its end.
 */
package velbeto.dribbbleapp.rest;

public enum RequestState {
	PENDING, COMPLITED, ERROR
}
