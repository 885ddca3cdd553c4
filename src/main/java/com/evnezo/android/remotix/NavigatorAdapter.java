package com.evnezo.android.remotix;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.Settings.ScannersAdapterGeneral;
import com.evnezo.crashreporter.MemLog;
import com.evnezo.remotix.client.serverlist.RXNetScanner;

/**
 * Rows are laid out as follows: position 0 is the stored header, then one row per stored scanner,
 * then the nearby header, then one nearby scanner. For example, with 3 stored scanners: 0 is the
 * header, 1-3 are stored indexes 0-2, 4 is the nearby header, and 5 is nearby index 0.
 */
public class NavigatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static private final String TAG = "NavigatorAdapter";

    private static class scannerLocNavigator extends ScannersAdapterGeneral.scannerLoc {
        public scannerLocNavigator (int absolutePosition) {
            int storedCount = (int) ServerListWrapper.getServerList().storedScanners().count();
            if (absolutePosition == 0) {
                //сегмент всех зар
                scannerIndexServerList = -1; //не применимо
                // viewType 1 is a group header and 2 is a scanner row. Headers carry no scanner
                // index.
                viewType = 1;
                group = ServerListWrapper.listMode.allStored;
            }
            else if (absolutePosition <= storedCount) {
                scannerIndexServerList = absolutePosition - 1;
                viewType = 2;
                group = ServerListWrapper.listMode.allStored;
            }
            else if (absolutePosition == storedCount + 1) {
                scannerIndexServerList = -1; //не применимо
                viewType = 1;
                group = ServerListWrapper.listMode.allNearby;
            }
            else {
                // This skips the stored block and both headers. For example, with 3 stored
                // scanners, position 5 gives 5-1-3-1 = 0.
                scannerIndexServerList = absolutePosition - 1 - storedCount - 1;
                viewType = 2;
                group = ServerListWrapper.listMode.allNearby;
            }
            //==========================

            // а теперь - разделитель
            // - на последней записи - нету
            // - после нее - ессно тоже нет
            if (viewType == 2) {
                // Every scanner row gets a divider except the last row.
                needDivider = absolutePosition < (itemCount() - 1);
            }
        }
    }

    //--------------

    private static long itemCount() {
       // The count is stored scanners plus the 2 group headers plus 1 nearby scanner. Each call
       // reads the stored count anew.
       return (ServerListWrapper.getServerList().storedScanners().count()) //plus нулевой сканер всех минипклиентов
               + 2 //как минимум - это 2 сесии - группировки
               + 1 //как минимум - это 1 скнер в режиме "все обнаруженные"
       ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup,
            int viewType
    ) {
        return ScannersAdapterGeneral.createViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder,
            int position
    ) {
        // The position is mapped again on each bind, so it follows the current stored count.
        scannerLocNavigator loc = new scannerLocNavigator(position);
        ScannersAdapterGeneral.bindViewHolder(holder, loc, mScannerClickListener, ScannersAdapterGeneral.application.navigator);
    }

    @Override
    public int getItemCount() {
        return (int) itemCount();
    }

    @Override
    public int getItemViewType(int position) {
        scannerLocNavigator loc = new scannerLocNavigator(position);
        return loc.viewType;
    }

    private final View.OnClickListener mScannerClickListener = (v) -> {
        MemLog.d(TAG, "scanner just clicked");

        // The clicked view's tag holds the scanner UID as a Java string.
        NString scannerUID = NString.stringWithJString((String) v.getTag());
        final RXNetScanner scanner = ServerListWrapper.getServerList().scannerByUID(scannerUID);

        MainActivity.currentInstance().changeSelectedScanner(scanner);
    };
}
