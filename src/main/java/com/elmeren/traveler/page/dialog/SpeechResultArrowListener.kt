/*
 * Shows or hides the speech dialog's left and right arrow icons as selection moves through the
 * result row, but only when there are more than five results.
 */
package com.elmeren.traveler.page.dialog

import android.view.View
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView

class SpeechResultArrowListener(val speechDialog: SpeechSearchDialog) :
    OnChildViewHolderSelectedListener() {
    override fun onChildViewHolderSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subpositions: Int) {
        super.onChildViewHolderSelected(parent, child, position, subpositions)
        if (position == 3) {
            if (speechDialog.mResultAdapter.size() > 5) {
                speechDialog.mIvArrowLeft.visibility = View.VISIBLE
            }
        }
        if (position == 2) {
            if (speechDialog.mResultAdapter.size() > 5) {
                speechDialog.mIvArrowLeft.visibility = View.INVISIBLE
            }
        }
        // With 10 results, selecting position 7 hides the right arrow and position 6 shows it
        // again; the left arrow appears at position 3 and hides at 2.
        if (position == speechDialog.mResultAdapter.size() - 3) {
            if (speechDialog.mResultAdapter.size() > 5) {
                speechDialog.mIvArrowRight.visibility = View.INVISIBLE
            }
        }
        if (position == speechDialog.mResultAdapter.size() - 4) {
            if (speechDialog.mResultAdapter.size() > 5) {
                speechDialog.mIvArrowRight.visibility = View.VISIBLE
            }
        }
    }
}
