package velbeto.dribbbleapp.view.customshowcaseview;

/**
 * Describes one highlighted target. viewTarget must be set before the overlay draws, because every
 * placement reads its point and size.
 */
public class ShowCaseElement {
    private String title;
    private String description;
    private boolean shouldShowHandUp; // if element on bottom of screen - show hand upper
    private boolean shouldShowHandDown;//show hand down
    private boolean shouldBindTextToTarget;//if true text - bind to target, if false - bind to screen center-width, vertical depends on target position (upper or down)
    private boolean actionBarElement;//if true -we are using hardcoded values for text and target
    private ShowcaseShape shape;
    private ViewTarget viewTarget;

    public ShowCaseElement() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ShowcaseShape getShape() {
        return shape;
    }

    public void setShape(ShowcaseShape shape) {
        this.shape = shape;
    }

    public ViewTarget getViewTarget() {
        return viewTarget;
    }

    public void setViewTarget(ViewTarget viewTarget) {
        this.viewTarget = viewTarget;
    }

    public boolean isShouldShowHandUp() {
        return shouldShowHandUp;
    }

    /**
     * This flag, like hand-down, only takes effect when text is not bound to the target.
     */
    public void setShouldShowHandUp(boolean shouldShowHandUp) {
        this.shouldShowHandUp = shouldShowHandUp;
    }

    public boolean isShouldBindTextToTarget() {
        return shouldBindTextToTarget;
    }

    public void setShouldBindTextToTarget(boolean shouldBindTextToTarget) {
        this.shouldBindTextToTarget = shouldBindTextToTarget;
    }

    public boolean isShouldShowHandDown() {
        return shouldShowHandDown;
    }

    public void setShouldShowHandDown(boolean shouldShowHandDown) {
        this.shouldShowHandDown = shouldShowHandDown;
    }

    public boolean isActionBarElement() {
        return actionBarElement;
    }

    public void setActionBarElement(boolean actionBarElement) {
        this.actionBarElement = actionBarElement;
    }
}
