/** Stand-in for Play services' Task (obfuscated o4.o_2) and TaskCompletionSource (o4.i_2). */
package o4

class o_2(var result: Any? = null, var exception: Exception? = null) {
    private var listener: ((o_2) -> Unit)? = null

    fun i(listener: (o_2) -> Unit) {
        // Keeps only the last pending listener, where a real Task runs all.
        if (result != null || exception != null) listener(this) else this.listener = listener
    }

    internal fun complete(value: Any) {
        result = value
        listener?.invoke(this)
    }
}

class i_2 {
    val a = o_2()

    fun b(result: Any) = a.complete(result)
}
