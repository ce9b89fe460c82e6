/*
 * Connects a TargetCenterView to the views in its inflated layout. Each required view is found by
 * id under the source view, cast to the field's type and stored in the target's field. The message
 * and navigation views also get debouncing click listeners that call the target's handler methods.
 * Those two views are kept here so unbind can detach the listeners. unbind clears every assigned
 * field and may run only once.
 */
package com.cytavel.bundlelibrary.business.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cytavel.bundlelibrary.R;

public class TargetCenterView_ViewBinding implements Unbinder {
  private TargetCenterView target;

  private View viewTargetTopMsg;

  private View viewTargetTopNavi;

  public TargetCenterView_ViewBinding(TargetCenterView target) {
    // Uses the target itself as the root to search, matching views inflated into the target.
    this(target, target);
  }

  public TargetCenterView_ViewBinding(final TargetCenterView target, View source) {
    this.target = target;

    target.refreshImgView = Utils.findRequiredViewAsType(source, R.id.target_refresh_img, "field 'refreshImgView'", ImageView.class);
    target.lineImgView = Utils.findRequiredViewAsType(source, R.id.view_bottom_img, "field 'lineImgView'", ImageView.class);
    target.topLltView = Utils.findRequiredViewAsType(source, R.id.view_top_llt, "field 'topLltView'", LinearLayout.class);
    target.infoLltView = Utils.findRequiredViewAsType(source, R.id.target_top_info, "field 'infoLltView'", LinearLayout.class);
    // One lookup serves both the field and the click handler, and the description string names
    // both for the error raised when the view is missing.
    View view = Utils.findRequiredView(source, R.id.target_top_msg, "field 'msgTxtView' and method 'onMessageClick'");
    target.msgTxtView = Utils.castView(view, R.id.target_top_msg, "field 'msgTxtView'", TextView.class);
    viewTargetTopMsg = view;
    // The debouncing listener ignores a click that follows another too quickly, then calls
    // onMessageClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.target_top_navi, "field 'naviTxtView' and method 'onTargetNaviClick'");
    target.naviTxtView = Utils.castView(view, R.id.target_top_navi, "field 'naviTxtView'", TextView.class);
    viewTargetTopNavi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTargetNaviClick();
      }
    });
    target.splitView = Utils.findRequiredView(source, R.id.target_info_split, "field 'splitView'");
    target.flTopInfo = Utils.findRequiredViewAsType(source, R.id.fl_top_info, "field 'flTopInfo'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    TargetCenterView target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshImgView = null;
    target.lineImgView = null;
    target.topLltView = null;
    target.infoLltView = null;
    target.msgTxtView = null;
    target.naviTxtView = null;
    target.splitView = null;
    target.flTopInfo = null;

    // Listeners are removed so the views no longer reach the target through the anonymous
    // listeners.
    viewTargetTopMsg.setOnClickListener(null);
    viewTargetTopMsg = null;
    viewTargetTopNavi.setOnClickListener(null);
    viewTargetTopNavi = null;
  }
}
