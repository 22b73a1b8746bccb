/*
 * One feed cell; $t sets duCertified only when exactly "Yes".
 */
package caldaza.arcus.store.data;

public class Gsx$ducertified {
    public String $t;
}
