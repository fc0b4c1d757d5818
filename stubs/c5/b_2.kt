/** Stand-in for Play services' Tasks (obfuscated c5.b_2): q = forException. */
package c5

object b_2 {
    fun q(e: Exception) = o4.o_2(exception = e)
}
