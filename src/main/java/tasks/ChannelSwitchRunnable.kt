/*
 * Runs one of two jobs, chosen by kind. Kind 0 passes a downstream format change to a
 * MediaSourceEventListener, using the dispatcher's window index and period id. Any other kind
 * switches playback on the main activity: it shows the loading dialog, stops the current engine,
 * stores the URL, resets the resume position to zero, starts the stream and records lastIndex and
 * lastEpg in Config.
 */
package tasks

import com.elmeren.traveler.common.Config
import com.elmeren.traveler.entity.EpgBean
import com.elmeren.traveler.page.MainActivity
import com.elmeren.traveler.page.dialog.LoadingDialogHelper
import com.elmeren.traveler.player.LibtvcarManager
import com.elmeren.traveler.player.TvEngineManager

class ChannelSwitchRunnable(private val first: Any?, private val kind: Int, private val second: Any?, private val third: Any?) : Runnable {
	override fun run() {
		when (this.kind) {
			0 -> {
				val eventDispatcher = first as com.google.android.exoplayer2.source.MediaSourceEventListener.EventDispatcher
				val eventListener = second as com.google.android.exoplayer2.source.MediaSourceEventListener
				eventListener.onDownstreamFormatChanged(eventDispatcher.windowIndex, eventDispatcher.mediaPeriodId, third as com.google.android.exoplayer2.source.MediaLoadData)
			}
			else -> {
				val activity = first as MainActivity
				val str = second as String?
				val bean = third as EpgBean
				LoadingDialogHelper.InstanceHolder.INSTANCE.show(activity)
				TvEngineManager.getInstance().tvCore.stop()
				LibtvcarManager.getInstance().cachedUrl = str
				LibtvcarManager.getInstance().resumePosition = 0L
				// str!! throws when the URL is null; by that point the dialog is already showing
				// and cachedUrl is already set to null.
				LibtvcarManager.startStream(str!!)
				Config.getInstance().lastIndex = 1
				Config.getInstance().lastEpg = bean
			}
		}
	}
}
