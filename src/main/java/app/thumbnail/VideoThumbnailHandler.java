/*
 * Builds mini-size video thumbnails for Picasso requests whose URI scheme is "video", using the
 * URI's path as the file path.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class VideoThumbnailHandler extends RequestHandler {
    public static String SCHEME = "video";

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return (SCHEME.equals(scheme));
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        try {
            @SuppressWarnings("deprecation")
            Bitmap imageBitmap = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            return new Result(imageBitmap, Picasso.LoadedFrom.DISK);
        } catch (final Exception e) {
            e.printStackTrace();
            // On an exception this returns null itself instead of a Result, unlike the other
            // handlers, which wrap a null bitmap.
            return null;
        }
    }
}
