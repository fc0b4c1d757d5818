/** Stand-in for Play Core's review error codes (obfuscated l5.a_2): a their names, b their doc anchors. */
package l5

object a_2 {
    val a: Map<Int, String> = mapOf(-1 to "PLAY_STORE_NOT_FOUND")
    val b: Map<Int, String> = mapOf(-1 to "PLAY_STORE_NOT_FOUND")
}
