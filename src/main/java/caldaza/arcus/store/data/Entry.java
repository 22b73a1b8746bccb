package caldaza.arcus.store.data;

import com.d.a.a.a_2;
import com.d.a.a.c_2;

/**
 * One row of the store feed. Each field wraps a single string under $t. The quoted keys must match
 * the feed's column names exactly, "gsx$" prefix included. StoreTheme.create reads every field and
 * its $t, so a row missing any of them throws NullPointerException.
 */
public class Entry {
    @a_2
    @c_2(a = "gsx$developername")
    public Gsx$developername gsx$developername;
    @a_2
    @c_2(a = "gsx$totalratings")
    public Gsx$totalratings gsx$totalratings;
    @a_2
    @c_2(a = "gsx$shortdescription")
    public Gsx$shortdescription gsx$shortdescription;
    @a_2
    @c_2(a = "gsx$instantpatchsupport")
    public Gsx$instantpatchsupport gsx$instantpatchsupport;
    @a_2
    @c_2(a = "gsx$playlink")
    public Gsx$playlink gsx$playlink;
    @a_2
    @c_2(a = "gsx$rating")
    public Gsx$rating gsx$rating;
    @a_2
    @c_2(a = "gsx$numberofarcusvariants")
    public Gsx$numberofarcusvariants gsx$numberofarcusvariants;
    @a_2
    @c_2(a = "gsx$iconlink")
    public Gsx$iconlink gsx$iconlink;
    @a_2
    @c_2(a = "gsx$version")
    public Gsx$version gsx$version;
    @a_2
    @c_2(a = "gsx$lastupdated")
    public Gsx$lastupdated gsx$lastupdated;
    @a_2
    @c_2(a = "gsx$paidtheme")
    public Gsx$paidtheme gsx$paidtheme;
    @a_2
    @c_2(a = "gsx$packagename")
    public Gsx$packagename gsx$packagename;
    @a_2
    @c_2(a = "gsx$timestamp")
    public Gsx$timestamp gsx$timestamp;
    @a_2
    @c_2(a = "gsx$verified")
    public Gsx$verified gsx$verified;
    @a_2
    @c_2(a = "gsx$featuredimagelink")
    public Gsx$featuredimagelink gsx$featuredimagelink;
    @a_2
    @c_2(a = "gsx$installs")
    public Gsx$installs gsx$installs;
    @a_2
    @c_2(a = "gsx$themestyle")
    public Gsx$themestyle gsx$themestyle;
    @a_2
    @c_2(a = "gsx$themeincludes")
    public Gsx$themeincludes gsx$themeincludes;
    @a_2
    @c_2(a = "gsx$authorname")
    public Gsx$authorname gsx$authorname;
    @a_2
    @c_2(a = "gsx$screenshotslinks")
    public Gsx$screenshotslinks gsx$screenshotslinks;
    @a_2
    @c_2(a = "gsx$themename")
    public Gsx$themename gsx$themename;
    @a_2
    @c_2(a = "gsx$ducertified")
    public Gsx$ducertified gsx$ducertified;
}
