/*
 * Receives a user request's outcome, with the user on success.
 */
package velbeto.dribbbleapp.rest.processor;

import velbeto.dribbbleapp.rest.RequestOutcome;
import velbeto.dribbblesdk.domain.User;

public interface UserProcessorCallback {
    void send(RequestOutcome outcome);

    void send(RequestOutcome outcome, User user);
}
