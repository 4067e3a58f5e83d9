/*
 * A debug switch that starts off and can be set at runtime.
 */
package util

object LogConfig {
    var isDebug = false
}
