/*
 * Callback through which a processor reports a request outcome and a list of followees.
 */
package velbeto.dribbbleapp.rest.processor;

import velbeto.dribbbleapp.rest.RequestOutcome;
import velbeto.dribbblesdk.domain.Followee;

import java.util.List;

public interface FolloweesListProcessorCallback {

	void send(RequestOutcome outcome, List<Followee> followeeList);

}
