package caldaza.arcus.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.lingala.zip4j.core.ZipFile;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The file tools as the build tasks call them, on files made here. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private File apk() throws Exception {
        File src = tmp.newFolder("apk");
        write(src, "assets/overlays/common/res/values/colors.xml", "<resources/>");
        write(src, "assets/overlays/android/res/values/bools.xml", "<resources/>");
        write(src, "assets/wallpapers/home.png", "png");
        File zip = new File(tmp.getRoot(), "theme.apk");
        ZipUtil.pack(src, zip);
        return zip;
    }

    @Test
    public void unpacksWholeFilteredAndOneEntry() throws Exception {
        File zip = apk();
        File whole = tmp.newFolder("whole");
        ZipHelper.zipDirectory(zip.getPath(), whole.getPath());
        assertTrue(new File(whole, "assets/wallpapers/home.png").isFile());
        assertTrue(new File(whole, "assets/overlays/android/res/values/bools.xml").isFile());

        File filtered = tmp.newFolder("filtered");
        ZipHelper.zipDirectoryFiltered(zip.getPath(), filtered.getPath(), "assets/overlays/common/");
        assertTrue(new File(filtered, "assets/overlays/common/res/values/colors.xml").isFile());
        assertFalse(new File(filtered, "assets/overlays/android").exists());
        assertFalse(new File(filtered, "assets/wallpapers").exists());

        File one = new File(tmp.getRoot(), "cache/home.png");
        one.getParentFile().mkdirs();
        ZipHelper.zipDirectoryAsEntry(zip.getPath(), one.getPath(), "assets/wallpapers/home.png");
        assertEquals("png", read(one));
    }

    @Test
    public void zipsFoldersWithAndWithoutPassword() throws Exception {
        File dir = tmp.newFolder("res");
        write(dir, "config1/common/resources.apk", "one");
        write(dir, "backup/common/resources.apk", "backup");

        File plain = new File(tmp.getRoot(), "patches.arc");
        ZipHelper.zipFilesInDirectory(dir.getPath(), plain.getPath(), false, "");
        File out = tmp.newFolder("plainOut");
        ZipUtil.unpack(plain, out);
        assertEquals("one", read(new File(out, "config1/common/resources.apk")));
        assertEquals("backup", read(new File(out, "backup/common/resources.apk")));

        File locked = new File(tmp.getRoot(), "locked.zip");
        ZipHelper.zipFilesInDirectory(dir.getPath(), locked.getPath(), true, "secret");
        ZipFile zipFile = new ZipFile(locked);
        assertTrue(zipFile.isEncrypted());
        zipFile.setPassword("secret");
        File lockedOut = tmp.newFolder("lockedOut");
        zipFile.extractAll(lockedOut.getPath());
        assertEquals("one", read(new File(lockedOut, "config1/common/resources.apk")));
    }

    @Test
    public void addsAFolderToAnExistingZip() throws Exception {
        File zip = apk();
        File assets = tmp.newFolder("work", "assets");
        write(assets, "fonts/Roboto-Regular.ttf", "ttf");
        ZipHelper.addFileToZip(zip.getPath(), assets.getPath());
        assertTrue(ZipUtil.containsEntry(zip, "assets/fonts/Roboto-Regular.ttf"));
        assertTrue(ZipUtil.containsEntry(zip, "assets/wallpapers/home.png"));
    }

    @Test
    public void extractsSevenZipWithNestedFolder() throws Exception {
        File archive = new File(tmp.getRoot(), "Font.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            SevenZArchiveEntry dir = new SevenZArchiveEntry();
            dir.setName("fonts/nested");
            dir.setDirectory(true);
            out.putArchiveEntry(dir);
            out.closeArchiveEntry();
            SevenZArchiveEntry file = new SevenZArchiveEntry();
            file.setName("fonts/nested/Font-Regular.ttf");
            out.putArchiveEntry(file);
            out.write("font".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        File dest = tmp.newFolder("assets");
        new ZipExtractor(archive.getPath(), dest.getPath() + "/");
        assertEquals("font", read(new File(dest, "fonts/nested/Font-Regular.ttf")));
    }

    @Test
    public void replacesTextAndWholeLines() throws Exception {
        File manifest = write(tmp.getRoot(), "AndroidManifest.xml",
                "<manifest package=\"caldaza.cm.levo\">\n<application android:label=\"THEME_NAME\"/>\n");
        new FileTextReplacer(manifest.getPath(), new String[]{"caldaza.cm.levo", "THEME_NAME"},
                new String[]{"caldaza.arcus.user.x", "Sample"});
        assertEquals("<manifest package=\"caldaza.arcus.user.x\">\n<application android:label=\"Sample\"/>\n",
                read(manifest).replace(System.lineSeparator(), "\n"));

        File colors = write(tmp.getRoot(), "colors.xml",
                "<resources>\n<color name=\"accent\">#000</color>\n<color name=\"bg\">#111</color>\n</resources>\n");
        new FileLineReplacer(colors.getPath(), Arrays.asList("name=\"accent\"", "name=\"missing\""),
                Arrays.asList("<color name=\"accent\">#FF0000</color>", "<color name=\"missing\">#1</color>"));
        assertArrayEquals(new String[]{"<resources>", "<color name=\"accent\">#FF0000</color>",
                "<color name=\"bg\">#111</color>", "</resources>"}, read(colors).split("\r?\n"));
    }
}
