package caldaza.arcus.store.data;

import com.d.a.a.a_2;
import com.d.a.a.c_2;

/**
 * The whole value must equal one of three exact labels to set a feature flag.
 */
public class Gsx$themeincludes {
    @a_2
    @c_2(a = "$t")
    public String $t;
}
