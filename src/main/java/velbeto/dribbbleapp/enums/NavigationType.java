package velbeto.dribbbleapp.enums;

/**
 * The "navigation" value of a backend client event.
 */
public enum NavigationType {
    GALLERY("gallery");

    private final String mParameterTitle;

    NavigationType(String parameterTitle) {
        mParameterTitle = parameterTitle;
    }

    public String getParameterTitle() {
        return mParameterTitle;
    }
}
