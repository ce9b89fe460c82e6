/*
 * Shows a share dialog holding a QR code for qrContent, optionally over a background image fetched
 * from bgImageUrl, and saves that card as a JPEG in the public Pictures directory. Call
 * setShareData before showQrShare; setBuilder optionally attaches a SaveCallback. showQrShare
 * waits for the background, then showQrDialog fills in the QR code and shows the dialog.
 * savePhotoForView checks storage permissions before savePhoto writes the file. It runs once
 * automatically after the dialog appears and again after each confirmed long press. Each outcome
 * updates the save label, shows a toast and informs the callback.
 */
package com.cytavel.bundlelibrary.share.qr;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.talrelia.ckshare.dialog.ShareDialog;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.dialog.guidedialog.GuideDialog;
import com.cytavel.bundlelibrary.business.view.CustomToast;
import com.cytavel.bundlelibrary.business.view.DebouncedClickListener;
import com.cytavel.bundlelibrary.util.LoadingDialogHelper;
import com.cytavel.bundlelibrary.util.QrCodeUtil;
import com.cytavel.bundlelibrary.util.StoragePermissionHelper;
import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.publicbundle.util.DensityUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;
import java.io.File;
import java.io.FileOutputStream;

public class QrShareHelper {
    private static final String LOG_TAG = "QrShareHelper";
    /**
     * Text encoded in the QR code; showQrShare does nothing while it is empty.
     */
    private String qrContent;
    private Context context;
    /**
     * Optional background; when it is empty, the dialog is shown at once without loading anything.
     */
    private String bgImageUrl;
    private LoadingDialogHelper loadingHelper;
    /**
     * Optional listener told of save results; it may stay null.
     */
    private SaveCallback builder;

    public QrShareHelper(Context context){
        this.context = context;
        loadingHelper = new LoadingDialogHelper(getContext());
    }

    public void setShareData(String qrContent, String bgImageUrl){
        this.qrContent = qrContent;
        this.bgImageUrl = bgImageUrl;
    }


    public void showQrShare() {
        if(TextUtils.isEmpty(qrContent)){
            return ;
        }
        final View view  = LayoutInflater.from(getContext()).inflate(R.layout.view_share_qr, null);
        if (!TextUtils.isEmpty(bgImageUrl)) {
            // The dialog appears only once the background has loaded or failed to load, so the
            // loading indicator covers that wait.
            loadingHelper.showDefaultLoading();

            final ImageView bgImage = view.findViewById(R.id.qr_bg_img);
            Glide.with(getContext()).load(bgImageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    showBitmap(resource, transition);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // A failed background load still shows the dialog, with the QR code but no
                    // background image.
                    loadingHelper.dismissLoading();
                    showQrDialog(view);
                }

                private void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    loadingHelper.dismissLoading();
                    bgImage.setImageBitmap(resource);
                    showQrDialog(view);
                }
            });
        }else{
            showQrDialog(view);
        }
    }

    public void setBuilder(SaveCallback builder) {
        this.builder = builder;
    }

    private void showQrDialog(View view) {
        // The QR code is built 140 dp square, with the app logo bitmap handed to QrCodeUtil.
        Bitmap iconBit = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_share_applogo);
        Bitmap qrImage = QrCodeUtil.createQrCodeWithLogo(qrContent, DensityUtils.dp2px(getContext(), 140f), iconBit);
        final ImageView imageQr = view.findViewById(R.id.qr_img);
        imageQr.setImageBitmap(qrImage);
        final TextView tvSavePhoto = view.findViewById(R.id.save_tv);
        final RelativeLayout rllShare = view.findViewById(R.id.share_qr_rlt);

        //长按保存
        rllShare.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showSaveDialog(rllShare, tvSavePhoto);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        // An automatic save runs 500 ms later without any user action. Posting it defers it until
        // after guideDialog.show() below has attached the view, so the drawing cache comes from
        // the card as shown.
        rllShare.postDelayed(new Runnable() {
            @Override
            public void run() {
                savePhotoForView(rllShare, tvSavePhoto);
            }
        }, 500);
        GuideDialog.Builder shareBuilder = new GuideDialog.Builder(getContext());
        shareBuilder.setContentView(view);
        final GuideDialog guideDialog = shareBuilder.build();
        guideDialog.show();

        //关闭
        View closeView = view.findViewById(R.id.view_close);
        closeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                if (guideDialog.isShowing()) {
                    guideDialog.dismiss();
                }
            }
        });
    }

    private void showSaveDialog(final View view, final TextView tvSavePhoto) {
        final ShareDialog shareDialog = new ShareDialog(getContext(), R.style.qrDialog);
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.view_share_save_photo, null);
        layout.findViewById(R.id.view_dialog_save).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                // Saving starts before the confirm dialog closes. Results appear on the card's
                // save label, not in this dialog.
                savePhotoForView(view, tvSavePhoto);
                if (shareDialog.isShowing())
                    shareDialog.dismiss();
            }
        });
        layout.findViewById(R.id.view_dialog_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                if (shareDialog.isShowing())
                    shareDialog.dismiss();
            }
        });

        shareDialog.setContentView(layout);
        shareDialog.show();
    }

    /**
     * 保存二维码图片
     */
    private void savePhotoForView(final View view, final TextView tvSavePhoto) {
        try {
            // Read and write permission must both be held already to save at once. Otherwise the
            // request's callback rechecks only write permission, then either saves or reports
            // failure.
            if (AndPermission.hasPermissions(view.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                savePhoto(view, tvSavePhoto);
            } else {
                Action<List<String>> refusedAction = new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            onSaveFailed(tvSavePhoto);
                        } else {
                            savePhoto(view, tvSavePhoto);
                        }
                    }
                };
                StoragePermissionHelper.INSTANCE.requestStorage(view.getContext(), refusedAction);
            }
        } catch (Exception e) {
            // Exceptions here are only logged, so neither the label nor the SaveCallback learns of
            // them.
            AppLogger.error(LOG_TAG, "h5 savePhotoForView error", e);
        }
    }

    /**
     * 保存图片
     */
    private void savePhoto(View view, TextView tvSavePhoto) {
        FileOutputStream fos = null;
        try {
            // The image is the card view's drawing cache, so it holds whatever the card shows,
            // background and QR code included. A null cache makes compress throw, which leads to
            // onSaveFailed.
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
            // The result of mkdir is not checked. If the directory is still missing, the
            // FileOutputStream below throws and the catch reports failure.
            if (!dir.exists()) {
                dir.mkdir();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(dir, fileName);
            fos = new FileOutputStream(file);
            // JPEG at quality 100. Any write or flush error reaches the catch before a success
            // toast can be shown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            view.destroyDrawingCache();
            CustomToast.makeText(getContext(), getContext().getText(R.string.share_save), Toast.LENGTH_SHORT).show();

            // 通知图库扫描新文件
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            // On success the label switches to the saved text and the callback's onSaved runs.
            tvSavePhoto.setText(getContext().getText(R.string.saved_and_share));
            if (builder != null) {
                builder.onSaved();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onSaveFailed(tvSavePhoto);
        } finally {
            // Close errors are ignored, because the result was already reported in the try or the
            // catch.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }

            }

        }
    }

    private void onSaveFailed(TextView tvSavePhoto) {
        try {
            // Failure puts the long-press prompt back on the label, so the user can retry with a
            // long press.
            tvSavePhoto.setText(getContext().getText(R.string.save_long_click));
            CustomToast.makeText(getContext(), getContext().getText(R.string.share_save_fail), Toast.LENGTH_SHORT).show();
            if (builder != null) {
                builder.onSaveFailed();
            }
        } catch (Exception e) {
            AppLogger.error(LOG_TAG, "h5 saveFail error", e);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Results of a save attempt. onSaved comes after the file is written and the gallery notified;
     * onSaveFailed comes after denied write permission or any exception in savePhoto.
     */
    public interface SaveCallback {
        void onSaved();

        void onSaveFailed();
    }
}
