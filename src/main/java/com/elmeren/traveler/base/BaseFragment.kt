/*
 * Base fragment that inflates getLayoutId in onCreateView, then calls bindViews, initData and
 * initListeners in that order once the view exists. viewCache is cleared in onDestroyView, so
 * cached entries never outlive the view.
 */
package com.elmeren.traveler.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int
    abstract fun bindViews(view: View)
    abstract fun initData()
    open fun initListeners() {}
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null root the view is not attached to the container here, and the layout params
        // of the layout's root element are not applied against the container.
        return inflater.inflate(getLayoutId(), null)
    }

    var viewCache = mutableMapOf<Any, Any>()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        initData()
        initListeners()
    }

    /**
     * Subclasses that override this should call super so the map is still emptied.
     */
    open fun clearCache() {
        viewCache.clear()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
