// Stand-in for an R8 string-concatenation outline helper: g(n, prefix, suffix) = prefix + n + suffix.
package androidx.datastore.preferences.protobuf;

public final class d_2 {
    public static String g(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }
}
