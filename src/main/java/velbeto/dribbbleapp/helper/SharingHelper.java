/*
 * Shares a Dribbble shot to Facebook, Twitter or Pinterest, or adds it to the signed-in user's own
 * Dribbble buckets, through one lazily created shared instance. Facebook and Twitter open their
 * platform composer straight away. The bucket and Pinterest paths first fetch a list
 * asynchronously and then show a multiple-choice MaterialDialog whose header row opens a "create
 * new" dialog. That list, its adapter and its ListView are kept in fields, so a newly created
 * bucket or board can be inserted at the top of the open list, existing checks shifted down one
 * row and the new row checked. Building a choose dialog overwrites those fields, so the create
 * dialogs always act on the most recently built list. The Twitter path first downloads the shot
 * image to a fixed file on external storage, on a background task, and only then opens the
 * composer.
 */
package velbeto.dribbbleapp.helper;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbblesdk.domain.Bucket;
import velbeto.dribbblesdk.domain.Shot;
import velbeto.dribbblesdk.service.retrofit.DribbbleWebServiceHelper;
import velbeto.dribbblesdk.service.retrofit.services.DribbbleUserService;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pinterest.android.pdk.PDKBoard;
import com.pinterest.android.pdk.PDKCallback;
import com.pinterest.android.pdk.PDKClient;
import com.pinterest.android.pdk.PDKException;
import com.pinterest.android.pdk.PDKResponse;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SharingHelper {
    /**
     * Activity context from the last Facebook share; facebookCallback shows its toasts with it.
     */
    private Context mContext;
    private CallbackManager mCallbackManager;
    private ShareDialog mShareDialog;
    private static SharingHelper mSharingHelper;
    /**
     * The list and adapter of the most recently built choose dialog, shared by the bucket and
     * board flows.
     */
    private ListView listView;
    private ArrayAdapter adapter;
    /**
     * The same list objects that were handed to the adapters, so inserting into them and then
     * calling notifyDataSetChanged changes the visible rows.
     */
    private List<PDKBoard> listBoards;
    private List<Bucket> listBuckets;
    /**
     * Computed once, when the class loads, from the external storage root.
     */
    private static String IMAGE_CACHE_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Shotbucket/images/";
    private static String IMAGE_NAME = "cached_image.jpg";
    /**
     * Index into listBoards where a new board goes; its ListView row is one higher because of the
     * header.
     */
    private static int NEW_BOARD_POSITION = 0;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static SharingHelper getInstance() {
        if (mSharingHelper == null) {
            mSharingHelper = new SharingHelper();
        }
        return mSharingHelper;
    }

    /**
     * Rebuilds the callback manager and share dialog on every share and remembers the context for
     * the result toasts. The context must be an Activity, since it is cast to one twice.
     */
    private void initializeFacebook(final Context activityContext) {
        // The SDK is initialized with the application context, not the activity, so its
        // initialization is not tied to the lifetime of one screen.
        FacebookSdk.sdkInitialize(ShotBucketApplication.getAppContext());
        mContext = activityContext;
        // A publish-permission login is requested only when the SDK still reports itself
        // uninitialized right after sdkInitialize.
        if (!FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logInWithPublishPermissions(((Activity) activityContext), Arrays.asList("publish_actions"));
        }
        mCallbackManager = CallbackManager.Factory.create();
        mShareDialog = new ShareDialog(((Activity) activityContext));
        // Every share gets a fresh dialog, and the result callback is registered on that dialog.
        mShareDialog.registerCallback(mCallbackManager, facebookCallback);
    }

    /**
     * Does nothing, and shows no toast, when the share dialog cannot show link content.
     */
    public void shareShotToFacebook(final Context activityContext, final Shot shot) {
        initializeFacebook(activityContext);

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The same share text and link are used for the tweet in tweetShot.
            String shareText = activityContext.getString(R.string.share_text) + " http://referral.example/r/share";
            Uri shotImageUri = Uri.parse(shot.getImages().getNormal());
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentTitle(shot.getTitle());
            builder.setContentDescription(shareText);
            // The shot's web page is preferred as the link. An empty or null page URL falls back
            // to the normal-size image, which is also used as the preview image.
            if (!TextUtils.isEmpty(shot.getHtmlUrl())) {
                Uri shotUri = Uri.parse(shot.getHtmlUrl());
                builder.setContentUrl(shotUri);
            } else {
                builder.setContentUrl(shotImageUri);
            }
            builder.setImageUrl(shotImageUri);
            ShareLinkContent linkContent = builder.build();
            mShareDialog.show(linkContent);
        }
    }

    /**
     * A cancelled share shows nothing. Success and error each show one short toast on mContext.
     */
    private FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(mContext, R.string.share_failed, Toast.LENGTH_SHORT).show();
        }
    };

    public void tweetShot(Context activityContext, Shot shot) {
        String tweetText = activityContext.getString(R.string.share_text) + " http://referral.example/r/share";
        // Stays null when the page URL does not parse; the tweet is then sent without a link.
        URL url = null;
        try {
            url = new URL(shot.getHtmlUrl());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Picks the normal image and falls back to hidpi only when normal is empty or null. For
        // example, normal "" and hidpi "x.png" gives "x.png".
        String imageUrl = TextUtils.isEmpty(shot.getImages().getNormal()) ? shot.getImages().getHidpi() : shot.getImages().getNormal();
        // The builder is only filled in here; the image is attached and the composer shown later,
        // in CacheImageAndGetUri.onPostExecute.
        TweetComposer.Builder builder = new TweetComposer.Builder(activityContext);
        builder.text(tweetText);
        if (url != null) {
            builder.url(url);
        }
        // The image is cached off the main thread; the composer opens when that is done.
        new CacheImageAndGetUri(builder).execute(imageUrl);
    }

    /**
     * The fetched list is kept in listBuckets because createNewBucketDialog inserts into it. A
     * failed fetch, or one answered with an error status, shows the fail toast.
     */
    public void addShotToOwnBucket(final Context context, final Shot shot) {
        // The request goes through the authorized user service, so it carries the signed-in user's
        // token.
        DribbbleUserService userService = UserService.getInstance().getAuthorizedDribbbleUserService();
        userService.getAuthenticatedUsersBuckets().enqueue(new Callback<List<Bucket>>() {
            @Override
            public void onResponse(Call<List<Bucket>> call, Response<List<Bucket>> response) {
                // An error status is a failed fetch too.
                if (!response.isSuccessful()) {
                    // onFailure never reads its throwable, so passing null is enough to reach the
                    // fail toast.
                    onFailure(call, null);
                    return;
                }
                listBuckets = response.body();
                // The stored list becomes the adapter's backing list, and the dialog is shown from
                // the response callback.
                createChooseBucketDialog(context, listBuckets, shot).show();
            }

            @Override
            public void onFailure(Call<List<Bucket>> call, Throwable t) {
                Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only id and name are requested for each board. Any failure of this fetch goes to
     * loginPinterest, and a successful login calls this method again to retry.
     */
    public void sharePin(final Context context, final Shot shot) {
        PDKClient.getInstance().getMyBoards("id,name", new PDKCallback() {
            @Override
            public void onSuccess(PDKResponse response) {
                super.onSuccess(response);
                List<PDKBoard> boardList = response.getBoardList();
                listBoards = boardList;
                createChooseBoardDialog(context, boardList, shot).show();
            }

            @Override
            public void onFailure(PDKException exception) {
                super.onFailure(exception);
                loginPinterest(context, shot);
            }
        });
    }

    private void loginPinterest(final Context context, final Shot shot) {
        // Both scopes are requested because this flow reads the user's boards and then writes pins
        // and boards.
        List<String> scopes = new ArrayList<String>();
        scopes.add("read_public");
        scopes.add("write_public");
        PDKClient.getInstance().login(context, scopes, new PDKCallback() {
            @Override
            public void onSuccess(PDKResponse response) {
                super.onSuccess(response);
                sharePin(context, shot);
            }

            @Override
            public void onFailure(PDKException exception) {
                super.onFailure(exception);
                // A failed login ends the flow with a long toast and no retry.
                Toast.makeText(context, R.string.pinterest_login_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * boardNumber is a zero-based index into listBoards, with the header row already subtracted.
     * Each checked board triggers its own createPin request and its own toast; three checked
     * boards give three requests and three toasts.
     */
    private void createPinOnChosenBoard(final Context context, final Shot shot, int boardNumber) {
        // An empty or null page URL falls back to the bare domain string as the pin's link.
        String link = TextUtils.isEmpty(shot.getHtmlUrl()) ? "dribbble.com" : shot.getHtmlUrl();
        // The pin always uses the hidpi image, unlike tweetShot, which prefers the normal size.
        PDKClient.getInstance().createPin(shot.getTitle(), listBoards.get(boardNumber).getUid(), shot.getImages().getHidpi(), link, new PDKCallback() {
            @Override
            public void onSuccess(PDKResponse response) {
                Toast.makeText(context, R.string.toast_success_sharing_pinterest, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(PDKException exception) {
                Toast.makeText(context, R.string.toast_failed_sharing_pinterest, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The rows show each Bucket's toString() text, as a plain ArrayAdapter does. Tapping the
     * header row opens the create-bucket dialog on top of this one.
     */
    private MaterialDialog createChooseBucketDialog(final Context context, final List<Bucket> buckets, final Shot shot) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_choose_bucket, null, false);
        View headerView = inflater.inflate(R.layout.bucket_header_view, null, false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewBucketDialog(context).show();
            }
        });
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, buckets);
        listView = view.findViewById(R.id.list_choice);
        listView.setFooterDividersEnabled(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The header is added before setAdapter, which older ListView versions require, and it
        // takes list position 0.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        final MaterialDialog mDialog = new MaterialDialog.Builder(context)
                .title(R.string.share_shot_to_dribble_title)
                .customView(view, false)
                .build();
        mDialog.setActionButton(DialogAction.POSITIVE, R.string.share_share_button);
        mDialog.setActionButton(DialogAction.NEGATIVE, R.string.share_cancel_button);
        // When nothing is checked, no request is made and the dialog stays open. Otherwise the
        // first callback to arrive, success or failure, closes it.
        mDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array can hold entries whose value is false, for rows checked and then
                // unchecked, so valueAt is tested as well as the key. For example, rows 1 and 3
                // checked map to buckets 0 and 2.
                SparseBooleanArray checkArray = listView.getCheckedItemPositions();
                for (int k = 0; k < checkArray.size(); k++) {
                    // list positions are shifted by one because of the header view
                    int bucketIndex = checkArray.keyAt(k) - 1;
                    if (checkArray.valueAt(k) && bucketIndex >= 0) {
                        // A separate Retrofit instance, using the current auth token, is built for
                        // each checked bucket, and each request is sent independently.
                        DribbbleWebServiceHelper.getDribbbleBucketService(UserService.getInstance().createRetrofit(UserService.getInstance().getAuthToken()))
                                .addShotToBucket(buckets.get(bucketIndex).getId(), shot.getId()).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                // Each response shows its own toast, so N checked buckets give N
                                // toasts; only the first callback finds the dialog still showing.
                                if (mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                // An error status is a failure, as in onFailure.
                                Toast.makeText(context, response.isSuccessful() ? R.string.share_success_dribbble : R.string.share_failed, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                if (mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
        return mDialog;
    }

    /**
     * The name and description fields are read when the button is clicked, not when the dialog is
     * built.
     */
    private MaterialDialog createNewBucketDialog(final Context context) {
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.add_bucket_title)
                .customView(R.layout.dialog_bucket_create, false)
                .build();
        dialog.setActionButton(DialogAction.POSITIVE, R.string.share_create_bucket_button);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.share_cancel_button);
        final View dialogView = dialog.getView();
        final TextView textViewName = dialogView.findViewById(R.id.edit_text_bucket_name);
        final TextView textViewDescription = dialogView.findViewById(R.id.edit_text_bucket_description);
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bucket newBucket = new Bucket();
                newBucket.setName(textViewName.getText().toString());
                newBucket.setDescription(textViewDescription.getText().toString());
                DribbbleWebServiceHelper.getDribbbleBucketService(UserService.getInstance().createRetrofit(UserService.getInstance().getAuthToken()))
                        .createBucket(newBucket).enqueue(new Callback<Bucket>() {
                    @Override
                    public void onResponse(Call<Bucket> call, Response<Bucket> response) {
                        // An error status fails as a failed request does.
                        if (!response.isSuccessful()) {
                            onFailure(call, null);
                            return;
                        }
                        Toast.makeText(context, R.string.share_create_bucket_success, Toast.LENGTH_SHORT).show();
                        // The new bucket goes into the adapter's backing list at index 0. Checks
                        // are then shifted before the refresh so that each one stays on its
                        // bucket. For example, checks on rows 1 and 2 move to rows 2 and 3, and
                        // the new bucket takes row 1.
                        listBuckets.add(0, response.body());
                        shiftCheckedRows();
                        adapter.notifyDataSetChanged();
                        // Posted so that the check is applied after the list has processed
                        // notifyDataSetChanged. Row 1 is the first row under the header.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setItemChecked(1, true);
                            }
                        });
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<Bucket> call, Throwable t) {
                        Toast.makeText(context, R.string.share_create_bucket_fail, Toast.LENGTH_SHORT).show();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Works like the bucket chooser, but rows show board names through BoardsArrayAdapter. The
     * share button closes the dialog right after starting the pin requests, even when nothing is
     * checked.
     */
    private MaterialDialog createChooseBoardDialog(final Context context, List<PDKBoard> boards, final Shot shot) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_board_choose, null, false);
        View headerView = inflater.inflate(R.layout.dialog_board_header_view, null, false);
        listView = view.findViewById(R.id.list_choice);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewBoardDialog(context).show();
            }
        });
        listView.setFooterDividersEnabled(true);
        adapter = new BoardsArrayAdapter(context, android.R.layout.simple_list_item_multiple_choice, boards);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        final MaterialDialog mDialog = new MaterialDialog.Builder(context)
                .title(R.string.sharing_dialog_create_pin_title)
                .customView(view, false)
                .build();
        mDialog.setActionButton(DialogAction.POSITIVE, R.string.sharing_dialog_share_button);
        mDialog.setActionButton(DialogAction.NEGATIVE, R.string.sharing_dialog_negative_button);
        mDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray checkArray = listView.getCheckedItemPositions();
                for (int k = 0; k < checkArray.size(); k++) {
                    // list positions are shifted by one because of the header view
                    int boardIndex = checkArray.keyAt(k) - 1;
                    // Header position 0 gives index -1 and is skipped, as are unchecked entries.
                    if (checkArray.valueAt(k) && boardIndex >= 0) {
                        createPinOnChosenBoard(context, shot, boardIndex);
                    }
                }
                mDialog.dismiss();
            }
        });
        return mDialog;
    }

    /**
     * Mirrors createNewBucketDialog but creates the board through the Pinterest client and inserts
     * it into listBoards.
     */
    private MaterialDialog createNewBoardDialog(final Context context) {
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.sharing_dialog_add_board_title)
                .customView(R.layout.dialog_board_create, false)
                .build();
        dialog.setActionButton(DialogAction.POSITIVE, R.string.sharing_dialog_create_board_positive_button);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.sharing_dialog_negative_button);
        final View dialogView = dialog.getView();
        final TextView textViewName = dialogView.findViewById(R.id.edit_text_board_name);
        final TextView textViewDescription = dialogView.findViewById(R.id.edit_text_board_description);
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDKClient.getInstance().createBoard(textViewName.getText().toString(), textViewDescription.getText().toString(), new PDKCallback() {
                    @Override
                    public void onSuccess(PDKResponse response) {
                        super.onSuccess(response);
                        Toast.makeText(context, R.string.sharing_dialog_create_board_success, Toast.LENGTH_SHORT).show();
                        // listBoards is the same list that BoardsArrayAdapter holds, so the
                        // inserted board appears once notifyDataSetChanged runs.
                        listBoards.add(NEW_BOARD_POSITION, response.getBoard());
                        shiftCheckedRows();
                        adapter.notifyDataSetChanged();
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The new board's row sits one position below its list index
                                // because the header occupies position 0.
                                listView.setItemChecked(NEW_BOARD_POSITION + 1, true);
                            }
                        });
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(PDKException exception) {
                        super.onFailure(exception);
                        Toast.makeText(context, R.string.sharing_dialog_create_board_error, Toast.LENGTH_SHORT).show();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * A row inserted at the top moves every row below it down by one, so their checks move with
     * them.
     */
    private void shiftCheckedRows() {
        // The array is copied first because clearChoices empties the array the list returns.
        SparseBooleanArray checked = listView.getCheckedItemPositions().clone();
        listView.clearChoices();
        for (int k = 0; k < checked.size(); k++) {
            if (checked.valueAt(k)) {
                // Each checked row moves one position down to follow its item. False entries are
                // dropped, so the cleared state is not carried over.
                listView.setItemChecked(checked.keyAt(k) + 1, true);
            }
        }
    }

    /**
     * Network and file I/O, so this must run off the main thread; here it runs inside
     * CacheImageAndGetUri. Every call writes to the same file name, so each download overwrites
     * the previous one. The file URI is returned only when the download and the write succeeded,
     * else null.
     */
    private Uri cacheImageAndGetUri(String imageUrl) {
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it also
            // ends in null.
            URL pictureUrl = new URL(imageUrl);
            InputStream input = pictureUrl.openStream();
            File cacheFolder = new File(IMAGE_CACHE_FOLDER_PATH);
            if (!cacheFolder.exists()) {
                // The result of mkdirs is not checked. If the folder still does not exist, opening
                // the file throws and the method returns null.
                cacheFolder.mkdirs();
            }
            OutputStream output = null;
            try {
                output = new FileOutputStream(new File(cacheFolder, IMAGE_NAME));
                byte[] buffer = new byte[10000];
                int bytesRead = 0;
                // read returns -1 at the end of the stream. Only the bytes actually read are
                // written, so a short last chunk is not padded.
                while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
                    output.write(buffer, 0, bytesRead);
                }
            } finally {
                // The output is null when the file could not be opened. The input is closed in
                // every case.
                if (output != null) {
                    output.close();
                }
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Built from the same folder and name as the written file, so the returned URI points at
        // the image just saved.
        return Uri.fromFile(new File(IMAGE_CACHE_FOLDER_PATH, IMAGE_NAME));
    }

    /**
     * Shows each board's name in the CheckedTextView with id text1. A new row is inflated on every
     * call, and convertView is not reused.
     */
    private class BoardsArrayAdapter extends ArrayAdapter<PDKBoard> {

        /**
         * The same list object as listBoards, so rows inserted there are visible here.
         */
        private List<PDKBoard> objects;
        private Context context;

        public BoardsArrayAdapter(Context context, int resource, List<PDKBoard> objects) {
            super(context, resource, objects);
            this.context = context;
            this.objects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.dialog_adapter_cell, parent, false);
            CheckedTextView textView = rowView.findViewById(R.id.text1);
            textView.setText(objects.get(position).getName());
            return rowView;
        }
    }

    /**
     * Downloads the image on a worker thread in doInBackground, then finishes and shows the tweet
     * composer on the main thread in onPostExecute.
     */
    private class CacheImageAndGetUri extends AsyncTask<String, Void, Uri> {
        private TweetComposer.Builder mBuilder;

        CacheImageAndGetUri(TweetComposer.Builder builder) {
            mBuilder = builder;
        }

        @Override
        protected Uri doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            return cacheImageAndGetUri(params[0]);
        }

        /**
         * The tweet goes without the image when it could not be cached.
         */
        @Override
        protected void onPostExecute(Uri imageUri) {
            if (imageUri != null) {
                mBuilder.image(imageUri);
            }
            mBuilder.show();
        }
    }

    public interface AddShotCallback {
        void onAuthRequired();
    }
}
