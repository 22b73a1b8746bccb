/*
 * Rewrites a text file in place, replacing each whole line that contains one of the search strings
 * with the paired replacement. The constructor does the work at once, reading every line into
 * memory before reopening the file for writing.
 */
package caldaza.arcus.tools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class FileLineReplacer{

    public FileLineReplacer(String path, List<String> searchLineList, List<String> replaceLineList) {
        replaceLinesInFile(path, searchLineList, replaceLineList);
    }

    private void replaceLinesInFile(String filePath, List<String> searchStringList, List<String> replaceStringList) {
        File file = new File(filePath);

        List<String> myList = new ArrayList<>();
        try{
            Log.d("UpdateAnyFileByLine", "updateFile(): " + filePath);
            BufferedReader br = new BufferedReader(new FileReader(file));

            // Replace each whole line that contains a search string
            String s;
            while ((s = br.readLine()) != null) {
                // Pairs are tried in order against the current line, so a replacement can itself
                // match a later search string: "a=1" with searches a, b and replacements "b=2",
                // "c" ends as "c".
                for(int i=0 ; i<searchStringList.size() ; i++){
                    if(s.contains(searchStringList.get(i))) s = replaceStringList.get(i);
                }
                myList.add(s);
            }
            br.close();

            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            for (String item : myList) {
                bw.write(item);
                bw.newLine();
            }

            bw.flush();
            bw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
