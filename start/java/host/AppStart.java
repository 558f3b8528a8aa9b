package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.rest.service.UserService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app under Robolectric with the stand-in servers on loopback. Launches
 * ShotsActivity as the launcher would, runs what it starts until the first card shows, then prints
 * the screen's texts and saves it as a PNG (-Dscreenshot, default target/screen.png). A returning
 * user by default; -Dfirst.launch=true starts as on the first launch, with the guided tour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.startServers();
        if (!Boolean.getBoolean("first.launch")) {
            UserService.getInstance().setLastVisitedTime(System.currentTimeMillis());
        }
        ActivityController<ShotsActivity> controller = Robolectric.buildActivity(ShotsActivity.class).create();
        Activity activity = controller.get();
        if (activity.isFinishing()) {
            // The first launch hands over to the tour; a screen that finishes in onCreate goes no further.
            Class<?> next = Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            activity = Robolectric.buildActivity(next.asSubclass(Activity.class)).setup().get();
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        final View root = activity.getWindow().getDecorView();
        boolean shown = Host.pump(() -> hasText(root, R.id.cell_shot_textview_title), 30000);
        Host.pump(() -> false, 1500);
        System.out.println("=== " + activity.getClass().getSimpleName() + (shown ? "" : " (no card shown)"));
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File(System.getProperty("screenshot", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + file.getAbsolutePath());
    }

    /**
     * Whether a shown view with this id has text: the empty card that the screen starts with has
     * none.
     */
    public static boolean hasText(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.getId() == id && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println(id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
