package velbeto.dribbbleapp.event;

/**
 * Posted on EventBus once the Dribbble auth token is received and stored.
 */
public class AuthTokenEvent {
}
