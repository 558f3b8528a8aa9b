/*
 * Mutable event payload pairing a shot id with a liked flag. The constructor sets both fields and
 * the setters can change them afterwards.
 */
package velbeto.dribbbleapp.queue.events;

public class LikeShotEvent {

    private long shotId;
    private boolean isLiked;

    public LikeShotEvent(long shotId, boolean isLiked) {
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
