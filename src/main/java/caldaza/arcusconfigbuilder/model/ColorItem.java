package caldaza.arcusconfigbuilder.model;

import org.parceler.Parcel;

/**
 * Color item POJO (plain old Java object).
 */

@Parcel
public class ColorItem {
    /**
     * Public fields and the no-arg constructor let the parcel reader assign each field directly.
     */
    public String name;
    public String displayName;
    //holds main/default/original color int
    public int defIntColor;
    //holds default color as hex string
    public String defHexColor;
    //holds new changed color
    public String newHexColor;
    //holds new changed color as int
    public int newColor;
}
