/*
 * Broadcasts a message code and a serializable payload on the app's own action. setPackage limits
 * delivery to receivers in this package.
 */
package com.belvetec.ang.util

import android.content.Context
import android.content.Intent
import java.io.Serializable

object MessageUtil {
    fun sendMsg2UI(context: Context, what: Int, content: Serializable) {
        val intent = Intent(context.packageName + ".action.activity")
        intent.setPackage(context.packageName)
        intent.putExtra("key", what)
        intent.putExtra("content", content)
        context.sendBroadcast(intent)
    }
}
