/*
 * One feed cell; $t gives themeIncludes and the three include flags.
 */
package caldaza.arcus.store.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Gsx$themeincludes {
    @Expose
    @SerializedName("$t")
    public String $t;
}
