/*
 * Intercepts remote-control key presses for two grid screens, chosen by `type`: 0 for the center
 * screen, anything else for the channel screen with its EPG, week and channel lists. Returning
 * true consumes the key so the grid never sees it. Returning false lets the grid handle it
 * normally. Key-up events always pass through untouched.
 */
package com.elmeren.traveler.page.center

import android.view.KeyEvent
import android.view.View

import androidx.leanback.widget.BaseGridView

import com.elmeren.traveler.base.BaseFragment

class CenterKeyListener(private val fragment: BaseFragment, val type: Int) :
    BaseGridView.OnKeyInterceptListener {

    /**
     * 0:centerFragment
     * 其他:channelFragment
     */
    override fun onInterceptKeyEvent(event: KeyEvent): Boolean {
        when (type) {
            0 -> {
                // The cast throws ClassCastException if type 0 is paired with a fragment that is
                // not a CenterFragment; the same holds at the ChannelFragment cast below.
                val centerFragment = fragment as CenterFragment
                // Only key-down (and repeat) events are acted on, so each press is handled once.
                if (event.action == KeyEvent.ACTION_UP) return false
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Only when selectedIndex is 1 is the down key consumed. The logo reload
                        // is posted 100 ms later on mRvTag rather than run now. For any other
                        // index the grid moves focus as usual.
                        if (centerFragment.selectedIndex == 1) {
                            val channelFragment = centerFragment.channelFragment
                            channelFragment?.run {
                                mRvTag.postDelayed({
                                    reloadLogo()
                                }, 100)
                            }
                            return true
                        }
                        return false
                    }
                }

            }

            else -> {
                val channelFragment = fragment as ChannelFragment
                if (event.action == KeyEvent.ACTION_UP) return false
                // A page key jumps 7 EPG rows. From row 3, PAGE_UP gives -4, which is clamped to
                // 0. From row 10 with 15 items, PAGE_DOWN gives 17, which is clamped to 14.
                val extraPosition = 7
                when (event.keyCode) {
                    //Channel上翻页
                    KeyEvent.KEYCODE_PAGE_UP -> {
                        // Neither page branch returns true, so control reaches the final `return
                        // false` and the grid still receives the page key after the selection is
                        // moved.
                        var position = channelFragment.mRvEpg.selectedPosition - extraPosition
                        if (position < 0) position = 0
                        channelFragment.mRvEpg.selectedPosition = position
                    }
                    //Channel下翻页
                    KeyEvent.KEYCODE_PAGE_DOWN -> {
                        var position = channelFragment.mRvEpg.selectedPosition + extraPosition
                        if (position >= channelFragment.mEpgAdapter.size()) {
                            position = channelFragment.mEpgAdapter.size() - 1
                        }
                        channelFragment.mRvEpg.selectedPosition = position
                    }

                    //日期切换
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Only at the first EPG row of a non-sport channel does UP switch to the
                        // previous day. It sets weekDirection 1, makes the week presenter
                        // selectable, focuses the week list and steps its selection back one. On
                        // the first day the key is not consumed.
                        if (channelFragment.mRvEpg.selectedPosition == 0 && !channelFragment.isSportChannel) {
                            if (channelFragment.mRvWeek.selectedPosition > 0) {
                                channelFragment.weekDirection = 1
                                channelFragment.mWeekPresenter.selectable = true
                                channelFragment.mRvWeek.requestFocus()
                                channelFragment.mRvWeek.selectedPosition =
                                    channelFragment.mRvWeek.selectedPosition -1
                                return true
                            }
                        }
                    }

                    //日期切换
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // Mirror of the UP case: at the last EPG row it moves the week list
                        // forward one day with weekDirection 2, unless the last day is already
                        // selected.
                        if (channelFragment.mRvEpg.selectedPosition == channelFragment.mEpgAdapter.size() - 1 && !channelFragment.isSportChannel) {
                            if (channelFragment.mRvWeek.selectedPosition < channelFragment.mWeekAdapter.size() - 1) {
                                channelFragment.mWeekPresenter.selectable = true
                                channelFragment.weekDirection = 2
                                channelFragment.mRvWeek.requestFocus()
                                channelFragment.mRvWeek.selectedPosition =
                                    channelFragment.mRvWeek.selectedPosition + 1
                                return true
                            }
                        }
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // RIGHT moves focus to the week list only while that list is visible;
                        // otherwise the grid handles the key.
                        if (channelFragment.mRvWeek.visibility == View.VISIBLE) {
                            channelFragment.mWeekPresenter.selectable = true
                            channelFragment.mRvWeek.requestFocus()
                            return true
                        }
                    }

                    // LEFT is always consumed: the week presenter is reset and focus returns to
                    // the channel list.
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        channelFragment.mWeekPresenter.reset()
                        channelFragment.mRvChannel.requestFocus()
                        return true
                    }
                }
                return false
            }
        }
        // Reached for type 0 when the key is anything other than DPAD_DOWN.
        return false
    }


}
