package com.evnezo.android.remotix.FT.LiveData.Tab;

public class LDUI extends LDVM {
    private ui current = ui.showList;

    public LDUI(FileListFragmentVM vm) {
        super(vm);
    }

    public static enum ui {
        showList,
        showContent,
        showPermissionAlert,
    }

    /**
     * Also posted as an LDProgress whose result is 0.
     */
    public void setCurrent(ui current) {
        this.current = current;
        setValue(new LDProgress(current));
    }

    public ui current() {
        return current;
    }
}
