/*
 * Serves as the name mapper for ZipUtil.unpack, where a null result skips an entry, so only
 * entries under the given prefix are extracted, with their names kept unchanged.
 */
package caldaza.arcus.tools;

final class PrefixNameMapper implements org.zeroturnaround.zip.NameMapper {
    private final String prefix;

    private PrefixNameMapper(String prefix) {
        this.prefix = prefix;
    }

    public static org.zeroturnaround.zip.NameMapper of(String prefix) {
        return new PrefixNameMapper(prefix);
    }

    // Keeps only names that start with the prefix
    @Override
    public String map(String name) {
        if (!name.startsWith(prefix))
            return null;
        else
            return name;
    }
}
