/*
 * One feed cell; $t becomes downloads, or "0" when empty.
 */
package caldaza.arcus.store.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Gsx$installs {
    @Expose
    @SerializedName("$t")
    public String $t;
}
