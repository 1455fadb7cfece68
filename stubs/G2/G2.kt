// Stand-in for Firebase's Deferred handler (a_2) and inject Provider (b_2).
package G2

fun interface a_2<T> {
    fun f(provider: b_2<T>)
}

fun interface b_2<T> {
    fun get(): T
}
