package com.evnezo.android.remotix.Activation;

import android.os.AsyncTask;

import com.evnezo.NModules.DeviceInfo.NDeviceInfo;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.DialogTools;
import com.evnezo.crashreporter.MemLog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 *  Task used to communicate with activation servers and set result
 */
public class KeyActivationTask extends AsyncTask<Void, Void, Void> {

    /**
     * These numbers are both the server's plain-text reply and the value kept in preferences, so
     * changing one breaks stored statuses and reply parsing. Clean is the default when nothing is
     * stored. NetFail is also set on transport or parse failures.
     */
    enum activationStatus {
        ActivationFail(-1),
        Activated(0),
        InvalidKey(1),
        AlreadyActivated(2),
        Reactivated(3),
        NotActivated(4),
        
        Clean(10),
        NetFail(11);
        
        private int value;
        activationStatus(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }

        /**
         * Returns null for unknown values; callers map that to Clean or NetFail.
         */
        public static activationStatus findByValue(int value) {
            for (activationStatus status : activationStatus.values()) {
                if (status.value == value)
                    return status;
            }
            return null;
        }
    }
    
    /**
     * onPostExecute skips the status update while this is null.
     */
    private activationStatus status = null;

    @Override 
    protected Void doInBackground(Void... urls) {
        String aKey = "";
        aKey = KeyActivationManager.getUsedActivationKey();
        // the key itself is not written to the log
        MemLog.d("Activation try key ", String.format("[%s]", aKey.isEmpty() ? "" : "***"));

        FormBody.Builder formBuilder = new FormBody.Builder();

        // An empty key is left out, so the server receives only the hardware fields.
        if (!aKey.isEmpty())
            formBuilder.add("key", aKey);

        String hardwareID = NDeviceInfo.deviceInfo().deviceUID().jString();
        String hardwareInfo = NDeviceInfo.deviceInfo().deviceInfoString().jString();
        MemLog.d("Activation try key ", String.format("UID[%s] INFO[%s]", hardwareID, hardwareInfo));
        formBuilder.add("hardware-id", hardwareID);
        formBuilder.add("hardware-info", hardwareInfo);

        RequestBody postData = formBuilder.build();

        Request request = new Request.Builder().url(KeyActivationManager.getActivationURL())
                .post(postData)
                .build();
        OkHttpClient client = new OkHttpClient();

        try{
            // The blocking call is allowed here because doInBackground runs off the main thread.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String responseStr = response.body().string();
                // The body must be a bare integer. For example "0" gives Activated and "7" gives
                // NetFail, while text or surrounding whitespace makes parseInt throw.
                status = activationStatus.findByValue(Integer.parseInt(responseStr));
                if (status == null)
                    status = activationStatus.NetFail;

                MemLog.d("Activation got response", status.name());
            } else {
                status = activationStatus.NetFail;
            }
        } catch (Exception e) {
            status = activationStatus.NetFail;
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        ActivationDialogStore.showActivatingProcess();
    }

    @Override
    protected void onPostExecute(Void result) {
        // The progress dialog is removed before the status is handled, which may show another
        // activation dialog.
        DialogTools.removeDialogOfKind(DialogStore.dialogLayers.activation);
        if (status != null)
            KeyActivationManager.updateActivationStatusAndContinue(status);
    }
}
