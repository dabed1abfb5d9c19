/*
 * Shows a non-cancelable progress dialog with an animated loader image, a name and a progress
 * message. While building its dialog it registers itself as the progress listener of MainActivity
 * when hosted there, and otherwise of CameraRecordFragment. Those senders then push messages
 * through onProgress and close the dialog through onDismiss. The stop button, and the confirmation
 * raised by the back key or a cancel, notify the optional dismiss listener before dismissing.
 */
package com.briverix.ffmpeg.examples.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.solsarix.app.R
import com.solsarix.app.VideoModule.Fragments.CameraRecordFragment
import com.solsarix.app.VideoModule.MainActivity
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog

class ProgressDialog : DialogFragment(), MainActivity.ProgressPublish {

    lateinit var progress_text: AppCompatTextView
    lateinit var name_text : AppCompatTextView
    lateinit var stopButton : Button
    interface OnDismissListener {
        fun onDismiss()
    }

    lateinit var dismissListener: OnDismissListener

    /**
     * Holds the latest progress message, so a dialog built after an update still shows it.
     */
    var text: String = ""

    companion object {
        val TAG = "javaClass"
        var name : String = ""
        fun show(fragmentManager: FragmentManager , name : String) {
            ProgressDialog().show(fragmentManager, TAG)
            // DialogFragment.show only commits a transaction that runs later, so the name set here
            // is already in place when onCreateDialog reads it.
            Companion.name = name
        }
    }

    /**
     * progress_text is assigned in onCreateDialog before this fragment registers as a listener, so
     * updates arriving through that registration find the view ready.
     */
    override fun onProgress(progress: String) {
        text = progress
        progress_text.text = text
    }

    override fun onDismiss() {
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onCreateDialog has already built the dialog by this point. Making it non-cancelable
        // stops back presses and outside touches from closing it, which leaves the key listener to
        // react.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity!!.layoutInflater
        val dialog = inflater.inflate(R.layout.dialog_progress, null)
         progress_text = dialog.findViewById(R.id.txt_progress)
         stopButton = dialog.findViewById(R.id.stop)
        val loaderImage = dialog.findViewById<ImageView>(R.id.loadericon)
        name_text = dialog.findViewById(R.id.txt_name)
        Glide.with(activity!!).load(R.drawable.loader).into(loaderImage)
       // context here is the host activity. Any other host registers with CameraRecordFragment and
       // takes the name from the "name" argument, or uses VideoMerger when that argument is
       // absent.
       if(context is MainActivity) {
           MainActivity.setProgressListener(this)
       }
        else {
           val videoName = arguments?.getString("name") ?: "VideoMerger" // default name
           name_text.text = videoName // set the video name to the TextView
           CameraRecordFragment.setProgressListener(this)

       }
        progress_text.text = text
        // This runs last, so a non-empty companion name replaces the one taken from arguments in
        // the else branch.
        if (name.isNotEmpty()) name_text.text = name
        stopButton.setOnClickListener{
            // dismissListener is lateinit and is only notified once setOnDismissListener has been
            // called.
            if (::dismissListener.isInitialized) dismissListener.onDismiss()
            dismiss()
        }

        return AlertDialog.Builder(activity)
            .setCancelable(false)
            .setView(dialog)
            .setOnKeyListener { _, i, keyEvent ->
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP) {
                    showConformationDialog()
                }
                false
            }
            .create()
    }

    override fun onCancel(dialog: DialogInterface) {
        showConformationDialog()
    }

    fun setOnDismissListener(onDismissListener: OnDismissListener) {
        dismissListener = onDismissListener
    }

    private fun showConformationDialog() {
        // Yes notifies the dismiss listener if one is set and closes this progress dialog. No does
        // nothing, so the progress dialog stays open.
        AppCompatAlertDialog.Builder(activity!!)
            .setTitle("Cancel Merging!!!")
            .setMessage("Are you sure you want to cancel merging?")
            .setPositiveButton(android.R.string.yes) { _, _ ->
                if (::dismissListener.isInitialized) dismissListener.onDismiss()
                dismiss()
            }
            .setNegativeButton(android.R.string.no) { _, _ ->
            }.setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }
}
