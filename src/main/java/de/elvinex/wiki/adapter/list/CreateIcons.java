/*
 * Background task that downloads one topic icon, saves it, and shows it. It builds the address
 * from the current Fach's online topics path plus the icon link, decodes the response, and stores
 * it as a PNG in the app cache directory under the same relative path. Adapters later read the
 * icon from that location. The view and context are held weakly, so a finished task whose row or
 * screen is gone just drops the result.
 */
package de.elvinex.wiki.adapter.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.elvinex.wiki.items.location.StateItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class CreateIcons extends AsyncTask<Object, Void, Bitmap> {

    private WeakReference<ImageView> iconView;
    private String iconLink;
    private StateItem state;
    private WeakReference<Context> contextReference;

    /**
     * The view and context are wrapped in weak references so a running download does not keep them
     * alive.
     */
    CreateIcons(ImageView iconView, String iconLink, StateItem state, Context context) {
        this.iconView = new WeakReference<>(iconView);
        this.iconLink = iconLink;
        this.state = state;
        contextReference = new WeakReference<>(context);
    }

    protected Bitmap doInBackground(Object... params) {
        Context context = contextReference.get();
        // Returns null without any network access when there is no state, the context was
        // collected, or the link is empty.
        if (state == null || context == null || iconLink.equals("")) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            // Any I/O or decode failure is printed and turns into a null result.
            bitmap = loadIconInCache(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        // the view may already be gone
        if (iconView.get() == null) {
            return;
        }

        // A null result leaves whatever image the view already had.
        if (result != null) {
            iconView.get().setImageBitmap(result);
        }
    }

    private Bitmap loadIconInCache(Context context)
            throws IOException {
        File cacheDir = context.getCacheDir();
        File file = new File(cacheDir, iconLink);
        // Guards against links such as "../x.png" that would resolve outside the cache directory.
        // The IOException thrown here is caught in doInBackground.
        if (!isInsideDir(cacheDir, file)) {
            throw new IOException("Icon path outside of cache directory: " + iconLink);
        }

        String themaPath = state.currentFach.getOnlineThemenPath();

        // Plain concatenation with no separator inserted, so either the path must end with one or
        // the link must start with one.
        String urlString = themaPath + iconLink;
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.connect();
        InputStream in = connection.getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        connection.disconnect();
        in.close();
        // An icon that cannot be decoded leaves no empty cache file behind.
        if (bitmap == null) {
            return null;
        }

        // The link may contain subfolders, such as "icons/a.png", so its parent folders are
        // created before writing.
        File dir = new File(file.getParent());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        FileOutputStream fos = new FileOutputStream(file);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is re-encoded as PNG whatever the source format was; the quality value 100
        // has no effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        byte[] bytearray = stream.toByteArray();
        fos.write(bytearray);
        fos.close();
        stream.close();

        return bitmap;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Adding the trailing separator stops a sibling folder such as "cache2" from passing as
        // inside "cache".
        return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }
}
