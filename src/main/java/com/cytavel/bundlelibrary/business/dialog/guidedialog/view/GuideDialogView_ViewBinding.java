/*
 * Binds GuideDialogView's four layout views to its package-private fields by id and clears them
 * again on unbind. Construction looks up each view under the given root and fails if an id is
 * missing or the view has another type. unbind nulls the fields and may be called only once.
 */
package com.cytavel.bundlelibrary.business.dialog.guidedialog.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.view.WrapContentHeightViewPager;

public class GuideDialogView_ViewBinding implements Unbinder {

    private GuideDialogView target;

    /**
     * Uses the target itself as the search root, which works because GuideDialogView inflates its
     * layout into itself.
     */
    public GuideDialogView_ViewBinding(GuideDialogView target) {
        this(target, target);
    }

    public GuideDialogView_ViewBinding(GuideDialogView target, View source) {

        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.guide_content_vp, "field 'viewPager'",
                    WrapContentHeightViewPager.class);
        target.singleLltView = Utils.findRequiredViewAsType(source, R.id.guide_single_llt,
                            "field 'singleLltView'", LinearLayout.class);
        target.bottomLltView = Utils.findRequiredViewAsType(source, R.id.guide_bottom_llt,
                            "field 'bottomLltView'", LinearLayout.class);
        target.closeImgView = Utils.findRequiredViewAsType(source, R.id.guide_close, "field 'closeImgView'",
                            ImageView.class);
    }

    @Override
    public void unbind() {

        GuideDialogView target = this.target;
        // A second unbind finds target already null and throws, so each binding is released at
        // most once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

            target.viewPager = null;
            target.singleLltView = null;
            target.bottomLltView = null;
            target.closeImgView = null;

    }
}
