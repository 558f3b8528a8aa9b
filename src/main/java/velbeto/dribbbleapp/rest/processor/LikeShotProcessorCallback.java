/*
 * Callback that hands back a request outcome together with a single Like.
 */
package velbeto.dribbbleapp.rest.processor;

import velbeto.dribbbleapp.rest.RequestOutcome;
import velbeto.dribbblesdk.domain.Like;

public interface LikeShotProcessorCallback {

	void send(RequestOutcome outcome, Like like);

}
