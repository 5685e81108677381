/* Stand-in for Minecraft (not served here): a namespaced id such as minecraft:zombie. */
package net.minecraft.resources;

public final class Identifier implements Comparable<Identifier> {
    private final String namespace;
    private final String path;

    /** The older constructor form. */
    public Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    /** "zombie" reads as minecraft:zombie; an id with characters outside [a-z0-9_.-/] is refused. */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        Identifier identifier = tryBuild(colon < 0 ? "minecraft" : id.substring(0, colon), colon < 0 ? id : id.substring(colon + 1));
        if (identifier == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + id);
        return identifier;
    }

    public static Identifier tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    public static Identifier tryBuild(String namespace, String path) {
        return namespace.matches("[a-z0-9_.-]*") && path.matches("[a-z0-9_.\\-/]+") ? new Identifier(namespace.isEmpty() ? "minecraft" : namespace, path) : null;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public int compareTo(Identifier other) {
        // Orders by the whole namespace:path text, so namespace first, unlike Minecraft, which
        // compares paths first and namespaces only on a tie.
        return toString().compareTo(other.toString());
    }
}
