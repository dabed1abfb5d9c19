/*
 * Previews a recorded video in a dialog with playback controls, shows its duration once it is
 * ready, and offers re-record, save and Cancel buttons. The video comes from the companion file
 * set by either show overload, or from a "path" argument that replaces it. Both the re-record
 * button and Cancel call notifyCameraFragment, so setNotifyCameraFragCallback must run before
 * either is tapped.
 */
package com.briverix.ffmpeg.examples.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.briverix.ffmpeg.examples.utils.Utils
import com.solsarix.app.R
import java.io.File

class VideoDialog : DialogFragment() {
    /**
     * Because it is lateinit, reading it before setNotifyCameraFragCallback throws
     * UninitializedPropertyAccessException.
     */
    lateinit var notifyCameraFragment: notifyCameraFrag
    /**
     * file is replaced in onCreateDialog by the "path" argument when one is set, so that argument
     * then decides what plays.
     */
    companion object {
        val TAG = "javaClass"
        lateinit var file: File
        @JvmStatic
        fun show(fragmentManager: FragmentManager, file: File) {
            Companion.file = file
            VideoDialog().show(fragmentManager, TAG)
        }
        /**
         * Only builds the dialog. The caller sets a re-record callback, and may set the "path"
         * argument, then shows it.
         */
        @JvmStatic
        fun show(file: File): VideoDialog {
            Companion.file = file
            return VideoDialog()
        }
    }
    interface notifyCameraFrag{
        fun onReRecord()
    }
    fun setNotifyCameraFragCallback(callback : notifyCameraFrag ){
        notifyCameraFragment = callback
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity!!.layoutInflater
        val dialog = inflater.inflate(R.layout.dialog_video_preview, null)
        val videoView = dialog.findViewById<VideoView>(R.id.videoview)
        val videoInfo = dialog.findViewById<AppCompatTextView>(R.id.video_info)
        val reRecord = dialog.findViewById<Button>(R.id.rerecord)
        val saveVideo = dialog.findViewById<Button>(R.id.save)
        // Without a "path" argument, the file passed to show is played.
        arguments?.getString("path")?.let { file = File(it) }
        videoView.setVideoPath(file.path)
        val mediaControll = MediaController(activity)
        // Anchoring the controller to the video view places the playback controls over it.
        mediaControll.setAnchorView(videoView)
        videoView.setMediaController(mediaControll)
        saveVideo.setOnClickListener{
            Toast.makeText(activity ,"It will take yout o the pods form" , Toast.LENGTH_LONG).show()
            this@VideoDialog.dismiss()
        }
        reRecord.setOnClickListener{

            notifyCameraFragment.onReRecord()

        }
        videoView.setOnCompletionListener {
        }
        // The duration is only known once the video is prepared. It is given in milliseconds and
        // widened to Long for formatting.
        videoView.setOnPreparedListener {
            videoInfo.text = "Duration: ${Utils.milliSecondsToTimer(videoView.duration.toLong())}\n"
        }
        // Calling start before preparation finishes only marks the video to play; playback begins
        // once it is prepared.
        videoView.start()


        return AlertDialog.Builder(activity)
            .setView(dialog)
            .setTitle("Preview")
            .setPositiveButton("Cancel") { _, _ ->
                notifyCameraFragment.onReRecord()
                this@VideoDialog.dismiss()

            }.create()

    }
}
