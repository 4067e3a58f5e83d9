/*
 * Phases of a junk scan and clean, held in JunkManger.scanState.
 */
package com.privetro.easyclean.enumbean

enum class CleanJunkState {
    INITIATED, SCANNING, SCAN_FINISHED, CLEANING, CLEAN_FINISHED
}
