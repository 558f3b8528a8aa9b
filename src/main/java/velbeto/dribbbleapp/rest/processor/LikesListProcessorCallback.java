/*
 * Callback that reports a request outcome along with the list of Likes received.
 */
package velbeto.dribbbleapp.rest.processor;

import velbeto.dribbbleapp.rest.RequestOutcome;
import velbeto.dribbblesdk.domain.Like;

import java.util.List;

public interface LikesListProcessorCallback {

	void send(RequestOutcome outcome, List<Like> likeList);

}
