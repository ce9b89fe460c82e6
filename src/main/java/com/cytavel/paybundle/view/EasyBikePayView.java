/*
 * Places the pay-type chooser in a layout with a submit button and forwards configuration calls to
 * it. A debounced tap on submit reports the chooser's current type to OnPayChangeListener; the
 * chooser's own change events are not passed on. The fold state of the WeChat row is read from
 * stored preferences during construction.
 */
package com.cytavel.paybundle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cytavel.paybundle.R;
import com.cytavel.publicbundle.preference.PreferenceHelper;

import java.util.List;

public class EasyBikePayView extends LinearLayout {

    private EasyBikePayTypeView payTypeView;
    private OnPayChangeListener payChangeListener;

    public EasyBikePayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public EasyBikePayView(Context context) {
        this(context, null);
    }

    public EasyBikePayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.pay_view_pay_dialog,this);

        payTypeView = (EasyBikePayTypeView) findViewById(R.id.pay_type_view);

        findViewById(R.id.pay_submit_tv).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                submitPay();
            }
        });

        // Defaults to false when nothing is stored, which shows the WeChat row and hides the
        // 'more' entry.
        boolean isShowFold = PreferenceHelper.getInstance(getContext(), "sp_pay_fold_show")
                .getBoolean("pay_fold_show", false);

        payTypeView.setPayMoreShow(isShowFold);

    }

    public void setOnPayChangeListener(OnPayChangeListener onPayChangeListener){
        this.payChangeListener = onPayChangeListener;
    }

    /**
     * Submit taps are ignored when no listener is set; the type sent is whatever the chooser holds
     * at the moment of the tap.
     */
    private void submitPay(){
        if(null != payChangeListener){
            payChangeListener.onPayTypeSelected(payTypeView.getPayType());
        }
    }

    /**
     * Repeats the chooser's null and empty guard, so an empty list never reaches it.
     */
    public void setPayType(List<Integer> types) {
        if(null == types || types.isEmpty()){
            return;
        }
        payTypeView.setPayType(types);
    }

    public void setPayPrice(String price){
        payTypeView.setPayPrice(price);
    }


    public void setBalance(boolean support,String balance){
        payTypeView.setBalance(support,balance);
    }
    public void setAliPayActiveText(String aliPayActiveText) {
        payTypeView.setAliPayActiveText(aliPayActiveText);
    }

    /**
     * Overrides the fold state that was read from preferences during construction.
     */
    public void setPayMoreShow(boolean payMoreShow) {
        payTypeView.setPayMoreShow(payMoreShow);
    }

    public interface OnPayChangeListener{
       void onPayTypeSelected(int payType);
    }
}
