/*
 * Turns a millisecond count into timer text through one TimeUtils call.
 */
package com.briverix.ffmpeg.examples.utils

import com.solsarix.app.AudioModule.util.TimeUtils

object Utils {
    fun milliSecondsToTimer(milliseconds: Long): String = TimeUtils.formatTimeIntervalHourMinSec2(milliseconds)
}
