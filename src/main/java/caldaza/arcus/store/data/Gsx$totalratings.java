/*
 * One feed cell; $t becomes ratingCount once its commas are stripped.
 */
package caldaza.arcus.store.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Gsx$totalratings {
    @Expose
    @SerializedName("$t")
    public String $t;
}
