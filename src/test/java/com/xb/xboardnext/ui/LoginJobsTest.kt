/*
 * Drives the login screen through its jobs by tapping its views as a user would. It then checks
 * the screen's state, its toasts, the saved prefs and the panel's store, which the tests read and
 * edit directly for mailed codes, users and invite codes. Each test opens a fresh LoginActivity
 * against a panel started in setUp and stopped in tearDown. Answers arrive asynchronously, so each
 * tap is followed by AppHost.waitFor on the toast or view state it should lead to. The small
 * LoginActivity extensions below bundle the filling and tapping that the jobs share.
 */
package com.xb.xboardnext.ui

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.xb.xboardnext.AppHost
import com.xb.xboardnext.AppHost.prefs
import com.xb.xboardnext.AppHost.toast
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import panel.Panel
import java.time.Duration

/** The login screen's jobs against the panel stand-in: log in, register, reset, terms, auto-login, logout. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * Set anew before each test; sendCode and the assertions read its store for the codes mailed
     * and the users registered.
     */
    private lateinit var panel: Panel

    @Before fun setUp() { panel = AppHost.startPanel() }
    @After fun tearDown() { panel.stop() }


    /**
     * A fresh screen on each call, taken through its whole setup; the tests about saved logins
     * call it after saving, so it starts with them.
     */
    private fun open(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** The text of the latest toast (the app's toasts are custom views). */

    /** Taps the button and waits until the toast with the text shows. */
    private fun tapFor(button: View, text: String) {
        button.performClick()
        // On failure the message names both the expected text and the last toast seen; the
        // comparison is exact, character for character.
        assertTrue("toast '$text', saw '${toast()}'", AppHost.waitFor(30) { toast() == text })
    }

    /**
     * Each call is one tap on the agreement icon, so the tests call it once before the first tap
     * that needs the agreement ticked.
     */
    private fun LoginActivity.tick() = binding.agreeIcon.performClick()

    /**
     * Needs the register or reset form to be showing; the code is read back from the panel's
     * store, and the !! fails the test when the panel recorded none for that address.
     */
    private fun LoginActivity.sendCode(email: String): String {
        etUsername.setText(email)
        tapFor(emailSend, "发送成功")
        return panel.store.lastCode(email)!!
    }

    /**
     * Fills the code, password and confirmation fields; confirm defaults to the password, so a
     * mismatch needs an explicit third argument, as the register refusal test passes.
     */
    private fun LoginActivity.fillCode(code: String, pwd: String, confirm: String = pwd) {
        binding.etEmailCode.setText(code)
        binding.etNewPassword.setText(pwd)
        binding.etConfirmPassword.setText(confirm)
    }

    /**
     * Only fills the fields and taps; callers wait for what follows, since the sign-in answer
     * comes later.
     */
    private fun LoginActivity.logIn(email: String, pwd: String) {
        etUsername.setText(email)
        etPassword.setText(pwd)
        btnLogin.performClick()
    }

    @Test
    fun logInSavesTheLoginAndOpensTheMainScreen() {
        val a = open()
        a.tick()
        a.logIn("demo@example.com", "demo12345")
        assertTrue(AppHost.waitFor { a.isFinishing })
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertEquals("登录成功", toast())
        // prefs("4") is where the saved login is checked; both username and password are expected
        // there exactly as entered.
        assertEquals("demo@example.com", prefs("4").getString("username", null))
        assertEquals("demo12345", prefs("4").getString("password", null))
        // The screen's token must equal the authData the panel holds for that user.
        assertEquals(panel.store.users["demo@example.com"]!!.authData, a.getToken())
    }

    @Test
    fun logInRefusesBlankFieldsAnUntickedAgreementAndAWrongPassword() {
        val a = open()
        a.etUsername.setText("demo@example.com")
        // The refusals come in the screen's check order: blank fields first, then the agreement,
        // and only then a request that the panel rejects. Here only the email is filled, so the
        // blank-field toast shows before the agreement is looked at.
        tapFor(a.btnLogin, "邮箱或密码 不能为空")
        a.etPassword.setText("demo12345")
        tapFor(a.btnLogin, a.getString(R.string.shared_terms_need_to_check))
        a.tick()
        a.etPassword.setText("wrong-password")
        tapFor(a.btnLogin, "邮箱或密码错误")
        // After the rejected request the progress bar must be hidden again, the screen still open,
        // and nothing saved.
        assertTrue(AppHost.waitFor { a.progressBar.visibility == View.GONE })
        assertFalse(a.isFinishing)
        assertNull(prefs("4").getString("username", null))
    }

    @Test
    fun registerWithTheMailedCodeCountsDownTheSendButtonAndReturnsToLogIn() {
        val a = open()
        // Switches the form to registering, which also relabels the main button.
        a.binding.layoutRegister.performClick()
        assertEquals(a.getString(R.string.shared_register), a.btnLogin.text)
        val code = a.sendCode("new@example.com")
        // the first tick shows the whole minute, or a second less when the clock moved meanwhile
        assertTrue(a.emailSend.text.toString() in listOf("60 s", "59 s"))
        // The send button stays disabled while it counts down.
        assertFalse(a.emailSend.isEnabled)
        a.fillCode(code, "secret123")
        // Gives user id 1 an invite code in the panel's store; entering that code should make the
        // new user's inviteUserId 1, as asserted below.
        panel.store.inviteCodes[1] = mutableListOf(JsonObject().apply { addProperty("code", "DEMO0001") })
        a.binding.etInviteCode.setText("DEMO0001")
        a.tick()
        tapFor(a.btnLogin, "注册成功")
        assertEquals("secret123", panel.store.users["new@example.com"]!!.password)
        assertEquals(1, panel.store.users["new@example.com"]!!.inviteUserId)
        // the answer's toast comes first, the posted back-button click that returns to log-in after it
        assertTrue(AppHost.waitFor { a.btnLogin.text == a.getString(R.string.shared_login) })
        assertEquals(View.VISIBLE, a.etPassword.visibility)
        // Moves the main looper's clock 61 seconds ahead, past the 60-second countdown; after that
        // the send button reads send again and is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(a.getString(R.string.send), a.emailSend.text)
        assertTrue(a.emailSend.isEnabled)
    }

    @Test
    fun registerRefusesEachMissingOrWrongInput() {
        val a = open()
        a.binding.layoutRegister.performClick()
        // With no email, sending is refused before any code exists.
        tapFor(a.emailSend, "邮箱 不能为空")
        val code = a.sendCode("new@example.com")
        // Each step below fixes the previous fault and adds the next one, so the toasts come in
        // the screen's check order: code, password, matching confirmation, agreement, then the
        // panel's check of the code.
        a.fillCode("", "secret123")
        tapFor(a.btnLogin, "验证码 不能为空")
        a.fillCode(code, "", "secret123")
        tapFor(a.btnLogin, "密码 不能为空")
        a.fillCode(code, "secret123", "secret124")
        tapFor(a.btnLogin, a.getString(R.string.error_passwords_do_not_match))
        a.fillCode(code, "secret123")
        tapFor(a.btnLogin, a.getString(R.string.shared_terms_need_to_check))
        a.tick()
        // Picks a code that is surely wrong: "000000", or "111111" if the panel happened to mail
        // exactly "000000".
        a.fillCode("000000".takeIf { it != code } ?: "111111", "secret123")
        tapFor(a.btnLogin, "邮箱验证码有误")
        // No refusal creates the user, and the form stays on registering.
        assertFalse(panel.store.users.containsKey("new@example.com"))
        assertEquals(a.getString(R.string.shared_register), a.btnLogin.text)
    }

    @Test
    fun resetPasswordWithTheMailedCodeThenLogInWithTheNewOne() {
        val a = open()
        a.binding.layoutForget.performClick()
        assertEquals(a.getString(R.string.shared_reset_password), a.btnLogin.text)
        // The reset form hides the agreement group, so the reset itself needs no tick.
        assertEquals(View.GONE, a.binding.agreementGroup.visibility)
        a.fillCode(a.sendCode("demo@example.com"), "changed123")
        tapFor(a.btnLogin, "提交成功")
        // After the reset answer the screen returns to the login form by itself; the tick that
        // follows is for logging in.
        assertTrue(AppHost.waitFor { a.btnLogin.text == a.getString(R.string.shared_login) })
        a.tick()
        a.logIn("demo@example.com", "changed123")
        assertTrue(AppHost.waitFor { a.isFinishing })
    }

    @Test
    fun termsAndPrivacyPagesOpenInTheWebViewAndCloseAgain() {
        val a = open()
        // The test waits until my_setting2 holds data before opening the pages whose text it
        // checks.
        assertTrue(AppHost.waitFor { !a.getXbData("my_setting2").isNullOrEmpty() })
        val web = shadowOf(a.binding.webView)
        a.binding.btnSwitch.performClick()
        assertEquals(a.getString(R.string.utm_service_terms_and_conditions_label), a.binding.tvTitle.text)
        assertEquals(View.VISIBLE, a.binding.webView.visibility)
        assertEquals("file:///android_asset/js/md.html", web.lastLoadedUrl)
        // Neither file-URL access setting may be on for the page loaded from the app's assets.
        assertFalse(a.binding.webView.settings.allowUniversalAccessFromFileURLs || a.binding.webView.settings.allowFileAccessFromFileURLs)
        // The page's text reaches the web view as evaluated JavaScript, so the heading is looked
        // for there rather than in the loaded URL.
        assertTrue(AppHost.waitFor { web.lastEvaluatedJavascript.orEmpty().contains("# 服务条款") })
        a.binding.backButton.performClick()
        assertEquals(View.GONE, a.binding.webView.visibility)
        assertEquals(View.INVISIBLE, a.binding.backButton.visibility)
        // From the register form the privacy page closes back to that form.
        a.binding.layoutRegister.performClick()
        // In the register form this button opens the privacy page, and back then returns to the
        // register tip title, not to the login form.
        a.binding.btnForget.performClick()
        assertEquals(a.getString(R.string.utm_shared_privacy_policy_label), a.binding.tvTitle.text)
        assertTrue(AppHost.waitFor { web.lastEvaluatedJavascript.orEmpty().contains("# 隐私政策") })
        a.binding.backButton.performClick()
        assertEquals(a.getString(R.string.shared_policy_and_terms_reg_tip), a.binding.tvTitle.text)
        assertEquals(View.GONE, a.binding.webView.visibility)
    }

    @Test
    fun savedLoginLogsInAtStartOnBothScreens() {
        // Saved before either screen starts, so both find it when they are created.
        AppHost.saveLogin("demo@example.com", "demo12345")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val user = panel.store.users["demo@example.com"]!!
        // The main screen logs in by itself: its login token must come to equal the one the panel
        // holds for the user.
        assertTrue(AppHost.waitFor { main.loginVo?.token == user.token })
        assertEquals(user.authData, main.getToken())
        assertFalse(main.isFinishing)
        // A login screen opened afterwards fills in the saved email and, logging in by itself,
        // finishes.
        val a = open()
        assertEquals("demo@example.com", a.etUsername.text.toString())
        assertTrue(AppHost.waitFor { a.isFinishing })
    }

    @Test
    fun logoutFromSettingsStopsTheVpnClearsTheLoginAndLeadsBackToTheLoginScreen() {
        AppHost.saveLogin("demo@example.com", "demo12345")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(AppHost.waitFor { main.isLogin() })
        // Opens the My tab (the fourth fragment), then taps a view in it found by its numeric id;
        // that tap is expected to show the settings fragment tagged FF_setting.
        main.findViewById<View>(R.id.content4).performClick()
        main.fragments[3].requireView().findViewById<View>(2131296662).performClick()
        var settings: Fragment? = null
        assertTrue(AppHost.waitFor {
            settings = main.supportFragmentManager.findFragmentByTag("FF_setting"); settings?.isVisible == true })
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Clears the broadcasts recorded so far, so the check below sees only those sent by the
        // logout tap.
        app.clearBroadcastIntents()
        settings!!.requireView().findViewById<View>(R.id.login_text).performClick()
        // Runs what the tap posted to the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The logout must have broadcast the service-close action.
        assertTrue(app.broadcastIntents
            .any { it.action == "io.nekohasekai.sfa.SERVICE_CLOSE" })
        assertFalse(main.isLogin())
        assertNull(prefs("4").getString("username", null))
        // Logged out, the token is the empty string, not null.
        assertEquals("", main.getToken())
        assertTrue(main.fragments[0].isVisible)
        // Logged out, the plans tab asks for the login screen.
        main.findViewById<View>(R.id.content2).performClick()
        // The tap itself finishes the main screen, with no waiting, and starts the login screen.
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }
}
