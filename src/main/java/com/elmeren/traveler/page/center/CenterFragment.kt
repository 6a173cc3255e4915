/*
 * Shows a horizontal grid of tabs and swaps child fragments in one container to match the selected
 * tab. Tabs come from CenterViewModel. When they arrive, position 1 is selected, and that
 * selection is what first creates the channel fragment. Each child fragment is created once, added
 * with a tag, and after that only hidden or shown. When this fragment is hidden or shown, it
 * resets or restores the channel fragment using the last tag and channel stored in Config.
 * optionGrid and optionAdapter are lateinit, so bindViews must run before initData, initListeners
 * or onUpdate use them.
 */
package com.elmeren.traveler.page.center

import android.view.View
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView
import listener.OnProgramSelectListener
import com.google.heatlive.R
import com.elmeren.traveler.base.BaseFragment
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.data.CenterViewModel
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.TagBean
import com.elmeren.traveler.page.presenter.CenterOptionPresenter
import util.AppBootstrap
import org.koin.androidx.viewmodel.ext.android.viewModel

class CenterFragment(listener: OnProgramSelectListener) :
    BaseFragment(), TopFocusListener {

    private lateinit var optionGrid: HorizontalGridView
    private lateinit var optionAdapter: ArrayObjectAdapter

    /**
     * It is null until the tab at position 1 is first selected, and onHiddenChanged does nothing
     * to it while null.
     */
    var channelFragment: ChannelFragment? = null
    private var menuFragment: MenuFragment? = null
    private var sportsFragment: SportsFragment? = null

    private val centerViewModel by viewModel<CenterViewModel>()

    /**
     * Starts at 1, the same tab that initListeners selects, which is the channel tab.
     */
    var selectedIndex = 1

    private val mOnProgramSelectListener: OnProgramSelectListener = listener

    /**
     * Nothing in this class puts entries in it; it is only emptied, on clearCache.
     */
    private val cache = mutableMapOf<Any, Any>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_center
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun initData() {

        optionGrid.setOnChildViewHolderSelectedListener(object :
            OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(
                parent: RecyclerView,
                child: RecyclerView.ViewHolder?,
                position: Int,
                subposition: Int
            ) {
                super.onChildViewHolderSelected(parent, child, position, subposition)
                // This listener also runs for selections made in code, such as
                // setSelectedPosition(1) when tabs load.
                selectedIndex = position

                val transaction = childFragmentManager.beginTransaction()

                // Every existing child is hidden first, so only the fragment for the selected
                // position is visible after commit.
                channelFragment?.let { transaction.hide(it) }
                menuFragment?.let { transaction.hide(it) }
                sportsFragment?.let { transaction.hide(it) }

                // Any position other than 1 or 2, including 0, shows the menu fragment.
                when (position) {
                    1 -> {
                        // A new fragment is created only on first selection; later selections
                        // reuse the instance and keep its state.
                        if (channelFragment == null) {
                            channelFragment =
                                ChannelFragment(mOnProgramSelectListener, this@CenterFragment)
                            transaction.add(
                                R.id.fl_fragment_center,
                                channelFragment!!,
                                "mChannelFragment"
                            )
                        } else {
                            transaction.show(channelFragment!!)
                        }
                    }
                    2 -> {
                        if (sportsFragment == null) {
                            sportsFragment = SportsFragment()
                            transaction.add(
                                R.id.fl_fragment_center,
                                sportsFragment!!,
                                "mSportsFragment"
                            )
                        } else {
                            transaction.show(sportsFragment!!)
                        }
                    }
                    else -> {
                        if (menuFragment == null) {
                            menuFragment = MenuFragment(mOnProgramSelectListener, this@CenterFragment)
                            transaction.add(R.id.fl_fragment_center, menuFragment!!, "mMenuFragment")
                        } else {
                            transaction.show(menuFragment!!)
                        }
                    }
                }
                // commit schedules the transaction rather than applying it at once.
                transaction.commit()
            }
        })

        // Key events on the grid go to CenterKeyListener before the grid's default key handling.
        optionGrid.setOnKeyInterceptListener(CenterKeyListener(this, 0))
    }

    override fun initListeners() {
        // 观察数据变化并更新UI
        centerViewModel.tabs.observe(this) { tabs ->
            optionAdapter.setItems(tabs, null)
            // Selecting position 1 fires the listener above, which builds the channel fragment on
            // the first tab load.
            optionGrid.setSelectedPosition(1)
            optionGrid.requestFocus()
        }
    }

    override fun bindViews(view: View) {
        optionGrid = view.findViewById(R.id.rv_fragment_center_option)

        optionAdapter = ArrayObjectAdapter(CenterOptionPresenter())
        optionGrid.adapter = ItemBridgeAdapter(optionAdapter)

    }

    override fun onUpdate() {
        // Gives focus back to the tab grid.
        optionGrid.requestFocus()
    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            if (null != channelFragment) {
                // The channel fragment is marked for reset and made inactive, and its tag list is
                // shown again, so a later show starts from a known state.
                channelFragment!!.resetOnShow = true
                channelFragment!!.isActive = false

                channelFragment!!.showTagList(true)

                channelFragment!!.mWeekPresenter.reset()

                // Re-select the 8th day in the week list
                channelFragment!!.mRvWeek.setSelectedPosition(7)
            }
        } else {
            if (null != channelFragment) {
                // -1 means no channel row is selected, so the channel data is loaded again from
                // the start.
                if (channelFragment!!.mRvChannel.selectedPosition == -1) {
                    channelFragment!!.channelViewModel.initData()
                } else {
                    // 运动
                    val name = Config.getInstance().lastTag!!.name
                    channelFragment!!.isSportChannel =
                        name != null && AppBootstrap.contains(
                            name,
                            Config.getInstance().sportChannelNoPpv
                        )
                    // Both casts need the tag and channel adapters to hold TagBean and ChannelBean
                    // at the selected positions.
                    val tagBean =
                        channelFragment!!.mTagAdapter.get(channelFragment!!.mRvTag.selectedPosition) as TagBean
                    val channelBean =
                        channelFragment!!.mChannelAdapter.get(channelFragment!!.mRvChannel.selectedPosition) as ChannelBean
                    // The current view is reused only when the selected tag still matches Config's
                    // last tag and Config.loaded is false; any other case reloads everything.
                    if (Config.getInstance().lastTag!!.id == tagBean.id && !Config.getInstance().loaded) {
                        // tag没有变化
                        if (Config.getInstance().lastChannel!!.id != channelBean.id) {
                            // Same tag but a different channel, so only the channel list for the
                            // selected tag position is reloaded.
                            channelFragment!!.channelViewModel
                                .loadChannelList(channelFragment!!.mRvTag.selectedPosition)
                        } else {
                            // Same tag and same channel: the reset is cancelled, focus returns to
                            // the channel list, and every row is rebound so its display refreshes.
                            channelFragment!!.resetOnShow = false
                            channelFragment!!.mRvChannel.requestFocus()
                            channelFragment!!.mChannelAdapter.notifyArrayItemRangeChanged(
                                0,
                                channelFragment!!.mChannelAdapter.size()
                            )
                        }
                    } else {
                        // tag变化了
                        channelFragment!!.channelViewModel.initData()
                    }
                }
            }
        }
    }

    override fun clearCache() {
        cache.clear()
    }
}
