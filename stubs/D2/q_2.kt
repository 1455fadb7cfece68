// Stand-in for Firestore's util Supplier.
package D2

fun interface q_2<T> {
    fun get(): T
}
