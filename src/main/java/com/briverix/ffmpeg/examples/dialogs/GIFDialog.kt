/*
 * Shows a preview dialog inflated from the dialog_gif_preview layout, titled Preview, whose single
 * button, labelled Cancel, dismisses it.
 */
package com.briverix.ffmpeg.examples.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.solsarix.app.R
import java.io.File

class GIFDialog : DialogFragment() {

    companion object {
        val TAG = "javaClass"
        lateinit var file: File
        fun show(fragmentManager: FragmentManager, file: File) {
            // The file lives in the companion, so every GIFDialog shares it and each call to show
            // replaces the value left by the previous call.
            Companion.file = file
            GIFDialog().show(fragmentManager, TAG)
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached to an activity when the dialog is
        // built.
        val inflater = activity!!.layoutInflater
        val dialog = inflater.inflate(R.layout.dialog_gif_preview, null)
        val videoInfo = dialog.findViewById<AppCompatTextView>(R.id.video_info)
        return AlertDialog.Builder(activity)
            .setView(dialog)
            .setTitle("Preview")
            .setPositiveButton("Cancel") { _, _ ->
                this@GIFDialog.dismiss()
            }.create()
    }
}
