/*
 * Shows a side menu: a vertical list of entries next to a content frame, plus labels for the
 * device MAC, SN and IP. bindViews creates the views and adapter that initListeners and initData
 * then use, so it must run before them. Selecting an entry swaps the matching child fragment into
 * the content frame. Each child is created on first use and only hidden and shown afterwards. The
 * IP label is filled once at start and again on every sticky NetworkChangedEvent, which is
 * received from registration in onStart until unregistration in onDestroy.
 */
package com.elmeren.traveler.page.center

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView

import com.google.heatlive.R
import com.elmeren.traveler.base.BaseFragment
import com.elmeren.traveler.page.menu.MenuAccountFragment
import com.elmeren.traveler.page.menu.MenuAppFragment
import com.elmeren.traveler.page.menu.MenuFavoriteFragment
import com.elmeren.traveler.page.menu.MenuInfoFragment
import com.elmeren.traveler.page.menu.MenuLockFragment
import com.elmeren.traveler.page.menu.MenuNotificationFragment
import com.elmeren.traveler.page.menu.presenter.MenuPresenter
import com.wochuang.json.DeviceIdUtil

import model.selection.NetworkChangedEvent
import com.alibaba.fastjson.JSON as JsonParser
import kotlinx.coroutines.internal.g_2
import listener.OnProgramSelectListener

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The listener argument is only a constructor parameter, not a stored property. centerFragment is
 * kept as a public property.
 */
class MenuFragment(mOnProgramSelectListener: OnProgramSelectListener, val centerFragment: CenterFragment) :
    BaseFragment() {

    lateinit var optionList: VerticalGridView
    private lateinit var ipText: TextView
    private lateinit var macText: TextView
    private lateinit var snText: TextView

    /**
     * Each child is null until its entry is first selected. After that the same instance is
     * reused, so its state survives switching between entries.
     */
    private var accountFragment: MenuAccountFragment? = null
    var favoriteFragment: MenuFavoriteFragment? = null
    var infoFragment: MenuInfoFragment? = null
    var lockFragment: MenuLockFragment? = null
    private var appFragment: MenuAppFragment? = null
    private var notificationFragment: MenuNotificationFragment? = null

    lateinit var menuAdapter: ArrayObjectAdapter
    /**
     * Fixes which MenuItem entries get a row and in what order; the row position here is the
     * position reported by the selection listener.
     */
    private val menuItems = arrayListOf(
        MenuItem.ACCOUNT,
        MenuItem.FAVORITE,
        MenuItem.INFO,
        MenuItem.LOCK,
        MenuItem.NOTIFICATION,
    )

    override fun bindViews(view: View) {
        optionList = view.findViewById(R.id.rv_fragment_menu_option)
        ipText = view.findViewById(R.id.tv_fragment_menu_ip)
        macText = view.findViewById(R.id.tv_fragment_menu_mac)
        snText = view.findViewById(R.id.tv_fragment_menu_sn)

        // The presenter is marked selectable from the start so rows can show a selected state.
        menuAdapter = ArrayObjectAdapter(
            MenuPresenter().apply { selectable = true }
        )
        optionList.adapter = ItemBridgeAdapter(menuAdapter)
    }

    override fun initListeners() {
        // Passing null as the diff callback replaces the whole item list rather than diffing it.
        menuAdapter.setItems(menuItems, null)
        // An empty or null MAC hides its label. Otherwise it is uppercased with Locale.ROOT, so
        // "aa:bb" becomes "AA:BB" whatever the device locale is; the SN below is handled the same
        // way.
        var mac = DeviceIdUtil.getMac()
        if (!TextUtils.isEmpty(mac)){
            mac = mac.uppercase(Locale.ROOT)
            macText.text = "MAC:$mac"
        }else{
            macText.visibility = View.GONE
        }
        var sn = DeviceIdUtil.getSN()
        if (!TextUtils.isEmpty(sn)){
            sn = sn.uppercase(Locale.ROOT)
            snText.text = "SN:$sn"
        }else{
            snText.visibility = View.GONE
        }
        // Called directly so the IP label is filled before any network event arrives.
        onNetworkChangeEvent(NetworkChangedEvent())
    }


    override fun initData() {
        optionList.setOnChildViewHolderSelectedListener(object :
            OnChildViewHolderSelectedListener() {
            @SuppressLint("SetTextI18n")
            override fun onChildViewHolderSelected(
                parent: RecyclerView,
                child: RecyclerView.ViewHolder?,
                position: Int,
                subposition: Int
            ) {
                super.onChildViewHolderSelected(parent, child, position, subposition)
                // A null child means no row holds the selection, and the content frame is left as
                // it is.
                if (child != null) {
                    // Relies on each row view's tag holding its MenuItem; any other tag makes this
                    // cast throw.
                    val item = child.itemView.tag as MenuItem
                    // All existing children are hidden first, and then one is added or shown in
                    // the same transaction, so exactly the selected child ends up visible. This
                    // uses the activity's fragment manager with a container from this fragment's
                    // layout.
                    val transaction = requireActivity().supportFragmentManager.beginTransaction()
                    accountFragment?.let { transaction.hide(it) }
                    favoriteFragment?.let { transaction.hide(it) }
                    infoFragment?.let { transaction.hide(it) }
                    lockFragment?.let { transaction.hide(it) }
                    appFragment?.let { transaction.hide(it) }
                    notificationFragment?.let { transaction.hide(it) }
                    when (item) {
                        MenuItem.ACCOUNT -> {
                            // The first selection adds the new fragment under its tag; later
                            // selections only show the instance already added.
                            if (accountFragment == null) {
                                accountFragment = MenuAccountFragment()
                                transaction.add(
                                    R.id.fl_fragment_menu_content, accountFragment!!,
                                    "mMenuAccountFragment"
                                )
                            } else {
                                transaction.show(accountFragment!!)
                            }
                        }

                        MenuItem.FAVORITE -> {
                            if (favoriteFragment == null) {
                                favoriteFragment = MenuFavoriteFragment()
                                transaction.add(
                                    R.id.fl_fragment_menu_content, favoriteFragment!!,
                                    "mMenuFavoriteFragment"
                                )
                            } else {
                                transaction.show(favoriteFragment!!)
                            }
                        }

                        MenuItem.INFO -> {
                            if (infoFragment == null) {
                                infoFragment = MenuInfoFragment()
                                transaction.add(
                                    R.id.fl_fragment_menu_content, infoFragment!!,
                                    "mMenuInfoFragment"
                                )
                            } else {
                                transaction.show(infoFragment!!)
                            }
                        }

                        MenuItem.LOCK -> {
                            if (lockFragment == null) {
                                lockFragment = MenuLockFragment()
                                transaction.add(
                                    R.id.fl_fragment_menu_content, lockFragment!!,
                                    "mMenuLockFragment"
                                )
                            } else {
                                transaction.show(lockFragment!!)
                            }
                        }

                        MenuItem.APP -> {
                            if (appFragment == null) {
                                appFragment = MenuAppFragment()
                                transaction.add(
                                    R.id.fl_fragment_menu_content, appFragment!!,
                                    "mMenuAppFragment"
                                )
                            } else {
                                transaction.show(appFragment!!)
                            }
                        }

                        MenuItem.NOTIFICATION -> {
                            if (notificationFragment == null) {
                                notificationFragment = MenuNotificationFragment()
                                transaction.add(
                                    R.id.fl_fragment_menu_content, notificationFragment!!,
                                    "mMenuNotificationFragment"
                                )
                            } else {
                                transaction.show(notificationFragment!!)
                            }
                        }

                        else -> {}
                    }

                    // commit() schedules the transaction rather than applying it at once, and
                    // throws IllegalStateException if called after the activity has saved its
                    // state.
                    transaction.commit()
                }
            }
        })
        // 焦点控制
        optionList.setOnKeyInterceptListener(CenterListener(this, 2))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_menu
    }

    /**
     * Pairs with the registration in onStart, so the fragment keeps receiving events while stopped
     * and until it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Because the subscription is sticky, registering delivers the last posted NetworkChangedEvent
     * at once. ThreadMode.MAIN lets the handler touch views directly.
     */
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onNetworkChangeEvent(event: NetworkChangedEvent) {
        // The returned value is compared only with ConnectivityManager.TYPE_WIFI and
        // TYPE_ETHERNET; any other value gets no suffix.
        val type = g_2.G(requireActivity(), "connectType")
        // The "ip" preference holds a JSON object whose "query" field is the address. When the
        // preference is missing or empty, the label keeps its previous text.
        val result = requireActivity().getSharedPreferences("traveler_cfg_data", Context.MODE_PRIVATE)
            .getString("ip", null)
        if (!TextUtils.isEmpty(result)) {
            val jsonObject = JsonParser.parseObject(result)
            val ip = jsonObject.getString("query")
            if (type == ConnectivityManager.TYPE_WIFI) {
                ipText.text = "IP:$ip W"
            } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                ipText.text = "IP:$ip L"
            } else {
                ipText.text = "IP:$ip"
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again after every onStop, while unregistering only happens in onDestroy
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    private val cache = mutableMapOf<Any, Any>()

    override fun clearCache() {
        cache.clear()
    }

    /**
     * Empties the map each time the view is torn down, even though the fragment itself may live
     * on.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
