/*
 * Holds the FUNCTION enum, whose one entry JUNK_FILES carries id 1.
 */
package com.privetro.easyclean.utils

object FunctionConfig {
    enum class FUNCTION(val id: Int) {
        JUNK_FILES(1)
    }
}
