/*
 * One feed cell; $t sets hasPatches only when exactly "Yes".
 */
package caldaza.arcus.store.data;

public class Gsx$instantpatchsupport {
    public String $t;
}
