/*
 * Checks FileUtils' type codes, icon resources and image test, each against a table of names.
 */
package app.files;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.midatec.filemanager.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void typeCodeFollowsSuffixAndUnknownOpensAsText() {
        String[] names = {"a.JPG", "a.bmp", "a.3gpp", "a.webm", "a.m4a", "a.xhtml", "a.pdf", "a.apk",
                "a.htm", "a.html", "a.zip", "a.rar", "a.bin"};
        // Case is ignored ("a.JPG" matches "a.bmp"), .htm and .html share a code, and the unknown
        // .bin gets 4, like .xhtml.
        int[] codes = {1, 1, 2, 2, 3, 4, 5, 6, 7, 7, 8, 9, 4};
        for (int i = 0; i < names.length; i++) assertEquals(names[i], codes[i], FileUtils.getFileTypeCode(names[i]));
    }

    @Test
    public void iconFollowsExtensionForFilesAndKindOtherwise() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        String[] names = {"a.PDF", "a.ogg", "a.tiff", "a.gz", "a.mov", "a.pptx", "a.xml", "a.apk",
                "a.jar", "a.json", "a.conf", "pdf"};
        // Extensions match ignoring case; .jar shares the zip icon, while .conf and a dotless
        // "pdf" fall back to the others icon.
        int[] icons = {R.drawable.placeholder_pdf, R.drawable.placeholder_audio, R.drawable.placeholder_photo,
                R.drawable.placeholder_zip, R.drawable.placeholder_video, R.drawable.placeholder_doc,
                R.drawable.placeholder_html, R.drawable.placeholder_apk, R.drawable.placeholder_zip,
                R.drawable.placeholder_txt, R.drawable.placeholder_others, R.drawable.placeholder_others};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            // The file must exist: the missing .pdf checked below gets the others icon.
            f.createNewFile();
            assertEquals(names[i], icons[i], FileUtils.getIconRes(f.getPath()));
        }
        File sub = new File(dir, "pics.jpg");
        sub.mkdir();
        // A folder gets the folder icon whatever its name ends with.
        assertEquals(R.drawable.placeholder_folder, FileUtils.getIconRes(sub.getPath()));
        assertEquals(R.drawable.placeholder_others, FileUtils.getIconRes(dir + "/missing.pdf"));
    }

    @Test
    public void imageFilesByExactCaseExtension() {
        // Case matters here, unlike for type codes: ".GIF" and ".jpeg" match but ".Png" does not.
        // A name needs its own dot, so "cjpg" fails, and an empty path is not an image.
        assertEquals(true, FileUtils.isImageFile("/s/a.b/c.jpeg"));
        assertEquals(true, FileUtils.isImageFile("/s/c.GIF"));
        assertEquals(false, FileUtils.isImageFile("/s/c.Png"));
        assertEquals(false, FileUtils.isImageFile("/s/cjpg"));
        assertEquals(false, FileUtils.isImageFile("/s/c.mp4"));
        assertEquals(false, FileUtils.isImageFile(""));
    }
}
