package velbeto.dribbbleapp.queue.events;

/**
 * Posted on EventBus after a follow request, with the user id and whether the follow succeeded.
 */
public class FollowUserEvent {

    private long userId;
    private boolean isFollowed;

    public FollowUserEvent(long userId, boolean isFollowed) {
        this.userId = userId;
        this.isFollowed = isFollowed;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isFollowed() {
        return isFollowed;
    }
}
