package com.elmeren.traveler.page.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.heatlive.R
import com.elmeren.traveler.page.dialog.feedback.ContactsUsFragment
import com.elmeren.traveler.page.dialog.feedback.FaqFragment
import com.elmeren.traveler.page.dialog.feedback.FeedbackFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Hosts three pages, Feedback, FAQ and Contact us, in a tabbed pager. It also listens on the
 * default EventBus so that other parts can close the dialog or switch its page.
 */
class FeedbackDialogFragment : DialogFragment() {
    lateinit var tabTitles: Array<String>
    lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.MyLoadingDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_feedback, container, false)
    }

    /**
     * Registration happens in onViewCreated, but removal waits until the fragment itself is
     * destroyed.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeedbackDismissEvent(event: FeedbackDismissEvent) {
        dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeedbackSelectEvent(event: IntHolder) {
        val index = event.value
        viewPager.setCurrentItem(index)
        viewPager.post(FragmentRunnable(this, 1))
    }

    override fun onStart() {
        super.onStart()
        // The dialog and its window exist here only because this fragment is shown as a dialog.
        val window = dialog!!.window!!
        val layoutParams = window.attributes
        layoutParams.dimAmount = 0f  // Fully transparent mask
        // The dim flag stays set, but with dimAmount 0 nothing behind the dialog is darkened.
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window.attributes = layoutParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One title for each page of the adapter, in the same order.
        tabTitles = arrayOf(
            getString(R.string.dialog_feedback_tab_feedback),
            getString(R.string.dialog_feedback_tab_faq),
            getString(R.string.dialog_feedback_tab_contact_us)
        )
        viewPager = view.findViewById(R.id.vp_dialog_feedback)
        tabLayout = view.findViewById(R.id.tl_dialog_feedback)

        // Swiping is off, so the page changes only through the tabs or the select event.
        viewPager.isUserInputEnabled = false
        // A limit of 2 keeps all three pages alive, so switching never recreates them.
        viewPager.offscreenPageLimit = 2

        // The page fragments belong to this dialog's child manager, so they go with the dialog.
        val adapter = ViewPageAdapter(this).apply {
            fragments.put(0, FeedbackFragment())
            fragments.put(1, FaqFragment())
            fragments.put(2, ContactsUsFragment())
        }
        viewPager.adapter = adapter

        val configurator = FeedbackTabConfigurator(this@FeedbackDialogFragment)

        TabLayoutMediator(tabLayout, viewPager, configurator).attach()

        viewPager.post(DispatchRunnable(this, 1))

        // Register last, so that viewPager is assigned before onFeedbackSelectEvent can run.
        EventBus.getDefault().register(this)
    }
}
