package com.evnezo.android.remotix.UI;

import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.Server.ClickHelper;

/**
 * Switching cycles rightOFF to rightON to middleON to rightOFF, and middleOFF to middleON. A mouse
 * click turns an ON mode into its OFF mode, and OFF modes stay as they are. OFF modes click with
 * the left button.
 */
public enum VuMouseMode {
    rightON(  1, "rght", "right", "right btn",  ClickHelper.MouseButton.right,  R.drawable.tb_mode_right_click,  2, 3),
    rightOFF( 2, "rght", "right", "right btn",  ClickHelper.MouseButton.left ,  R.drawable.tb_mode_right_click,  2, 1),
    middleON( 3, "mid" , "middle", "middle btn", ClickHelper.MouseButton.middle, R.drawable.tb_mode_mid_click,    4, 2),
    middleOFF(4, "mid" , "middle", "middle btn", ClickHelper.MouseButton.left  , R.drawable.tb_mode_mid_click,    4, 3);

    public int ID;
    String textSmall;
    String textNormal;
    String textLarge;
    public ClickHelper.MouseButton button;
    int imgRes;
    /**
     * The next-state fields hold IDs, so each must match an existing mode's ID.
     */
    int nextOnUseID;
    int nextOnSwitchID;

    VuMouseMode(int aID, String aSmall, String aNormal, String aLarge, ClickHelper.MouseButton aButton, int aImageRes, int aNextOnUse, int aNextOnSwitch) {
        ID = aID;
        textSmall = aSmall;
        textNormal = aNormal;
        textLarge = aLarge;
        button = aButton;
        imgRes = aImageRes;
        nextOnUseID = aNextOnUse;
        nextOnSwitchID = aNextOnSwitch;
    }

    static VuMouseMode findByID(int aID) {
        for (VuMouseMode tState : values()) {
            if (tState.ID == aID) return tState;
        }
        // Returns null for an unknown ID.
        return null;
    }

    VuMouseMode nxtStateAfterButtonClicked() { return findByID(nextOnSwitchID); }

    VuMouseMode nxtStateAfterMouseClicked() { return findByID(nextOnUseID); }
}
