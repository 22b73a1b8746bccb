/*
 * One feed cell; $t feeds both iconLink and iconLinkCompactView.
 */
package caldaza.arcus.store.data;

public class Gsx$iconlink {
    public String $t;
}
