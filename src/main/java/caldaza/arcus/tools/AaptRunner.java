/*
 * Runs the aapt tool once to package an app's resources, manifest and assets against androidJar
 * into the file at outputPath, and to generate R.java under projectDir. The constructor only
 * derives the input paths. run does all the work: it starts the process, logs its error output
 * while a second thread empties standard output, then waits for both streams to close and for the
 * process to exit. Failures are only logged, and run returns without reporting aapt's exit status.
 */
package caldaza.arcus.tools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AaptRunner {

    private final String resDir;
    private final String manifestPath;
    private final String assetsDir;
    private final String projectDir;
    private final String androidJar;
    private final String outputPath;

    /**
     * Paths are joined by plain concatenation, so projectDir must end with a separator: "/p/"
     * gives "/p/res", but "/p" would give "/pres".
     */
    public AaptRunner(String projectDir, String outputPath, String androidJar){
        this.projectDir = projectDir;
        this.resDir = projectDir + "res";
        this.manifestPath = projectDir + "AndroidManifest.xml";
        this.assetsDir = projectDir + "assets";
        this.androidJar = androidJar;
        this.outputPath = outputPath;
    }

    public void run(){
        // One argument each, so a path containing a space stays one argument.
        String[] cmd = {"aapt", "package", "-v", "-f", "-m", "-S", resDir, "-M", manifestPath, "-A", assetsDir, "-I", androidJar, "-F", outputPath, "-J", projectDir};
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            BufferedReader bri = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader bre = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            // Standard output lines are read and dropped (on their own thread, so neither stream
            // fills up and stalls aapt), and only error-stream lines are logged.
            Thread drain = new Thread(() -> drain(bri));
            drain.start();
            while ((line = bre.readLine()) != null) {
                Log.e("APKBuilder", "ERROR: " + line);
            }
            // Joining before waitFor makes sure every output line has been read before run
            // returns.
            drain.join();
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            process.destroy();
        } catch (IOException e) {
            Log.e("APKBuilder", "EXCEPTION HAPPENED: ");
            e.printStackTrace();
        }
    }

    private static void drain(BufferedReader reader) {
        try {
            while (reader.readLine() != null) {
            }
        } catch (IOException e) {
            Log.e("APKBuilder", "EXCEPTION HAPPENED: " + e);
        }
    }
}
