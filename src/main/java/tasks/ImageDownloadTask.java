/*
 * Each execute starts a new thread that opens the URL and decodes the stream. Only a non-null
 * bitmap is posted back to the main looper, since views may be touched only there. A network error
 * is logged and nothing is shown, and data that does not decode as an image also shows nothing.
 * imageView must be set before the post runs.
 */
package tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import utils.Globals;

/** Downloads an image off the main thread and, when it decodes, shows it in imageView. */
public class ImageDownloadTask {
    public ImageView imageView;

    public void execute(String url) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e(Globals.TAG + "idt", "execute: " + url, e);
            }
            if (bitmap == null) return;
            final Bitmap image = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                imageView.setImageBitmap(image);
                imageView.setVisibility(View.VISIBLE);
            });
        }).start();
    }
}
