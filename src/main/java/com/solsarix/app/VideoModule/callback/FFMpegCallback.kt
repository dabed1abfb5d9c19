/*
 * Lets callers follow an FFmpeg job: progress, error or produced file, and completion.
 */
package com.solsarix.app.VideoModule.callback

import java.io.File

interface FFMpegCallback {
    fun onFailure(error: Exception)

    fun onNotAvailable(error: Exception)

    fun onProgress(progress: String)

    fun onSuccess(convertedFile: File, type: String)

    fun onFinish()
}
