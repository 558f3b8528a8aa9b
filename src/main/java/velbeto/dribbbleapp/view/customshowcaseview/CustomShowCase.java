/*
 * Draws a dimmed overlay over the screen, with clear holes cut around target views, frame bitmaps,
 * optional hand pointers and title and description text for each ShowCaseElement. Each draw fills
 * the whole canvas with the background colour. For each element, a DemoArea subclass then paints
 * its shape with a CLEAR transfer mode to punch a hole, a bitmap for that shape is drawn over it,
 * and drawText places the captions. Child views are drawn last, on top. The element list and
 * actionBarHeight are the shared state. setShowCaseElements replaces the list and redraws.
 */
package velbeto.dribbbleapp.view.customshowcaseview;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.ShotBucketApplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * The view acts as its own touch listener, which init registers.
 */
public class CustomShowCase extends RelativeLayout implements View.OnTouchListener {

    /**
     * Rounded-rectangle hole whose corner radii rx and ry are passed to drawRoundRect.
     */
    public static class RoundedRectDemoArea extends DemoArea {

        private float rx;

        private float ry;

        public RoundedRectDemoArea(int left, int top, int right,
                                   int bottom, float rx, float ry) {
            super(left, top, right, bottom);
            this.rx = rx;
            this.ry = ry;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(this, rx, ry, clearPaint);
        }

    }

    /**
     * Oval hole inscribed in the rectangle bounds.
     */
    public static class OvalDemoArea extends DemoArea {
        public OvalDemoArea(int left, int top, int right, int bottom) {
            super(left, top, right, bottom);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawOval(this, clearPaint);
        }
    }

    public static class CircleDemoArea extends DemoArea {
        private float centerX;
        private float centerY;
        private float radius;

        /**
         * Bounds are the circle's bounding square, so center (100, 200) with radius 40 gives left
         * 60, top 160, right 140, bottom 240.
         */
        public CircleDemoArea(int centerX, int centerY, int radius) {
            super(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawCircle(centerX, centerY, radius, clearPaint);
        }
    }

    /**
     * Extends RectF so each subclass can pass itself as the bounds to the Canvas drawing calls.
     */
    public static abstract class DemoArea extends RectF {

        protected Paint clearPaint = new Paint();

        public DemoArea(int left, int top, int right, int bottom) {
            super(left, top, right, bottom);
            clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            clearPaint.setColor(Color.TRANSPARENT);
            // CLEAR sets every pixel under the shape to fully transparent, whatever colour was
            // painted there before.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        public abstract void draw(Canvas canvas);

    }

    /**
     * Owned list. Both the constructor and setShowCaseElements copy the caller's entries into it
     * rather than keeping the caller's list.
     */
    private ArrayList<ShowCaseElement> showCaseElements = new ArrayList<ShowCaseElement>();
    private Paint basicPaint;
    private Paint bitmapPaint;

    /**
     * Stays 0 until setActionBarHeight is called. It sets the Y position and the edge inset of
     * action-bar targets, and the text line of action-bar captions.
     */
    private int actionBarHeight;

    private static final int TAG_FIRST_SCREEN = 0;
    private static final int TAG_SECOND_SCREEN = 1;
    private static final int TAG_THIRD_SCREEN = 2;
    private static final int TAG_FOURTH_SCREEN = 3;
    private static final int TAG_FIFTH_SCREEN = 4;

    @SuppressLint("NewApi")
    public CustomShowCase(Context context, ArrayList<ShowCaseElement> showCaseElementsNew) {
        super(context);

        // Copies the references, so later changes to the caller's list do not change what is
        // drawn.
        showCaseElements.addAll(showCaseElementsNew);

        init();
    }

    /**
     * Starts with no elements.
     */
    public CustomShowCase(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CustomShowCase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        // setLayerType exists only from Honeycomb on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Software layer so the CLEAR xfermode cuts holes into the overlay
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        basicPaint = new Paint();
        basicPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Fill colour for the whole overlay; the shapes then clear holes in it.
        basicPaint.setColor(getResources().getColor(R.color.demo_bg_color));

        bitmapPaint = new Paint();

        setOnTouchListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay has to be painted before the holes, because CLEAR only erases pixels that
        // are already on the canvas.
        canvas.drawPaint(basicPaint);

        for (ShowCaseElement showCaseElement : showCaseElements) {
            int showcaseX = showCaseElement.getViewTarget().getPoint().x;
            int showcaseY = showCaseElement.getViewTarget().getPoint().y;
            int showcaseWidth = showCaseElement.getViewTarget().getViewWidth();
            int showcaseHeight = showCaseElement.getViewTarget().getViewHeight();

            // A target with a negative coordinate ends the pass here. Children are drawn over what
            // has been painted so far, and later elements are neither cut nor captioned.
            if (showcaseX < 0 || showcaseY < 0) {
                super.dispatchDraw(canvas);
                return;
            }

            // Action-bar targets are moved to a fixed spot: Y becomes actionBarHeight, and X is
            // inset by actionBarHeight from the nearer side. With width 1080 and height 168, any X
            // below 540 becomes 168 and any other becomes 912.
            if (showCaseElement.isActionBarElement()) {
                showcaseY = actionBarHeight;

                if (showcaseX < ShotBucketApplication.getDeviceWidth() / 2) {
                    showcaseX = actionBarHeight;
                } else {
                    showcaseX = ShotBucketApplication.getDeviceWidth() - actionBarHeight;
                }
            }

            switch (showCaseElement.getShape()) {
                case CIRCLE:
                    // The radius comes from a dimension resource, so the target's width and height
                    // do not affect circles.
                    int circleRadius;
                    if (showCaseElement.isActionBarElement()) {
                        circleRadius = (int) getResources().getDimension(R.dimen.showcase_action_bar_radius);
                    } else {
                        circleRadius = (int) getResources().getDimension(R.dimen.showcase_radius);
                    }

                    CircleDemoArea circleDemoArea = new CircleDemoArea(showcaseX, showcaseY, circleRadius);
                    circleDemoArea.draw(canvas);

                    Bitmap bitmapCircle = BitmapFactory.decodeResource(getResources(), R.drawable.single_circle);
                    // The bitmap's top-left is moved back by half its size, which centres it on
                    // the hole.
                    canvas.drawBitmap(bitmapCircle, showcaseX - bitmapCircle.getWidth() / 2, showcaseY - bitmapCircle.getHeight() / 2, bitmapPaint);

                    break;
                case RECT:
                    // Integer halves of the target size make the bounds. X 200 with width 101
                    // gives 150 to 250, so an odd width loses one pixel.
                    RoundedRectDemoArea roundedRectDemoArea = new RoundedRectDemoArea(showcaseX - showcaseWidth / 2, showcaseY - showcaseHeight / 2,
                            showcaseWidth / 2 + showcaseX, showcaseHeight / 2 + showcaseY,
                            ShotBucketApplication.getPxFromDp(5), ShotBucketApplication.getPxFromDp(5));
                    roundedRectDemoArea.draw(canvas);

                    Bitmap bitmapRect = BitmapFactory.decodeResource(getResources(), R.drawable.square_pink);
                    canvas.drawBitmap(bitmapRect, showcaseX - bitmapRect.getWidth() / 2, showcaseY - bitmapRect.getHeight() / 2, bitmapPaint);

                    break;
                // Same hole as RECT but with no bitmap drawn over it.
                case RECT_CLEAR_ONLY:
                    roundedRectDemoArea = new RoundedRectDemoArea(showcaseX - showcaseWidth / 2, showcaseY - showcaseHeight / 2,
                            showcaseWidth / 2 + showcaseX, showcaseHeight / 2 + showcaseY,
                            ShotBucketApplication.getPxFromDp(5), ShotBucketApplication.getPxFromDp(5));
                    roundedRectDemoArea.draw(canvas);

                    break;
                case RECT_WIDE:
                    roundedRectDemoArea = new RoundedRectDemoArea(showcaseX - showcaseWidth / 2, showcaseY - showcaseHeight / 2,
                            showcaseWidth / 2 + showcaseX, showcaseHeight / 2 + showcaseY,
                            ShotBucketApplication.getPxFromDp(5), ShotBucketApplication.getPxFromDp(5));
                    roundedRectDemoArea.draw(canvas);

                    Bitmap bitmapRect2 = BitmapFactory.decodeResource(getResources(), R.drawable.profile_frame);
                    // The frame is stretched to 1.013 times the device width and keeps its own
                    // height. A 1080-pixel screen gives 1094 pixels, and centring it on the target
                    // makes it stick out about 7 pixels past each side.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapRect2,
                            (int) (ShotBucketApplication.getDeviceWidth() * 1.013f),
                            bitmapRect2.getHeight(), true);

                    canvas.drawBitmap(scaledBitmap, showcaseX - scaledBitmap.getWidth() / 2, showcaseY - scaledBitmap.getHeight() / 2, bitmapPaint);

                    break;
                default:
                    break;
            }

            // Captions are drawn after the hole and bitmap, so text lies on top of them.
            drawText(showCaseElement, canvas);
        }

        // Children are drawn last so they appear above the overlay.
        super.dispatchDraw(canvas);
    }

    private void drawText(ShowCaseElement element, Canvas canvas) {
        // Title, Description
        Paint paintTitle = new Paint();
        paintTitle.setColor(Color.WHITE);
        paintTitle.setTextSize(ShotBucketApplication.getPxFromDp(22));

        Paint paintDesc = new Paint();
        paintDesc.setColor(Color.WHITE);
        paintDesc.setTextSize(ShotBucketApplication.getPxFromDp(18));

        // With centred alignment, every X below is the horizontal centre of its text.
        paintTitle.setTextAlign(Paint.Align.CENTER);
        paintDesc.setTextAlign(Paint.Align.CENTER);

        // The raw target point is used here, not the action-bar position worked out in
        // dispatchDraw.
        int x = element.getViewTarget().getPoint().x;
        int y = element.getViewTarget().getPoint().y;

        int textMargin = ShotBucketApplication.getPxFromDp(30);
        int descPadding = ShotBucketApplication.getPxFromDp(30);
        int targetMargin = ShotBucketApplication.getPxFromDp(80);

        int titleY;
        int descY;

        if (element.isShouldBindTextToTarget()) {
            if (element.isActionBarElement()) {
                // Action-bar captions sit at four times the action-bar height, with the
                // description one descPadding lower.
                titleY = actionBarHeight * 4;
                descY = titleY + descPadding;
            } else {
                // If the target is in the upper half, the text goes below it: the title is
                // viewHeight plus targetMargin under y, then the description. Otherwise the
                // description is the same distance above y and the title descPadding above that.
                if (y < ShotBucketApplication.getDeviceHeight() / 2) {
                    titleY = y + element.getViewTarget().getViewHeight() + targetMargin;
                    descY = titleY + descPadding;
                } else {
                    descY = y - element.getViewTarget().getViewHeight() - targetMargin;
                    titleY = descY - descPadding;
                }
            }
        } else {
            if (element.isShouldShowHandDown() || element.isShouldShowHandUp()) {
                Bitmap bitmapHand;
                // If both hand flags are set, the up hand wins.
                if (element.isShouldShowHandUp()) {
                    bitmapHand = BitmapFactory.decodeResource(getResources(), R.drawable.hand_up);
                } else {
                    bitmapHand = BitmapFactory.decodeResource(getResources(), R.drawable.hand_down);
                }

                int handY;

                // In the upper half the hand's top is targetMargin past the target and the title
                // comes textMargin under the hand. In the lower half the hand ends targetMargin
                // above y minus viewHeight, and the text is stacked above the hand.
                if (y < ShotBucketApplication.getDeviceHeight() / 2) {
                    handY = y + element.getViewTarget().getViewHeight() + targetMargin;

                    titleY = handY + bitmapHand.getHeight() + textMargin;
                    descY = titleY + descPadding;
                } else {
                    handY = y - element.getViewTarget().getViewHeight() - bitmapHand.getHeight() - targetMargin;

                    descY = handY - textMargin;
                    titleY = descY - descPadding;
                }

                int handX = x - bitmapHand.getWidth() / 2;
                canvas.drawBitmap(bitmapHand, handX, handY, new Paint());
            } else {
                // With no hand and no binding, the title sits descPadding above mid-screen and the
                // description sits exactly at mid-screen.
                titleY = ShotBucketApplication.getDeviceHeight() / 2 - descPadding;
                descY = titleY + descPadding;
            }
        }

        int titleX;
        int descX;

        // Text bound to the target is centred on the target's X; other text is centred on the
        // screen.
        if (element.isShouldBindTextToTarget()) {
            titleX = x;
            descX = x;
        } else {
            titleX = ShotBucketApplication.getDeviceWidth() / 2;
            descX = ShotBucketApplication.getDeviceWidth() / 2;
        }

        if (element.isActionBarElement()) {
            // Left-side action-bar text is centred at half the margin plus the whole title width,
            // and the description shares that X. Right-side text puts the description's right edge
            // half the margin from the screen edge, and the title shares its centre.
            if (titleX < ShotBucketApplication.getDeviceWidth() / 2) {
                titleX = textMargin / 2 + (int) paintTitle.measureText(element.getTitle());
                descX = titleX;
            } else {
                descX = ShotBucketApplication.getDeviceWidth() - textMargin / 2 - (int) paintDesc.measureText(element.getDescription()) / 2;
                titleX = descX;
            }
        }

        if (!TextUtils.isEmpty(element.getTitle())) {
            int lineY = titleY;
            // Each title line is drawn one line height lower than the last. descent minus ascent
            // is positive because ascent is negative. The description's Y does not move for extra
            // title lines.
            for (String line : element.getTitle().split("\n")) {
                canvas.drawText(line, titleX, lineY, paintTitle);
                lineY += paintTitle.descent() - paintTitle.ascent();
            }
        }

        if (!TextUtils.isEmpty(element.getDescription())) {
            // The description is drawn as one line; newlines are not split here.
            canvas.drawText(element.getDescription(), descX, descY, paintDesc);
        }


    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    /**
     * Returns the internal list itself. Changes made through it show up only on the next redraw,
     * because nothing here calls invalidate for them.
     */
    public ArrayList<ShowCaseElement> getShowCaseElements() {
        return showCaseElements;
    }

    public void setShowCaseElements(ArrayList<ShowCaseElement> showCaseElementsNew) {
        // The list is cleared before copying, so passing the same list object that this getter
        // returned would leave it empty.
        this.showCaseElements.clear();
        showCaseElements.addAll(showCaseElementsNew);
        invalidate();
    }

    public int getActionBarHeight() {
        return actionBarHeight;
    }

    public void setActionBarHeight(int actionBarHeight) {
        this.actionBarHeight = actionBarHeight;
        // The field is assigned before this check, and only the local parameter is negated
        // afterwards.
        if (actionBarHeight < 0) {
            actionBarHeight = actionBarHeight * -1;
        }
    }
}
