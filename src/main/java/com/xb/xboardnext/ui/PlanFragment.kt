/*
 * Shows the plan page in a WebView whose setup and loading are handed to MainActivity under the
 * "open_plan" key. onCreateView checks four child views, keeps the WebView and overlay in a
 * WebViewBinding, and passes both to settingView. onViewCreated, and onHiddenChanged when the tab
 * becomes visible, both call loadWebview with planPath and true. onDestroyView destroys the
 * WebView and drops the binding.
 */
package com.xb.xboardnext.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import app.binding.WebViewBinding
import app.util.ViewFinder

import com.xb.xboardnext.MainActivity

/**
 * @description Fragment套餐页面
 *              显示套餐列表，进入时刷新，隐藏时不刷新
 */
class PlanFragment : Fragment(2131492944) {

    /**
     * Set in onCreateView and cleared in onDestroyView; reading binding outside that span throws.
     */
    private var _binding: WebViewBinding? = null
    // 缓存绑定中的 webView 引用
    private lateinit var webView: WebView
    private val binding get() = _binding!!

    // 套餐页面路径
    private val planPath = "/plan"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(2131492944, container, false)
        // 缺少必需的子视图时抛出异常
        if (ViewFinder.findChildViewById<TextView>(view, 2131296692) == null) {
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296692))
        }
        // The text and image views are only checked for presence; just the WebView and overlay go
        // into the binding.
        if (ViewFinder.findChildViewById<ImageView>(view, 2131296833) == null) {
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296833))
        }
        val pageView = ViewFinder.findChildViewById<WebView>(view, 2131297121)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131297121))
        val overlay = ViewFinder.findChildViewById<RelativeLayout>(view, 2131297123)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131297123))
        // Throws ClassCastException if the layout's root is not a CoordinatorLayout.
        _binding = WebViewBinding(view as CoordinatorLayout, pageView, overlay)
        // 由 MainActivity 统一 WebView 设置
        val mainActivity = activity as MainActivity?
        if (mainActivity != null) {
            // webView is assigned only here, so later methods that read it rely on the host
            // activity being present at this point.
            webView = binding.webView
            mainActivity.settingView(mainActivity, webView, binding.overlay, "open_plan")
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 进入套餐页面时刷新
        val mainActivity = activity as MainActivity?
        mainActivity?.loadWebview(webView, "open_plan", planPath, true)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // 切回套餐Tab时刷新，确保显示最新套餐列表
            val mainActivity = activity as MainActivity?
            mainActivity?.loadWebview(webView, "open_plan", planPath, true)
        }
        // 隐藏时不刷新
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is destroyed before the binding is released, while the reference is still
        // held.
        webView.destroy()
        _binding = null
    }
}
