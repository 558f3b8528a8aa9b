/*
 * Event posted on the EventBus by CheckShotLikedJob once the server reports a shot as liked (HTTP
 * 200) or not liked (HTTP 404). It carries the shot id and the result.
 */
package velbeto.dribbbleapp.queue.events;

public class CheckShotIsLikedEvent {

    private long shotId;
    private boolean isLiked;

    public CheckShotIsLikedEvent(long shotId, boolean isLiked) {
        this.shotId = shotId;
        this.isLiked = isLiked;
    }

    public long getShotId() {
        return shotId;
    }

    public void setShotId(long shotId) {
        this.shotId = shotId;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }
}
