/*
 * Uninstalls one package in the background and reports through the progress dialog shared by every
 * task in a batch. The first task to start shows the dialog, each task updates its message, and
 * the one whose position equals total dismisses it.
 */
package caldaza.arcus.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import caldaza.commonlib.Util;

class UninstallTask extends AsyncTask<Void, String, Void> {

    Context context;
    String packageName;
    ProgressDialog progressDialog;
    int position;
    int total;

    public UninstallTask(Context context, String packageName, int position, int total) {
        this.context = context;
        this.packageName = packageName;
        this.position = position;
        this.total = total;
        this.progressDialog = SettingsFragment.progressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // publishProgress hands the app name to onProgressUpdate on the UI thread, because the
        // dialog cannot be changed from this background thread.
        publishProgress(Util.getAppName(context, packageName));
        Util.rootUninstallApk(packageName);
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        String progress = values[0];
        // A name containing "???" leaves the previous message showing. Otherwise the message
        // reads, for example, "Uninstalling (2/3):" with the name on the next line.
        if (!progress.contains("???")) {
            progressDialog.setMessage("Uninstalling (" + position + "/" + total + "):" + "\n" + progress);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.i("BackgroundTask", "Uninstalled: " + packageName);
        if (position == total) {
            progressDialog.dismiss();
        }
    }
}
