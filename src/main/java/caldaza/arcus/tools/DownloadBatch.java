/*
 * Downloads a list of files from one base URL into a directory with FileDownloader and shows
 * progress in a dialog the caller supplies. Once the batch ends it waits 1.5 seconds, dismisses
 * the dialog and sends a broadcast. startDownloads stores the context, dialog and tag in static
 * fields and builds one task per name, each bound to the single static listener whose callbacks
 * read those fields. A later call replaces them, so only one batch is tracked at a time.
 */
package caldaza.arcus.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadBatch {

    private static ProgressDialog progressDialog;
    private static List<BaseDownloadTask> downloadTasks;
    private static Context context;
    private static String currentTag;

    public static void startDownloads(final Context ctx, String baseUrl, List<String> fileNames , String saveDirectoryPath , ProgressDialog progressDialog, String tag){
        DownloadBatch.context = ctx;
        DownloadBatch.progressDialog = progressDialog;
        currentTag = tag;
        boolean isFont;

        downloadTasks = new ArrayList<>();
        for(int i=0; i<fileNames.size() ; i++){
            String fileName = fileNames.get(i);
            String url = baseUrl + fileName;
            BaseDownloadTask task = FileDownloader.getImpl().create(url);
            isFont = baseUrl.contains("fonts");

            // Each file from a URL containing "fonts" gets the tag DOWNLOAD_IS_FONT unless its
            // name contains ".png". All other files get a null tag, which progress ignores.
            String tagInfo = null;
            if(isFont) tagInfo = !fileName.contains(".png") ? "DOWNLOAD_IS_FONT" : null;
            else tagInfo = null;

            // The file is saved as saveDirectoryPath + fileName, so the directory path must end
            // with a separator. A failed download is retried once before error is called.
            task.setTag(tagInfo).setAutoRetryTimes(1).setPath(saveDirectoryPath + fileName).setListener(listener).ready();
            downloadTasks.add(task);
        }
        // Starts every task readied with this listener, and the true flag runs them as a serial
        // queue.
        FileDownloader.getImpl().start(listener , true);
    }

    private static final FileDownloadListener listener = new FileDownloadListener() {

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // A failed task ends the batch as a completed one does, so the dialog still closes and
            // the receivers, which check for the file, are told.
            completed(task);
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            String tag = (String) task.getTag();
            // Only tasks whose tag equals the tag passed to startDownloads move the bar, so a
            // batch started with DOWNLOAD_IS_FONT shows progress for its font files alone.
            if(tag == null || !tag.equals(currentTag)) return;
            progressDialog.setIndeterminate(false);
            // For example, 512 of 2048 bytes gives 25.
            int percent = (int)((soFarBytes*100.0f) / totalBytes);
            progressDialog.setProgress(percent);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            int taskCount = downloadTasks.size();
            int position = downloadTasks.indexOf(task) + 1;
            progressDialog.setProgress(100);
            // position is 1-based, so the batch counts as done when the task at the last list
            // position arrives, whatever order the others finish in. A task that is not in the list
            // gives position = 0.
            if(position == taskCount) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        progressDialog.dismiss();

                        Intent intent = new Intent();
                        intent.setAction("action");
                        context.sendBroadcast(intent);
                        timer.cancel();
                    }
                }, 1500);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };
}
