/** Stand-in for AdMob's ServerSideVerificationOptions.Builder (obfuscated A5.d_2): b custom data, c user id. */
package A5

class d_2(val kind: Int) {
    var b = ""
    var c = ""
}
