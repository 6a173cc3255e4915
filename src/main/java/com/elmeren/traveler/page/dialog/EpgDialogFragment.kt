/*
 * Full-screen, title-less dialog fragment whose window drops the dim effect. onStart sizes and
 * styles the window. Creating the view, resuming and both destroy callbacks end by throwing
 * NullPointerException, onCreateView without calling super.
 */
package com.elmeren.traveler.page.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.google.heatlive.R

class EpgDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE,  R.style.MyLoadingDialog);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        throw NullPointerException()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EpgFragment()
        throw NullPointerException()
    }

    override fun onStart() {
        super.onStart()
        // Both !! throw if the fragment is not shown as a dialog or has no window yet.
        val dialog = getDialog()!!
        val window = dialog.getWindow()!!
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        val windowParams = window.getAttributes()
        // The dim flag stays set but with amount 0.0, so content behind the dialog is not
        // darkened.
        windowParams.dimAmount = 0.0f
        windowParams.flags = windowParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window.setAttributes(windowParams)
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onResume() {
        super.onResume()
        throw NullPointerException()
    }

    private var initialLoadPending = false
    private var suppressTagUpdate = false

    override fun onDestroy() {
        super.onDestroy()
        throw NullPointerException()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        throw NullPointerException()
    }

}
