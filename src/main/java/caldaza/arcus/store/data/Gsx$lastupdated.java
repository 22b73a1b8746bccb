/*
 * One feed cell; $t gives lastUpdate and the parsed lastUpdateDateFormat.
 */
package caldaza.arcus.store.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Gsx$lastupdated {
    @Expose
    @SerializedName("$t")
    public String $t;
}
