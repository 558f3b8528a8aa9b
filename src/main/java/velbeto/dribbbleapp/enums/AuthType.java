package velbeto.dribbbleapp.enums;

/**
 * The "auth" value of a backend client event.
 */
public enum AuthType {
    ON("on"),
    OFF("off");

    private final String mParameterTitle;

    AuthType(String parameterTitle) {
        mParameterTitle = parameterTitle;
    }

    public String getParameterTitle() {
        return mParameterTitle;
    }
}
