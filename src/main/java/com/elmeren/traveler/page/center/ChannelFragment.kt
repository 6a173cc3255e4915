/*
 * Drives the channel guide panel of the centre screen with four leanback vertical grids: tags, the
 * channels of the selected tag, that channel's programs, and a row of dates. Data moves as a chain
 * of selections. Picking a tag asks ChannelViewModel for its channels, picking a channel asks for
 * its programs at the current date, picking a date reloads programs for that day, and picking a
 * program fills the detail texts. Each LiveData observer in initData writes the new list into its
 * ArrayObjectAdapter and then chooses a starting row, which fires the next grid's selection
 * listener. Public fields such as weekDirection and resetOnShow decide which row the next list
 * starts on.
 */
package com.elmeren.traveler.page.center

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView

import listener.OnProgramSelectListener
import com.google.heatlive.R
import com.elmeren.traveler.base.BaseFragment
import com.elmeren.traveler.base.ChannelKeyListener
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.data.ChannelViewModel
import com.elmeren.traveler.data.menu.MenuFavoriteViewModel
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.entity.TagBean
import com.elmeren.traveler.page.ClickHandler
import com.elmeren.traveler.page.menu.MenuLockKeyboardDialog
import com.elmeren.traveler.page.center.presenter.ChannelPresenter
import com.elmeren.traveler.page.center.presenter.EpgPresenter
import com.elmeren.traveler.page.center.presenter.TagPresenter
import com.elmeren.traveler.page.center.presenter.WeekPresenter
import events.EpgDownloadCompleteEvent
import listener.ViewClickListener
import text.TextMatcher

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The centerFragment argument is only kept as mFocusCallback, so CenterFragment has to implement
 * TopFocusListener for this to compile.
 */
class ChannelFragment(
    val playbackListener: OnProgramSelectListener,
    centerFragment: CenterFragment?
) : BaseFragment() {

    /**
     * Null when no centre fragment was passed in.
     */
    var mFocusCallback: TopFocusListener? = centerFragment

    /**
     * Koin's viewModel delegate is lazy, so the view model is created on first access and scoped
     * to this fragment.
     */
    val channelViewModel: ChannelViewModel by viewModel()
    val menuFavoriteViewModel: MenuFavoriteViewModel by viewModel()

    private lateinit var mTvTag: TextView
    private lateinit var mTvCount: TextView
    private lateinit var mTvDuration: TextView
    private lateinit var mTvProgram: TextView
    private lateinit var mTvDescription: TextView
    lateinit var mRvTag: VerticalGridView
    lateinit var mRvChannel: VerticalGridView
    lateinit var mRvEpg: VerticalGridView
    lateinit var mRvWeek: VerticalGridView
    private lateinit var mLlChannel: LinearLayout
    private lateinit var mLlRightArrow: LinearLayout
    private lateinit var mLlProgramDetail: LinearLayout
    private lateinit var mTvDate: TextView
    private lateinit var mLlLock: LinearLayout
    lateinit var tvPassword: TextView

    /**
     * The four adapters are built in onViewCreated. Any observer that delivers a list before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mTagAdapter: ArrayObjectAdapter
    lateinit var mChannelAdapter: ArrayObjectAdapter
    lateinit var mEpgAdapter: ArrayObjectAdapter
    lateinit var mWeekAdapter: ArrayObjectAdapter

    lateinit var mWeekPresenter: WeekPresenter
    private lateinit var mChannelPresenter: ChannelPresenter

    var keyboardDialog: MenuLockKeyboardDialog? = null

    /**
     * Read by the tag selection listener: only when true does a non-sports tag make the date label
     * and week list visible again.
     */
    var isActive = false
    /**
     * Holds the grid position of a password-locked tag that was selected while Config was not
     * enabled, so the channel list for it was not loaded.
     */
    var pendingPosition: Int? = null
    /**
     * Chooses the starting row of the next program list: 1 selects the last program, 2 the first,
     * and any other value the one airing now. The epgList observer resets it to 0 after every
     * list, so a value applies to one list only.
     */
    var weekDirection: Int = 0

    /**
     * True until the channelList observer has handled a list. Only then is the delayed
     * SelectChannelTask used instead of jumping to row 0.
     */
    var resetOnShow = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Paired with the unregister in onDestroyView. EventBus throws when the same object
        // registers twice, so the view must be destroyed before it is created again.
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        clearCache()
    }

    override fun getLayoutId(): Int = R.layout.fragment_center_channel

    /**
     * Observers use the fragment itself as lifecycle owner. Each one replaces the adapter contents
     * first and selects a row afterwards, because the selection is what triggers the next load.
     */
    override fun initData() {
        channelViewModel.tagList.observe(this) { list ->
            mRvTag.requestFocus()
            mTagAdapter.setItems(list, null)
            if (list.isNotEmpty()) {
                // Once Config reports loaded, the tag whose id is -4 is preferred. Otherwise the
                // last tag saved in Config is looked up by id. A miss gives -1 from indexOfFirst.
                val defaultPosition = if (Config.getInstance().loaded) {
                    list.indexOfFirst {
                        it.id == -4L
                    }
                } else {
                    list.indexOfFirst {
                        it.id == Config.getInstance().getLastTag().id
                    }
                }
                // Fall back to the first tag when none matches
                mRvTag.setSelectedPosition(defaultPosition.coerceAtLeast(0))
            }
        }
        channelViewModel.channelList.observe(this) { list ->
            mTvCount.text = "1/" + list.size
            mChannelAdapter.setItems(list, null)
            // On the first channel list, and the first after the centre panel was hidden, the
            // selection is handed to SelectChannelTask 50 ms later on this thread's looper. Later
            // lists always jump to the first channel.
            if (resetOnShow) {
                // The observer runs on the main thread, so myLooper is not null here and the task
                // runs on the main looper.
                val handler = Handler(Looper.myLooper()!!)
                handler.postDelayed(SelectChannelTask(list, this@ChannelFragment), 50)
            } else {
                if (list.isNotEmpty()) {
                    mRvChannel.setSelectedPosition(0)
                }
            }
            // Cleared after either branch, so the delayed task is posted for that first list only.
            resetOnShow = false
        }
        channelViewModel.epgList.observe(this) { list ->
            mEpgAdapter.setItems(list, null)
            if (list.isNotEmpty()) {
                // Each branch takes focus into the program grid only for the week-driven cases 1
                // and 2. The default case selects a row without moving focus.
                when (weekDirection) {
                    1 -> {
                        mRvEpg.requestFocus()
                        mRvEpg.setSelectedPosition(list.size - 1)
                    }

                    2 -> {
                        mRvEpg.requestFocus()
                        mRvEpg.setSelectedPosition(0)
                    }

                    else -> {
                        if (list.isEmpty()) throw IllegalArgumentException()
                        // Program times are compared in epoch seconds. For example, with now =
                        // 1500, a program with beginTime 1000 and endTime 2000 is chosen. When no
                        // program airs now, -1 is raised to 0. A null beginTime or endTime throws
                        // NullPointerException from the !! operators.
                        val now = (System.currentTimeMillis() / 1000).toInt()
                        val epgSelectPosition = list.indexOfFirst {
                            it.beginTime!! <= now && it.endTime!! > now
                        }.coerceAtLeast(0)
                        mRvEpg.setSelectedPosition(epgSelectPosition)
                    }
                }
            } else {
                // An empty program list clears the detail texts to a placeholder, which
                // showProgramInfo picks by the current channel's tags.
                showProgramInfo(null)
            }
            weekDirection = 0
        }
        channelViewModel.dateList.observe(this) { list ->
            mWeekAdapter.setItems(list, null)
            // Always starts on position 7 of the date list. The selection change runs the mRvWeek
            // listener, which loads programs for that date.
            mRvWeek.setSelectedPosition(7)
        }
    }

    override fun initListeners() {
        tvPassword.setOnKeyListener(ChannelKeyListener(this, 1))
        mRvTag.setOnKeyInterceptListener(CenterListener(this, 0))
        mRvTag.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(
                parent: RecyclerView?,
                child: RecyclerView.ViewHolder?,
                position: Int,
                subPosition: Int
            ) {
                super.onChildViewHolderSelected(parent, child, position, subPosition)

                // The selected item is read back from itemView.tag, so the presenters must store
                // the bound bean there. When the first tag is selected, the flag is set and
                // nothing else runs: no lock change, no channel load. A null child throws here.
                mFocusTopEnabled = mTagAdapter.indexOf(child!!.itemView.tag) == 0
                if (mFocusTopEnabled) return
                // A tag counts as sports when its name contains any of Config's sportChannelNoPpv
                // entries. A null name is not sports. Sports tags hide the date column.
                if ((child.itemView.tag as TagBean).name?.let {
                        TextMatcher.containsAny(it, Config.getInstance().sportChannelNoPpv)
                    } == true) {
                    // Also updates the isSportChannel field, which showProgramInfo does not read
                    // because it computes its own local value.
                    mTvDate.visibility = View.GONE
                    mRvWeek.visibility = View.GONE
                    isSportChannel = true
                } else {
                    isSportChannel = false
                    if (isActive) {
                        mTvDate.visibility = View.VISIBLE
                        mRvWeek.visibility = View.VISIBLE
                    }
                }

                // A tag is locked when passwordAccess is 1 and Config is not enabled. Then the
                // channel pane is replaced by the lock pane and the position is kept in
                // pendingPosition. A null passwordAccess throws.
                if ((child.itemView.tag as TagBean).passwordAccess!! == 1 && !Config.getInstance().enabled) {
                    pendingPosition = position
                    lockChannels(true)
                } else {
                    lockChannels(false)
                    mTvTag.text = (child.itemView.tag as TagBean).name
                    // Channels are requested by grid position, not by tag id. The tag grid's order
                    // has to match the view model's tag list.
                    channelViewModel.loadChannelList(position)
                }


            }
        })
        mRvChannel.setOnKeyInterceptListener(androidx.activity.result.ListKeyInterceptor(this, 0))
        mRvChannel.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            @SuppressLint("SetTextI18n")
            override fun onChildViewHolderSelected(
                parent: RecyclerView?,
                child: RecyclerView.ViewHolder?,
                position: Int,
                subPosition: Int
            ) {
                super.onChildViewHolderSelected(parent, child, position, subPosition)
                child?.let {
                    // Position is zero-based, so the fifth of 12 channels shows "5/12". Programs
                    // are then requested for the selected tag and channel at the current date and
                    // time.
                    mTvCount.text = (position + 1).toString() + "/" + mChannelAdapter.size().toString()
                    channelViewModel.loadEpgListByDay(
                        mTagAdapter.get(mRvTag.selectedPosition) as TagBean,
                        child.itemView.tag as ChannelBean,
                        Date()
                    )
                }

            }
        })
        mRvEpg.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            @SuppressLint("SetTextI18n")
            override fun onChildViewHolderSelected(
                parent: RecyclerView?,
                child: RecyclerView.ViewHolder?,
                position: Int,
                subPosition: Int
            ) {
                super.onChildViewHolderSelected(parent, child, position, subPosition)
                // Detail texts change only when the row carries an EpgBean tag. Rows without one
                // leave the previous program shown.
                if (
                    null != child &&
                    null != child.itemView &&
                    null != child.itemView.tag
                ) {
                    showProgramInfo(child.itemView.tag as EpgBean)
                }

            }
        })
        mRvEpg.setOnKeyInterceptListener(CenterKeyListener(this, 1))

        mRvWeek.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            @SuppressLint("SetTextI18n")
            override fun onChildViewHolderSelected(
                parent: RecyclerView?,
                child: RecyclerView.ViewHolder?,
                position: Int,
                subPosition: Int
            ) {
                super.onChildViewHolderSelected(parent, child, position, subPosition)
                // Uses the date-only overload, so the view model has to remember the tag and
                // channel from the last channel selection. A null child throws.
                channelViewModel.loadEpgListByDay((child!!.itemView.tag as Date))
            }
        })
        mRvWeek.setOnKeyInterceptListener(com.dratarel.androidtvprogramguide.DayListKeyInterceptor(this, 1))
    }

    /**
     * Recomputed on every tag selection: true only while the tag at adapter index 0 is selected.
     */
    var mFocusTopEnabled = false
    var isSportChannel = false

    override fun bindViews(view: View) {
        // The 500 ms transition animates direct children of the root layout as they appear or
        // disappear. The visibility switches in showTagList and lockChannels therefore animate.
        val layoutTransition = LayoutTransition()
        layoutTransition.setDuration(500)
        view.findViewById<ConstraintLayout>(R.id.root_fragment_channel)
            .layoutTransition = layoutTransition
        mTvTag = view.findViewById(R.id.tv_fragment_channels_channel_tag)
        mTvCount = view.findViewById(R.id.tv_fragment_channels_channel_count)
        mTvDuration = view.findViewById(R.id.tv_fragment_channels_duration)
        mTvProgram = view.findViewById(R.id.tv_fragment_channels_program)
        mTvDescription = view.findViewById(R.id.tv_fragment_channels_description)
        mRvTag = view.findViewById(R.id.rv_fragment_channel_tag)
        mRvChannel = view.findViewById(R.id.rv_fragment_channel_channel)
        mRvEpg = view.findViewById(R.id.rv_fragment_channel_program)
        mRvWeek = view.findViewById(R.id.rv_fragment_channel_date)
        mLlChannel = view.findViewById(R.id.ll_fragment_channels_channel)
        mLlRightArrow = view.findViewById(R.id.ll_fragment_channels_channel_arrow)
        mLlProgramDetail = view.findViewById(R.id.ll_fragment_channel_program_detail)
        mTvDate = view.findViewById(R.id.tv_fragment_channel_date)
        mLlLock = view.findViewById(R.id.ll_fragment_channels_channel_lock)
        tvPassword = view.findViewById(R.id.tv_fragment_channels_channel_password)
        view.findViewById<View>(R.id.root_fragment_channel).setOnKeyListener(
            KeyHandler(this, 0)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Each grid is built the same way: a presenter inside an ArrayObjectAdapter, wrapped by an
        // ItemBridgeAdapter. Click listeners are attached once per created view holder, so
        // recycled rows keep theirs. Only the tag presenter is marked selectable.
        mTagAdapter = ArrayObjectAdapter(TagPresenter().apply { selectable = true })
        val tagBridgeAdapter = ItemBridgeAdapter(mTagAdapter)
        tagBridgeAdapter.setAdapterListener(object : ItemBridgeAdapter.AdapterListener() {
            override fun onCreate(viewHolder: ItemBridgeAdapter.ViewHolder) {
                super.onCreate(viewHolder)
                viewHolder.itemView.setOnClickListener(ViewClickListener(this@ChannelFragment, 3))
            }
        })
        mRvTag.setAdapter(tagBridgeAdapter)
        mChannelPresenter = ChannelPresenter().apply { selectable = false }
        mChannelAdapter = ArrayObjectAdapter(mChannelPresenter)
        val channelBridgeAdapter = ItemBridgeAdapter(mChannelAdapter)
        channelBridgeAdapter.setAdapterListener(object : ItemBridgeAdapter.AdapterListener() {
            override fun onCreate(viewHolder: ItemBridgeAdapter.ViewHolder) {
                super.onCreate(viewHolder)
                viewHolder.itemView.setOnClickListener(
                    CenterClickListener(
                        this@ChannelFragment,
                        2
                    )
                )
                // The long-click listener gets the view holder and bridge adapter so it can find
                // the pressed channel row.
                viewHolder.itemView.setOnLongClickListener(
                    FavoriteLongClickListener(
                        this@ChannelFragment,
                        viewHolder,
                        channelBridgeAdapter
                    )
                )
            }
        })
        mRvChannel.setAdapter(channelBridgeAdapter)
        mEpgAdapter = ArrayObjectAdapter(EpgPresenter(this))
        val epgBridgeAdapter = ItemBridgeAdapter(mEpgAdapter)
        epgBridgeAdapter.setAdapterListener(object : ItemBridgeAdapter.AdapterListener() {
            override fun onCreate(viewHolder: ItemBridgeAdapter.ViewHolder) {
                super.onCreate(viewHolder)
                viewHolder.itemView.setOnClickListener(
                    ClickHandler(
                        this@ChannelFragment,
                        1
                    )
                )
            }
        })
        mRvEpg.setAdapter(epgBridgeAdapter)
        mWeekPresenter = WeekPresenter(this)
        mWeekAdapter = ArrayObjectAdapter(mWeekPresenter)
        val weekBridgeAdapter = ItemBridgeAdapter(mWeekAdapter)
        weekBridgeAdapter.setAdapterListener(object : ItemBridgeAdapter.AdapterListener() {
            override fun onCreate(viewHolder: ItemBridgeAdapter.ViewHolder) {
                super.onCreate(viewHolder)
                // Changing the date works through the mRvWeek selection listener, not through
                // clicks.
                viewHolder.itemView.setOnClickListener(NoOpClickListener())
            }
        })
        mRvWeek.setAdapter(weekBridgeAdapter)
        // Runs last, after all four adapters exist. The dateList observer fills the week grid from
        // this request.
        channelViewModel.loadSevenDates()
    }

    private fun showProgramInfo(epg: EpgBean?) {
        if (epg != null) {
            // Begin and end times are epoch seconds, multiplied by 1000 for Date. They are
            // formatted as 12-hour clock times in the device locale and time zone, e.g. "9:30
            // PM-10:00 PM".
            mTvDuration.text = epg.beginTime?.toInt()?.let { epgBeginTime ->
                SimpleDateFormat(
                    "h:mm aa",
                    Locale.getDefault()
                ).format(Date(epgBeginTime * 1000L))
            } + "-" + epg.endTime?.toInt()?.let { epgEndTime ->
                SimpleDateFormat(
                    "h:mm aa",
                    Locale.getDefault()
                ).format(Date(epgEndTime * 1000L))
            }
            mTvProgram.text = epg.name
            mTvDescription.text = epg.description
        } else {
            // This local value shadows the field of the same name and uses the current channel's
            // tags rather than the tag name. A missing channel or null tags counts as not sports.
            val isSportChannel: Boolean =
                channelViewModel.currentChannel?.let { if (it.tags == null) false else TextMatcher.containsAny(it.tags, Config.getInstance().sportChannelNoPpv) } ?: false
            if (isSportChannel) {
                mTvDuration.text = getString(R.string.empty_no_game)
                mTvProgram.text = getString(R.string.empty_no_game)
                mTvDescription.text = getString(R.string.empty_no_game)
            } else {
                mTvDuration.text = getString(R.string.empty_no_data)
                mTvProgram.text = getString(R.string.empty_no_data)
                mTvDescription.text = getString(R.string.empty_no_data)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEpgDownLoadCompleteEvent(event: EpgDownloadCompleteEvent) {
        // Delivered on the main thread. It rebinds every channel row so the presenters redraw with
        // the downloaded data.
        mChannelAdapter.notifyArrayItemRangeChanged(0, mChannelAdapter.size())
    }

    // Down on the channels tab: the channel rows are drawn again, logos included, and the tag list
    // takes the focus.
    fun reloadLogo() {
        // The range covers every row from 0 to the adapter size, so the whole list is rebound.
        mChannelAdapter.notifyArrayItemRangeChanged(0, mChannelAdapter.size())
        mRvTag.requestFocus()
    }

    // Switches between the tag list and the program detail panes
    fun showTagList(show: Boolean) {
        // With show true, the tag list and arrow appear and the program detail, program list and
        // date label hide. With show false it is the reverse. For example, show false on a
        // non-sports tag shows detail, programs, date label and week list.
        mRvTag.visibility = if (show) View.VISIBLE else View.GONE
        mLlRightArrow.visibility = if (show) View.VISIBLE else View.GONE
        mLlProgramDetail.visibility = if (show) View.GONE else View.VISIBLE
        mRvEpg.visibility = if (show) View.GONE else View.VISIBLE
        mTvDate.visibility = if (show) View.GONE else View.VISIBLE
        // A sports tag hides the date label and week list in both modes, overriding the line above
        // for the label.
        val sportsTag = (mTagAdapter.get(mRvTag.selectedPosition) as TagBean).name?.let {
            TextMatcher.containsAny(it, Config.getInstance().sportChannelNoPpv)
        } == true
        if (sportsTag) {
            mTvDate.visibility = View.GONE
            mRvWeek.visibility = View.GONE
        } else {
            mRvWeek.visibility = if (show) View.GONE else View.VISIBLE
        }
    }

    fun lockChannels(lock: Boolean) {
        if (lock) {
            mLlChannel.visibility = View.GONE
            mLlRightArrow.visibility = View.GONE
            mRvChannel.visibility = View.GONE
            mLlLock.visibility = View.VISIBLE
        } else {
            // A visible arrow is taken as the unlocked state, so the call returns without touching
            // views or focus. Because showTagList(false) also hides the arrow, an unlock after it
            // runs in full and shows the channel pane again.
            if (mLlRightArrow.visibility == View.VISIBLE) return
            mLlLock.visibility = View.GONE
            mLlChannel.visibility = View.VISIBLE
            mLlRightArrow.visibility = View.VISIBLE
            mRvChannel.visibility = View.VISIBLE
            this.mRvTag.requestFocus()
        }
    }

    // Fragment Cache
    private val cache = LinkedHashMap<Int, View>()
    override fun clearCache() {
        cache.clear()
    }

    val passwordInput = StringBuilder("")


}
