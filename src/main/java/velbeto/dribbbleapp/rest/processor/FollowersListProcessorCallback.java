/*
 * Callback through which a processor reports a request outcome and a list of followers.
 */
package velbeto.dribbbleapp.rest.processor;

import velbeto.dribbbleapp.rest.RequestOutcome;
import velbeto.dribbblesdk.domain.Follower;

import java.util.List;

public interface FollowersListProcessorCallback {

	void send(RequestOutcome outcome, List<Follower> followerList);

}
