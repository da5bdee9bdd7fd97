/*
 * Checks how getExternalRoots derives volume roots from the app's external files folders, using a
 * shadow that returns a fixed list. Also checks that isWritablePath probes a folder without
 * leaving anything behind.
 */
package app.file.util;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    /** Volumes as a device reports them: one unavailable, one listed twice, one odd. */
    @Implements(className = "android.app.ContextImpl")
    public static class Volumes extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            String app = "/Android/data/com.midatec.filemanager/files/" + type;
            // The null entry and /mnt/odd, which has no /Android/data, give no root; the two equal
            // paths collapse into one, and cutting at the last /Android/data keeps
            // /storage/Android/data/x.
            return new File[] {new File("/storage/emulated/0" + app), null,
                    new File("/storage/Android/data/x" + app), new File("/storage/Android/data/x" + app),
                    new File("/mnt/odd")};
        }
    }

    @Test
    @Config(shadows = Volumes.class)
    public void rootsAreCutAtLastAndroidDataAndCollapsed() {
        assertEquals(new HashSet<>(Arrays.asList("/storage/emulated/0", "/storage/Android/data/x")),
                StorageUtils.getExternalRoots(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void writableOnlyWhereProbeFileCanBeMade() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        File mine = new File(dir, "test.txt");
        Files.write(mine.toPath(), "mine".getBytes());
        // Counted before the probe, so the check after it shows that the probe file was removed.
        int count = dir.list().length;
        assertEquals(true, StorageUtils.isWritablePath(dir.getPath()));
        // An existing file is neither overwritten nor deleted by the probe.
        assertEquals("mine", new String(Files.readAllBytes(mine.toPath())));
        assertEquals(count, dir.list().length);
        // A folder that does not exist cannot take the probe file.
        assertEquals(false, StorageUtils.isWritablePath(dir + "/missing"));
    }
}
