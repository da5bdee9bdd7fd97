package app.thumbnail;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailHandlersTest {

    @Test
    public void eachHandlerTakesOnlyItsScheme() {
        RequestHandler[] handlers = {new AudioArtHandler(),
                new ApkIconHandler(RuntimeEnvironment.getApplication()), new VideoThumbnailHandler()};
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
        assertEquals(false, o.inJustDecodeBounds);
        AudioArtHandler.computeSampleSize(500, 500, 1000, 3000, o);
        assertEquals(2, o.inSampleSize);
        AudioArtHandler.computeSampleSize(500, 500, 400, 500, o);
        assertEquals(1, o.inSampleSize);
    }
}
