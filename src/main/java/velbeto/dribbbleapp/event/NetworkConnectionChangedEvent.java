package velbeto.dribbbleapp.event;

/**
 * Posted on EventBus when the network connection comes back (true) or is lost (false).
 */
public class NetworkConnectionChangedEvent {

    private boolean isConnected;

    public NetworkConnectionChangedEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
