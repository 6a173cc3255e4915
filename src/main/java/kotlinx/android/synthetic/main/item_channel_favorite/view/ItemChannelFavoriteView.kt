// The views of layout item_channel_favorite, read from an item view as the removed kotlin-android-extensions
// plugin gave them (kotlinx.android.synthetic).
package kotlinx.android.synthetic.main.item_channel_favorite.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.heatlive.R

val View.iv_item_channel_favorite_collection: ImageView get() = findViewById(R.id.iv_item_channel_favorite_collection)
val View.iv_item_channel_favorite_logo: ImageView get() = findViewById(R.id.iv_item_channel_favorite_logo)
val View.tv_item_channel_favorite_no: TextView get() = findViewById(R.id.tv_item_channel_favorite_no)
val View.tv_item_channel_favorite_subtitle: TextView get() = findViewById(R.id.tv_item_channel_favorite_subtitle)
val View.tv_item_channel_favorite_title: TextView get() = findViewById(R.id.tv_item_channel_favorite_title)
