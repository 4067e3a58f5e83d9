/*
 * Event types passed over EventBus; JunkActivity subscribes on the main thread to four of them.
 */
package com.privetro.easyclean.evententity

class StartScanEvent

class ScanPathEvent(val name: String, val type: Int)

class ScanJunkDetailsEvent(val path: String, val size: Long)

class ScanFinishedEvent

class CleanFinishedEvent
