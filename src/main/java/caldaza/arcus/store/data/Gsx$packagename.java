/*
 * One feed cell; $t becomes pkgName, also checked for installation.
 */
package caldaza.arcus.store.data;

public class Gsx$packagename {
    public String $t;
}
