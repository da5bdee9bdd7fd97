/*
 * Checks that FileUtils.countFiles counts files through nested folders, and that failing copies,
 * moves and deletes return -1 while the source stays in place.
 */
package app.file.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private final File root = Environment.getExternalStorageDirectory();
    private final Context context = RuntimeEnvironment.getApplication();

    private File make(String path) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), path.getBytes());
        return f;
    }

    @Test
    public void countFilesWalksNestedFoldersAndAFailedTransferKeepsTheSource() throws Exception {
        File file = make("src/a.txt");
        make("src/.h");
        make("src/sub/deep/d.txt");
        new File(root, "src/sub/empty").mkdirs();
        String src = root + "/src";
        // The count is three: a.txt, the hidden .h and d.txt; folders, even empty ones, add
        // nothing.
        assertEquals(3, FileUtils.countFiles(src));
        assertEquals(1, FileUtils.countFiles(file.getPath()));
        // A missing path counts as zero rather than failing.
        assertEquals(0, FileUtils.countFiles(root + "/none"));

        // The destination folder does not exist.
        assertEquals(-1, FileUtils.copy(file.getPath(), root + "/none", context, null));
        assertEquals(-1, FileUtils.move(file.getPath(), root + "/none", context, null));
        assertTrue(file.exists());
        // The name is taken by a folder there: rename and the copy after it both fail.
        new File(root, "dst/a.txt/inner").mkdirs();
        assertEquals(-1, FileUtils.move(file.getPath(), root + "/dst", context, null));
        assertTrue(file.exists());
        // So a folder whose child fails stays, as does a file moved onto another file.
        new File(root, "dst/src/a.txt/inner").mkdirs();
        // Moving the whole folder fails because one child's target name is taken by a folder, and
        // nothing of the source is removed.
        assertEquals(-1, FileUtils.move(src, root + "/dst", context, null));
        assertTrue(file.exists());
        // The target path is an existing file, not a folder.
        assertEquals(-1, FileUtils.move(file.getPath(), make("b.txt").getPath(), context, null));
        assertTrue(file.exists());
        // Deleting a missing path is also a failure.
        assertEquals(-1, FileUtils.delete(root + "/none", context, null));
    }
}
