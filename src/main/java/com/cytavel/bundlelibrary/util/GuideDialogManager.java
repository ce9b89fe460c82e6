/*
 * Shows guide dialogs built from images, titles and messages through a single process-wide
 * instance. That instance keeps the current GuideDialog in one field. Each show call builds a
 * GuideDialogView and a builder, but it builds and shows a dialog only when none is showing;
 * otherwise the new view is dropped. The cancel listeners dismiss whichever dialog the field holds
 * at that moment.
 */
package com.cytavel.bundlelibrary.util;

import android.content.Context;

import com.cytavel.bundlelibrary.business.dialog.guidedialog.GuideDialog;
import com.cytavel.bundlelibrary.business.dialog.guidedialog.entity.GuideInfo;
import com.cytavel.bundlelibrary.business.dialog.guidedialog.view.GuideDialogView;

import java.util.ArrayList;

public class GuideDialogManager {
    /**
     * Eagerly created singleton. The dialog field is shared by every caller and still refers to
     * the last dialog after it is dismissed.
     */
    private static GuideDialogManager instance = new GuideDialogManager();

    private GuideDialog dialog;

    private GuideDialogManager() {
    }

    public static GuideDialogManager getInstance() {
        return instance;
    }

    /**
     * 展示单张引导图
     *
     * @param context
     * @param title        引导图标题
     * @param message      引导图描述
     */
    public void showSingleImageGuide(Context context, String title, String message, int image) {
        GuideDialogView guideDialogView = new GuideDialogView(context);
        GuideInfo guideInfo = new GuideInfo();
        guideInfo.setCanClick(false);
        guideInfo.setTitle(title);
        guideInfo.setMessage(message);
        guideInfo.setImage(image);
        guideDialogView.setSingleImage(guideInfo);

        guideDialogView.setOnCancelListener(new GuideDialogView.OnCancelListener() {
            @Override
            public void onCancel() {
                // Dismisses the dialog currently stored in the field. Normally this is the one
                // built with this view, since a new dialog is built only when none is showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        GuideDialog.Builder builder = new GuideDialog.Builder(context);
        builder.setContentView(guideDialogView);

        // A dialog that is already showing takes priority. The view and builder created above are
        // discarded and the earlier guide stays on screen.
        if(dialog == null || !dialog.isShowing()){
            dialog = builder.build();
            dialog.show();
        }
    }

    /**
     * 展示引导图
     *
     * @param context
     * @param images   引导图，以数组形式传递
     */
    public void showGuide(Context context, ArrayList<Object> images) {
        showGuideWithMessages(context, null, images);
    }

    /**
     * 展示引导图
     *
     * @param context
     * @param messageList  引导图描述列表
     * @param images   引导图，以数组形式传递
     */
    public void showGuideWithMessages(Context context, ArrayList<String> messageList, ArrayList<Object> images) {
        showGuideWithTitlesAndMessages(context, null, messageList, images);
    }

    /**
     * 展示引导图
     *
     * @param context
     * @param titles       引导图标题列表
     * @param messageList  引导图描述列表
     * @param images       引导图，以数组形式传递
     */
    public void showGuideWithTitlesAndMessages(Context context,
                                               ArrayList<String> titles,
                                               ArrayList<String> messageList,
                                               ArrayList<Object> images) {
        ArrayList<GuideInfo> guideInfoList = new ArrayList<>();
        // Builds one GuideInfo per image, so images must be non-null. Titles and messages pair up
        // by index, and null or shorter lists leave later pages without them. Example: three
        // images with one title give a title only on page 0.
        for (int index = 0; index < images.size(); index++) {
            GuideInfo item = new GuideInfo();
            item.setCanClick(false);
            item.setImage(images.get(index));
            if (titles != null && index < titles.size())
                item.setTitle(titles.get(index));
            if (messageList != null && index < messageList.size())
                item.setMessage(messageList.get(index));
            // Every page here gets a message size of 15. The single-image path does not set it.
            item.setMessageDimens(15);
            guideInfoList.add(item);
        }

        GuideDialogView guideDialogView = new GuideDialogView(context);
        // Touching outside does not close the multi-page guide, so it is closed through the cancel
        // listener.
        guideDialogView.setCanceledOnTouchOutside(false);
        guideDialogView.setGuideImages(guideInfoList);

        guideDialogView.setOnCancelListener(new GuideDialogView.OnCancelListener() {
            @Override
            public void onCancel() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        GuideDialog.Builder builder = new GuideDialog.Builder(context);
        builder.setContentView(guideDialogView);
        if(dialog == null || !dialog.isShowing()){
            dialog = builder.build();
            dialog.show();
        }
    }
}
