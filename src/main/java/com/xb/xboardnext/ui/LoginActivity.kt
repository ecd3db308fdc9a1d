/*
 * Login screen that binds its form views, restores a saved username and password from preferences,
 * and sends each button's clicks to a LoginClickListener tagged with a numeric code. If saved
 * credentials are found during onCreate, it ticks the agreement box and clicks login itself.
 * submitRequest picks an endpoint by type, fills it with the base URL from getUrl, turns a SendVo
 * into a string map through Gson and posts it as a form while the progress bar shows; a "send"
 * request also starts the 60-second countdown.
 */
package com.xb.xboardnext.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import app.binding.LoginBinding
import app.compat2.MultiRoleHolder
import app.dispatch2.SwitchRunnable
import app.util.ApiEndpoints
import app.xboard.ui.AppCountDownTimer
import app.xboard.ui.LoginClickListener

import com.xb.xboardnext.R
import com.xb.xboardnext.vo.SendVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonUtil

import io.nekohasekai.sfa.ui.shared.AbstractActivity

import java.util.HashMap

import kotlin.concurrent.thread

class LoginActivity : AbstractActivity<LoginBinding>() {
    lateinit var binding: LoginBinding
    lateinit var etUsername: EditText
    lateinit var etPassword: EditText
    lateinit var cbRememberMe: CheckBox
    lateinit var btnLogin: Button
    lateinit var progressBar: ProgressBar
    var countDownTimer: AppCountDownTimer? = null

    var action: String = "login"
    lateinit var loginAgree: CheckBox
    lateinit var loginAgree1: ImageView
    lateinit var emailSend: TextView
    lateinit var backPressedCallback: LoginBackPressedCallback
    val countdownMillis: Long = 60_000L
    val countdownInterval: Long = 1000L
    val prefsName = "4"
    var captcha: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        binding = LoginBinding.inflate(layoutInflater)
        initWebView(binding.webView)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        etUsername = binding.etUsername
        etPassword = binding.etPassword
        cbRememberMe = binding.cbRememberMe
        btnLogin = binding.btnLogin
        loginAgree = binding.loginAgree
        loginAgree1 = binding.agreeIcon
        emailSend = binding.emailSend
        progressBar = binding.progressBar

        // SwitchRunnable runs on a new background thread, so this work stays off the main thread.
        thread { SwitchRunnable(13, this).invoke() }
        backPressedCallback = LoginBackPressedCallback(this)
        // Registering with this activity as owner ties the callback to its lifecycle.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // 设置登录按钮的点击事件
        btnLogin.setOnClickListener(LoginClickListener(this, 0))
        // The listeners differ only by code: 0 for login and 1 for email send here, with 2 through
        // 9 for the buttons below.
        emailSend.setOnClickListener(LoginClickListener(this, 1))

        // 初始化倒计时定时器
        countDownTimer = AppCountDownTimer(this, countdownMillis, countdownInterval, 0)

        // 如果找到凭证，自动填充并提交登录表单
        if (restoreSavedCredentials()) {
            loginAgree.isChecked = true
            // This works only because the login listener was set above; moving it below this call
            // would make the click do nothing.
            btnLogin.performClick()
        }

        binding.layoutRegister.setOnClickListener(LoginClickListener(this,2))
        binding.layoutForget.setOnClickListener(LoginClickListener(this,3))
        binding.btnSendCode.setOnClickListener(LoginClickListener(this,4))

        settingView(webview)

        binding.btnSwitch.setOnClickListener(LoginClickListener(this,5))
        binding.btnForget.setOnClickListener(LoginClickListener(this,6))
        loginAgree.setOnClickListener(LoginClickListener(this,7))
        loginAgree1.setOnClickListener(LoginClickListener(this,8))
        binding.backButton.setOnClickListener(LoginClickListener(this,9))
    }

    override fun onDestroy() {
        super.onDestroy()
        // 停止定时器
        countDownTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // The result is ignored here, so resuming refills the fields but never logs in
        // automatically; any typed text is replaced when both values are saved.
        restoreSavedCredentials()
    }

    /* 1. 隐藏键盘 */
    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etUsername.windowToken, 0)
        imm.hideSoftInputFromWindow(etPassword.windowToken, 0)
    }

    /* 2. 从本地存储恢复凭证 */
    fun restoreSavedCredentials(): Boolean {
        // If getSharedPres returns null, both values below become null and restoring reports
        // false.
        val sp = getSharedPres(prefsName)
        // 获取之前保存的用户名和密码
        val savedUsername = sp?.getString("username", null)
        val savedPassword = sp?.getString("password", null)

        // 如果两者都存在，则填充表单
        return if (savedUsername != null && savedPassword != null) {
            etUsername.setText(savedUsername)
            etPassword.setText(savedPassword)
            cbRememberMe.isChecked = true
            true
        } else {
            false
        }
    }

    fun setLoading(loading: Boolean) {
        if (loading) {
            progressBar.visibility = View.VISIBLE
            // The login button stays disabled while a request runs, so user taps are ignored until
            // setLoading(false).
            btnLogin.isEnabled = false
        } else {
            progressBar.visibility = View.GONE
            btnLogin.isEnabled = true
        }
    }

    fun showError(message: String) {
        // Shows the back button along with the message, which goes in the title view.
        binding.backButton.visibility = View.VISIBLE
        binding.tvTitle.text = message
    }

    /**
     * 按类型提交请求（发送验证码、注册等）
     */
    fun submitRequest(type: String, vo: SendVo) {
        // Runs initAppData once when no base URL is set; if it is still missing, the method warns
        // and returns before the loading state begins.
        if (getUrl().isNullOrEmpty()) {
            initAppData()
        }
        if (getUrl().isNullOrEmpty()) {
            showToaskWarning(getString(R.string.waring_jichanggeng))
            return
        }
        setLoading(true)
        // Any type other than "send" or "reg" uses forgetUrl.
        var apiUrl = ApiEndpoints.forgetUrl
        if (type == "send") {
            apiUrl = ApiEndpoints.sendEmailVerifyUrl
        } else if (type == "reg") {
            apiUrl = ApiEndpoints.registerUrl
        }
        // apiUrl is a format pattern into which the base URL is inserted.
        val url = String.format(apiUrl, getUrl())
        val gson = JsonUtil.gson
        val jsonString = gson.toJson(vo)
        // The JSON round trip flattens the SendVo's fields into a map; because the raw HashMap
        // class is passed, Gson builds values by JSON type, so numeric fields arrive as Double
        // despite the declared String values.
        val param: HashMap<String, String> = gson.fromJson(jsonString, HashMap<String, String>().javaClass)

        ApiClient.postForm(url, param, MultiRoleHolder(13, this,type))
        if (type == "send") {
            // The countdown starts as soon as the post is issued, before any response arrives.
            countDownTimer?.start()
        }
    }
}
