package velbeto.dribbbleapp.queue.events;

/**
 * Posted on EventBus after a follow check, with the user id and whether the current user follows
 * that user.
 */
public class CheckUserIsFollowedEvent {

    private long userId;
    private boolean isFollowed;

    public CheckUserIsFollowedEvent(long userId, boolean isFollowed) {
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
