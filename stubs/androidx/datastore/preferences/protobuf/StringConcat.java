// Stand-in for an R8 string-concatenation outline helper: concat(n, prefix) = prefix + n.
package androidx.datastore.preferences.protobuf;

public final class StringConcat {
    public static String concat(int n, String prefix) {
        return prefix + n;
    }
}
