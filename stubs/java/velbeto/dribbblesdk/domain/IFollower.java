// Stand-in for the app maker's Dribbble SDK (velbeto.dribbblesdk), written from its callers.
package velbeto.dribbblesdk.domain;

import java.util.Date;

/**
 * What followers and followees share: the relation's id and time, and the other user.
 */
public interface IFollower {
    long getId();

    Date getCreatedAt();

    User getUser();
}
