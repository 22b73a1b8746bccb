package caldaza.arcus.store.data;

import com.d.a.a.a_2;
import com.d.a.a.c_2;

/**
 * Blank means unrated. Otherwise it is parsed as a double, and bad text throws.
 */
public class Gsx$rating {
    @a_2
    @c_2(a = "$t")
    public String $t;
}
