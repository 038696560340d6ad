/*
 * Holds one current channel's name together with the three display flags that
 * CurrentChannelAdapter reads on each bind.
 */
package com.evrotix.ui.tag;

/**
 * 当前频道列表中的一项：频道名、删除按钮和新标记的显示状态
 */

public class MessageItem {
    /**
     * showNew gates newflag: CurrentChannelAdapter shows the new marker only when both are true. btn_clear
     * controls the delete icon.
     */
    private boolean showNew = false;
    private String item;
    private boolean btn_clear;
    private boolean newflag;

    /**
     * Argument order is name, delete-icon flag, new flag, showNew; TagActivity builds restored
     * channels as (name, false, false, false) and newly added ones as (name, true, true, false).
     */
    public MessageItem(String item, boolean btn_clear, boolean newflag, boolean showNew) {
        this.item = item;
        this.btn_clear = btn_clear;
        this.newflag = newflag;
        this.showNew = showNew;
    }

    public String getItem() {
        return item;
    }

    public boolean isBtn_clear() {
        return btn_clear;
    }

    public boolean isNewflag() {
        return newflag;
    }

    public void setBtn_clear(boolean btn_clear) {
        this.btn_clear = btn_clear;
    }

    public void setNewflag(boolean newflag) {
        this.newflag = newflag;
    }

    public void setShowNew (boolean showNew){this.showNew = showNew;}

    public boolean getShowNew(){return showNew;}
}
