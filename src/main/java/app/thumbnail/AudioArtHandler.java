/*
 * Decodes the picture embedded in an audio file for Picasso requests with the "byte" scheme. load
 * strips the prefix to get a file path, and loadEmbeddedArt reads the picture bytes with
 * MediaMetadataRetriever. When the request has a target size, the bytes are decoded twice: once
 * for bounds only, then with an inSampleSize from computeSampleSize. Any failure ends as a Result
 * with a null bitmap.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayInputStream;

public class AudioArtHandler extends RequestHandler {

    /**
     * Returns null when the request has neither a target size nor a config, so the decode then
     * uses default options at full resolution.
     */
    static BitmapFactory.Options createBitmapOptions(Request data) {
        final boolean justBounds = data.hasSize();
        final boolean hasConfig = data.config != null;
        BitmapFactory.Options options = null;
        if (justBounds || hasConfig) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = justBounds;
            if (hasConfig) {
                options.inPreferredConfig = data.config;
            }
        }
        return options;
    }

    static boolean requiresInSampleSize(BitmapFactory.Options options) {
        return options != null && options.inJustDecodeBounds;
    }

    Bitmap loadEmbeddedArt(String audioPath, Request data) {
        BitmapFactory.Options bitmapFactoryOptions = createBitmapOptions(data);

        boolean calculateSize = requiresInSampleSize(bitmapFactoryOptions);

        byte[] art = null;

        MediaMetadataRetriever med = new MediaMetadataRetriever();
        try {
            med.setDataSource(audioPath);

            art = med.getEmbeddedPicture();

        } catch (Exception ex) {
            // A file the retriever cannot open gives null, and the finally block still releases
            // the retriever.
            return null;
        } finally {
            try {
                med.release();
            } catch (Exception ex) {
            }
        }

        if (calculateSize) {
            // The bounds decode fills outWidth and outHeight; this then clears inJustDecodeBounds,
            // so the decode below returns pixels rather than only bounds.
            BitmapFactory.decodeByteArray(art, 0, art.length, bitmapFactoryOptions);
            setSampleSizeForTarget(data.targetWidth, data.targetHeight, bitmapFactoryOptions);
        }

        return BitmapFactory.decodeStream(new ByteArrayInputStream(art), null, bitmapFactoryOptions);

    }

    @Override
    public boolean canHandleRequest(Request data) {
        return ("byte".equals(data.uri.getScheme()));
    }

    @Override
    public Result load(Request request, int networkPolicy) {

        String path = request.uri.toString().replace("byte:", "");

        Bitmap bitmap = null;

        // Exceptions from decoding are swallowed, so the request yields a null bitmap instead of
        // failing.
        try {
            bitmap = loadEmbeddedArt(path, request);
        } catch (Exception e) {
        }

        return new Result(bitmap, Picasso.LoadedFrom.DISK);

    }

    static void setSampleSizeForTarget(int target_width, int target_height, BitmapFactory.Options options) {
        computeSampleSize(target_width, target_height, options.outWidth, options.outHeight, options);
    }

    /**
     * Takes the smaller of the rounded height and width ratios: a 1000x800 source for a 200x200
     * target gives ratios 4 and 5, so a sample size of 4. A source no larger than the target on
     * both sides keeps 1.
     */
    static void computeSampleSize(int dst_width, int dst_height, int src_width, int src_height, BitmapFactory.Options out) {
        int sampleSize = 1;

        if (src_height > dst_height || src_width > dst_width) {

            final int heightRatio = Math.round((float) src_height / (float) dst_height);
            final int widthRatio = Math.round((float) src_width / (float) dst_width);

            sampleSize = Math.min(heightRatio, widthRatio);
        }

        out.inSampleSize = sampleSize;
        out.inJustDecodeBounds = false;

    }
}
