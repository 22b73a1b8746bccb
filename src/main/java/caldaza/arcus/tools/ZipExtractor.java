/*
 * Extracts every entry of a 7z archive into destPath on construction. Directories are created,
 * file data is copied through an 8192-byte buffer, and checkedPath rejects entries that resolve
 * outside destPath. The first IOException is printed and ends the run, and entries already written
 * stay in place.
 */
package caldaza.arcus.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

public class ZipExtractor{

    public ZipExtractor(String zipPath, String destPath){

        SevenZArchiveEntry entry = null;
        try (SevenZFile zipFile = new SevenZFile(new File(zipPath))) {
            entry = zipFile.getNextEntry();
            while (entry != null) {
                byte[] buff = new byte[8192];
                String name = entry.getName();
                if (entry.isDirectory()){
                    // Names are appended to destPath as is, so it needs a trailing separator. A
                    // file's parent directory must already exist, since FileOutputStream does not
                    // create it.
                    String path = checkedPath(destPath, destPath + name + "/");
                    new File(path).mkdirs();
                }
                else{
                    String path = checkedPath(destPath, destPath + name);
                    try (FileOutputStream output = new FileOutputStream(path)) {
                        // One read may return fewer bytes than asked, so read until the entry ends.
                        int len;
                        while ((len = zipFile.read(buff, 0, buff.length)) != -1) output.write(buff, 0, len);
                    }
                }
                entry = zipFile.getNextEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String checkedPath(String destPath, String path) throws IOException {
        String base = new File(destPath).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The trailing separator keeps "/d/out2/x" from passing for base "/d/out". An entry "../x"
        // under "/d/out/" resolves to "/d/x" and throws.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + path);
        }
        return path;
    }
}
