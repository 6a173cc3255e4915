// The views of layout item_channels, read from an item view as the removed kotlin-android-extensions
// plugin gave them (kotlinx.android.synthetic).
package kotlinx.android.synthetic.main.item_channels.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.heatlive.R

val View.iv_item_channel_live: ImageView get() = findViewById(R.id.iv_item_channel_live)
val View.iv_item_channel_logo: ImageView get() = findViewById(R.id.iv_item_channel_logo)
val View.iv_item_channel_replay: ImageView get() = findViewById(R.id.iv_item_channel_replay)
val View.tv_item_channel_no: TextView get() = findViewById(R.id.tv_item_channel_no)
val View.tv_item_channel_subtitle: TextView get() = findViewById(R.id.tv_item_channel_subtitle)
val View.tv_item_channel_title: TextView get() = findViewById(R.id.tv_item_channel_title)
