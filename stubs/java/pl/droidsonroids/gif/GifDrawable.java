// Stand-in for the GIF library (pl.droidsonroids.gif): a Drawable of the first frame of GIF bytes, decoded by the platform.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(byte[] bytes) throws GifIOException {
        super(decodeFirstFrame(bytes));
    }

    private static Bitmap decodeFirstFrame(byte[] bytes) throws GifIOException {
        // As in the library: no bytes is a NullPointerException, not a GIF error.
        if (bytes == null) {
            throw new NullPointerException("Source is null");
        }
        if (bytes.length < 6 || !new String(bytes, 0, 4).equals("GIF8")) {
            throw new GifIOException("Not a GIF");
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new GifIOException("GIF could not be decoded");
        }
        return bitmap;
    }
}
