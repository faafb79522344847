/*
 * Writes a zip with one entry that stays inside the target folder and one whose "../" path lands
 * in a sibling folder, then unzips it into MATH. It checks that only the inside entry is written
 * and that the archive itself is gone afterwards.
 */
package de.elvinex.wiki.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void unzipWritesInsideItsFolderAndRefusesPathsOutsideIt() throws Exception {
        File zip = temp.newFile("content.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // "../MATH2/outside.xml" climbs out of MATH into MATH2. Its resolved path still begins
            // with the characters of MATH's path.
            for (String name : new String[]{"de/gruppenliste.xml", "../MATH2/outside.xml"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write("<x/>".getBytes());
                out.closeEntry();
            }
        }
        // A sibling folder that only shares the name's prefix is outside too.
        File folder = new File(temp.getRoot(), "MATH");
        // The MATH folder is never created by the test. The isFile check afterwards therefore
        // needs unzip to make MATH and its de subfolder itself.
        new DownloadTask(folder.getPath(), false).unzip(zip.getPath(), folder.getPath());

        assertTrue(new File(folder, "de/gruppenliste.xml").isFile());
        assertFalse(new File(temp.getRoot(), "MATH2/outside.xml").exists());
        // unzip is expected to delete the archive once it has extracted it.
        assertFalse(zip.exists());
    }
}
