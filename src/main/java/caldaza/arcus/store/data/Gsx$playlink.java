/*
 * One feed cell; its $t text becomes StoreTheme.playLink.
 */
package caldaza.arcus.store.data;

public class Gsx$playlink {
    public String $t;
}
