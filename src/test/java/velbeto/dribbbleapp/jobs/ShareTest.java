package velbeto.dribbbleapp.jobs;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pinterest.android.pdk.PDKClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.ShotsActivity;
import velbeto.dribbbleapp.rest.service.UserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The top card's shot shared from its share menu.
 */
public class ShareTest extends AppTestCase {
    private ActivityController<ShotsActivity> mController;
    private String mLink;

    /**
     * Launches the shots screen and taps one of the top card's share buttons.
     */
    private void share(int buttonId) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.INTERNET);
        // No Google Play services on this host: the Facebook SDK's advertising-id service won't bind.
        app.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        mController = launchShots(null);
        mLink = mServer.url() + "/shots/102";
        tap(buttonId);
    }

    /**
     * Opens the top card's share menu and taps one of its buttons.
     */
    private void tap(int buttonId) {
        ViewGroup frame = mController.get().findViewById(R.id.frame);
        View card = frame.getChildAt(frame.getChildCount() - 1);
        // The menu's own button follows its four share buttons.
        ((ViewGroup) card.findViewById(R.id.share_button)).getChildAt(4).performClick();
        idle();
        card.findViewById(buttonId).performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Taps the Dribbble share signed out, signs in, and returns the bucket dialog that opens then.
     */
    private MaterialDialog bucketDialog() throws Exception {
        share(R.id.dribble_share_button);
        redirect(mController);
        pump(() -> ShadowDialog.getLatestDialog() != null);
        idle();
        return dialog();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Twitter's composer gets the shot's link and its image file, once the tap has returned. */
    @Test
    public void twitterComposerGetsLinkAndImage() throws Exception {
        share(R.id.twitter_share_button);
        assertNull(shadowOf(mController.get()).getNextStartedActivity());
        Intent tweet = nextStarted(mController.get());
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals(mLink, tweet.getData().getQueryParameter("url"));
        Uri image = tweet.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", image.getScheme());
        assertEquals(816, new File(image.getPath()).length());
    }

    /** Facebook's share dialog opens with the shot's link. */
    @Test
    public void facebookDialogGetsLink() throws Exception {
        share(R.id.facebook_share_button);
        Intent dialog = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(mLink, dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));
    }

    /** Pinterest signs in, a board made in the dialog is checked, and the shot is pinned on it. */
    @Test
    @SuppressWarnings("unchecked")
    public void pinterestPinsOnNewBoard() throws Exception {
        share(R.id.pinterest_share_button);
        idle();
        MaterialDialog boards = dialog();
        ListView list = boards.getCustomView().findViewById(R.id.list_choice);
        list.getChildAt(0).performClick();
        ((TextView) dialog().getCustomView().findViewById(R.id.edit_text_board_name)).setText("Shots");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(list.isItemChecked(1));
        boards.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Pinned.", ShadowToast.getTextOfLatestToast());
        Field pins = PDKClient.class.getDeclaredField("mPins");
        pins.setAccessible(true);
        assertEquals(mLink, ((Map<String, List<String[]>>) pins.get(PDKClient.getInstance())).get("1").get(0)[2]);
    }

    /** Signed out, Dribbble share signs in, then adds the shot to a picked and a new bucket. */
    @Test
    public void dribbbleAddsShotToBucketsAfterSignIn() throws Exception {
        MaterialDialog buckets = bucketDialog();
        ListView list = buckets.getCustomView().findViewById(R.id.list_choice);
        // Inspiration is picked before the new bucket takes the top row.
        list.performItemClick(list.getChildAt(1), 1, 0);
        list.getChildAt(0).performClick();
        ((TextView) dialog().getCustomView().findViewById(R.id.edit_text_bucket_name)).setText("Favourites");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        pump(() -> list.getCount() == 4 && list.isItemChecked(1));
        buckets.getActionButton(DialogAction.POSITIVE).performClick();
        pump(() -> ShadowToast.shownToastCount() == 3);
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.dribbbleUrl() + "user/buckets").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + UserService.getInstance().getAuthToken());
        StringBuilder counts = new StringBuilder();
        for (JsonElement bucket : JsonParser.parseReader(new InputStreamReader(connection.getInputStream())).getAsJsonArray()) {
            JsonObject o = bucket.getAsJsonObject();
            counts.append(o.get("name").getAsString()).append('=').append(o.get("shots_count")).append(' ');
        }
        assertEquals("Inspiration=3 Icons=1 Favourites=1 ", counts.toString());
    }

    /** Dribbble answering an error status (its rate limit here): no bucket is made or filled, and no list opens. */
    @Test
    public void dribbbleErrorStatusesFail() throws Exception {
        MaterialDialog buckets = bucketDialog();
        ListView list = buckets.getCustomView().findViewById(R.id.list_choice);
        mServer.setBudget(0, 1000);
        list.getChildAt(0).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        pump(() -> "Could not create the bucket.".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertEquals(3, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 0);
        buckets.getActionButton(DialogAction.POSITIVE).performClick();
        pump(() -> "Sharing failed.".equals(ShadowToast.getTextOfLatestToast()));
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(R.id.dribble_share_button);
        awaitRequests();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
