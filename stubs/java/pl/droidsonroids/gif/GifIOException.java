// Stand-in for the GIF library (pl.droidsonroids.gif): thrown for data that is not a GIF.
package pl.droidsonroids.gif;

import java.io.IOException;

public class GifIOException extends IOException {
    public GifIOException(String message) {
        super(message);
    }
}
