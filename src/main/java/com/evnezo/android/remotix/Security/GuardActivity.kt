/*
 * Lock screen that keeps the user out of the app until they prove access, using either the master
 * password or the system biometric prompt, chosen from the stored security type. onCreate clears
 * Boss.guardStarting, wires the unlock and reset controls, prepares the biometric prompt, and then
 * builds the password or biometric layout. Both unlock paths end in guardFinish, which hands the
 * startup access task to TaskManager and closes the screen. The back key is swallowed so the
 * screen cannot be dismissed any other way.
 */
package com.evnezo.android.remotix.Security

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.evnezo.android.NLocalized
import com.evnezo.android.remotix.R
import com.evnezo.android.remotix.RXApp
import com.evnezo.android.remotix.Settings.RXAppSettings.preferenceSecurityType
import com.evnezo.android.remotix.Settings.RXSharedPreferences
import com.evnezo.android.remotix.TaskManager
import com.evnezo.android.remotix.UI.Dialogs.DialogStore
import com.evnezo.android.remotix.databinding.GuardActivityBinding
import com.evnezo.crashreporter.MemLog

class GuardActivity : AppCompatActivity() {

    /**
     * Includes the instance's toString, so log lines from different lock screens can be told
     * apart.
     */
    private val TAG = "GuardActivity $this"

    private lateinit var binding: GuardActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        MemLog.d(TAG, "onCreate")
        // Cleared as soon as the screen exists, so a later tryLock can launch a new one once this
        // one is gone.
        Boss.guardStarting = false

        binding = DataBindingUtil.setContentView(this, R.layout.guard_activity)

        binding.core.title.text = NLocalized.localize("Unlock Remotix", "[droid] app login screen")

        binding.core.buttonLogin.text = NLocalized.localize("Unlock", "[droid] app login screen")
        binding.core.buttonReset.text = NLocalized.localize("Reset security", "[droid] app login screen")
        binding.core.passwordIL.hint = NLocalized.localize("master password", "[droid] app login screen")

        binding.core.bioImage.setOnClickListener {
            runLogin()
        }

        binding.core.buttonLogin.setOnClickListener {
            runLogin()
        }

        binding.core.buttonReset.setOnClickListener {
            DialogStore.showResetAppPrivacy()
        }

        // Any IME action triggers login: for Done, 6 masked by IME_MASK_ACTION stays 6, which is
        // not IME_NULL; a hardware Enter arriving with action 0 is left to the default handling.
        binding.core.passwordET.setOnEditorActionListener { v, actionId, event ->
            if (actionId and EditorInfo.IME_MASK_ACTION !=  EditorInfo.IME_NULL) {
                runLogin()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // Must come before makeBioUI, which shows the prompt right away and needs the prompt that
        // this call creates.
        Bio.keepBioMagicPreheat(this) {
            guardFinish()
        }

        // With no stored security type, neither layout is applied and the default layout stays.
        RXSharedPreferences.getSecurityType()?.let {

            when (it) {

                preferenceSecurityType.password -> {
                    makePasswordUI(binding)
                }

                preferenceSecurityType.bio -> {
                    makeBioUI(binding)
                }
            }
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {

        MemLog.d(TAG, "onKeyUp $event")

        // the back key must not dismiss the lock screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the key before super keeps the default back handling from running.
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun runLogin() {

        MemLog.d(TAG, "runLogin")

        RXSharedPreferences.getSecurityType()?.let {

            when (it) {

                preferenceSecurityType.password -> {
                    RXSharedPreferences.getMasterPassword().let {
                        // Compares the stored password with the field text character by character;
                        // any mismatch only shows a toast and leaves the screen open.
                        if (it.contentEquals(binding.core.passwordET.text)) {
                            guardFinish()
                        } else {
                            RXApp.cToast(
                                NLocalized.localize(
                                    "Master password is invalid",
                                    "[droid] master password dialog toast"
                                )
                            )
                        }
                    }
                }

                preferenceSecurityType.bio -> {
                    Bio.doBioMagic()
                }
            }
        }
    }

    fun guardFinish() {

        MemLog.d(TAG,"guardFinish")

        // The same startup task that Boss.activityStopped queues is handed to TaskManager.doNext
        // before the screen closes.
        TaskManager.doNext(TaskManager.startupTasks.checkSecureAppAccess)

        finish()
    }

    private fun makeBioUI(binding: GuardActivityBinding) {

        binding.core.bioImage.visibility = View.VISIBLE
        binding.core.bioSpace.visibility = View.VISIBLE

        binding.core.passwordIL.visibility = View.GONE
        binding.core.buttonLogin.visibility = View.GONE

        binding.core.message.text = NLocalized.localize(
            "You have set up biometric login. You may use it now or reset app privacy & security settings. Tap fingerprint icon below to show system-provided biometric prompt once again.",
            "[droid] app login screen"
        )

        // The prompt appears without a tap; the fingerprint icon only shows it again through
        // runLogin.
        Bio.doBioMagic()
    }

    private fun makePasswordUI(binding: GuardActivityBinding) {

        binding.core.bioImage.visibility = View.GONE
        binding.core.bioSpace.visibility = View.GONE

        binding.core.passwordIL.visibility = View.VISIBLE
        binding.core.buttonLogin.visibility = View.VISIBLE

        binding.core.message.text = NLocalized.localize(
            "You have set up master password. You may enter it now or reset app privacy & security settings.",
            "[droid] app login screen"
        )

        val imm = getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // SHOW_IMPLICIT asks for the keyboard on the password field without marking the request as
        // one the user made.
        imm.showSoftInput(binding.core.passwordET, InputMethodManager.SHOW_IMPLICIT)
    }
}
