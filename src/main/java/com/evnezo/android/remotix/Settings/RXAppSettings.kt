/*
 * Serves the app's own preferences as a settings model so the generic settings editor can show and
 * change them. settingsModel lists the row keys, typeAndValuesForKey describes each key, and
 * valueForKey and setValueForKey map keys onto the default SharedPreferences, with sort order and
 * security type read through RXSharedPreferences. The nested enums mostly carry preference key
 * names; the sort-mode and security enums also define the stored choice names. Which security rows
 * appear, and whether biometric login is offered, depends on the stored security type and on the
 * flags reloadModel refreshes.
 */
package com.evnezo.android.remotix.Settings

import com.evnezo.NFoundation.NArray
import com.evnezo.NFoundation.NDictionary
import com.evnezo.NFoundation.NMutableArray
import com.evnezo.NFoundation.NNumber
import com.evnezo.NFoundation.NObject
import com.evnezo.NFoundation.NString
import com.evnezo.android.remotix.RXApp
import com.evnezo.android.remotix.Security.Bio
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel
import com.evnezo.remotix.client.serverlist.RXServerList

/**
 * The application settings as a settings model (SettingsActivity kind 5). The values live in
 * RXApp.defPrefs() under the keys of the rows (a choice is kept as its value's name); they are read
 * and written there directly, RXSharedPreferences reads them for the rest of the app. Captions
 * come from KeyLocalized, which knows these keys.
 */
class RXAppSettings : RXSettingsModel(null) {

    enum class preferenceTheme {
        ;
        companion object {
            val prefName = "prefsTheme"
        }
    }

    /** The server list's sort orders; nativeMode is RXServerList's sort mode. */
    enum class preferenceSortMode(val nativeMode: Int, val title: String) {
        nameAddress(RXServerList.kRXNetScannerSortModeNameAddress, "Name, address"),
        addressName(RXServerList.kRXNetScannerSortModeAddressName, "Address, name"),
        onlineNameAddress(RXServerList.kRXNetScannerSortModeOnlineNameAddress, "Online first, name"),
        osOnlineNameAddress(RXServerList.kRXNetScannerSortModeOSOnlineNameAddress, "Operating system, online, name"),
        protocolsOnlineNameAddress(RXServerList.kRXNetScannerSortModeProtocolsOnlineNameAddress, "Protocols, online, name"),
        usernameNameAddress(RXServerList.kRXNetScannerSortModeUsernameNameAddress, "Username, name");

        companion object {
            val prefName = "prefsServerListViewSortMode"
        }
    }

    enum class preferenceViewerScreenOrientation {
        ;
        companion object {
            val prefName = "prefsViewerScreenOrientation"
        }
    }

    enum class preferenceCursorScale {
        ;
        companion object {
            val prefName = "prefsCursorScale"
        }
    }

    /** How the app is locked; no value stored means not locked. */
    enum class preferenceSecurityType {
        password,
        bio;

        companion object {
            val prefName = "prefsSecurityType"
        }
    }

    enum class preferenceScrollThreshold {
        ;
        companion object {
            val prefName = "prefsScrollThreshold"
        }
    }

    enum class preferenceFullscreenType {
        ;
        companion object {
            val prefName = "prefsFullscreenType"
        }
    }

    enum class preferenceSysFlagRemap {
        ;
        companion object {
            val prefName = "prefsSysFlagRemap"
        }
    }

    companion object {
        const val keyCompactView = "prefsServerListViewCompactView"
        const val keyShowHiddenFT = "prefsShowHiddenFT"
        const val keyMasterPassword = "prefsSecurityMasterPassword"
        const val keyBioSwitch = "prefsSecurityBioSwitch"
        const val keyGo2Settings = "prefsSecurityGo2Settings"
        const val keyScrollInvert = "prefsScrollInvert"
        const val keyPointerLockUI = "prefsPointerLockUI"
        /** The security choice's value for "not locked". */
        const val securityNone = "none"

        /**
         * The switch rows: their type is "bool" and their values are stored with putBoolean,
         * reading false when unset.
         */
        private val boolKeys = setOf(keyCompactView, keyShowHiddenFT, keyBioSwitch, keyScrollInvert, keyPointerLockUI)
    }

    /** Whether this device can do biometric login, and whether it first needs enrolling. */
    private var mBioAvailable = false
    private var mBioNeedsSetup = false

    init {
        // Runs during construction so the first row list already knows whether biometric login can
        // be offered.
        reloadModel()
    }

    /** Checks again what the device offers (after a visit to the system security settings). */
    fun reloadModel() {
        mBioAvailable = Bio.available()
        mBioNeedsSetup = Bio.needSetup()
    }

    private fun ns(s: String): NString = NString.stringWithJString(s)

    private fun strings(list: List<String>): NArray {
        val a = NMutableArray.mutableArray()
        for (s in list) a.addObject(ns(s))
        return a
    }

    private fun securityValues(): List<String> {
        // Values and titles are parallel lists built in the same order, so index 2 is "bio" with
        // "Biometric login" in both lists or in neither.
        val v = mutableListOf(securityNone, preferenceSecurityType.password.name)
        if (mBioAvailable) v.add(preferenceSecurityType.bio.name)
        return v
    }

    private fun securityTitles(): List<String> {
        val v = mutableListOf("None", "Master password")
        if (mBioAvailable) v.add("Biometric login")
        return v
    }

    override fun settingsModel(modelName: NString?, params: NDictionary?): NArray {
        // The model name and params are not used; rows are rebuilt on each call from the stored
        // security type, so after choosing a master password the next call adds keyMasterPassword,
        // and choosing biometric login adds keyBioSwitch plus keyGo2Settings while enrolling is
        // still needed.
        val rows = mutableListOf(
            "keyPreferenceServerListViewHeader",
            preferenceSortMode.prefName,
            keyCompactView,
            "keyConnectionHeader",
            keyShowHiddenFT,
            "keyPrefsHeader",
            keyScrollInvert
        )
        // the pointer lock button needs pointer capture (Android 8)
        if (RXApp.IS_POINTERLOCK_AVAILABLE) rows.add(keyPointerLockUI)
        rows.addAll(listOf(
            "keySecurityHeader",
            preferenceSecurityType.prefName
        ))
        // A null type, meaning nothing stored, adds no security rows beyond the choice itself.
        when (RXSharedPreferences.getSecurityType()) {
            preferenceSecurityType.password -> rows.add(keyMasterPassword)
            preferenceSecurityType.bio -> {
                rows.add(keyBioSwitch)
                if (mBioNeedsSetup) rows.add(keyGo2Settings)
            }
            null -> {}
        }
        return strings(rows)
    }

    /**
     * ModelUtils reads values and titles by index, so passing them in matching order keeps
     * captions aligned with values.
     */
    private fun description(type: String, values: List<String>? = null, titles: List<String>? = null): NDictionary {
        val d = com.evnezo.NFoundation.NMutableDictionary.mutableDictionary()
        d.setObjectForKey(ns(type), ns(kTypeKey))
        if (values != null) d.setObjectForKey(strings(values), ns(kValuesKey))
        if (titles != null) d.setObjectForKey(strings(titles), ns(kTitlesKey))
        return d
    }

    override fun typeAndValuesForKey(key: NString?): NDictionary? {
        // Header keys become "sectionHeader" rows, and any key not listed here gives null, which
        // ModelUtils reads as an empty type.
        return when (val k = key?.jString()) {
            null -> null
            "keyPreferenceServerListViewHeader", "keyConnectionHeader", "keyPrefsHeader", "keySecurityHeader" -> description("sectionHeader")
            // A sort mode is stored as the enum's name, and its title serves as the caption.
            preferenceSortMode.prefName -> description("select",
                preferenceSortMode.values().map { it.name }, preferenceSortMode.values().map { it.title })
            preferenceSecurityType.prefName -> description("select", securityValues(), securityTitles())
            keyMasterPassword -> description("masterPassword")
            keyGo2Settings -> description("button")
            else -> if (k in boolKeys) description("bool") else null
        }
    }

    override fun valueForKey(key: NString?): NObject? {
        val k = key?.jString() ?: return null
        val prefs = RXApp.defPrefs()
        // Headers and the keyGo2Settings button fall through to null, as does any key outside
        // these lists.
        return when (k) {
            // Sort mode and security type come through RXSharedPreferences rather than raw prefs,
            // so the shown value is the name of the enum it resolves; a missing security type
            // shows as securityNone.
            preferenceSortMode.prefName ->
                ns(RXSharedPreferences.getServerListSortMode().name)
            preferenceSecurityType.prefName ->
                ns(RXSharedPreferences.getSecurityType()?.name ?: securityNone)
            keyMasterPassword -> ns(prefs.getString(keyMasterPassword, "") ?: "")
            else -> if (k in boolKeys) NNumber.numberWithBool(prefs.getBoolean(k, false)) else null
        }
    }

    override fun setValueForKey(value: NObject?, key: NString?): Int {
        // Returns 0 once the edit is applied and -1 for a null key or a key that holds no value,
        // such as a header or the settings button; nothing is written in those cases.
        val k = key?.jString() ?: return -1
        val editor = RXApp.defPrefs().edit()
        when {
            k == preferenceSortMode.prefName || k == preferenceSecurityType.prefName || k == keyMasterPassword -> {
                val text = (value as? NString)?.jString()
                // Choosing securityNone, or passing a non-text value, removes the key so reading
                // it back gives no type and the app is not locked; the other text keys store ""
                // for a non-text value.
                if (k == preferenceSecurityType.prefName && (text == null || text == securityNone))
                    editor.remove(k)
                else
                    editor.putString(k, text ?: "")
            }
            // A value that is not an NNumber stores false.
            k in boolKeys -> editor.putBoolean(k, (value as? NNumber)?.boolValue() ?: false)
            else -> return -1
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next valueForKey already sees the change.
        editor.apply()
        return 0
    }

    /** Nothing to check: every choice offered is valid. */
    override fun settingsValidateFields(): NArray = NMutableArray.mutableArray()
}
