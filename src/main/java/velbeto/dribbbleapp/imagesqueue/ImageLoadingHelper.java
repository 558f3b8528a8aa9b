/*
 * Queues shot image downloads and starts each one through Ion only when no queued task still has a
 * request pending in its Ion group. Each download is grouped under its task, so hasActiveTasks,
 * removeTask and the completion callback can all find it by task. Finished bytes are decoded as a
 * GIF first and as a plain drawable otherwise, then set on the cell's cell_shot_image view while
 * the cell_shot_preview view fades in with progress. When a download ends or a task is removed,
 * the head of the queue is fired next. A separate url-to-view map is kept through putView,
 * getView, removeTask and cancelAll.
 */
package velbeto.dribbbleapp.imagesqueue;

import velbeto.dribbbleapp.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifIOException;
import pl.droidsonroids.gif.GifImageView;

/**
 * Singleton for loading images with views to set
 */
public class ImageLoadingHelper {
  public static final String TAG = ImageLoadingHelper.class.getSimpleName();
  protected static final float SHOT_TEASER_START_ALPHA = 0.3f;
  private static ImageLoadingHelper ourInstance = new ImageLoadingHelper();
  /**
   * Tasks waiting or in flight; a task leaves only on completion, removeTask or cancelAll.
   */
  private Queue<Task> tasks = new LinkedList<>();
  private Map<String, View> viewsMap = new HashMap<>();

  public static ImageLoadingHelper getInstance() {
    return ourInstance;
  }

  private ImageLoadingHelper() {

  }

  public void fireTask(final Task task, final Context context) {
    // A task already in the queue, by Task equality, is not added twice.
    if (!tasks.contains(task)) {
      tasks.add(task);
      Log.i(TAG, "task was added to queue, size = " + tasks.size() + ", url = " + task.getUrl());
    }

    // When another queued task is still downloading, this task only waits in the queue and is
    // started later by the completion callback or removeTask.
    if (!hasActiveTasks(context)) {
      final ImageView imageView = task.getView().findViewById(R.id.cell_shot_image);
      final ImageView imageViewPreview = task.getView().findViewById(R.id.cell_shot_preview);
      ProgressCallback progressCallback = new ProgressCallback() {
        @Override
        public void onProgress(long downloaded, long total) {
          // Fades the preview from 0.3 to 1.0 as bytes arrive; halfway gives 0.3 + 0.5 * 0.7 =
          // 0.65. Without a known total the preview stays as it is.
          if (total > 0) {
            float alpha = SHOT_TEASER_START_ALPHA + ((float) downloaded / total) * (1 - SHOT_TEASER_START_ALPHA);
            imageViewPreview.setAlpha(alpha);
          }
        }
      };
      Ion.with(context)
        .load(task.getUrl())
        .progressHandler(progressCallback)
        .group(task).asByteArray().setCallback(new FutureCallback<byte[]>() {
        @Override
        public void onCompleted(Exception e, byte[] result) {
          GifImageView gifImageView = null;
          if (imageView instanceof GifImageView) {
            gifImageView = (GifImageView) imageView;
          }
          try {
            // Non-GIF bytes throw GifIOException and fall through to plain image decoding.
            GifDrawable gifFromBytes = new GifDrawable(result);
            // Only a GifImageView gets the image; a plain ImageView is left unchanged.
            if (gifFromBytes != null && gifImageView != null) {
              gifImageView.setImageDrawable(gifFromBytes);
            }
          } catch (GifIOException gfie) {
            // Not a GIF: decode as a regular image
            if (gifImageView != null) {
              InputStream inputStream = new ByteArrayInputStream(result);
              Drawable drawable = Drawable.createFromStream(inputStream, "src");
              gifImageView.setImageDrawable(drawable);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("NullException", ex.getMessage());
          } finally {
            // Runs on every outcome, so the queue always advances; the head is re-fired through
            // fireTask, which checks activity again.
            tasks.remove(task);
            if (tasks.size() > 0) {
              ImageLoadingHelper.getInstance().fireTask(tasks.element(), context);
            }
          }
        }
      });
    }
  }

  public void putView(String url, View view) {
    viewsMap.put(url, view);
  }

  /**
   * Drops the url mapping and the task, cancels its Ion group, then starts the next queued task.
   */
  public void removeTask(Task task, final Context context) {
    Log.i(TAG, "task to remove, url = " + task.getUrl());
    viewsMap.remove(task.getUrl());
    tasks.remove(task);

    Ion.getDefault(context).cancelAll(task);
    if (tasks.size() > 0) {
      ImageLoadingHelper.getInstance().fireTask(tasks.element(), context);
    }
  }

  public void cancelAll(final Context context) {
    viewsMap.clear();
    tasks.clear();
    Ion.getDefault(context).cancelAll(context);
  }

  public View getView(String url) {
    return viewsMap.get(url);
  }

  /**
   * An empty queue gives false, so the next fireTask starts at once.
   */
  private boolean hasActiveTasks(final Context context) {
    boolean active = false;
    for (Task task : tasks) {
      if (Ion.getDefault(context).getPendingRequestCount(task) > 0) {
        active = true;
        break;
      }
    }
    return active;
  }
}
