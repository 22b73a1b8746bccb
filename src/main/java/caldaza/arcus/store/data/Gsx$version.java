/*
 * One feed cell; $t becomes version when the cell is non-empty.
 */
package caldaza.arcus.store.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Gsx$version {
    @Expose
    @SerializedName("$t")
    public String $t;
}
