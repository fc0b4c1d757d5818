/** Stand-in for Play Core's ReviewException (obfuscated P3.j_2). */
package P3

import com.google.android.gms.common.api.Status

class j_2(val status: Status) : Exception(status.statusMessage)
