/*
 * Tracks, per string key, one current dialog and a waiting list, so dialogs that share a key show
 * one at a time, ordered by level. showDialog shows a dialog at once when the key has none. A
 * higher level dialog replaces and queues the current one; lower or equal ones are queued.
 * dismissDialog promotes the highest waiting dialog when the current one closes. LevelDialog
 * reaches these methods through register and dismiss, and clear drops all state for a key. State
 * lives in plain HashMaps on a lazily created singleton.
 */
package com.cytavel.bundlelibrary.business.dialog;

import com.cytavel.publicbundle.logger.AppLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * level越大，等级越高
 */

public class DialogLevelManager {
    private static final String TAG = "DialogLevelSupport";

    // 主Dialog
    private final Map<String, LevelDialog> dialogsByKey = new HashMap<>();

    // 待展示的Dialog
    private final Map<String, List<LevelDialog>> waitingQueues = new HashMap<>();

    private static DialogLevelManager INSTANCE = null;

    private DialogLevelManager() {
    }

    public static DialogLevelManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DialogLevelManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DialogLevelManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Example: level 2 is current and showing; a level 3 dialog hides 2, becomes current and
     * pushes 2 into the queue. A level 2 or level 1 dialog is only queued, because the test is
     * strictly greater.
     */
    public void showDialog(String key, LevelDialog levelDialog) {
        LevelDialog parent = dialogsByKey.get(key);
        if (parent == null) {
            levelDialog.show();
            dialogsByKey.put(key, levelDialog);
            return;
        }
        if (parent.isShowing()) {
            // 判断优先级
            if (levelDialog.getLevel() > parent.getLevel()) {
                // Uses hide, not dismiss, so LevelDialog.dismiss does not call back into the
                // manager and the dialog can be shown again later.
                parent.hide();
                displayDialog(key, levelDialog);
                enqueue(key, parent);
            } else {
                enqueue(key, levelDialog);
            }
        } else { // 父dialog不显示，说明出现异常
            // Reached when the recorded dialog is no longer showing, for example after it was
            // dismissed with an empty queue. The new dialog joins the queue and one dialog is
            // picked from it.
            AppLogger.e(TAG, "case wrong situation");
            dialogsByKey.remove(key);
            List<LevelDialog> dialogs = getOrCreateQueue(key);
            dialogs.add(levelDialog);
            // 找出数组中第一个级别比当前Dialog高的Dialog，没有则为当前Dialog
            for (int i = 0; i < dialogs.size(); i++) {
                // Picks the first queued dialog with a strictly higher level than the new one, not
                // the highest; if none is higher, parent ends as the last element, which is the
                // new dialog. Example: [1,4] plus new 3 gives [1,4,3]; 4 is shown and 3 stays
                // queued. [1] plus 3 shows 3.
                parent = dialogs.get(i);
                if (parent != null && parent.getLevel() > levelDialog.getLevel()) {
                    break;
                }
            }
            if (dialogs.contains(parent)) {
                dialogs.remove(parent);
            }
            // The dialog recorded before this branch is neither queued nor dismissed here; it is
            // simply replaced.
            displayDialog(key, parent);
        }
    }

    /**
     * 展示Dialog
     */
    private void displayDialog(String key, LevelDialog levelDialog) {
        // Recorded as current before show; hiding or queueing the previous current dialog is left
        // to the caller.
        dialogsByKey.put(key, levelDialog);
        levelDialog.show();
    }

    // 获取当前队列，若不存在创建新的等待队列
    private List<LevelDialog> getOrCreateQueue(String key) {
        // Because the queue is created on demand, removeFromQueue on a key that has no queue
        // leaves an empty list behind.
        List<LevelDialog> dialogList = waitingQueues.get(key);
        if (dialogList == null) {
            dialogList = new CopyOnWriteArrayList<>();
            waitingQueues.put(key, dialogList);
        }
        return dialogList;
    }

    /**
     * 放入等待队列
     */
    private void enqueue(String key, LevelDialog dialog) {
        getOrCreateQueue(key).add(dialog);
    }

    /**
     * 从等待队列移除
     */
    private void removeFromQueue(String key, LevelDialog dialog) {
        getOrCreateQueue(key).remove(dialog);
    }

    /**
     * The dismissed dialog is removed from the queue only when it is not the current one. When the
     * current one is dismissed, the highest-level waiting dialog is shown. Scanning from the end means equal levels favour
     * the latest entry, e.g. levels [2,3,3] pick the last 3.
     */
    public void dismissDialog(String key, LevelDialog levelDialog) {
        LevelDialog parent = dialogsByKey.get(key);
        if (parent == null) {
            return;
        }
        // A dismissed dialog that is not current is treated as a waiting one; removing a dialog
        // that is not in the list changes nothing.
        if (parent != levelDialog) {
            // 不是主Dialog，从等待队列移除
            removeFromQueue(key, levelDialog);
            return;
        }
        List<LevelDialog> dialogList = waitingQueues.get(key);
        // With no queue, or an empty one, the dismissed dialog stays recorded as current.
        if (dialogList == null) {
            return;
        }
        // 找出等待队列中级别最高的Dialog并显示
        LevelDialog winner = null;
        for (int i = dialogList.size() - 1; i >= 0; i--) {
            LevelDialog dialog = dialogList.get(i);
            if (winner == null || dialog.getLevel() > winner.getLevel()) {
                winner = dialog;
            }
        }
        if (winner != null) {
            AppLogger.debug("找到WaitForShowDialog" + winner);
            // The winner is shown and recorded as the current dialog for the key.
            displayDialog(key, winner);
            dialogList.remove(winner);
            AppLogger.debug("wait For Show 显示后" + dialogList.size());
        }
    }

    /**
     * 清除Dialog
     */
    public void clear(String key) {
        DialogLevelManager manager = DialogLevelManager.getInstance();
        Map<String, LevelDialog> dialogsByKey = manager.dialogsByKey;
        Map<String, List<LevelDialog>> waitingQueues = manager.waitingQueues;
        LevelDialog dt = dialogsByKey.get(key);
        if (dt != null) {
            dt.dismiss();
            dialogsByKey.remove(key);
        }
        List<LevelDialog> dialogList = waitingQueues.get(key);
        if (dialogList != null) {
            dialogList.clear();
        }
        waitingQueues.remove(key);
    }
}
