/*
 * Mirrors a channel row's focus state onto its child views. When the row gains focus, the root
 * layout and the number, title and subtitle text views are marked selected and their text turns
 * bold; losing focus undoes both. Only the holder's item view is read, and the adapter is kept but
 * not used here.
 */
package menu.search.listener

import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.heatlive.R
import com.elmeren.traveler.page.menu.adapter.SearchChannelAdapter

class SearchChannelFocusListener(private val adapter: SearchChannelAdapter,private val holder: BaseViewHolder): View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // The selected flag lets any state-based backgrounds or text colours on these views follow
        // focus without extra code.
        holder.itemView.findViewById<LinearLayout>(R.id.ll_item_menu_search_channel_root).isSelected = hasFocus
        holder.itemView.findViewById<TextView>(R.id.tv_item_menu_search_channel_no).isSelected = hasFocus
        // Each text view gets both its selected flag and its typeface set from the same hasFocus
        // value, so the bold text and the selected state stay in step.
        holder.itemView.findViewById<TextView>(R.id.tv_item_menu_search_channel_no).typeface  = if (hasFocus) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        holder.itemView.findViewById<TextView>(R.id.tv_item_menu_search_channel_title).isSelected = hasFocus
        holder.itemView.findViewById<TextView>(R.id.tv_item_menu_search_channel_title).typeface = if (hasFocus) Typeface.DEFAULT_BOLD  else Typeface.DEFAULT
        holder.itemView.findViewById<TextView>(R.id.tv_item_menu_search_channel_subtitle).isSelected = hasFocus
        holder.itemView.findViewById<TextView>(R.id.tv_item_menu_search_channel_subtitle).typeface = if (hasFocus) Typeface.DEFAULT_BOLD  else Typeface.DEFAULT
    }
}
