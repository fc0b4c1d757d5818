/** Stand-in for AdMob's ServerSideVerificationOptions (obfuscated H3.d_2), built from A5.d_2. */
package H3

class d_2(builder: A5.d_2) {
    val customData = builder.b
    val userId = builder.c
}
