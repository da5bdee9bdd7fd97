/*
 * Checks which tree URIs isSdCardTreeUri accepts.
 */
package app.file.util;

import static org.junit.Assert.assertEquals;

import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoragePrefsTest {

    @Test
    public void onlyRootTreeOfNonPrimaryExternalVolumeIsSdCard() {
        String ext = "com.android.externalstorage.documents";
        String[][] trees = {{ext, "ABCD-1234:"}, {ext, "primary:"}, {ext, "ABCD-1234:Music"},
                {"com.android.providers.downloads.documents", "ABCD-1234:"}};
        // Only the external-storage provider's tree at the root of a non-primary volume passes;
        // the primary volume, a subfolder tree and another authority with the same id all fail.
        boolean[] sdCard = {true, false, false, false};
        for (int i = 0; i < trees.length; i++)
            assertEquals(trees[i][1], sdCard[i], StoragePrefs.isSdCardTreeUri(
                    DocumentsContract.buildTreeDocumentUri(trees[i][0], trees[i][1])));
    }
}
