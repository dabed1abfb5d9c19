/*
 * Keeps a context, input video and audio files, an output location and an FFmpeg callback; the
 * private constructor blocks construction from outside the class.
 */
package com.solsarix.app.VideoModule.tools.video

import android.content.Context

import com.solsarix.app.VideoModule.callback.FFMpegCallback

import java.io.File

class VideoOverlayOnPhoto private constructor(private val context: Context) {

    private var video: File? = null
    private var audio: File? = null

    private var outputPath: String? = ""
    private var outputFileName: String? = ""

    private var callback: FFMpegCallback? = null

}
