package caldaza.arcus.tools;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.zeroturnaround.zip.ZipUtil;

public class ZipHelper {

    public static void unzip(String zipLocation, String destLocation){
        File zipFile = new File(zipLocation);
        File destinationDir = new File(destLocation);
        ZipUtil.unpack(zipFile, destinationDir);
    }

    public static void unzipFiltered(String zipLocation, String destLocation, String keepPrefix){
        File zipFile = new File(zipLocation);
        File destinationDir = new File(destLocation);
        // PrefixNameMapper returns null for names that don't start with keepPrefix and returns
        // other names unchanged.
        ZipUtil.unpack(zipFile, destinationDir, PrefixNameMapper.of(keepPrefix));
    }

    public static void unzipEntry(String zipLocation, String destLocation, String entryName){
        File zipFile = new File(zipLocation);
        File destinationFile = new File(destLocation);
        ZipUtil.unpackEntry(zipFile,
                entryName,
                destinationFile);
    }

    public static void addFileToZip(String zipLocation, String filePath) {
        ZipFile zipFile = null;
        try {
            // Initiate ZipFile object with the path/name of the zip file.
            zipFile = new ZipFile(zipLocation);

            // Initiate Zip Parameters which define various properties such
            // as compression method, etc.
            ZipParameters parameters = new ZipParameters();

            // Set the compression method
            parameters.setCompressionMethod(Zip4jConstants.COMP_STORE);

            // Set the compression level
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

            // Add the given path to the zip file
            zipFile.addFolder(filePath, parameters);
        } catch (ZipException e) {
            // Failures are printed and not rethrown, so callers cannot tell whether the file was
            // added. A build without an assets folder to add still goes on.
            e.printStackTrace();
        }
    }

    /**
     * @return false when creating the zip or adding a file failed, which may leave a partial zip
     */
    public static boolean zipFilesInDirectory(String srcDirectoryPath, String zipFilePath, boolean encrypt, String password){
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFilePath);
            File folderToAdd = new File(srcDirectoryPath);
            // listFiles returns null when srcDirectoryPath is not a readable directory.
            // Arrays.asList then throws NullPointerException, which this catch does not handle.
            // Only direct children are listed.
            File[] children = folderToAdd.listFiles();

            ArrayList<File> filesToAdd = new ArrayList<>();
            //Iterate through all files in src directory and include them in list
            filesToAdd.addAll(Arrays.asList(children));

            // Initiate Zip Parameters which define various properties such
            // as compression method, etc.
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);

            // password is used only when encrypt is true.
            if(encrypt) {
                //set encryption
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                parameters.setPassword(password);
            }

            //loop through list and add files to the zip file
            for (File file : filesToAdd) zipFile.addFolder(file, parameters);
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
    }
}
