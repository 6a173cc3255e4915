/*
 * Implements several callback interfaces in one class, and casts center to whatever object the
 * called method needs. In key interception, type picks one of four screens, where it moves focus
 * or pages through a list. The other methods forward player events, turn FLAC timestamps into
 * sample positions, check decoder support, recycle caption buffers and pass values to a function.
 * An instance only works for the calls that match the type and center it was built with, because a
 * mismatched cast throws ClassCastException.
 */
package com.elmeren.traveler.page.center

import android.view.KeyEvent
import android.view.View
import androidx.leanback.widget.BaseGridView
import callback.ValueConsumer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo
import com.google.android.exoplayer2.Player
import com.elmeren.traveler.page.menu.MenuFavoriteFragment
import decoder.DecodedBuffer
import extractor.SearchSeeker
import com.google.android.exoplayer2.extractor.FlacStreamMetadata
import listener.EventListener
import text.CaptionDecoder
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize

/**
 * 各类型按键拦截及回调事件
 */
class CenterListener(
    private val center: Any, private val type: Int
) : BaseGridView.OnKeyInterceptListener, ListenerSet.Event<Any>,
    SearchSeeker.TimestampConverter,
    DecodedBuffer.Releaser<DecodedBuffer>, ValueConsumer<Any?> {

    /**
     * Only key-down events are acted on. Returning true consumes the key so the grid does not move
     * focus itself, while false lets normal navigation run.
     */
    override fun onInterceptKeyEvent(event: KeyEvent): Boolean {
        return when (type) {
            0 -> {  // ChannelFragment
                val channelFragment = center as ChannelFragment
                var result = false
                event.let {
                    if (it.action != KeyEvent.ACTION_UP) {
                        when (it.keyCode) {
                            KeyEvent.KEYCODE_DPAD_UP -> {   // 向上导航
                                // Up is consumed only when the top area may take focus, and only
                                // after the focus callback has been notified.
                                if (channelFragment.mFocusTopEnabled) {
                                    channelFragment.mFocusCallback?.onUpdate()
                                    result = true
                                }
                            }
                            KeyEvent.KEYCODE_DPAD_RIGHT -> {    //向右移动到频道列表
                                // With no channels there is nothing to move to, so the key is
                                // swallowed.
                                if (channelFragment.mChannelAdapter.size() == 0) {
                                    return true
                                }
                                if (channelFragment.mRvChannel.visibility == View.VISIBLE) {
                                    channelFragment.mRvChannel.requestFocus()
                                    result = true
                                } else {
                                    channelFragment.tvPassword.requestFocus()
                                    result = true
                                }
                            }
                            KeyEvent.KEYCODE_PAGE_DOWN -> {
                                // Jumps seven tags down, clamped to the last tag: from position 3
                                // with 8 tags, 10 becomes 7. Paging keys leave result false, so
                                // they are not consumed.
                                var p = channelFragment.mRvTag.selectedPosition + 7
                                if (p >= channelFragment.mTagAdapter.size()) {
                                    p = channelFragment.mTagAdapter.size() - 1
                                }
                                channelFragment.mRvTag.setSelectedPosition(p)
                            }
                            KeyEvent.KEYCODE_PAGE_UP -> {
                                // Jumps twelve tags up but never below position 1: from position
                                // 5, -7 becomes 1.
                                var p = channelFragment.mRvTag.selectedPosition - 12
                                if (p < 1) {
                                    p = 1
                                }
                                channelFragment.mRvTag.setSelectedPosition(p)
                            }
                        }
                    }
                }
                result
            }
            1 -> {  // ChannelSearchActivity
                val searchActivity = center as ChannelSearchActivity
                var result = false
                event.let {
                    if (it.action != KeyEvent.ACTION_UP) {
                        when (it.keyCode) {
                            KeyEvent.KEYCODE_DPAD_UP -> {
                                // Up on the first result is swallowed so focus stays in the result
                                // list. The focused child's tag is looked up in the adapter, so a
                                // tag the adapter does not hold gives -1, and the key is not
                                // swallowed.
                                if (searchActivity.mResultAdapter.indexOf(searchActivity.mRvResult.focusedChild.tag) == 0) {
                                    return true
                                }
                            }
                            KeyEvent.KEYCODE_DPAD_LEFT -> {
                                // Left on an even-indexed result moves focus to the on-screen
                                // keyboard. In Kotlin, -1 % 2 is -1, so an unknown tag does not
                                // count as even.
                                if (searchActivity.mResultAdapter.indexOf(searchActivity.mRvResult.focusedChild.tag) % 2 == 0) {
                                    searchActivity.mRvKey.requestFocus()
                                    return true
                                }
                            }
                        }
                    }
                }
                result
            }
            2 -> {
                // MenuFragment
                val menuFragment = center as MenuFragment
                var result = false
                event.let {
                    if (it.action != KeyEvent.ACTION_UP) {
                        when (it.keyCode) {
                            KeyEvent.KEYCODE_DPAD_UP -> {
                                // Up on the first menu option hands focus back to the center
                                // screen through onUpdate.
                                if (menuFragment.menuAdapter.indexOf(menuFragment.optionList.focusedChild.tag) == 0) {
                                    menuFragment.centerFragment.onUpdate()
                                    result = true
                                }
                            }
                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                // Right moves focus into the panel of the focused option, and that
                                // panel must already exist because !! throws otherwise. Here
                                // result stays false.
                                when (menuFragment.optionList.focusedChild.tag as MenuItem) {
                                    MenuItem.LOCK -> {
                                        menuFragment.lockFragment!!.tvOld.requestFocus()
                                    }
                                    MenuItem.FAVORITE -> {
                                        // Focus goes to the first child currently laid out in the
                                        // favorites list, if it has any.
                                        menuFragment.favoriteFragment!!.recyclerView.getChildAt(0)
                                            ?.requestFocus()
                                    }
                                    MenuItem.INFO -> {
                                        menuFragment.infoFragment!!.tvUpdate.requestFocus()
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                }
                result
            }
            else -> {  // MenuFavoriteFragment
                val menuFavoriteFragment = center as MenuFavoriteFragment
                var result = false
                event.let {
                    if (it.action != KeyEvent.ACTION_UP) {
                        when (it.keyCode) {
                            KeyEvent.KEYCODE_DPAD_UP -> {
                                // Up on the first favorite is swallowed so focus does not leave
                                // the list.
                                if (menuFavoriteFragment.adapter.indexOf(menuFavoriteFragment.recyclerView.focusedChild.tag) == 0) {
                                    result = true
                                }
                            }
                            KeyEvent.KEYCODE_PAGE_DOWN -> {
                                // Pages seven entries and is clamped between 0 and size - 1: from
                                // position 2 in a list of 5, page down gives 4 and page up gives
                                // 0.
                                var p = menuFavoriteFragment.recyclerView.selectedPosition + 7
                                if (p >= menuFavoriteFragment.adapter.size()) {
                                    p = menuFavoriteFragment.adapter.size() - 1
                                }
                                menuFavoriteFragment.recyclerView.setSelectedPosition(p)
                            }
                            KeyEvent.KEYCODE_PAGE_UP -> {
                                var p = menuFavoriteFragment.recyclerView.selectedPosition - 7
                                if (p < 0) {
                                    p = 0
                                }
                                menuFavoriteFragment.recyclerView.setSelectedPosition(p)
                            }
                        }
                    }
                }
                result
            }
        }
    }

    /**
     * ListenerSet calls this once for each registered listener, so every listener gets the same
     * center value.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(obj: Any) {
        // Type 1 hands center over as a list, type 2 as a VideoSize; any other type only fires
        // onEvent.
        when (type) {
            1 -> (obj as Player.Listener).onCues(center as List<Nothing>)
            2 -> (obj as Player.Listener).onVideoSizeChanged(center as VideoSize)
            else -> (obj as EventListener).onEvent()
        }
    }

    /**
     * center must be a one-argument function, and the value is passed to it unchanged.
     */
    override fun accept(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val function = center as (Any?) -> Unit
        function(value)
    }

    override fun toTargetTime(timeUs: Long): Long {
        // 微秒时间换算为采样序号，并限制在有效范围内
        val streamInfo = center as FlacStreamMetadata
        // Example: 1,500,000 µs at 44,100 Hz gives 1,500,000 × 44,100 / 1,000,000 = 66,150.
        // Multiplying before dividing keeps the integer result exact enough, and times past the
        // end map to the last sample.
        return Util.constrainValue(timeUs * streamInfo.sampleRate / 1000000L, 0L, streamInfo.totalSamples - 1L)
    }

    /**
     * Reports whether the codec in codecInfo can decode the format held in center: 1 if it can, 0
     * if it cannot.
     */
    fun checkFormatSupport(codecInfo: Any?): Int {
        val format = center as Format
        val info = codecInfo as MediaCodecInfo
        // 查询失败的解码器记为 -1
        return try {
            if (info.isFormatSupported(format)) 1 else 0
        } catch (e: MediaCodecUtil.DecoderQueryException) {
            -1
        }
    }

    /**
     * Returns a finished caption buffer to the decoder's freeBuffers pool. It is cleared first so
     * that a buffer handed out again carries none of its earlier content.
     */
    override fun release(buffer: DecodedBuffer) {
        val captionDecoder = center as CaptionDecoder
        val captionBuffer = buffer as CaptionDecoder.CaptionBuffer
        captionBuffer.clear()
        captionDecoder.freeBuffers.add(captionBuffer)
    }
}
