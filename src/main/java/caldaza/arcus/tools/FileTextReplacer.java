/*
 * Rewrites a text file in place, line by line, replacing every occurrence of each search string
 * with its paired replacement. A constructor call does the whole job, and the single-string form
 * wraps its arguments in one-element arrays.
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

public class FileTextReplacer {

    public FileTextReplacer(String path, String[] searchLine, String[] replaceLine){
        replaceInFile(path, searchLine, replaceLine);
    }

    public FileTextReplacer(String path, String searchLine, String replaceLine){
        replaceInFile(path, new String[]{searchLine}, new String[]{replaceLine});
    }

    private void replaceInFile(String filePath, String[] searchStrings, String[] replaceStrings){
        File file = new File(filePath);

        List<String> myList = new ArrayList<>();
        try{
            Log.d("UpdateAnyFile", "updateFile(): " + filePath);

            BufferedReader br = new BufferedReader(new FileReader(file));

            //Sequentially replacing the given string
            String s;
            while ((s = br.readLine()) != null) {
                for(int i=0 ; i<searchStrings.length ; i++){
                    // Each pair acts on the result of the one before, so "ab" with searches a, b
                    // and replacements b, c becomes "bb" and then "cc". A search text split across
                    // two lines is never matched.
                    s = s.replace(searchStrings[i] , replaceStrings[i]);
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
