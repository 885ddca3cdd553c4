package com.evnezo.remotix.client.settings;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NMutableDictionary;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModelValidateError;

/**
 * RDP connection settings: its key strings, and the editor's rows and checks over them.
 */
public class RDPSettings extends RFBServerSettings {
	public final static String kRFBServerSettingsKeyRDPUsername = "rdp.username";
	public final static String kRFBServerSettingsKeyRDPPassword = "rdp.password";
	public final static String kRFBServerSettingsKeyRDPNeedStoreAuth = "rdp.needStoreAuth";
	public final static String kRFBServerSettingsKeyRDPCertificateStore = "rdp.certStore";

	/**
	 * The five profile constants after this one reuse this key's text as their prefix.
	 */
	public final static String kRFBServerSettingsKeyRDPPerformanceProfile = "rdp.performanceProfile";
	public final static String kRFBServerSettingsKeyRDPPerformanceProfileCustom = "rdp.performanceProfileCustom";
	public final static String kRFBServerSettingsKeyRDPPerformanceProfileAuto = "rdp.performanceProfileAuto";
    public final static String kRFBServerSettingsKeyRDPPerformanceProfileLAN = "rdp.performanceProfileLAN";
	public final static String kRFBServerSettingsKeyRDPPerformanceProfileBroadband = "rdp.performanceProfileBroadband";
    public final static String kRFBServerSettingsKeyRDPPerformanceProfile3G = "rdp.performanceProfile3G";

    public final static String kRFBServerSettingsKeyRDPEnableWallpaper = "rdp.enableWallpaper";
	public final static String kRFBServerSettingsKeyRDPEnableUSBDR = "rdp.enableUSBDR";
    public final static String kRFBServerSettingsKeyRDPEnableTheming = "rdp.enableTheming";
    public final static String kRFBServerSettingsKeyRDPEnableFullWindowDrag = "rdp.enableFullWindowDrag";
    public final static String kRFBServerSettingsKeyRDPEnableMenuAnimations = "rdp.enableMenuAnimations";
    public final static String kRFBServerSettingsKeyRDPEnableFontSmoothing = "rdp.enableFontSmoothing";
    public final static String kRFBServerSettingsKeyRDPEnableDesktopComposition = "rdp.enableDesktopComposition";
    public final static String kRFBServerSettingsKeyRDPEnableEGFX = "rdp.enableEGFX";
    public final static String kRFBServerSettingsKeyRDPDisableEGFXH264 = "rdp.disableEGFXH264";
    public final static String kRFBServerSettingsKeyRDPEnableNSCodec = "rdp.enableNSCodec";
    public final static String kRFBServerSettingsKeyRDPEnableRemoteFX = "rdp.enableRemoteFX";
    /**
     * The constant is named for blinking but its text is "rdp.enableCursorSettings"; anything
     * looking the value up by text needs that exact string, so change the name only.
     */
    public final static String kRFBServerSettingsKeyRDPEnableCursorBlinking = "rdp.enableCursorSettings";
    public final static String kRFBServerSettingsKeyRDPEnableCursorShadow = "rdp.enableCursorShadow";

    public final static String kRFBServerSettingsKeyRDPPort = "rdp.port";
    public final static String kRFBServerSettingsKeyRDPDomain = "rdp.domain";

    /**
     * The two mode constants after this one append ".video" and ".image" to this key's text.
     */
    public final static String kRFBServerSettingsKeyRDPRemoteFXMode = "rdp.RemoteFXMode";
    public final static String kRFBServerSettingsKeyRDPRemoteFXModeVideo = "rdp.RemoteFXMode.video";
    public final static String kRFBServerSettingsKeyRDPRemoteFXModeImage = "rdp.RemoteFXMode.image";

    public final static String kRFBServerSettingsKeyRDPColorDepth = "rdp.colorDepth";
    public final static String kRFBServerSettingsKeyRDPCompression = "rdp.compression";
    public final static String kRFBServerSettingsKeyRDPKeyboardMode = "rdp.keyboardMode";

    public final static String kRFBServerSettingsKeyRDPRemoteAppMode = "rdp.remoteAppMode";
	public final static String kRFBServerSettingsKeyRDPRemoteAppCmdLine = "rdp.remoteAppCmdLine";
	public final static String kRFBServerSettingsKeyRDPRemoteAppProgram = "rdp.remoteAppProgram";
	public final static String kRFBServerSettingsKeyRDPRemoteAppWorkDir = "rdp.remoteAppWorkDir";

    public final static String kRFBServerSettingsKeyRDPAlternateShell = "rdp.alternateShell";
    public final static String kRFBServerSettingsKeyRDPShellWorkingDirectory = "rdp.shellWorkingDirectory";

    public final static String kRFBServerSettingsKeyRDPTSMFEnabled = "rdp.tsmfEnabled";
    public final static String kRFBServerSettingsKeyRDPIgnoreCertificate = "rdp.ignoreCert";
    public final static String kRFBServerSettingsKeyRDPDisableRAILMultiwindow = "rdp.disableRAILMultiwindow";
    public final static String kRFBServerSettingsKeyRDPDisableExtRAIL = "rdp.disableExtRAIL";
    public final static String kRFBServerSettingsKeyRDPConsoleSession = "rdp.consoleSession";

    /**
     * Scale profile strings end in the percentage as digits (200, 175, 150, 125, 100), plus an
     * Auto variant.
     */
    public final static String kRFBServerSettingsKeyRDPDesktopScaleProfile = "rdp.desktopScaleProfile";
    public final static String kRFBServerSettingsKeyRDPDesktopScaleProfileAuto = "rdp.desktopScaleProfileAuto";
    public final static String kRFBServerSettingsKeyRDPDesktopScaleProfile200 = "rdp.desktopScaleProfile200";
    public final static String kRFBServerSettingsKeyRDPDesktopScaleProfile175 = "rdp.desktopScaleProfile175";
    public final static String kRFBServerSettingsKeyRDPDesktopScaleProfile150 = "rdp.desktopScaleProfile150";
    public final static String kRFBServerSettingsKeyRDPDesktopScaleProfile125 = "rdp.desktopScaleProfile125";
    public final static String kRFBServerSettingsKeyRDPDesktopScaleProfile100 = "rdp.desktopScaleProfile100";
    /**
     * These autofit, fullscreen and custom size strings come before
     * kRFBServerSettingsKeyRDPDesktopSizeProfile but share its "rdp.desktopSizeProfile" prefix.
     */
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfileAutofit = "rdp.desktopSizeProfileAutofit";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfileAutofitRetina = "rdp.desktopSizeProfileAutofitRetina";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfileFullscreen = "rdp.desktopSizeProfileFullscreen";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfileFullscreenLandscape = "rdp.desktopSizeProfileFullscreenLandscape";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfileFullscreenPortrait = "rdp.desktopSizeProfileFullscreenPortrait";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfileCustom = "rdp.desktopSizeProfileCustom";

    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfile = "rdp.desktopSizeProfile";
    /**
     * Fixed sizes spell width by height in the text; "1920x1080" means 1920 wide and 1080 high.
     */
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfile2732x2048 = "rdp.desktopSizeProfile2732x2048";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfile2208x1242 = "rdp.desktopSizeProfile2208x1242";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfile1334x750 = "rdp.desktopSizeProfile1334x750";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfile1136x640 = "rdp.desktopSizeProfile1136x640";

    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfile2048x1536 = "rdp.desktopSizeProfile2048x1536";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfile1920x1080 = "rdp.desktopSizeProfile1920x1080";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfile1440x900 = "rdp.desktopSizeProfile1440x900";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfile1280x1024 = "rdp.desktopSizeProfile1280x1024";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfile1280x800 = "rdp.desktopSizeProfile1280x800";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfile1024x768 = "rdp.desktopSizeProfile1024x768";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfile1024x640 = "rdp.desktopSizeProfile1024x640";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfile960x640 = "rdp.desktopSizeProfile960x640";
    public final static String kRFBServerSettingsKeyRDPDesktopSizeProfile800x600 = "rdp.desktopSizeProfile800x600";
    /**
     * Width and height get their own keys, separate from the width-by-height profile strings
     * above.
     */
    public final static String kRFBServerSettingsKeyRDPDesktopWidth = "rdp.desktopWidth";
    public final static String kRFBServerSettingsKeyRDPDesktopHeight = "rdp.desktopHeight";

    /**
     * The key text says "Files", but its mode constants below use the "rdp.redirectDisksMode."
     * prefix; both texts must stay as written for lookups to match.
     */
    public final static String kRFBServerSettingsKeyRDPRedirectFilesMode = "rdp.redirectFilesMode";

    public final static String kRFBServerSettingsKeyRDPRedirectFilesModeCustomFolder = "rdp.redirectDisksMode.customFolder";
    public final static String kRFBServerSettingsKeyRDPRedirectFilesModeAllDisks = "rdp.redirectDisksMode.allDisks";
    public final static String kRFBServerSettingsKeyRDPRedirectFilesModeHome = "rdp.redirectDisksMode.home";
    public final static String kRFBServerSettingsKeyRDPRedirectFilesModeDocuments = "rdp.redirectDisksMode.documents";
    public final static String kRFBServerSettingsKeyRDPRedirectFilesModeNone = "rdp.redirectDisksMode.none";

    /**
     * Custom folder keys also use "redirectDisks" in their text despite the Files naming.
     */
    public final static String kRFBServerSettingsKeyRDPRedirectFilesCustomFolder = "rdp.redirectDisksCustomFolder";
    public final static String kRFBServerSettingsKeyRDPRedirectFilesCustomFolderBookmark = "rdp.redirectDisksCustomFolderBookmark";

    public final static String kRFBServerSettingsKeyRDPRedirectPrinters = "rdp.redirectPrinters";

    public final static String kRFBServerSettingsKeyRDPRedirectSound = "rdp.redirectSound";
    /**
     * Sound constants all share the "rdp.redirectSound" prefix, including the on/off and quality
     * variants.
     */
    public final static String kRFBServerSettingsKeyRDPRedirectSoundPlayOnComputer = "rdp.redirectSoundPlayOnComputer";
    public final static String kRFBServerSettingsKeyRDPRedirectSoundNone = "rdp.redirectSoundNone";
    public final static String kRFBServerSettingsKeyRDPRedirectSoundRecording = "rdp.redirectSoundRecording";
    public final static String kRFBServerSettingsKeyRDPRedirectSoundQualityDynamic = "rdp.redirectSoundQualityDynamic";
    public final static String kRFBServerSettingsKeyRDPRedirectSoundQualityHigh = "rdp.redirectSoundQualityHigh";
    public final static String kRFBServerSettingsKeyRDPRedirectSoundQualityMedium = "rdp.redirectSoundQualityMedium";

    public final static String kRFBServerSettingsErrorRDPUsername = "errorRDPUsername";
    public final static String kRFBServerSettingsErrorRDPPassword = "errorRDPPassword";
    public final static String kRFBServerSettingsErrorRDPRedirectFolder = "errorRedirectFolder";

	/**
	 * Only the marker constructor exists here; it calls the superclass and does no native setup.
	 */
	public RDPSettings(NObjectNonExistent nonExistent) {
		super(nonExistent);
		describeGeneral();
		describe(kRFBServerSettingsKeyRDPPort, "int", "Port", "3389", null, null);
		describe("keyAuthHeader", "sectionHeader", "Authentication", null, null, null);
		describe(kRFBServerSettingsKeyRDPUsername, "string", "Username", "username", null, null);
		describe(kRFBServerSettingsKeyRDPPassword, "password", "Password", "password", null, null);
		describe(kRFBServerSettingsKeyRDPDomain, "string", "Domain", "optional", null, null);
		describe(kRFBServerSettingsKeyRDPNeedStoreAuth, "bool", "Store credentials", null, null, null);
		describe("keyGatewaysHeader", "sectionHeader", "Gateways", null, null, null);
		describe(kRFBServerSettingsKeySSHServer, "sshServer", "SSH tunnel", null, null, null);
		describe("rdGatewayUID", "rdGatewayUID", "RD gateway", null, null, null);
		describe("keyDisplayHeader", "sectionHeader", "Display", null, null, null);
		describe(kRFBServerSettingsKeyRDPDesktopSizeProfile, "select", "Desktop size", null,
				new String[]{kRFBServerSettingsKeyRDPDesktopSizeProfileAutofit, kRFBServerSettingsKeyRDPDesktopSizeProfileFullscreen,
						kRFBServerSettingsKeyRDPDesktopSizeProfile1920x1080, kRFBServerSettingsKeyRDPDesktopSizeProfile1280x800,
						kRFBServerSettingsKeyRDPDesktopSizeProfile1024x768},
				new String[]{"Fit the screen", "Fullscreen", "1920 x 1080", "1280 x 800", "1024 x 768"});
		describe(kRFBServerSettingsKeyRDPColorDepth, "select", "Colors", null,
				new String[]{"16", "24", "32"}, new String[]{"High color (16 bit)", "True color (24 bit)", "Highest quality (32 bit)"});
		describe(kRFBServerSettingsKeyRDPPerformanceProfile, "select", "Performance", null,
				new String[]{kRFBServerSettingsKeyRDPPerformanceProfileAuto, kRFBServerSettingsKeyRDPPerformanceProfileLAN,
						kRFBServerSettingsKeyRDPPerformanceProfileBroadband, kRFBServerSettingsKeyRDPPerformanceProfile3G},
				new String[]{"Automatic", "LAN", "Broadband", "Mobile"});
		describe("keyRedirectionHeader", "sectionHeader", "Redirection", null, null, null);
		describe(kRFBServerSettingsKeyRDPRedirectFilesMode, "select", "Share folders", null,
				new String[]{kRFBServerSettingsKeyRDPRedirectFilesModeNone, kRFBServerSettingsKeyRDPRedirectFilesModeHome,
						kRFBServerSettingsKeyRDPRedirectFilesModeDocuments, kRFBServerSettingsKeyRDPRedirectFilesModeAllDisks,
						kRFBServerSettingsKeyRDPRedirectFilesModeCustomFolder},
				new String[]{"None", "Home", "Documents", "All disks", "A folder"});
		describe(kRFBServerSettingsKeyRDPRedirectFilesCustomFolder, "string", "Shared folder", "folder path", null, null);
		describe(kRFBServerSettingsKeyRDPRedirectPrinters, "bool", "Printers", null, null, null);
		describe(kRFBServerSettingsKeyRDPRedirectSound, "select", "Sound", null,
				new String[]{kRFBServerSettingsKeyRDPRedirectSoundPlayOnComputer, kRFBServerSettingsKeyRDPRedirectSoundNone},
				new String[]{"Play on the remote computer", "Off"});
		describe(kRFBServerSettingsKeyRDPRedirectSoundRecording, "bool", "Microphone", null, null, null);
		describe("keyAdvancedHeader", "sectionHeader", "Advanced", null, null, null);
		describe(kRFBServerSettingsKeyRDPConsoleSession, "bool", "Console session", null, null, null);
		describe(kRFBServerSettingsKeyRDPIgnoreCertificate, "bool", "Ignore certificate", null, null, null);
		describeOrganizing();
		mValues.put(kRFBServerSettingsKeyRDPDesktopSizeProfile, key(kRFBServerSettingsKeyRDPDesktopSizeProfileAutofit));
		mValues.put(kRFBServerSettingsKeyRDPColorDepth, key("32"));
		mValues.put(kRFBServerSettingsKeyRDPPerformanceProfile, key(kRFBServerSettingsKeyRDPPerformanceProfileAuto));
		mValues.put(kRFBServerSettingsKeyRDPRedirectFilesMode, key(kRFBServerSettingsKeyRDPRedirectFilesModeNone));
		mValues.put(kRFBServerSettingsKeyRDPRedirectSound, key(kRFBServerSettingsKeyRDPRedirectSoundPlayOnComputer));
	}

	@Override
	public NDictionary typeAndValuesForKey(NString key) {
		return super.typeAndValuesForKey(key);
	}

	/** The general checks, and a shared folder when sharing "a folder". */
	@Override
	public NArray settingsValidateFields() {
		NMutableArray errors = (NMutableArray) super.settingsValidateFields();
		NString folder = stringValueForKey(key(kRFBServerSettingsKeyRDPRedirectFilesCustomFolder));
		if (kRFBServerSettingsKeyRDPRedirectFilesModeCustomFolder.equals(String.valueOf(valueForKey(key(kRFBServerSettingsKeyRDPRedirectFilesMode))))
				&& (folder == null || folder.jString().trim().isEmpty()))
			errors.addObject(RXSettingsModelValidateError.errorWithKey(kRFBServerSettingsErrorRDPRedirectFolder, kRFBServerSettingsKeyRDPRedirectFilesCustomFolder));
		return errors;
	}

	@Override
	public void setNeedStoreAuth(boolean val) {
		setBoolForKey(val, key(kRFBServerSettingsKeyRDPNeedStoreAuth));
	}

	@Override
	public boolean needStoreAuth() {
		NObject o = valueForKey(key(kRFBServerSettingsKeyRDPNeedStoreAuth));
		return o instanceof NNumber && ((NNumber) o).boolValue();
	}

	@Override
	public NString username() {
		return stringValueForKey(key(kRFBServerSettingsKeyRDPUsername));
	}

    @Override
    public NArray credentialsKeys() {
		return stringArray(new String[]{kRFBServerSettingsKeyRDPUsername, kRFBServerSettingsKeyRDPPassword, kRFBServerSettingsKeyRDPDomain});
    }

    /**
     * Save takes a mutable dictionary and load an immutable one, so only saving can write into the
     * caller's dictionary.
     */
    public native void saveCredentialsInternal(NMutableDictionary dict);

    public native void loadCredentialsInternal(NDictionary dict);

	/**
	 * The result is a separate RDGServerSettings object, and the "rdp.tsg" keys are declared on
	 * that class, not here.
	 */
	public native RDGServerSettings legacyRDGateway();

    /**
     * Takes the URL query values the entry knows: name, address, the RDP username, password and
     * domain, and the RDP port (a number).
     */
    @Override
    public void fillParamsFromURLProperties(NDictionary formVals) {
        if (formVals == null)
            return;
        String[] keys = {kRXCommonSettingsKeyName, kRFBServerSettingsKeyAddress, kRFBServerSettingsKeyRDPUsername,
                kRFBServerSettingsKeyRDPPassword, kRFBServerSettingsKeyRDPDomain};
        for (String k : keys) {
            NString v = formVals.stringForKey(key(k));
            if (v != null)
                setValueForKey(v, key(k));
        }
        NString port = formVals.stringForKey(key(kRFBServerSettingsKeyRDPPort));
        if (port != null) {
            try {
                setValueForKey(NNumber.numberWithInt(Integer.parseInt(port.jString().trim())), key(kRFBServerSettingsKeyRDPPort));
            } catch (NumberFormatException e) {
                // not a number: the port stays as it was
            }
        }
    }

	@Override
	public void clearAuthInfo() {
		super.clearAuthInfo();
	}

    @Override
    public native void clearAllAuthInfoIfNeeded();

	/**
	 * Port is a long on both setter and getter; keep the two in step if the type changes.
	 */
	@Override
	public void setPort(long port) {
		setValueForKey(NNumber.numberWithInt((int) port), key(kRFBServerSettingsKeyRDPPort));
	}

	@Override
	public long port() {
		NObject o = valueForKey(key(kRFBServerSettingsKeyRDPPort));
		if (o instanceof NNumber)
			return ((NNumber) o).intValue();
		return defaultPort();
	}

	@Override
	protected long defaultPort() {
		return 3389;
	}

	/**
	 * Both methods take a mutable array named propertiesNotToStore, so the native side can append
	 * to the caller's list.
	 */
	public native void addPersistentProperties(NMutableArray propertiesNotToStore);

    public native void addDeviceProperties(NMutableArray propertiesNotToStore);

    public native NObject defaultValueForKeyInternal(NString key);

	@Override
	public NString protocolName() {
		return NString.stringWithJString("RDP");
	}
}
