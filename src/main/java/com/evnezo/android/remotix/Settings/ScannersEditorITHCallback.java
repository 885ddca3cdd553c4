package com.evnezo.android.remotix.Settings;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RXApp;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.remotix.client.serverlist.RXNetScanner;

import java.util.ArrayList;

/**
 * Drives drag and swipe on the editor list. Each action is passed on to the adapter.
 */
class ScannersEditorITHCallback extends ItemTouchHelper.Callback {
    private final ScannersEditorAdapter mAdapter;
    private final int COLOR_PRIMARY_WEAK;
    
    ScannersEditorITHCallback(ScannersEditorAdapter adapter) {
        // The highlight colour is resolved once, here, rather than on every drag.
        COLOR_PRIMARY_WEAK = ResourcesCompat.getColor(RXApp.get().getResources(), R.color.primary_color_weak, null);
        mAdapter = adapter;
    }
    
    @Override public boolean isLongPressDragEnabled() {
        return true;
    }
    
    @Override public boolean isItemViewSwipeEnabled() {
        return true;
    }
    
    /**
     * Headers can be neither dragged nor swiped. In a group with fewer than 2 scanners, stored
     * rows are locked and nearby rows can only be swiped. The "__allServers__" stored row can
     * never be swiped, whatever the count.
     */
    @Override public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int swipeFlags, dragFlags;
        
        ScannersEditorAdapter.scannerLocEditor sloc = new ScannersEditorAdapter.scannerLocEditor(mAdapter.getCurrentMode(), viewHolder.getAdapterPosition());
        switch (sloc.viewType) {
            case 1: dragFlags = swipeFlags = 0; break;
            default: {
                ArrayList<RXNetScanner> list = ServerListWrapper.getScanners(sloc.group);
                int scannerCount = list.size();
                // at most 1 scanner remains
                if (scannerCount < 2) {
                    switch (sloc.group) {
                        case allStored:  dragFlags = swipeFlags = 0; break;
                        case allNearby:  dragFlags = 0; swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END; break;
                        default:
                            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                            break;
                    }
                // plenty of scanners
                } else {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                }
                
                if (sloc.group == ServerListWrapper.listMode.allStored) {
                    RXNetScanner scn = list.get(sloc.scannerIndexServerList);
                    NString UID = scn.scannerUID();
                    
                    if (UID.jString().equalsIgnoreCase("__allServers__"))
                        swipeFlags = 0;
                }
            } break;
        }
        
        return makeMovementFlags(dragFlags, swipeFlags);
    }
    
    /**
     * A false return from dragMove tells ItemTouchHelper the move was refused.
     */
    @Override public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return mAdapter.dragMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }
    
    /**
     * Swiping only opens the delete dialog through dragDelete. The row is not removed here.
     */
    @Override public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.dragDelete(viewHolder.getAdapterPosition());
    }
    
    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades with the cube of the remaining width. Halfway across gives 0.5^3 = 0.125, so
            // the row is nearly gone early. Translation is set by hand instead of calling super.
            final float alpha = (float)Math.pow(1.0f - (Math.abs(dX) / ((ScannersAdapterGeneral.scannerHolder)viewHolder).root.getWidth()), 3.0);
            ((ScannersAdapterGeneral.scannerHolder)viewHolder).root.setAlpha(alpha);
            ((ScannersAdapterGeneral.scannerHolder)viewHolder).root.setTranslationX(dX);
        } else {
            super.onChildDraw(c,recyclerView,viewHolder,dX,dY,actionState,isCurrentlyActive);
        }
    }
    
    /**
     * viewHolder is null when the state returns to idle. sh is dereferenced only for non-idle
     * states.
     */
    @Override public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // if action == drag ... highlight the dragged cell
        ScannersAdapterGeneral.scannerHolder sh = (ScannersAdapterGeneral.scannerHolder)viewHolder;
    
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            sh.divider.setVisibility(View.GONE);
            sh.cover.setBackgroundColor(COLOR_PRIMARY_WEAK);
        }
        // Keeps the last non-idle state so clearView can tell a finished drag from a swipe.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE)
            sh.lastActionState = actionState;
        super.onSelectedChanged(viewHolder, actionState);
    }
    
    /**
     * The full refresh runs only after a drag, because dividers and positions computed per row go
     * stale after moves.
     */
    @Override public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // this is how you get the regular state back after draggin
        ((ScannersAdapterGeneral.scannerHolder)viewHolder).root.setAlpha(1.0f);
        ((ScannersAdapterGeneral.scannerHolder)viewHolder).divider.setVisibility(View.VISIBLE);
        ((ScannersAdapterGeneral.scannerHolder)viewHolder).cover.setBackgroundColor(Color.TRANSPARENT);
        // refresh the whole list after a drag
        if (((ScannersAdapterGeneral.scannerHolder)viewHolder).lastActionState == ItemTouchHelper.ACTION_STATE_DRAG)
            mAdapter.notifyDataSetChanged();
    }
}
