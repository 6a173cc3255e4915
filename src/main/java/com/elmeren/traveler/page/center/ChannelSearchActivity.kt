/*
 * Runs a channel search screen on a remote-driven TV layout: a five-column key grid whose items
 * come from viewModel.letters, and a two-column result grid whose items come from
 * viewModel.searchResults. inputText is the shared query buffer, and refreshSearch copies it to
 * the input label and the length counter, then asks the view model to search. initData wires
 * listeners onto views that initViews binds, so initViews must run before it, or the lateinit
 * fields throw.
 */
package com.elmeren.traveler.page.center

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.VerticalGridView
import com.google.heatlive.R
import com.elmeren.traveler.base.BaseActivity
import com.elmeren.traveler.base.ChannelKeyListener
import com.elmeren.traveler.base.SwitchKeyListener
import com.elmeren.traveler.data.ChannelSearchViewModel
import com.elmeren.traveler.page.ActivityKeyListener
import com.elmeren.traveler.page.menu.presenter.ChannelSearchPresenter
import com.elmeren.traveler.page.vod.presenter.SearchKeyPresenter
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChannelSearchActivity : BaseActivity() {

    lateinit var mTvSearch: TextView
    lateinit var mTvChar0: TextView
    lateinit var mTvCharDot: TextView
    lateinit var mTvCharSpace: TextView
    lateinit var mRvKey: VerticalGridView
    lateinit var mRvResult: VerticalGridView

    lateinit var mIvDelete: ImageView
    lateinit var mIvClear: ImageView

    lateinit var mTvCount: TextView
    lateinit var mTvResultCount: TextView

    lateinit var mTvBack: TextView

    /**
     * Koin resolves this view model lazily, on first access, and scopes it to this activity.
     */
    val viewModel: ChannelSearchViewModel by viewModel()

    val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"

    // 输入框的值
    var inputText: StringBuilder = StringBuilder("")

    lateinit var mKeyAdapter: ArrayObjectAdapter
    lateinit var mResultAdapter: ArrayObjectAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_channel_search
    }

    override fun initViews() {
        mTvSearch = findViewById(R.id.tv_activity_channel_search_input)
        mRvKey = findViewById(R.id.rv_activity_channel_search_key)
        mTvChar0 = findViewById(R.id.tv_activity_channel_search_0)
        mIvDelete = findViewById(R.id.iv_activity_channel_search_delete)
        mIvClear = findViewById(R.id.iv_activity_channel_search_clear)
        mTvCount = findViewById(R.id.tv_activity_channel_search_count)
        mRvResult = findViewById(R.id.rv_activity_channel_search_result)
        mTvResultCount = findViewById(R.id.tv_activity_channel_search_result_count)
        mTvBack = findViewById(R.id.tv_activity_channel_search_back)
        mTvCharDot = findViewById(R.id.tv_activity_channel_search_dot)
        mTvCharSpace = findViewById(R.id.tv_activity_channel_search_space)

        // Five keys per row, centred horizontally.
        mRvKey.setNumColumns(5)
        mRvKey.setGravity(Gravity.CENTER_HORIZONTAL)

        mKeyAdapter = ArrayObjectAdapter(SearchKeyPresenter())
        val adapter = ItemBridgeAdapter(mKeyAdapter)
        // onCreate runs once per new view holder, so each key view gets a single click listener,
        // not a new one on every rebind.
        adapter.setAdapterListener(object : ItemBridgeAdapter.AdapterListener() {
            override fun onCreate(viewHolder: ItemBridgeAdapter.ViewHolder) {
                super.onCreate(viewHolder)
                val view = viewHolder.itemView
                view.setOnClickListener(SearchKeyClickListener(this@ChannelSearchActivity, 2))
            }
        })

        // 设置适配器
        mRvKey.adapter = adapter

        // Results are laid out in two columns.
        mRvResult.setNumColumns(2)

        mResultAdapter = ArrayObjectAdapter(ChannelSearchPresenter())
        val resultBridgeAdapter = ItemBridgeAdapter(mResultAdapter)
        resultBridgeAdapter.setAdapterListener(object : ItemBridgeAdapter.AdapterListener() {
            override fun onCreate(viewHolder: ItemBridgeAdapter.ViewHolder) {
                super.onCreate(viewHolder)
                val view = viewHolder.itemView
                view.setOnClickListener(ChannelSearchClickListener(this@ChannelSearchActivity, 2))
            }
        })

        // 设置适配器
        mRvResult.adapter = resultBridgeAdapter

        // Passing a null DiffCallback to setItems replaces the whole list rather than diffing the
        // old and new items.
        viewModel.letters.observe(this) {
            mKeyAdapter.setItems(it, null)

            // The focus runnable is posted 100 ms later so the grid can lay out the new keys
            // before it runs.
            mRvKey.postDelayed(ChannelSearchFocusRunnable(this), 100)
        }

        viewModel.searchResults.observe(this) {
            // The label text is followed by the list size, so 12 matches show the label with 12
            // appended.
            mTvResultCount.text = "${getString(R.string.menu_search_result)}${it.size}"
            mResultAdapter.setItems(it, null)
        }
    }

    override fun initData() {
        mTvBack.setOnClickListener(CenterClickListener(this, 0))
        mRvKey.setOnKeyInterceptListener(androidx.activity.result.ListKeyInterceptor(this, 1))
        mIvDelete.setOnKeyListener(ChannelSearchKeyListener(this))
        mIvClear.setOnKeyListener(KeyHandler(this, 1))
        mTvChar0.setOnKeyListener(ChannelKeyListener(this, 2))
        mTvCharDot.setOnKeyListener(ActivityKeyListener(this, 1))
        mTvCharSpace.setOnKeyListener(SwitchKeyListener(this, 1))

        // 点击监听
        mTvChar0.setOnClickListener(CenterClickListener(this, 1))
        mTvCharDot.setOnClickListener(SearchKeyClickListener(this, 1))
        mTvCharSpace.setOnClickListener(ChannelSearchClickListener(this, 1))
        mIvDelete.setOnClickListener(SearchKeyClickListener(this, 0))
        mIvClear.setOnClickListener(ChannelSearchClickListener(this, 0))
        mRvResult.setOnKeyInterceptListener(CenterListener(this, 1))
    }

    @SuppressLint("SetTextI18n")
    fun refreshSearch() {
        mTvSearch.text = inputText

        // With 5 characters typed, the counter shows "5/30"; the 30 is only displayed here and is
        // not enforced by this method.
        mTvCount.text = "${inputText.length}/30"

        // An empty buffer is still sent, as an empty keyword.
        viewModel.getChannelListByKeyword(inputText.toString())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // A search-key event that is not ACTION_UP is consumed and never reaches super; every
        // other key goes on to the default handling.
        if (event.action != KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
