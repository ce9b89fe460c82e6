/*
 * Dialog with a tag and a level that goes through DialogLevelManager. register stores both and
 * asks the manager to show or queue the dialog. dismiss first closes the dialog, then tells the
 * manager, so a dialog waiting under the same tag can appear. Calling show directly bypasses the
 * manager.
 */
package com.cytavel.bundlelibrary.business.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 定义Dialog优先级
 */
public class LevelDialog extends Dialog {

    private String tag;

    private int level;

    public LevelDialog(Context context) {
        super(context);
    }

    public LevelDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LevelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A dialog never registered has a null tag and dismisses without touching the manager.
        if (this.tag != null) {
            DialogLevelManager.getInstance().dismissDialog(this.tag, this);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The level must be set before showDialog, since the manager compares it there; until register
     * runs, the level is 0.
     */
    public void register(String tag, int level) {
        this.tag = tag;
        this.level = level;
        DialogLevelManager.getInstance().showDialog(tag, this);
    }

    @Override
    public void hide() {
        // Hiding does not notify the manager, so a hidden dialog keeps its place as current or
        // waiting.
        super.hide();
    }

    public String getTag() {
        return tag;
    }

    public int getLevel() {
        return level;
    }
}
