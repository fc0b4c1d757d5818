/*
 * Builds the usage endpoint from the api.base.url system property, read on each access so that a
 * changed property takes effect at once.
 */
package common

object ApiConstants {
    val SERVER_USAGE_URL: String
        get() = System.getProperty("api.base.url", "http://localhost:8080") + "/server-usage"
}
