package com.evnezo.NModules.DeviceInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.evnezo.NFoundation.NAndroidContext;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

public class NDeviceInfo extends NObject {

    /**
     * Architecture codes, with 0 meaning unknown; cpuArch() returns a plain int, so compare it by
     * these names rather than by literals.
     */
    public static final int NCPUArch_Unknown = 0;
    public static final int NCPUArch_X86 = 1;
    public static final int NCPUArch_X86_64 = 2;
    public static final int NCPUArch_ARM = 3;
    public static final int NCPUArch_ARM_64 = 4;
    /**
     * Profile codes run 1 to 4 with 0 as unknown; they are local numbers, not the profile_idc
     * values defined by H.264.
     */
    public static final int kH264_Profile_Unknown = 0;
    public static final int kH264_Profile_Baseline = 1;
    public static final int kH264_Profile_Main = 2;
    public static final int kH264_Profile_Extended = 3;
    public static final int kH264_Profile_High = 4;
    /**
     * Level codes are ten times the H.264 level: 13 is level 1.3, 31 is 3.1, 52 is 5.2; 0 is the
     * Auto level.
     */
    public static final int kH264_Level_Auto = 0;
    public static final int kH264_Level_1_3 = 13;
    public static final int kH264_Level_3_0 = 30;
    public static final int kH264_Level_3_1 = 31;
    public static final int kH264_Level_3_2 = 32;
    public static final int kH264_Level_4_0 = 40;
    public static final int kH264_Level_4_1 = 41;
    public static final int kH264_Level_4_2 = 42;
    public static final int kH264_Level_5_0 = 50;
    public static final int kH264_Level_5_1 = 51;
    public static final int kH264_Level_5_2 = 52;

    public NDeviceInfo(NObjectNonExistent _arg) {
        super(_arg);
    }

    private static NDeviceInfo sDeviceInfo;
    /** The device's UID, once read. */
    private String mDeviceUID;

    /** The one object describing this device. */
    static public synchronized NDeviceInfo deviceInfo() {
        if (sDeviceInfo == null)
            sDeviceInfo = new NDeviceInfo(null);
        return sDeviceInfo;
    }

    public native void regenerateDeviceUIDSoftware();

    public native NString osName();

    public native NString osEdition();

    public native NString osVersionString();

    public native NString osServicePack();

    public native NString osString();

    public native int os();

    public native NString osTag();

    public native NString deviceModelString();

    public native NString computerName();

    public native NString machineName();

    public native NString deviceSerial();

    /** Maker, model and Android version, e.g. "Maker Model, Android 15 (API 35)". */
    public NString deviceInfoString() {
        return NString.stringWithJString(String.format("%s %s, Android %s (API %d)",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
    }

    public native NDictionary deviceInfoDict();

    public native NString appVersionString();

    public native NString userDeviceUIDSoftware();

    /**
     * The device's Android ID; without one, an ID made once and kept in the app's own preferences
     * ("NDeviceInfo").
     */
    public synchronized NString deviceUID() {
        if (mDeviceUID == null) {
            Context c = (Context) NAndroidContext.globalContext().context();
            mDeviceUID = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (mDeviceUID == null || mDeviceUID.isEmpty()) {
                SharedPreferences prefs = c.getSharedPreferences("NDeviceInfo", Context.MODE_PRIVATE);
                mDeviceUID = prefs.getString("deviceUID", null);
                if (mDeviceUID == null) {
                    mDeviceUID = java.util.UUID.randomUUID().toString();
                    prefs.edit().putString("deviceUID", mDeviceUID).apply();
                }
            }
        }
        return NString.stringWithJString(mDeviceUID);
    }

    public native NString deviceUIDSoftware();

    /**
     * Each macOS threshold from 10.6 to 10.15 is a separate native call; there is no method taking
     * a version, so a newer threshold needs a new one.
     */
    public native boolean isMacOSVersionEqualOrGreaterTo10_15();

    public native boolean isMacOSVersionEqualOrGreaterTo10_14();

    public native boolean isMacOSVersionEqualOrGreaterTo10_13();

    public native boolean isMacOSVersionEqualOrGreaterTo10_12();

    public native boolean isMacOSVersionEqualOrGreaterTo10_11();

    public native boolean isMacOSVersionEqualOrGreaterTo10_10();

    public native boolean isMacOSVersionEqualOrGreaterTo10_9();

    public native boolean isMacOSVersionEqualOrGreaterTo10_8();

    public native boolean isMacOSVersionEqualOrGreaterTo10_7();

    public native boolean isMacOSVersionEqualOrGreaterTo10_6();

    public native boolean isDWMCompositionEnabled();

    /**
     * Windows checks likewise run from XP to 10, one method per threshold.
     */
    public native boolean isWindowsVersionEqualOrGreaterTo10();

    public native boolean isWindowsVersionEqualOrGreaterTo8();

    public native boolean isWindowsVersionEqualOrGreaterTo7();

    public native boolean isWindowsVersionEqualOrGreaterToVista();

    public native boolean isWindowsVersionEqualOrGreaterToXP();

    public native boolean hasRDPServer();

    /**
     * Three separate counts for total, physical and logical cores; they need not be equal.
     */
    public native int nCpuCores();

    public native int nCpuPhysicalCores();

    public native int nCpuLogicalCores();

    public native int nCpuClockSpeedMHz();

    public native NString cpuModel();

    public native NString cpuArchString();

    public native int cpuArch();

    public native double cpuLoadPercentage();

    public native NString fullUsername();

    public native NString shortUsername();
}
