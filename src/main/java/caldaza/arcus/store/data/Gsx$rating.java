/*
 * One feed cell; $t is parsed into rating and ratingRounded.
 */
package caldaza.arcus.store.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Gsx$rating {
    @Expose
    @SerializedName("$t")
    public String $t;
}
