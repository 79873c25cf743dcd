/*
 * Runs the 7z command line through P7ZipApi on a zip the test builds. It checks that "x" with an
 * output folder keeps the entries' sub-paths and that -aoa replaces a file already in place. No
 * Android runtime is involved, only files on disk and the command's exit code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.hzy.libp7zip.P7ZipApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The sticker store's unpack command, as StickerDownloadActivity builds it. */
public class P7ZipApiTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Arguments alternate entry name and entry text, so an odd count fails with an index error on
     * the missing text. Texts are stored as UTF-8 bytes.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File zip = folder.newFile("sticker.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        out.close();
        return zip;
    }

    @Test
    public void extractsWithPathsAndOverwrites() throws Exception {
        File zip = zip("pack/one.png", "1", "pack/sub/two.png", "2");
        File out = new File(folder.getRoot(), "temp/pack/");
        // pack/one.png is created beforehand holding "old", so the overwrite can be seen in its
        // contents.
        new File(out, "pack").mkdirs();
        Files.write(new File(out, "pack/one.png").toPath(), "old".getBytes(StandardCharsets.UTF_8));

        // Both paths are single-quoted, and the output folder is joined to -o with no space and
        // ends in a slash. -aoa overwrites existing files without asking, and exit code 0 means
        // success.
        int code = P7ZipApi.executeCommand(String.format("7z x '%s' '-o%s' -aoa", zip.getPath(), out.getPath() + "/"));

        assertEquals(0, code);
        assertEquals("1", new String(Files.readAllBytes(new File(out, "pack/one.png").toPath()), StandardCharsets.UTF_8));
        assertEquals("2", new String(Files.readAllBytes(new File(out, "pack/sub/two.png").toPath()), StandardCharsets.UTF_8));
    }
}
