package caldaza.arcus.store.data;

import com.d.a.a.a_2;
import com.d.a.a.c_2;

/**
 * Empty text becomes "0"; otherwise the value is cut at "-" by substringBefore.
 */
public class Gsx$installs {
    @a_2
    @c_2(a = "$t")
    public String $t;
}
