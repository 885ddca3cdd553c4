package com.evnezo.android.remotix.Activation;

import android.text.Editable;
import android.text.InputType;

import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.android.remotix.UI.Dialogs.DialogTools;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogFragment;
import com.evnezo.android.remotix.UI.Dialogs.GenericDialogModel;

/**
 * Methods that construct dialogs for activation needs
 */
@SuppressWarnings("SameParameterValue")
public abstract class ActivationDialogStore extends DialogStore {

    /**
     * "Try again" reopens the key prompt rather than repeating the request, so the user can
     * correct the key first.
     */
    public static void showActivationDialog(String message) {
        String atitle = NLocalized.localize("Error", "[droid] key activation fail dialog title");
        String aMessage = message;
        String aBtnOK = NLocalized.localize("Try again", "[droid] key activation fail dialog button");
        String aBtnCancel = NLocalized.localize("Exit", "[droid] key activation fail dialog button");

        GenericDialogModel model = new GenericDialogModel(atitle, aMessage, false);
        model.addPositiveBTN(aBtnOK, new GenericDialogFragment.ActionListener() {
            @Override
            public void onAction(GenericDialogFragment dialogFragment) {
                showAskActivationKey();
            }
        });
        model.addNegativeBTN(aBtnCancel, new GenericDialogFragment.ActionListener() {
            @Override
            public void onAction(GenericDialogFragment dialogFragment) {
                dialogFragment.getActivity().finish();
            }
        });

        // Cancelling counts as Exit and finishes the activity, so the app cannot be used past a
        // failed activation without one of the buttons.
        model.setOnCancelListener(new GenericDialogFragment.ActionListener() {
            @Override
            public void onAction(GenericDialogFragment dialogFragment) {
                dialogFragment.getActivity().finish();
            }
        });

        // All activation dialogs share this layer, so each one replaces whichever activation
        // dialog is showing.
        DialogTools.replaceDialogOfKind(model, dialogLayers.activation);
    }

    public static void showAskActivationKey() {
        String atitle = NLocalized.localize("Activation", "[droid] ask activation key title");
        String editHint = NLocalized.localize("Enter key", "[droid] ask activation key dialog edit text");
        String aBtnOK = NLocalized.localize("OK", "");
        String aBtnCancel = NLocalized.localize("Exit", "[droid] ask activation key dialog button");

        GenericDialogModel model = new GenericDialogModel(atitle, null, false);
        // The field is prefilled with the last stored key. The visible-password variation shows
        // the key unmasked and without text suggestions.
        model.addEditText1(KeyActivationManager.getUsedActivationKey(), editHint, InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        model.addPositiveBTN(aBtnOK, new GenericDialogFragment.ActionListener() {
            @Override
            public void onAction(GenericDialogFragment dialogFragment) {
                // Without text an empty key is passed on, and the request then carries only the
                // hardware fields.
                String key = "";
                Editable editText = dialogFragment.dialogEditText1.getText();
                if (editText != null)
                    key = editText.toString();
                // Dismissing first leaves the layer free for the progress dialog that the task
                // shows in onPreExecute.
                dialogFragment.dismiss();
                KeyActivationManager.updateUsedActivationKeyAndTryActivate(key);
            }
        });
        model.addNegativeBTN(aBtnCancel, new GenericDialogFragment.ActionListener() {
            @Override
            public void onAction(GenericDialogFragment dialogFragment) {
                dialogFragment.getActivity().finish();
            }
        });
        model.setOnCancelListener(new GenericDialogFragment.ActionListener() {
            @Override
            public void onAction(GenericDialogFragment dialogFragment) {
                dialogFragment.getActivity().finish();
            }
        });

        DialogTools.replaceDialogOfKind(model, dialogLayers.activation);
    }

    /**
     * This dialog has no buttons; cancelling it finishes the activity. The task removes it in
     * onPostExecute.
     */
    public static void showActivatingProcess() {
        String atitle = NLocalized.localize("Connecting to activation server...", "[droid] activation progress dialog title");

        // Cancel finishes the activity, as in the other activation dialogs.
        GenericDialogModel model = new GenericDialogModel(atitle, null, false);
        model.setOnCancelListener(new GenericDialogFragment.ActionListener() {
            @Override
            public void onAction(GenericDialogFragment dialogFragment) {
                dialogFragment.getActivity().finish();
            }
        });

        DialogTools.replaceDialogOfKind(model, dialogLayers.activation);
    }
}
