/*
 * Lists favourite channels in a vertical grid, with a count and a total, backed by
 * MenuFavoriteViewModel. bindViews feeds an ArrayObjectAdapter of MenuFavoritePresenter rows
 * through an ItemBridgeAdapter, and each created item view gets a FavoriteClickListener.
 * initListeners then copies the view model's channels and collectionCount LiveData into the grid
 * and the two counters. Each time the fragment is shown again, it asks the view model to reload
 * all channels.
 */
package com.elmeren.traveler.page.menu

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.VerticalGridView
import com.google.heatlive.R
import com.elmeren.traveler.base.BaseFragment
import com.elmeren.traveler.base.SwitchKeyListener
import com.elmeren.traveler.data.menu.MenuFavoriteViewModel
import com.elmeren.traveler.page.center.CenterListener
import com.elmeren.traveler.page.menu.presenter.MenuFavoritePresenter
import org.koin.androidx.viewmodel.ext.android.viewModel

class MenuFavoriteFragment : BaseFragment() {

    val viewModel: MenuFavoriteViewModel by viewModel()
    private val cache: MutableMap<Any, Any> = mutableMapOf()

    lateinit var recyclerView: VerticalGridView
    private lateinit var countView: TextView
    private lateinit var allCountView: TextView
    private lateinit var bottomCatcher: View
    lateinit var adapter: ArrayObjectAdapter

    override fun getLayoutId(): Int = R.layout.fragment_menu_favorite

    override fun bindViews(rootView: View) {
        recyclerView = rootView.findViewById(R.id.rv_fragment_menu_favorite)
        countView = rootView.findViewById(R.id.tv_fragment_menu_favorite_count)
        allCountView = rootView.findViewById(R.id.tv_fragment_menu_favorite_all_count)
        bottomCatcher = rootView.findViewById(R.id.line_fragment_menu_favorite_result)
        adapter = ArrayObjectAdapter(MenuFavoritePresenter())
        val bridgeAdapter = ItemBridgeAdapter(adapter)
        // The click listener is set once per view holder when it is created, so recycled rows keep
        // it. Each listener also receives the fragment and the bridge adapter.
        bridgeAdapter.setAdapterListener(object : ItemBridgeAdapter.AdapterListener() {
            override fun onCreate(viewHolder: ItemBridgeAdapter.ViewHolder) {
                super.onCreate(viewHolder)
                viewHolder.itemView.setOnClickListener(FavoriteClickListener(this@MenuFavoriteFragment, viewHolder, bridgeAdapter))
            }
        })
        recyclerView.adapter = bridgeAdapter
    }

    override fun initData() {
        recyclerView.setOnKeyInterceptListener(CenterListener(this, 3))
        bottomCatcher.setOnKeyListener(SwitchKeyListener(this, 2))
    }

    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        // With the fragment as lifecycle owner, setItems with a null diff callback replaces the
        // whole list. allCountView shows "/" plus the list size, so 12 channels give "/12".
        viewModel.channels.observe(this) {
            adapter.setItems(it, null)
            allCountView.text = "/" + it.size
        }
        viewModel.collectionCount.observe(this) {
            countView.text = it.toString()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only a change to visible reloads; hiding does nothing.
        if (!hidden) viewModel.getAllChannel()
    }

    override fun clearCache() {
        cache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

}
