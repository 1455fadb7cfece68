package util;

/** Two values handed on together, such as the fetched and unfetched product lists. */
public final class Pair {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
