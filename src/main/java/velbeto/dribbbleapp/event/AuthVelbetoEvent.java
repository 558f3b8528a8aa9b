package velbeto.dribbbleapp.event;

/**
 * Posted on EventBus when the backend accepts (true) or refuses (false) the Dribbble token.
 */
public class AuthVelbetoEvent {

    private boolean isAuthorized;

    public AuthVelbetoEvent(boolean isAuthorized) {
        this.isAuthorized = isAuthorized;
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }
}
