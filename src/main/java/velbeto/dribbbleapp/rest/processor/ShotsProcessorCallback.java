/*
 * Receives a shot fetch's outcome and how many shots came back.
 */
package velbeto.dribbbleapp.rest.processor;

import velbeto.dribbbleapp.rest.RequestOutcome;

public interface ShotsProcessorCallback {
    void send(RequestOutcome requestOutcome, int shotsCount);
}
