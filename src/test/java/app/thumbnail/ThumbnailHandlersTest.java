/*
 * Checks Picasso request handlers for thumbnails: that each claims only its own URI scheme, how
 * AudioArtHandler picks a sample size, and that it decodes a shadowed retriever's embedded picture
 * at that size.
 */
package app.thumbnail;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailHandlersTest {

    /** An audio file's embedded picture, as a device's retriever reads it. */
    @Implements(MediaMetadataRetriever.class)
    public static class Art {
        /**
         * Static because the test never holds the retriever instance that the handler uses.
         */
        static byte[] picture;

        @Implementation
        protected void setDataSource(String path) {
        }

        @Implementation
        protected byte[] getEmbeddedPicture() {
            return picture;
        }
    }

    @Test
    @Config(shadows = Art.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void audioArtIsDecodedSampledToTheTargetSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Art.picture = png.toByteArray();
        Request request = new Request.Builder(Uri.parse("byte:/s/a.mp3")).resize(500, 500).build();
        // The sample size is the smaller of 2000/500 = 4 and 1000/500 = 2, so the 2000-pixel width
        // decodes to 1000.
        assertEquals(1000, new AudioArtHandler().load(request, 0).getBitmap().getWidth());
    }

    @Test
    public void eachHandlerTakesOnlyItsScheme() {
        RequestHandler[] handlers = {new AudioArtHandler(),
                new ApkIconHandler(RuntimeEnvironment.getApplication()), new VideoThumbnailHandler()};
        // Handler h must accept exactly the URI at index h; the plain file URI belongs to none of
        // them.
        String[] uris = {"byte:/s/a.mp3", "app-icon-apk:/s/b.apk", "video:/s/c.mp4", "file:///s/d.jpg"};
        for (int h = 0; h < handlers.length; h++)
            for (int u = 0; u < uris.length; u++)
                assertEquals(uris[u], h == u,
                        handlers[h].canHandleRequest(new Request.Builder(Uri.parse(uris[u])).build()));
    }

    @Test
    public void sampleSizeIsSmallerRatioAndOneWhenSourceFits() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        AudioArtHandler.computeSampleSize(500, 500, 2000, 1000, o);
        assertEquals(2, o.inSampleSize);
        // The call also resets inJustDecodeBounds, so the next decode reads pixels.
        assertEquals(false, o.inJustDecodeBounds);
        AudioArtHandler.computeSampleSize(500, 500, 1000, 3000, o);
        // A 1000x3000 source gives ratios 2 and 6, so the result is 2 again.
        assertEquals(2, o.inSampleSize);
        AudioArtHandler.computeSampleSize(500, 500, 400, 500, o);
        // A 400x500 source already fits 500x500 and is not sampled.
        assertEquals(1, o.inSampleSize);
    }
}
