/*
 * Gson target for one row of the store feed, which StoreTheme.create turns into a StoreTheme. Each
 * field is a small holder whose $t string carries that cell's text. Each JSON key is used as the
 * Java field name directly, since $ is legal in Java identifiers.
 */
package caldaza.arcus.store.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Entry {
    /**
     * SerializedName fixes the JSON key, so a Java field can be renamed without changing what Gson
     * reads. The key text must still match the feed exactly.
     */
    @Expose
    @SerializedName("gsx$developername")
    public Gsx$developername gsx$developername;
    @Expose
    @SerializedName("gsx$totalratings")
    public Gsx$totalratings gsx$totalratings;
    @Expose
    @SerializedName("gsx$shortdescription")
    public Gsx$shortdescription gsx$shortdescription;
    @Expose
    @SerializedName("gsx$instantpatchsupport")
    public Gsx$instantpatchsupport gsx$instantpatchsupport;
    @Expose
    @SerializedName("gsx$playlink")
    public Gsx$playlink gsx$playlink;
    @Expose
    @SerializedName("gsx$rating")
    public Gsx$rating gsx$rating;
    @Expose
    @SerializedName("gsx$numberofarcusvariants")
    public Gsx$numberofarcusvariants gsx$numberofarcusvariants;
    @Expose
    @SerializedName("gsx$iconlink")
    public Gsx$iconlink gsx$iconlink;
    @Expose
    @SerializedName("gsx$version")
    public Gsx$version gsx$version;
    @Expose
    @SerializedName("gsx$lastupdated")
    public Gsx$lastupdated gsx$lastupdated;
    @Expose
    @SerializedName("gsx$paidtheme")
    public Gsx$paidtheme gsx$paidtheme;
    @Expose
    @SerializedName("gsx$packagename")
    public Gsx$packagename gsx$packagename;
    @Expose
    @SerializedName("gsx$timestamp")
    public Gsx$timestamp gsx$timestamp;
    @Expose
    @SerializedName("gsx$verified")
    public Gsx$verified gsx$verified;
    @Expose
    @SerializedName("gsx$featuredimagelink")
    public Gsx$featuredimagelink gsx$featuredimagelink;
    @Expose
    @SerializedName("gsx$installs")
    public Gsx$installs gsx$installs;
    @Expose
    @SerializedName("gsx$themestyle")
    public Gsx$themestyle gsx$themestyle;
    @Expose
    @SerializedName("gsx$themeincludes")
    public Gsx$themeincludes gsx$themeincludes;
    @Expose
    @SerializedName("gsx$authorname")
    public Gsx$authorname gsx$authorname;
    @Expose
    @SerializedName("gsx$screenshotslinks")
    public Gsx$screenshotslinks gsx$screenshotslinks;
    @Expose
    @SerializedName("gsx$themename")
    public Gsx$themename gsx$themename;
    @Expose
    @SerializedName("gsx$ducertified")
    public Gsx$ducertified gsx$ducertified;
}
