/*
 * Wraps the AndroidX biometric prompt in shared companion state, so the lock screen can check
 * biometric capability, build a prompt bound to an activity and show it on demand.
 * keepBioMagicPreheat must run before doBioMagic, because only it assigns the lateinit prompt;
 * calling doBioMagic first throws. The prompt's callbacks run on the activity's main executor and
 * clear mBioMagicInProgress. On success they also run the caller's Runnable.
 */
package com.evnezo.android.remotix.Security

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.evnezo.android.NLocalized
import com.evnezo.android.remotix.RXApp
import com.evnezo.crashreporter.MemLog

abstract class Bio {

    companion object {

        private const val TAG = "Security.Bio"

        /**
         * Set true when a prompt is shown and cleared by every callback; code outside this module
         * can read it but not write it.
         */
        var mBioMagicInProgress = false
            internal set(value) {
                field = value
            }

        private lateinit var biometricPrompt : BiometricPrompt

        /**
         * Device credential is allowed, so a PIN, pattern or password can stand in for a
         * biometric.
         */
        private val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Unlock Remotix").setSubtitle("Use your biometric credential to login")
            .setConfirmationRequired(false)
            .setDeviceCredentialAllowed(true)
            .build()

        fun ready2BeInRX() : Boolean {
            return BiometricManager.from(RXApp.get()).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
        }

        /**
         * True when the hardware works but no biometric is enrolled, which available() also counts
         * as usable.
         */
        fun needSetup() : Boolean {
            return BiometricManager.from(RXApp.get()).canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
        }

        fun available() : Boolean {
            return ready2BeInRX() || needSetup()
        }

        fun keepBioMagicPreheat(activity: FragmentActivity, onSuccess: Runnable) {

            MemLog.d(TAG, "keepBioMagicPreheat with $activity and mBioMagicInProgress is $mBioMagicInProgress")

            // Each call builds a fresh prompt for the given activity and replaces the previous
            // one, together with its onSuccess action.
            biometricPrompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), object : BiometricPrompt.AuthenticationCallback() {

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    MemLog.d(TAG, "Authentication succeeded!")
                    mBioMagicInProgress = false
                    onSuccess.run()
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    MemLog.d(TAG, "Authentication error: $errString")
                    mBioMagicInProgress = false
                    RXApp.cToast(NLocalized.localize("Biometric login interrupted",
                        "[droid] biometric prompt"
                    ))
                }

                // A rejected attempt also clears the in-progress flag.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    MemLog.d(TAG, "Authentication failed")
                    mBioMagicInProgress = false
                }
            })
        }

        fun doBioMagic() {
            MemLog.d(TAG,"doBioMagic with mBioMagicInProgress is $mBioMagicInProgress")
            mBioMagicInProgress = true
            biometricPrompt.authenticate(promptInfo)
        }
    }
}
