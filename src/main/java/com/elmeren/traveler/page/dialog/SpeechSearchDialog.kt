/*
 * Full-screen, transparent voice-search dialog owned by a SpeechActivity. It starts the activity's
 * speech recognizer, shows recognized text, pulses a circle while listening and lists channel
 * results in a horizontal grid. It holds the ChannelSelectListener that ClickDispatchListener
 * calls with a chosen channel. Callers feed recognizer states into handleState, which sets the
 * searching flag that gates startListening. Views exist only after onCreate, so setCircleAnimating
 * and showSpeechText retry once after 500 ms when called earlier, and dismiss cancels any retry
 * still queued.
 */
package com.elmeren.traveler.page.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import com.google.heatlive.R
import com.elmeren.traveler.page.SpeechActivity
import com.elmeren.traveler.page.dialog.presenter.VoiceSearchPresenter

class SpeechSearchDialog(
    private val speechActivity: SpeechActivity,
    val mOnSpeechResultClickListener: ChannelSelectListener
) :
    Dialog(speechActivity) {
    /**
     * 50 dp converted to pixels, rounded by adding 0.5 before truncating; e.g. a density of 2.0
     * gives 100.
     */
    private val circleSize =
        (50 * speechActivity.resources.displayMetrics.density + 0.5f).toInt()
    private lateinit var mIvCircle: ImageView
    lateinit var mIvArrowLeft: ImageView
    lateinit var mIvArrowRight: ImageView
    /**
     * Scales from 1x to 1.5x about the view's center while fading from full alpha to 0.8. Each
     * part takes 1000 ms and reverses forever. showCircle reuses this one AnimationSet on every
     * call.
     */
    private var pulseAnimation =
        AnimationSet(true).apply {
            addAnimation(
                ScaleAnimation(
                    1f,
                    1.5f,
                    1f,
                    1.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                ).apply {
                    duration = 1000
                    fillAfter = true
                    repeatMode = Animation.REVERSE
                    repeatCount = Animation.INFINITE
                }
            )
            addAnimation(
                AlphaAnimation(1f, 0.8f).apply {
                    duration = 1000
                    repeatCount = Animation.INFINITE
                    repeatMode = Animation.REVERSE
                    fillAfter = true
                }
            )
        }

    fun showCircle(
        animate: Boolean
    ) {
        // Hiding uses INVISIBLE rather than GONE, so the circle keeps its layout space.
        if (animate) {
            mIvCircle.visibility = View.VISIBLE
            mIvCircle.startAnimation(pulseAnimation)
        } else {
            mIvCircle.visibility = View.INVISIBLE
            mIvCircle.clearAnimation()
        }
    }

    fun setCircleAnimating(animating: Boolean) {
        // Before onCreate, mIvCircle is unset. The call is retried only once after 500 ms, so
        // onCreate must have run by then.
        if (!::mIvCircle.isInitialized) {
            handler.postDelayed(
                {
                    showCircle(animating)
                },
                500
            )
        } else {
            showCircle(animating)
        }
    }

    private lateinit var mTvSpeech: TextView
    lateinit var mTvResult: TextView
    private lateinit var mRvResult: HorizontalGridView
    lateinit var mTvVoiceContent: TextView
    /**
     * Bound to the looper of the thread that builds the dialog; myLooper()!! throws on a thread
     * without one. The callback returns false, leaving messages to default handling.
     */
    private val handler =
        Handler(Looper.myLooper()!!) {
            false
        }

    /**
     * Set by handleState; while it is true, startListening returns without starting the recognizer
     * again.
     */
    private var searching = false

    fun startListening() {
        if (searching) {
            Log.e(
                "Speech123",
                "searching $searching"
            )
            return
        }
        // Drops pending messages with what 288, then starts the recognizer with the activity's
        // intent.
        handler.removeMessages(288)
        speechActivity.speechRecognizer.startListening(speechActivity.recognizerIntent)
    }

    override fun dismiss() {
        // The null token removes every callback and message, so deferred circle or text updates
        // cannot touch the views after dismissal.
        handler.removeCallbacksAndMessages(null)
        super.dismiss()
    }

    /**
     * Set by state 0 and cleared by state 5 or 6; it decides whether state 1 counts.
     */
    private var ready = false

    /**
     * Example: starting idle, states 1, 0, 1, 5 leave searching false, then set it true, true,
     * false. The first 1 is ignored because ready is still false.
     */
    fun handleState(state: Int) {
        Log.e("Speech123", "state $state")
        // State 1 only counts once state 0 has been seen; states 5 and 6 end the search.
        if (state == 0) ready = true
        if (state == 1 && !ready) return

        searching = if (state == 5 ||
            state == 6
        ) {
            ready = false
            false
        } else {
            true
        }
    }

    fun showSpeechText(text: String) {
        // Same single 500 ms retry as setCircleAnimating when the view is not yet bound.
        if (!::mTvSpeech.isInitialized) {
            handler.postDelayed(
                {
                    mTvSpeech.text = text
                },
                500
            )
        } else {
            mTvSpeech.text = text
        }
    }

    lateinit var mResultAdapter: ArrayObjectAdapter
    /**
     * Dialog runs onCreate on its first show, and the views are bound here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestFeature has to come before setContentView, or the window throws.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_speech, null)
        setContentView(view)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // MATCH_PARENT on both axes after setContentView makes the transparent window cover the
        // whole screen.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        mIvCircle = view.findViewById(R.id.iv_speech_circle)
        mIvArrowLeft = view.findViewById(R.id.iv_speech_left)
        mIvArrowRight = view.findViewById(R.id.iv_speech_right)
        mTvSpeech = view.findViewById(R.id.tv_dialog_speech)
        mTvResult = view.findViewById(R.id.tv_dialog_result)
        mRvResult = view.findViewById(R.id.vg_speech_search)
        mTvVoiceContent = view.findViewById(R.id.tv_voice_content)

        // The ArrayObjectAdapter with VoiceSearchPresenter holds the results and is kept as
        // mResultAdapter; ItemBridgeAdapter connects it to the grid.
        mRvResult.adapter =
            ItemBridgeAdapter(ArrayObjectAdapter(VoiceSearchPresenter()).also {
                mResultAdapter = it
            }).also {
                it.setAdapterListener(SpeechResultAdapterListener(this))
            }
        // Key handling for the speech text and the grid, and the grid's selection changes, go to
        // listeners that receive this dialog.
        mTvSpeech.setOnKeyListener(MenuKeyListener(this))
        mRvResult.setOnKeyInterceptListener(GridMenuKeyInterceptor(this))
        mRvResult.setOnChildViewHolderSelectedListener(
            SpeechResultArrowListener(
                this
            )
        )
    }

    /**
     * repeatCount 1 with REVERSE plays the 1000 ms fade out and then back in, ending opaque.
     */
    val voiceAnimation =
        AlphaAnimation(1f, 0f).apply {
            repeatCount = 1
            repeatMode = Animation.REVERSE
            duration = 1000
        }

    /**
     * onStart runs after onCreate, so both views exist here. Each show resets the result label to
     * "..." and empties the results.
     */
    override fun onStart() {
        super.onStart()
        mTvResult.text = "..."
        mResultAdapter.setItems(ArrayList<Any>(), null)
    }
}
