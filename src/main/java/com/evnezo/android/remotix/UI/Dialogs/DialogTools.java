package com.evnezo.android.remotix.UI.Dialogs;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evnezo.android.remotix.ActivityTracker;
import com.evnezo.android.remotix.Dispatcher;
import com.evnezo.crashreporter.MemLog;

/**
 * Static helpers that keep at most one dialog per DialogStore layer, found by the layer's tag, on
 * the activity that ActivityTracker.getGood() returns.
 */
public abstract class DialogTools {

    /**
     * Replaces the dialog currently shown on the given layer with a new one built from the model.
     * If no dialog with this tag is currently opened, opens it.
     *
     * @param model model the new GenericDialogFragment is built from
     * @param layerToUse as DialogStore.dialogLayer
     * @param alert if defined, reported to the Dispatcher as presented or not
     */
    public static void replaceDialogOfKind(final GenericDialogModel model, final DialogStore.dialogLayers layerToUse, final Dispatcher.alert alert) {
        final Activity activity = ActivityTracker.getGood();
        MemLog.d("DialogStore", String.format("forceDialogWithTag(%s//%s//%s//%s)", activity == null ? "activity is null" : "activity is " + activity.getLocalClassName(),
                layerToUse.tag,
                model == null ? "null model" : model.title,
                alert == null ? "no alert" : alert));
        // Without an AppCompatActivity nothing is shown, and the alert is reported as not
        // presented right away on the calling thread. Otherwise it is reported later, on the UI
        // thread.
        if (activity != null && activity instanceof AppCompatActivity) {
            activity.runOnUiThread(() -> {
                final AppCompatActivity activity1 = (AppCompatActivity)activity;
                FragmentManager fragmentManager = activity1.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The old dialog is removed in the same transaction that adds the new one, so the
                // tag never belongs to two fragments at once.
                final Fragment prevFragment = fragmentManager.findFragmentByTag(layerToUse.tag);
                if (prevFragment != null) {
                    transaction.remove(prevFragment);
                }
                GenericDialogFragment fragment = GenericDialogFragment.get(model);
                // show() commits the transaction itself, so no separate commit follows.
                fragment.show(transaction, layerToUse.tag);

                // Runs the commit now, so the dialog is already added, and findable by
                // isThereAnyDialog, before it is reported as presented.
                fragmentManager.executePendingTransactions();

                Dispatcher.get().didPresentAlertView(true, alert);
            });

        } else {
            Dispatcher.get().didPresentAlertView(false, alert);
        }
    }

    public static void replaceDialogOfKind(final GenericDialogModel model, final DialogStore.dialogLayers layerToUse) {
        replaceDialogOfKind(model, layerToUse, null);
    }

    /**
     * Unlike replaceDialogOfKind, this and the methods below run on the caller's thread and do not
     * post to the UI thread.
     */
    public static void removeEverything() {
        Activity activity = ActivityTracker.getGood();
        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity activity1 = (AppCompatActivity) activity;
            FragmentManager fragmentManager = activity1.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment prevFragment;
            // All layers are cleared in one transaction. It is committed even when no layer held a
            // dialog.
            for (int i = 0; i < DialogStore.dialogLayers.values().length; i++) {
                prevFragment = fragmentManager.findFragmentByTag(DialogStore.dialogLayers.values()[i].tag);
                if (prevFragment != null) {
                    transaction.remove(prevFragment);
                }
            }
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    public static void removeDialogOfKind(DialogStore.dialogLayers kind) {
        Activity activity = ActivityTracker.getGood();
        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity activity1 = (AppCompatActivity) activity;
            FragmentManager fragmentManager = activity1.getSupportFragmentManager();
            // When no fragment holds the tag, nothing is committed.
            Fragment fragment = fragmentManager.findFragmentByTag(kind.tag);
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    /**
     * True as soon as any layer tag has a fragment. False when there is no AppCompatActivity.
     */
    public static boolean isThereAnyDialog() {
        Activity activity = ActivityTracker.getGood();
        if (activity != null && activity instanceof AppCompatActivity) {
            AppCompatActivity activity1 = (AppCompatActivity) activity;
            FragmentManager fragmentManager = activity1.getSupportFragmentManager();
            Fragment prevFragment;
            for (int i = 0; i < DialogStore.dialogLayers.values().length; i++) {
                prevFragment = fragmentManager.findFragmentByTag(DialogStore.dialogLayers.values()[i].tag);
                if (prevFragment != null) {
                    return true;
                }
            }
        }

        return false;
    }

}
