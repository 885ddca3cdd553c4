/*
 * Decides when the app must show its lock screen, and wipes the security setup on request.
 * activityStopped queues an access check once no other app activity remains alive. tryLock
 * launches GuardActivity when a master password or a biometric login is configured. reset clears
 * credentials and closes the screens that hold sessions. guardStarting is shared with
 * GuardActivity: it is set here after the launch and cleared in that activity's onCreate, which
 * keeps repeated tryLock calls from stacking lock screens.
 */
package com.evnezo.android.remotix.Security

import android.app.Activity
import android.content.Intent

import com.evnezo.android.remotix.ActivityTracker
import com.evnezo.android.remotix.Dispatcher
import com.evnezo.android.remotix.FT.FTViewer
import com.evnezo.android.remotix.RXApp
import com.evnezo.android.remotix.ServerListWrapper
import com.evnezo.android.remotix.Settings.RXAppSettings.preferenceSecurityType
import com.evnezo.android.remotix.Settings.RXSharedPreferences
import com.evnezo.android.remotix.Settings.SettingsActivity
import com.evnezo.android.remotix.TaskManager
import com.evnezo.android.remotix.Viewer
import com.evnezo.crashreporter.MemLog

abstract class Boss {

    companion object {

        private const val TAG = "Security.Boss"

        /** A lock screen was started and is not created yet: it is not started again. */
        var guardStarting = false

        fun activityStopped(activity: Activity) {

            MemLog.d(TAG, "onStop $activity - ${if (activity.isChangingConfigurations) "changing config" else "real stop"}")

            if (activity !is GuardActivity) {

                // While a lock screen exists, stopping other activities does not queue another
                // check.
                if (ActivityTracker.getActivityOfType(GuardActivity::class.java) != null) return

                // A non-null result for any of these states is read as another app activity still
                // being alive, for example one activity stopping while the next one is being
                // created.
                val someActive =
                    (ActivityTracker.getAllWithState(ActivityTracker.activityState.resumed) != null) ||
                            (ActivityTracker.getAllWithState(ActivityTracker.activityState.started) != null) ||
                            (ActivityTracker.getAllWithState(ActivityTracker.activityState.created) != null)

                if (activity.isChangingConfigurations || someActive) return

                // the app went to background: ask for unlock on the next start
                TaskManager.add(TaskManager.startupTasks.checkSecureAppAccess)

                MemLog.d(TAG,"checkSecureAppAccess added!")
            }
        }

        /**
         * Returns true whenever security is configured, even when no lock screen is launched
         * because one already exists, one is starting, or getGood yields no activity to start it
         * from.
         */
        fun tryLock(): Boolean {

            val secType = RXSharedPreferences.getSecurityType()

            MemLog.d(TAG,"tryLock $secType")

            if (needSecurity()) {

                if (ActivityTracker.getActivityOfType(GuardActivity::class.java) == null && !guardStarting) {

                    MemLog.d(TAG,"launching guard activity for $secType!")

                    val activity = ActivityTracker.getGood()
                    if (activity != null) {
                        val intent = Intent(activity, GuardActivity::class.java)
                        activity.startActivity(intent)
                        guardStarting = true
                    }
                }

                return true
            }

            return false
        }

        private fun needSecurity(): Boolean {

            return when (RXSharedPreferences.getSecurityType()) {
                preferenceSecurityType.password -> {
                    RXSharedPreferences.getMasterPassword() != ""
                }
                preferenceSecurityType.bio -> {
                    // Biometric lock needs both the user's switch and working, enrolled hardware,
                    // so removing all enrolled biometrics turns the lock off.
                    RXSharedPreferences.useBiometricLogin() && Bio.ready2BeInRX()
                }
                null -> {
                    false
                }
            }
        }

        fun reset() {

            ServerListWrapper.getServerList().resetAllStoredCredentials()

            // Empties the master password and turns the biometric switch off in the default
            // preferences.
            RXApp.defPrefs().edit()
                .putString("prefsSecurityMasterPassword", "")
                .putBoolean("prefsSecurityBioSwitch", false)
                .apply()

            (ActivityTracker.getActivityOfType(SettingsActivity::class.java))?.let {
                if (!it.isFinishing) {
                    it.finish()
                }
            }

            // Connections and dialogs are dropped before the viewer screens are finished; the
            // isFinishing checks skip activities that are already closing.
            Dispatcher.get().dropConnectionAndDialogs()

            (ActivityTracker.getActivityOfType(Viewer::class.java))?.let {
                if (!it.isFinishing) {
                    it.finish()
                }
            }

            (ActivityTracker.getActivityOfType(FTViewer::class.java))?.let {
                if (!it.isFinishing) {
                    it.finish()
                }
            }
        }
    }
}
