/*
 * One shared, mutable debug switch, off until set. The review tests turn it on to get a diagnostic
 * toast.
 */
package config

class DebugConfig {
    var enabled = false

    companion object {
        val instance = DebugConfig()
    }
}
