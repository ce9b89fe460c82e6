/*
 * Wires the six @BindView fields of ManualOpenLockActivity to their views by id and clears them
 * again on unbind. findRequiredViewAsType fails if an id is missing or its view has the wrong
 * type. unbind may be called only once per binding.
 */
package com.cytavel.bundlelibrary.business.scancode.manual;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.scancode.view.SlideLockView;
import com.cytavel.bundlelibrary.business.view.InputGroup;

public class ManualOpenLockActivity_ViewBinding implements Unbinder {
  private ManualOpenLockActivity target;

  public ManualOpenLockActivity_ViewBinding(ManualOpenLockActivity target) {
    // The decor view is the root of the activity's window, so any id in the inflated layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  public ManualOpenLockActivity_ViewBinding(ManualOpenLockActivity target, View source) {
    this.target = target;

    target.msgErrorBikeNoTV = Utils.findRequiredViewAsType(source, R.id.msg_error_bike_no, "field 'msgErrorBikeNoTV'", TextView.class);
    target.inputGroup = Utils.findRequiredViewAsType(source, R.id.input_code_group, "field 'inputGroup'", InputGroup.class);
    target.openLockInfoTV = Utils.findRequiredViewAsType(source, R.id.info_open_lock, "field 'openLockInfoTV'", TextView.class);
    target.inputCodeInfoTV = Utils.findRequiredViewAsType(source, R.id.info_input_code, "field 'inputCodeInfoTV'", TextView.class);
    target.slideLockView = Utils.findRequiredViewAsType(source, R.id.slideLockView, "field 'slideLockView'", SlideLockView.class);
    target.missBikeErrorTipTv = Utils.findRequiredViewAsType(source, R.id.miss_bike_error_info_tv, "field 'missBikeErrorTipTv'", TextView.class);
  }

  @Override
  public void unbind() {
    ManualOpenLockActivity target = this.target;
    // A second call throws because target is nulled on the first. The fields are then nulled so
    // the activity no longer holds its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgErrorBikeNoTV = null;
    target.inputGroup = null;
    target.openLockInfoTV = null;
    target.inputCodeInfoTV = null;
    target.slideLockView = null;
    target.missBikeErrorTipTv = null;
  }
}
