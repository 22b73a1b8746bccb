package caldaza.arcus.tools;

import d.a.a.e.l;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.zeroturnaround.zip.n;

public class ZipHelper {

    public static void zipDirectory(String srcLocation, String zipLocation){
        File folderToZip = new File(srcLocation);
        File destinationZip = new File(zipLocation);
        n.a(folderToZip, destinationZip);
    }

    public static void zipDirectoryFiltered(String srcLocation, String zipLocation, String keepPrefix){
        File folderToZip = new File(srcLocation);
        File destinationZip = new File(zipLocation);
        // PrefixNameMapper returns null for names that don't start with keepPrefix and returns
        // other names unchanged.
        n.a(folderToZip, destinationZip, PrefixNameMapper.of(keepPrefix));
    }

    public static void zipDirectoryAsEntry(String srcDirectoryLocation, String zipLocation, String dirName){
        File folderToZip = new File(srcDirectoryLocation);
        File destinationZip = new File(zipLocation);
        n.a(folderToZip,
                dirName,
                destinationZip);
    }

    public static void addFileToZip(String zipLocation, String filePath) {
        d.a.a.a.c_2 zipFile = null;
        try {
            // Initiate ZipFile object with the path/name of the zip file.
            zipFile = new d.a.a.a.c_2(zipLocation);

            // Initiate Zip Parameters which define various properties such
            // as compression method, etc.
            l parameters = new l();

            // Set the compression method
            parameters.a(0);

            // Set the compression level
            parameters.c(5);

            // Add the given path to the zip file
            zipFile.a(filePath, parameters);
        } catch (d.a.a.c.a_2 e) {
            // Failures are printed and not rethrown, so callers cannot tell whether the file was
            // added.
            e.printStackTrace();
        }
    }

    public static void zipFilesInDirectory(String srcDirectoryPath, String zipFilePath, boolean encrypt, String password){
        d.a.a.a.c_2 zipFile = null;
        try {
            zipFile = new d.a.a.a.c_2(zipFilePath);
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
            l parameters = new l();
            parameters.a(8);
            parameters.c(1);

            // password is used only when encrypt is true.
            if(encrypt) {
                //set encryption
                parameters.a(true);
                parameters.b(0);
                parameters.a(password);
            }

            //loop through list and add files to the zip file
            for (File file : filesToAdd) zipFile.a(file, parameters);
        } catch (d.a.a.c.a_2 e) {
            e.printStackTrace();
        }
    }
}
