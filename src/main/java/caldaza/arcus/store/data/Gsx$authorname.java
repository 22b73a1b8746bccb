/*
 * One feed cell; its $t text becomes StoreTheme.authorName.
 */
package caldaza.arcus.store.data;

public class Gsx$authorname {
    public String $t;
}
