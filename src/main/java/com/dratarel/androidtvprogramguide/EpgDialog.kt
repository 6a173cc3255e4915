/*
 * Shows a full-screen electronic program guide dialog with a vertical tag list, a horizontal day
 * strip, a time line, a grid of channel rows and a detail panel for the focused programme. Day,
 * tag and schedule data arrive through the activity-scoped view model's LiveData, fill the two
 * strips and are handed to programManager, whose Listener callbacks (onSchedulesUpdated,
 * onTimeRangeUpdated) re-anchor the time line and scroll to the current or chosen time. Horizontal
 * scrolling of the time line is copied into every visible row, and a main-thread runnable moves
 * the current-time indicator every 5 s. A set of ignore flags, set in onCreateView and onDestroy,
 * lets each observer and selection listener skip a first delivery. Programme clicks go to
 * mOnProgramSelectListener, and on dismissal dismissListener learns whether a click happened.
 */
package com.dratarel.androidtvprogramguide

import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.VerticalGridView
import androidx.leanback.widget.setFocusOutAllowed
import androidx.leanback.widget.setFocusOutSideAllowed
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dratarel.androidtvprogramguide.presenter.EpgDayPresenter
import com.dratarel.androidtvprogramguide.presenter.EpgTagPresenter
import com.dratarel.androidtvprogramguide.row.ProgramGuideRowAdapter
import com.dratarel.androidtvprogramguide.timeline.ProgramGuideTimeListAdapter
import com.dratarel.androidtvprogramguide.timeline.ProgramGuideTimelineRow
import com.google.heatlive.R
import com.elmeren.traveler.common.Config
import com.elmeren.traveler.data.EpgDialogViewModel
import com.elmeren.traveler.entity.ChannelBean
import com.elmeren.traveler.entity.ChannelBean_
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.entity.TagBean
import com.elmeren.traveler.page.dialog.BooleanResultListener
import data.db.BoxQueryRepository
import epg.schedule.ProgramGuideSchedule
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import util.AppBootstrap
import util.AppUtils
import listener.OnProgramSelectListener
import com.dratarel.androidtvprogramguide.util.ProgramGuideUtil
import androidx.profileinstaller.ProgramGuideScrollRunnable

/**
 * Every programme click is forwarded to the constructor listener. The dialog is also the program
 * manager's listener, the grid's focus and manager provider, and its schedule selection target.
 */
class EpgDialog(val mOnProgramSelectListener: OnProgramSelectListener) : DialogFragment(), ProgramManager.Listener,
    ProgramGuideGridView.ChildFocusListener,
    ProgramGuideGridView.ProgramManagerProvider<EpgBean>,
    ScheduleSelectionListener<EpgBean> {

    companion object {
        /**
         * 3,600,000 ms. Together with pixelsPerHour it turns time spans into horizontal pixels.
         */
        private val HOUR_MILLIS = TimeUnit.HOURS.toMillis(1)
        /**
         * 1,800,000 ms. Window start times are rounded down to a multiple of this.
         */
        private val HALF_HOUR_MILLIS = HOUR_MILLIS / 2
        /**
         * Period of indicatorUpdater, 5,000 ms.
         */
        private val REFRESH_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(5)
        val SYSTEM_ZONE: ZoneId = ZoneId.systemDefault()
        /**
         * The window begins this far before the current time, so some already-started programmes
         * stay visible.
         */
        private val START_OFFSET_MILLIS = ProgramManager.START_OFFSET_MILLIS
    }

    /**
     * Converts the gap between the manager's visible start and its range start into pixels. For
     * example, 90 minutes at 400 px per hour is 5,400,000 × 400 / 3,600,000 = 600 px. It then
     * scrolls the time line there, and the onScrolled listener from onViewCreated moves the rows
     * with it.
     */
    override fun onTimeRangeUpdated() {
        val scrollOffset =
            ((programManager.visibleStartMillis - programManager.startTimeMillis) * pixelsPerHour / HOUR_MILLIS).toInt()

        Log.v("EpgDialog", "Scrolling program guide with ${scrollOffset}px.")
        // With no children laid out yet the time line cannot scroll, so the scroll is posted to
        // run after the next layout pass.
        if (getTimelineRow()?.layoutManager?.childCount == 0) {
            getTimelineRow()?.post {
                getTimelineRow()?.scrollToTime(scrollOffset, true)
            }
        } else {
            // When the grid is not focused, its rows are kept from taking focus while the time
            // line moves. postRunnable gives that focus back, either when the scroll goes idle or
            // 50 ms after a child attaches if no scroll-state change was seen.
            if (!(getProgramGrid().hasFocus())) {
                // Drops the restore listener left by an earlier call, so only one restore listener
                // watches the time line at a time.
                timeRangeListener?.let { getTimelineRow()?.removeOnScrollListener(it) }
                getProgramGrid().descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                var scrollFlag = false
                var attachedFlag = false
                // 滚动结束后恢复节目表的焦点
                val postRunnable = Runnable {
                    getProgramGrid().descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                }

                val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
                    // Any scroll-state change marks the scroll as started and cancels a pending
                    // delayed restore. Focus therefore comes back only when the state reaches
                    // idle.
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        scrollFlag = true
                        getTimelineRow()?.removeCallbacks(postRunnable)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            getTimelineRow()?.removeOnScrollListener(this)
                            postRunnable.run()
                        }
                    }
                }
                timeRangeListener = scrollListener
                getTimelineRow()?.addOnScrollListener(scrollListener)

                // Lets the anonymous attach listener remove itself on the first attach event.
                var listenerRef: RecyclerView.OnChildAttachStateChangeListener? = null
                val attachListener: RecyclerView.OnChildAttachStateChangeListener =
                    object : RecyclerView.OnChildAttachStateChangeListener {
                        override fun onChildViewAttachedToWindow(view: View) {
                            listenerRef?.let { getTimelineRow()?.removeOnChildAttachStateChangeListener(it) }
                            // The delayed restore is posted only if no scroll-state change has
                            // happened, and at most once per call.
                            if (!scrollFlag && !attachedFlag) {
                                getTimelineRow()?.postDelayed(postRunnable, 50)
                                attachedFlag = true
                            }
                        }

                        override fun onChildViewDetachedFromWindow(view: View) {}
                    }
                listenerRef = attachListener
                getTimelineRow()?.addOnChildAttachStateChangeListener(
                    attachListener
                )
            }
            // Runs in both branches. The value is a pixel offset, not a time.
            getTimelineRow()?.scrollToTime(scrollOffset, true)
        }
    }

    /**
     * Exposed as a plain field for Java callers. The grid receives the same instance through
     * getProgramManager and setProgramManager.
     */
    @JvmField val programManager = ProgramManager<EpgBean>()

    override fun getProgramManager(): ProgramManager<EpgBean> = programManager

    /**
     * Set when the viewer picks a tag or a day. onSchedulesUpdated uses it to choose between
     * jumping to now and scrolling to the first row, and whenTimelineRests skips its task while it
     * is set.
     */
    private var userSelectedDate = false //手动选择时间

    private lateinit var mEpgDayAdapter: ArrayObjectAdapter

    private var windowStartTime: Long = 0// 数据帧起始时间
    private var nowOffset: Int = 0// NOW标签的水平偏移量
    /**
     * 0 means not yet measured. updateTimeIndicator measures the indicator once on demand.
     */
    private var indicatorWidth = 0//指示器宽度

    /**
     * The restore scroll listener from the most recent onTimeRangeUpdated call, kept so the next
     * call can remove it.
     */
    private var timeRangeListener: RecyclerView.OnScrollListener? = null

    /**
     * Passed to dismissListener in onDismiss and cleared in onDestroy.
     */
    private var selectionMade = false//判断是否已经执行“点击"

    var dismissListener: BooleanResultListener? = null

    private var lastTagIndex = -1

    /**
     * Stores the clicked schedule in ProgramGuideUtil.lastClickedSchedule and sets selectionMade.
     * It then passes the selected tag, the channel and either the programme or null to the
     * listener.
     */
    override fun onProgramSelected(
        bean: ChannelBean,
        schedule: ProgramGuideSchedule<EpgBean>,
    ) {
        ProgramGuideUtil.lastClickedSchedule = schedule

        //获取当前标签
        val tagBean = mEpgTagAdapter[mRvTag.selectedPosition] as TagBean
        selectionMade = true
        val program = schedule.program
        // beginTime is in seconds, so it is compared with the current time divided by 1000. At
        // 5,000,000 ms the cutoff is 5,000 s, so a programme beginning at 5,600 s counts as
        // future: null is passed and the toast is shown. A channel whose playback is 0 always
        // takes the toast branch.
        if ((bean.playback == null || bean.playback != 0) && program != null && program.beginTime!! <= System.currentTimeMillis() / 1000) {
            mOnProgramSelectListener.onProgramSelected(tagBean, bean, schedule.program)
        } else {
            mOnProgramSelectListener.onProgramSelected(tagBean, bean, null)
            AppUtils.showToast(
                requireActivity(),
                getString(R.string.no_playback_to_live)
            )
        }
    }


    /**
     * Scoped to the activity through Koin, so this dialog shares the instance and its LiveData
     * with the activity.
     */
    private val viewModel: EpgDialogViewModel by activityViewModel()

    /**
     * Looks up the grid on every call. The !! throws if the fragment has no view, before
     * onCreateView or after the view is gone.
     */
    override fun getProgramGrid(): ProgramGuideGridView<EpgBean> =
        view?.findViewById<ProgramGuideGridView<EpgBean>>(R.id.programguide_grid)!!

    /**
     * Fills the title, time span, programme name, description and logo from the focused schedule.
     * A null schedule leaves the panel unchanged.
     */
    override fun updateProgramDetails(schedule: ProgramGuideSchedule<EpgBean>?) {
        if (schedule == null) {
            return
        }
        val program = schedule.program
        val builder = SpannableStringBuilder()
        // The label keeps a white colour and a fixed size; the appended text gets white_ccc from
        // descriptionLabel.length on.
        builder.append(descriptionLabel)
        builder.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.white)), 0,
            descriptionLabel.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        builder.setSpan(
            mAbsoluteSizeSpan, 0,
            descriptionLabel.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // With no programme in the slot, the title comes from a database query by channel id, and
        // every other field shows the no-data text.
        if (program == null) {
            // Creates the repository singleton lazily, checking again inside the lock so that two
            // threads cannot both create it.
            if (BoxQueryRepository.instance == null) {
                synchronized(BoxQueryRepository::class.java) {
                    if (BoxQueryRepository.instance == null) {
                        BoxQueryRepository.instance = BoxQueryRepository()
                    }
                }
            }
            val queryBuilder = BoxQueryRepository.instance!!.channelStore
                .query(ChannelBean_.channelId.equal(schedule.channelId!!.toLong()))
            val channels = queryBuilder.build().find()
            // The builder is closed once the results are read.
            queryBuilder.close()
            val shownChannels = channels
                .filterNot { it.tags?.contains("\"p\":1") == true }
            // The first remaining channel supplies the title. If none remains, the title shows the
            // no-data text.
            if (shownChannels.isNotEmpty()) {
                mTvTitle.text = shownChannels[0].name
            } else {
                mTvTitle.text = getString(R.string.empty_no_data)
            }

            mTvDuration.text = getString(R.string.empty_no_data)

            mTvProgram.text = getString(R.string.empty_no_data)
            //简介
            builder.append(getString(R.string.empty_no_data))
            builder.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.white_ccc)), descriptionLabel.length, builder.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            mTvDescription.text = builder
        } else {
            // Times are stored in seconds, so they are scaled to milliseconds and shown in 12-hour
            // form with AM/PM in the default locale, such as "1:05 PM".
            val beginText = program.beginTime?.let {
                SimpleDateFormat(
                    "h:mm aa",
                    Locale.getDefault()
                ).format(Date(it * 1000L))
            }
            val endText = program.endTime?.let {
                SimpleDateFormat(
                    "h:mm aa",
                    Locale.getDefault()
                ).format(Date(it * 1000L))
            }

            // Finds the tag whose id equals the view model's selected tag id. isSportsTag is null
            // when that tag or its name is missing.
            val tagBean = viewModel.tagListLiveData.value?.second?.find { it.id == viewModel.selectedTagId }
            val isSportsTag = tagBean?.name?.let {
                AppBootstrap.isSportsLeague(
                    it,
                    Config.getInstance().sportChannel
                )
            }


            // 频道名称
            val channelName =
                viewModel.channelListLiveData.value?.find { it.channelId == program.channelId?.toLong() }?.name ?: ""

            // Only true selects this branch. It differs from the other branch only in using the
            // empty_no_game placeholder instead of empty_no_data.
            if (isSportsTag == true) {//章节是体育
                //频道名称
                mTvTitle.text = if (TextUtils.isEmpty(channelName)) {
                    getString(R.string.empty_no_game)
                } else {
                    channelName
                }
                //时间-时间
                mTvDuration.text = "$beginText-$endText"
                //赛事
                mTvProgram.text = if (TextUtils.isEmpty(program.name)) {
                    getString(R.string.empty_no_game)
                } else {
                    program.name
                }
                builder.append(
                    if (TextUtils.isEmpty(program.description)) {
                        getString(R.string.empty_no_game)
                    } else {
                        program.description
                    }
                )
            } else {//章节都不是体育，默认-无数据
                //频道名称
                mTvTitle.text = if (TextUtils.isEmpty(channelName)) {
                    getString(R.string.empty_no_data)
                } else {
                    channelName
                }
                mTvDuration.text = "$beginText-$endText"
                mTvProgram.text = if (TextUtils.isEmpty(program.name)) {
                    getString(R.string.empty_no_data)
                } else {
                    program.name
                }
                builder.append(if (TextUtils.isEmpty(program.description)) getString(R.string.empty_no_data) else program.description)
            }
            // Colours the appended description from the end of the label to the end of the text.
            builder.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.white_ccc)), descriptionLabel.length, builder.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            mTvDescription.text = builder
        }
        // The logo URL is the configured prefix plus the channel id plus ".png".
        // DiskCacheStrategy.ALL lets Glide cache both the fetched image and the resized one.
        Glide.with(requireActivity()).load(Config.getInstance().getLogoUrl() + schedule.channelId + ".png").fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(mIvLogo)
    }

    /**
     * Index of the row position where the focused row is held, in row heights from the top of the
     * grid.
     */
    private var selectionRow = 0
    private var rowHeight = 0
    /**
     * Horizontal scale of the grid, also copied into ProgramGuideUtil.widthPerHour.
     */
    private var pixelsPerHour = 0
    /**
     * Screen width minus the channel column, meaning the pixels available for programmes.
     */
    private var gridWidth = 0

    /**
     * Milliseconds that fit into gridWidth. For example, 1,680 px at 400 px per hour gives
     * 15,120,000 ms, or 4.2 hours.
     */
    private var visibleDuration: Long = 0

    /**
     * Falls back to 0 when the fragment has no view.
     */
    override fun getCurrentScrollOffset() = getTimelineRow()?.currentScrollOffset ?: 0

    private lateinit var mRvTag: VerticalGridView

    private lateinit var mTvTagTip: TextView

    private lateinit var mTvTitle: TextView

    private lateinit var mTvDuration: TextView
    private lateinit var mTvProgram: TextView
    private lateinit var mTvDescription: TextView
    private lateinit var mIvLogo: ImageView
    lateinit var mRvDate: HorizontalGridView

    /**
     * Size span for the description label, about 12 dp converted to pixels in onViewCreated.
     */
    private lateinit var mAbsoluteSizeSpan: AbsoluteSizeSpan

    //标签Adapter
    private lateinit var mEpgTagAdapter: ArrayObjectAdapter

    /**
     * 人为滚动标签选择中无需执行的观察数据
     */
    private var ignoreTagSelection = true

    /**
     * 节目数据加载前忽略日期选择
     */
    private var ignoreDateObserve = true

    /**
     * 频道分组标签数据
     */
    private var ignoreTagMapObserve = true

    /**
     * 标签分组
     */
    private var ignoreTagListObserve = true

    /**
     * 无需执行的日期变更
     */
    private var ignoreDayObserve = true
    /**
     * Prefix of the description text. Its length marks where the span colours switch.
     */
    private lateinit var descriptionLabel: String


    /**
     * Rebuilds the visible rows, re-anchors the time line to the manager's new start, restarts the
     * indicator and then scrolls to the right place. On the first call this is the current
     * programme's time; after a day choice it is now or the first row.
     */
    override fun onSchedulesUpdated() {
        (getProgramGrid().adapter as? ProgramGuideRowAdapter)?.apply {
            update()
        }
        val startTime = programManager.startTimeMillis
        // Rounds start minus offset down to a half hour. For example, 38,820,000 ms minus its
        // remainder 1,020,000 gives 37,800,000, a half-hour mark. nowOffset is the pixel width of
        // the gap from there to the start, as ProgramGuideUtil converts it.
        windowStartTime = startTime - START_OFFSET_MILLIS - (startTime - START_OFFSET_MILLIS) % HALF_HOUR_MILLIS
        nowOffset = ProgramGuideUtil.convertMillisToPixel(startTime - windowStartTime)
        getTimelineRow()?.apply {
            (adapter as? ProgramGuideTimeListAdapter)?.apply {
                startMillis = windowStartTime
                adjustmentPixels = nowOffset
                notifyDataSetChanged()
                // Every visible row's inner list goes back to position 0 before the time line's
                // resetScroll, so rows and time line start from the same point.
                for (i in 0 until getProgramGrid().childCount) {
                    val child: View? = getProgramGrid().getChildAt(i)
                    if (child != null) {
                        val recyclerView = child.findViewById<RecyclerView>(R.id.row)
                        (recyclerView.layoutManager as LinearLayoutManager).scrollToPosition(0)
                    }
                }
                resetScroll()
            }
        }

        // Removing before posting keeps only one indicator loop running.
        mainHandler.removeCallbacks(indicatorUpdater)
        mainHandler.post(indicatorUpdater)
        Log.e("EpgDialog", "onSchedulesUpdated srart")
        // True only on the first update since creation or onDestroy. The guide is moved to one
        // hour before the programme the viewer is on, or before now when that time is not
        // positive.
        if (ignoreDateObserveFlag) {
            ignoreDateObserveFlag = false
            val millis = if (viewModel.currentProgram.second > 0) {
                viewModel.currentProgram.second
            } else {
                System.currentTimeMillis()
            }
            val startMillis = millis - HOUR_MILLIS
            // shiftTime takes a delta, so for example a target 30 minutes after the visible start
            // shifts by +1,800,000 ms.
            programManager.shiftTime(startMillis - programManager.visibleStartMillis, false)
            scrollDelayHandler.postDelayed(
                { onTimeRangeUpdated() },
                200L
            )
            // Once the time line rests there, the programme the viewer is on (or the one airing now)
            // of its channel takes the focus.
            val row = programManager.channels.indexOfFirst { it.id.toString() == viewModel.currentProgram.first }
            // indexOfFirst yields -1 when no channel id matches the current programme's channel.
            val focusProgram = ProgramGuideScrollRunnable(this, viewModel.currentProgram, row, 1)
            scrollDelayHandler.postDelayed({ whenTimelineRests(focusProgram) }, 200L)


        } else {
            //判断是否是选择当天数据
            if (userSelectedDate) {
                val selectedDate = viewModel.selectedDate
                val isToday =
                    selectedDate?.let {
                        SimpleDateFormat(
                            "yyyy-MM-dd",
                            Locale.getDefault()
                        ).format(it) == SimpleDateFormat(
                            "yyyy-MM-dd",
                            Locale.getDefault()
                        ).format(Date())
                    } == true
                if (isToday) {
                    userSelectedDate = false
                    //跳转到当前时间节目
                    val startMillis = System.currentTimeMillis() - HOUR_MILLIS
                    programManager.shiftTime(startMillis - programManager.visibleStartMillis, false)
                } else {
                    getProgramGrid().scrollToPosition(0)
                }
            } else {
                getProgramGrid().scrollToPosition(0)
            }
        }
        Log.e("EpgDialog", "onSchedulesUpdated end")
    }

    /**
     * Runs [task] once the time line's scroll has come to rest (soon, if it is not scrolling),
     * unless the viewer has picked another day or tag by then.
     */
    private fun whenTimelineRests(task: Runnable) {
        // Without a view there is no time line, and the task is dropped.
        val timeline = getTimelineRow() ?: return
        if (timeline.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            timeline.postDelayed(task, 100)
            return
        }
        timeline.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.removeOnScrollListener(this)
                    // The userSelectedDate check is made only here, when a scroll settles. The
                    // idle path above posts the task without it.
                    if (!userSelectedDate) recyclerView.post(task)
                }
            }
        })
    }

    /**
     * Looked up on every access, and null when there is no view.
     */
    val timeIndicator: FrameLayout? get() = view?.findViewById(R.id.programguide_current_time_indicator)

    fun getTimelineRow() = view?.findViewById<ProgramGuideTimelineRow>(R.id.programguide_time_row)
    /**
     * Places the indicator at timeMillis relative to the window start, minus the time line's
     * scroll and nowOffset. It hides the indicator when that point lies left of the visible area
     * or indicatorEnabled is off.
     */
    private fun updateTimeIndicator(timeMillis: Long) {
        if (!indicatorEnabled) {
            timeIndicator?.visibility = View.GONE
            return
        }
        val timeOffset = ProgramGuideUtil.convertMillisToPixel(windowStartTime, timeMillis)
        val pixelOffset = timeOffset - (getTimelineRow()?.currentScrollOffset ?: 0) - nowOffset
        if (pixelOffset < 0) {
            timeIndicator?.visibility = View.GONE
        } else {
            if (indicatorWidth == 0) {
                timeIndicator?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                indicatorWidth = timeIndicator?.measuredWidth ?: 0
            }
            // Centres the indicator on the offset. For example, 700 − 200 scroll − 100 nowOffset =
            // 400 px, and with a 20 px width translationX is 390. In right-to-left layouts the
            // offset is mirrored.
            if (timeIndicator?.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                timeIndicator?.translationX = pixelOffset - indicatorWidth / 2f
            } else {
                timeIndicator?.translationX = -pixelOffset - indicatorWidth / 2f
            }
            timeIndicator?.visibility = View.VISIBLE
        }
    }

    /**
     * Runs indicatorUpdater. Only that runnable is removed from it in onDestroy.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val indicatorEnabled = true

    /**
     * Bound to the looper of the thread that builds the fragment, and throws if that thread has
     * none. Its callback returns false, so messages fall through to normal handling. It is cleared
     * in onDestroy.
     */
    private val messageHandler = Handler(Looper.myLooper()!!) {
        return@Handler false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied in onCreate so the style is set before the dialog is built.
        setStyle(
            STYLE_NO_TITLE, R.style
                .MyLoadingDialog
        )
    }

    /**
     * Reschedules itself every 5 s on the main thread, until onDestroy removes it.
     */
    private val indicatorUpdater = object : Runnable {
        // Moves the indicator to the current time and reschedules itself on mainHandler.
        override fun run() {
            val currentTimeMillis = System.currentTimeMillis()
            updateTimeIndicator(currentTimeMillis)
            mainHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS)
        }
    }

    /**
     * LiveData that already holds a value delivers it again to a new observer, so each of these
     * flags is set only when a value exists, and that replayed delivery is then skipped. Date
     * selection stays ignored until a schedule map arrives.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        ignoreTagMapObserve = viewModel.scheduleMapLiveData.value != null

        ignoreTagListObserve = viewModel.tagListLiveData.value != null
        ignoreDayObserve = viewModel.dayListLiveData.value != null
        ignoreDateObserve = true
        return inflater.inflate(
            R.layout.programguide_fragment_epg2, container, false
        )
    }

    /**
     * Selects the first-update branch of onSchedulesUpdated. It is set back to true in onDestroy.
     */
    private var ignoreDateObserveFlag = true

    /**
     * Moves focus to the day strip and selects its position 7. It then drops every pending task on
     * the three handlers and resets the window, indicator and ignore state to initial values.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRvDate.requestFocus()
        mRvDate.setSelectedPosition(7)
        scrollDelayHandler.removeCallbacksAndMessages(null)
        messageHandler.removeCallbacksAndMessages(null)
        mainHandler.removeCallbacks(indicatorUpdater)
        windowStartTime = 0
        nowOffset = 0
        indicatorWidth = 0
        ignoreDateObserve = true
        ignoreDateObserveFlag = true
        ignoreTagSelection = true
        selectionMade = false
    }

    /**
     * Reports whether a programme was clicked while the dialog was open.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onResult(selectionMade)
    }

    /**
     * Keeps the focused row pinned at selectionRow. For example, with row 2 and 120 px rows,
     * topOffset is 240: moving down aligns the item's bottom edge at 360, and moving up aligns its
     * top at 240. Equal tops leave the alignment unchanged.
     */
    override fun onRequestChildFocus(child: View?, focused: View?) {
        if (child == null || focused == null) {
            return
        }
        val topOffset = selectionRow * rowHeight
        if (child.top < focused.top) {
            // When moving down
            getProgramGrid().setWindowAlignmentOffset(topOffset + rowHeight)
            getProgramGrid().setItemAlignmentOffsetPercent(100f)
        } else if (child.top > focused.top) {
            // When moving up
            getProgramGrid().setWindowAlignmentOffset(topOffset)
            getProgramGrid().setItemAlignmentOffsetPercent(0f)
        }
    }

    override fun onResume() {
        super.onResume()
        // Asks the view model to reload each time the dialog resumes.
        viewModel.refresh()
    }

    override fun onStart() {
        super.onStart()
        dialog!!.apply {
            // Stretches the dialog window to the full screen.
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            window!!.attributes.apply {
                // The dim flag is set but with amount 0, so the content behind is not darkened.
                // The changed attributes are assigned back so the window applies them.
                dimAmount = 0f
                flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }.also { window!!.attributes = it }
        }
    }

    /**
     * Binds views and reads sizes, and shares widthPerHour with ProgramGuideUtil before any pixel
     * conversion. It sets the initial time range before the grid, its adapter and the listener
     * registration are configured, then wires the strips and the three LiveData observers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTvTitle = view.findViewById(R.id.tv_dialog_epg_title)
        mTvDuration = view.findViewById(R.id.tv_dialog_epg_duration)
        mTvProgram = view.findViewById(R.id.tv_dialog_epg_program)
        mTvDescription = view.findViewById(R.id.tv_dialog_epg_description)
        mIvLogo = view.findViewById(R.id.iv_tv_dialog_epg_logo)
        mTvTagTip = view.findViewById(R.id.tv_current_tag)
        mRvTag = view.findViewById(R.id.rv_tag)
        mRvDate = view.findViewById(R.id.rv_dialog_epg_date)
        descriptionLabel =
            getString(R.string.dialog_epg_description)

        // 12 dp rounded to pixels. At density 2.0 this is 24.5, which truncates to 24.
        mAbsoluteSizeSpan = AbsoluteSizeSpan((12 * requireActivity().resources.displayMetrics.density + 0.5f).toInt())

        selectionRow = getResources().getInteger(R.integer.programguide_selection_row)
        rowHeight = getResources().getDimensionPixelSize(R.dimen.programguide_program_row_height_with_empty_space)
        pixelsPerHour = getResources().getDimensionPixelSize(R.dimen.programguide_table_width_per_hour)
        ProgramGuideUtil.widthPerHour = pixelsPerHour
        // Uses the system display width. For example, 1,920 − 240 px gives 1,680.
        gridWidth = Resources.getSystem().displayMetrics.widthPixels -
                getResources().getDimensionPixelSize(R.dimen.programguide_channel_column_width)

        // 时间轴横向滚动时同步滚动每一行节目
        val timelineRowOnScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            // Only horizontal movement is copied. Each visible row's inner list scrolls by the
            // same dx so programmes stay under their times.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dx != 0) {
                    updateTimeIndicator(System.currentTimeMillis())
                    val v: ViewGroup = getProgramGrid()
                    for (i in 0 until v.childCount) {
                        try {
                            v.getChildAt(i).findViewById<RecyclerView>(R.id.row)
                                .scrollBy(dx, 0)
                        } catch (exception: Exception) {
                            // On the first failing row the loop ends, and the remaining rows are
                            // not scrolled for this event.
                            exception.printStackTrace()
                            return
                        }
                    }
                }
            }
        }

        val timelineRow = view.findViewById<ProgramGuideTimelineRow>(R.id.programguide_time_row)!!
        timelineRow.addOnScrollListener(timelineRowOnScrollListener)


        visibleDuration = (gridWidth * HOUR_MILLIS / pixelsPerHour)
        // The window starts START_OFFSET_MILLIS before now and is rounded down to a half hour,
        // then spans visibleDuration.
        val timeStart = System.currentTimeMillis() - START_OFFSET_MILLIS
        windowStartTime = timeStart - timeStart % HALF_HOUR_MILLIS
        val timeEnd = visibleDuration + windowStartTime
        programManager.startTimeMillis = windowStartTime
        // The manager's end time is only ever extended here, never shortened.
        if (timeEnd > programManager.endTimeMillis) {
            programManager.endTimeMillis = timeEnd
        }
        programManager.updateTimeRange(windowStartTime, timeEnd, true)


        view.findViewById<ProgramGuideGridView<EpgBean>>(R.id.programguide_grid)?.let { gridView ->
            gridView.setPGGridViewDispatchKeyEventListener(object : ProgramGuideGridView.KeyEventListener {
                // Key events reaching the grid are handed to its own dispatchKeyEventFromGrid.
                override fun onKeyEvent(event: android.view.KeyEvent): Boolean {
                    return gridView.dispatchKeyEventFromGrid(event)
                }
            })
        }


        view.findViewById<ProgramGuideGridView<EpgBean>>(R.id.programguide_grid)?.apply {
            setProgramManager(this@EpgDialog.programManager)
            setFocusOutSideAllowed(false, false)
            setFocusOutAllowed(true, false)
            setFeatureKeepCurrentProgramFocused(false)
            setFeatureFocusWrapAround(false)
            setOverlapStart(resources.getDimensionPixelOffset(R.dimen.programguide_channel_column_width))
            setChildFocusListener(this@EpgDialog)
            setScheduleSelectionListener(this@EpgDialog)
            focusScrollStrategy = BaseGridView.FOCUS_SCROLL_ALIGNED
            // With the percent disabled, the focused row's top is held at a fixed pixel offset of
            // selectionRow × rowHeight. onRequestChildFocus adjusts this as focus moves.
            windowAlignmentOffset = selectionRow * rowHeight
            windowAlignmentOffsetPercent = BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED

            itemAlignmentOffset = 0
            itemAlignmentOffsetPercent = BaseGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED

            adapter = ProgramGuideRowAdapter(context, this@EpgDialog)
        }
        // Prevents registering twice when the view is created again on the same manager.
        if (!programManager.listeners.contains(this)) {
            programManager.listeners.add(this)
        }


        // Uses the system zone, the same zone used for the schedule day in the map observer.
        val timeListAdapter = ProgramGuideTimeListAdapter(
            resources,
            SYSTEM_ZONE
        )
        // Applies the window start computed above and the current nowOffset before the adapter is
        // attached.
        if (windowStartTime > 0) {
            timeListAdapter.startMillis = windowStartTime
            timeListAdapter.adjustmentPixels = nowOffset
            timeListAdapter.notifyDataSetChanged()
        }
        timelineRow.adapter = timeListAdapter


        // The layout id is used as the view type key for time line items.
        timelineRow.recycledViewPool.setMaxRecycledViews(
            R.layout.programguide_item_time,
            resources.getInteger(R.integer.programguide_max_recycled_view_pool_time_row_item)
        )

        // These interceptors return false, so key events are never consumed here.
        mRvTag.setOnKeyInterceptListener { false }
        mRvDate.setOnKeyInterceptListener { false }
        mRvTag.adapter =
            ItemBridgeAdapter(ArrayObjectAdapter(EpgTagPresenter().also {
                it.focusable = true
            }).also { mEpgTagAdapter = it })
        // The first selection event after creation or onDestroy is skipped. Later ones mark a
        // manual choice and pass the tag id stored on the item view to the view model.
        mRvTag.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(
                parent: RecyclerView,
                child: RecyclerView.ViewHolder?,
                position: Int, subposition: Int,
            ) {
                super.onChildViewHolderSelected(parent, child, position, subposition)
                if (ignoreTagSelection) {
                    ignoreTagSelection = false
                    return
                }
                if (child != null) {
                    userSelectedDate = true
                    viewModel.selectTag((child.itemView.tag as TagBean).id)
                }
            }
        })
        mRvDate.adapter = ItemBridgeAdapter(ArrayObjectAdapter(EpgDayPresenter().also {
            it.focusable = true
        }).also { mEpgDayAdapter = it })
        // Ignored until the first schedule map has been handed to programManager. After that, a
        // new day marks a manual choice and passes the Date stored on the item view to the view
        // model.
        mRvDate.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(
                parent: RecyclerView,
                child: RecyclerView.ViewHolder?,
                position: Int,
                subposition: Int,
            ) {
                if (ignoreDateObserve) return

                if (child != null) {
                    userSelectedDate = true
                    viewModel.selectDate(child.itemView.tag as Date)
                }
                super.onChildViewHolderSelected(parent, child, position, subposition)
            }
        })
        // Fills the day strip, moves focus to it and selects the entry whose yyyyMMdd text equals
        // the view model's selected date. With no match the selection is left as it is.
        viewModel.dayListLiveData.observe(this, Observer { list ->
            if (ignoreDayObserve) {
                ignoreDayObserve = false
                return@Observer
            }
            mEpgDayAdapter.setItems(list, null)
            mRvDate.requestFocus()
            val currentDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(viewModel.selectedDate)
            for (index in 0 until list.size) {
                if (SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(
                        list[index]
                    ) == currentDate) {
                    mRvDate.setSelectedPosition(index)
                    break
                }
            }
            Log.e("EpgDialog", "dayListLiveData")
        })
        // The pair holds the selected tag id first and the tag list second. The strip is refilled,
        // focused, and set to the entry with that id.
        viewModel.tagListLiveData.observe(this, Observer { tagListPair ->
            if (ignoreTagListObserve) {
                ignoreTagListObserve = false
                return@Observer
            }
            mEpgTagAdapter.setItems(tagListPair.second, null)
            mRvTag.requestFocus()

            if (tagListPair.second.isNotEmpty()) {
                for (index in 0 until tagListPair.second.size) {
                    if (tagListPair.second[index].id == tagListPair.first) {
                        mRvTag.setSelectedPosition(index)
                        break
                    }
                }
            }
            Log.e("EpgDialog", "tagListLiveData")
        })
        // Shows the selected tag name with the map's entry count, such as "News(12)". It converts
        // the selected date to a LocalDate in the system zone and hands channels, map and day to
        // programManager.
        viewModel.scheduleMapLiveData.observe(this, Observer { map ->
            if (ignoreTagMapObserve) {
                ignoreTagMapObserve = false
                return@Observer
            }
            mTvTagTip.text = StringBuilder()
                .append((mEpgTagAdapter[mRvTag.selectedPosition] as TagBean).name)
                .append('(').append(map.size).append(')').toString()
            val channelList = viewModel.channelListLiveData.value!!

            val localDate: LocalDate = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(
                    viewModel.selectedDate!!
                        .time
                ), ZoneId.systemDefault()
            ).toLocalDate()

            programManager.setData(channelList, map, localDate, SYSTEM_ZONE)
            // 初始化默认加载
            ignoreDateObserve = false
        })

    }

    /**
     * Main-thread handler for the delayed scroll and focus tasks of onSchedulesUpdated. It is
     * cleared in onDestroy, and as a property it is initialized at construction, before any
     * lifecycle callback uses it.
     */
    private val scrollDelayHandler = Handler(Looper.getMainLooper())
}
