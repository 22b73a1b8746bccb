package caldaza.arcus.store.data;

import com.d.a.a.a_2;
import com.d.a.a.c_2;

/**
 * Must match "d MMMM yyyy" with English month names, or the parsed Date stays null.
 */
public class Gsx$lastupdated {
    @a_2
    @c_2(a = "$t")
    public String $t;
}
