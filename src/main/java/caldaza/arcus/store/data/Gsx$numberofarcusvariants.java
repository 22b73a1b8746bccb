/*
 * One feed cell; $t is parsed into totalVariants when non-empty.
 */
package caldaza.arcus.store.data;

public class Gsx$numberofarcusvariants {
    public String $t;
}
