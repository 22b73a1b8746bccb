/*
 * Stand-in for the device's root shell (libs.root.shell), which no registry serves. The commands
 * target a phone (killall zygote, pkill -f, cp into /data/system/...), so they are never run on this
 * machine: when root is granted the shell takes them, answers true as a rooted device does, and
 * appends them to a log that tests and runs can read (getLog(), and logcat under "RootShell");
 * when root is refused it takes nothing and answers false. A `pm install -r '<apk>'` makes the
 * device install the package, whose install its theme engine processes: here the shell tells the
 * theme-engine stand-in (org.du.cmte.ThemeManagerProxy.packageInstalled) instead.
 *
 * Setting: RootShell.setRootGranted(boolean). Root is granted by default, so that runs show the
 * root jobs; tests set it to false to cover the refusal.
 */
package libs.root.shell;

import android.util.Log;

import org.du.cmte.ThemeManagerProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RootShellHelper {

    public static class RootShell {

        private static final String TAG = "RootShell";
        private static final String PM_INSTALL = "pm install -r ";
        private static final List<String> log = Collections.synchronizedList(new ArrayList<>());
        private static volatile boolean rootGranted = true;

        /** Whether the device grants root to the app (the stand-in's setting). */
        public static void setRootGranted(boolean granted) {
            rootGranted = granted;
        }

        /** The commands the root shell took, oldest first. */
        public static List<String> getLog() {
            synchronized (log) {
                return new ArrayList<>(log);
            }
        }

        public static void clearLog() {
            log.clear();
        }

        public static boolean runCommand(String command) {
            return runCommands(Collections.singletonList(command));
        }

        public static boolean runCommands(List<String> commands) {
            if (!rootGranted) {
                Log.i(TAG, "su refused: " + commands);
                return false;
            }
            for (String command : commands)
                Log.i(TAG, "# " + command);
            log.addAll(commands);
            for (String command : commands) {
                if (command.startsWith(PM_INSTALL))
                    ThemeManagerProxy.packageInstalled(unquote(command.substring(PM_INSTALL.length())));
            }
            return true;
        }

        /** The word as the shell reads it: 'it'\''s' gives it's. */
        private static String unquote(String word) {
            return word.replace("'\\''", "'").replaceAll("^'|'$", "");
        }
    }
}
