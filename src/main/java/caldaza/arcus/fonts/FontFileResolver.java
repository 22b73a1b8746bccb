package caldaza.arcus.fonts;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.tools.DownloadBatch;
import caldaza.commonlib.Util;

/**
 * Derives the local paths, preview name and preview URL from one font file name. A font counts as
 * present only when both the file and its PNG preview are in the fonts folder.
 */
public class FontFileResolver {

    /**
     * Complete file name of the font.
     */
    private final String name;

    /**
     * Base name of the font file.
     */
    private final String baseName;

    /**
     * PNG preview for font.
     */
    private final String pngName;


    public FontFileResolver(String name) {
        this.name = name;
        this.baseName = org.apache.commons.io.FilenameUtils.getBaseName(name);
        // The preview is named after the base name, not the full file name, so both files share
        // one stem.
        pngName = baseName + ".png";
    }

    public String getName() {
        return name;
    }

    public String getBaseName() {
        return baseName;
    }

    public boolean isDownloaded() {
        // A font file without its preview is treated as not downloaded.
        return Util.isFileExists(getFontPath()) && Util.isFileExists(getPngPath());
    }

    /**
     * @return full path of font file.
     */
    public String getFontPath() {
        return ArcusConst.fontsDir + name;
    }

    /**
     * @return full path of preview PNG.
     */
    public String getPngPath() {
        return ArcusConst.fontsDir + pngName;
    }

    /**
     * Starts the downloads of font file and preview PNG image.
     *
     * @param context   Context
     * @param progressDialog Progress dialog
     */
    public void download(Context context, ProgressDialog progressDialog) {
        List<String> downloadList = new ArrayList<>();
        // Both files are queued: the preview first, then the font.
        downloadList.add(pngName);
        downloadList.add(name);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Downloading font: " + getDisplayName());
        progressDialog.show();
        // This relies on ArcusFontsFragment.fontsUrl, which is set only when that fragment inflates
        // its layout.
        DownloadBatch.startDownloads(context, ArcusFontsFragment.fontsUrl, downloadList, ArcusConst.fontsDir, progressDialog, "DOWNLOAD_IS_FONT");
    }

    public String getDisplayName() {
        return Util.getProperFileName(baseName);
    }

    public String getUrl() {
        // This URL points at the preview image, not the font file.
        return ArcusFontsFragment.fontsUrl + pngName;
    }
}
