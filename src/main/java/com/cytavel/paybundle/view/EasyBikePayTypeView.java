/*
 * Inflates a chooser with WeChat, Alipay and balance rows and keeps the chosen type in payType.
 * Each row's debounced click stores its type, redraws the radio icons through refreshSelection and
 * notifies the listener. A 'more' entry can hide the WeChat row until it is tapped; tapping it
 * reveals the row and hides the entry. Callers configure the view after inflation: setPayType
 * hides rows for unsupported types and may move the selection, setBalance and setPayPrice fill in
 * amounts, and getPayType reads the current choice.
 */
package com.cytavel.paybundle.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavel.paybundle.R;

import java.util.List;

/**
 * 支付方式列表
 */

public class EasyBikePayTypeView extends LinearLayout {

    /**
     * 支付方式
     */
    public final static int TYPE_WX = 1;
    public final static int TYPE_ALI = 2;
    public final static int TYPE_BALANCE = 3;

    /**
     * Starts as Alipay and stays that way until a row is clicked or setPayType finds Alipay
     * missing from the list.
     */
    private int payType = TYPE_ALI;
    private OnPayTypeChangeListener payTypeChangeListener;

    public EasyBikePayTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public EasyBikePayTypeView(Context context) {
        this(context, null);
    }

    public EasyBikePayTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.pay_view_easybike_paytype, this);

        // Android's View marks itself clickable even when the listener passed is null, so taps
        // that land between the rows are consumed by this container.
        setOnClickListener(null);

        // Each row gets its own DebouncedClickListener, so the 500 ms window applies per row;
        // quick taps on two different rows both take effect.
        findViewById(R.id.paytype_wx_rlt).setOnClickListener(new DebouncedClickListener(){

            @Override
            public void onDebouncedClick(View view) {
                // The state is set before the icons are redrawn and the listener is called, so a
                // listener that calls getPayType already sees the new type.
                payType = TYPE_WX;
                refreshSelection();
                if (null != payTypeChangeListener) {
                    payTypeChangeListener.onPayTypeChanged(TYPE_WX);
                }
            }

        });

        findViewById(R.id.paytype_ali_rlt).setOnClickListener(new DebouncedClickListener(){

            @Override
            public void onDebouncedClick(View view) {
                payType = TYPE_ALI;
                refreshSelection();
                if (null != payTypeChangeListener) {
                    payTypeChangeListener.onPayTypeChanged(TYPE_ALI);
                }
            }

        });

        findViewById(R.id.paytype_balance_rlt).setOnClickListener(new DebouncedClickListener(){

            @Override
            public void onDebouncedClick(View view) {
                payType = TYPE_BALANCE;
                refreshSelection();
                if (null != payTypeChangeListener) {
                    payTypeChangeListener.onPayTypeChanged(TYPE_BALANCE);
                }
            }

        });

        // Reveals the WeChat row and removes the 'more' entry; only setPayMoreShow(true) brings
        // the entry back.
        findViewById(R.id.paytype_more).setOnClickListener(new DebouncedClickListener(){

            @Override
            public void onDebouncedClick(View view) {
                findViewById(R.id.paytype_wx_rlt).setVisibility(View.VISIBLE);
                findViewById(R.id.paytype_more).setVisibility(View.GONE);
            }
        });



    }
    /**
     * Keeps the 'more' entry and the WeChat row mutually exclusive: true shows the entry and hides
     * WeChat, and false does the opposite.
     */
    public void setPayMoreShow(boolean payMoreShow) {
        findViewById(R.id.paytype_more).setVisibility(payMoreShow ? VISIBLE:GONE);
        findViewById(R.id.paytype_wx_rlt).setVisibility(payMoreShow ? GONE:VISIBLE);
    }

    /**
     * Sets exactly one radio icon to selected and the other two to default; a payType outside the
     * three constants leaves all icons as they were.
     */
    private void refreshSelection() {
        ImageView wxImg = (ImageView) findViewById(R.id.pay_wx_img);
        ImageView aliImg = (ImageView) findViewById(R.id.pay_ali_img);
        ImageView balanceImg = (ImageView) findViewById(R.id.pay_balance_img);

        if (payType == TYPE_WX) {

            wxImg.setImageResource(R.drawable.icon_radio_select);
            aliImg.setImageResource(R.drawable.icon_radio_default);
            balanceImg.setImageResource(R.drawable.icon_radio_default);
        } else if (payType == TYPE_ALI) {
            wxImg.setImageResource(R.drawable.icon_radio_default);
            aliImg.setImageResource(R.drawable.icon_radio_select);
            balanceImg.setImageResource(R.drawable.icon_radio_default);
        } else if (payType == TYPE_BALANCE) {
            wxImg.setImageResource(R.drawable.icon_radio_default);
            aliImg.setImageResource(R.drawable.icon_radio_default);
            balanceImg.setImageResource(R.drawable.icon_radio_select);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE, not a boolean.
     */
    public void setTitleVisible(int visible) {
        findViewById(R.id.paytype_title_tv).setVisibility(visible);
    }

    public int getPayType() {
        return payType;
    }

    /**
     * Fires the new listener at once with the current type (TYPE_ALI unless something has changed
     * it), so it learns the starting selection without waiting for a click.
     */
    public void setOnPayTypeChangeListener(OnPayTypeChangeListener payTypeChangeListener) {
        this.payTypeChangeListener = payTypeChangeListener;
        if(null != payTypeChangeListener){
            payTypeChangeListener.onPayTypeChanged(payType);
        }
    }
    /**
     * Always shows the balance row; support only sets its clickability and styling. With support
     * false the row is not clickable, so its handler cannot select TYPE_BALANCE.
     */
    public void setBalance(boolean support,String balance){
        findViewById(R.id.paytype_balance_rlt).setVisibility(VISIBLE);
        findViewById(R.id.paytype_balance_rlt).setClickable(support);
        updateBalanceView(support,balance);
    }

    /**
     * Shows the price block and passes price unchanged as the argument of the pay_common_money
     * format string.
     */
    public void setPayPrice(String price){
        findViewById(R.id.pay_price_layout).setVisibility(VISIBLE);
        ((TextView) findViewById(R.id.pay_price_tv)).setText(getContext().getResources()
                .getString(R.string.pay_common_money, price));
    }

    /**
     * Sets the balance text in either case; supported balances get pay_color_M and the normal
     * icon, and unsupported ones get pay_color_L and the grey icon.
     */
    private void updateBalanceView(boolean support,String balance) {
        TextView tvBalance = (TextView) findViewById(R.id.tv_balance);
        ImageView iconBalance = (ImageView) findViewById(R.id.icon_balance_img);
        tvBalance.setText(balance);
        if (support) {
            tvBalance.setTextColor(getResources().getColor(R.color.pay_color_M));
            iconBalance.setImageResource(R.drawable.icon_balance);
        } else {
            tvBalance.setTextColor(getContext().getResources().getColor(R.color.pay_color_L));
            iconBalance.setImageResource(R.drawable.icon_balance_grey);
        }
    }

    /**
     * Null or empty text shows the default recommend label instead; otherwise the custom text
     * replaces it, so exactly one of the two labels is visible afterwards.
     */
    public void setAliPayActiveText(String text) {
        TextView aliActive = (TextView) findViewById(R.id.ali_active_tv);
        if (TextUtils.isEmpty(text)) {
            aliActive.setVisibility(View.GONE);
            findViewById(R.id.ali_recommend_tv).setVisibility(View.VISIBLE);
            return;
        }
        aliActive.setText(text);
        findViewById(R.id.ali_recommend_tv).setVisibility(View.GONE);
        aliActive.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty list changes nothing, not even the selection.
     */
    public void setPayType(List<Integer> types) {
        if(null == types || types.isEmpty()){
            return;
        }
        // Without WeChat, both its row and the 'more' entry are hidden. A list holding only WeChat
        // shows the row directly with no fold. With WeChat among several types, the fold state
        // from setPayMoreShow is left as it is.
        if(!types.contains(TYPE_WX)){
            findViewById(R.id.paytype_more).setVisibility(GONE);
            findViewById(R.id.paytype_wx_rlt).setVisibility(GONE);
        }else if(types.size() == 1) {
            findViewById(R.id.paytype_more).setVisibility(GONE);
            findViewById(R.id.paytype_wx_rlt).setVisibility(VISIBLE);
        }
        // If Alipay is missing and was selected, the first listed type takes over. Example: for
        // [1, 3], payType goes from 2 to 1 and the listener gets 1.
        if(!types.contains(TYPE_ALI)){
            findViewById(R.id.paytype_ali_rlt).setVisibility(GONE);
            if (payType == TYPE_ALI) {
                payType = types.get(0);
                if (null != payTypeChangeListener) {
                    payTypeChangeListener.onPayTypeChanged(payType);
                }
            }
        }
        // The Alipay and balance rows are only hidden here and never shown again by this method;
        // setBalance is what makes the balance row visible again.
        if(!types.contains(TYPE_BALANCE)){
            findViewById(R.id.paytype_balance_rlt).setVisibility(GONE);
        }
    }

    /**
     * Called on row clicks, once when a listener is registered, and when setPayType moves the
     * selection off Alipay.
     */
    public interface OnPayTypeChangeListener {
        void onPayTypeChanged(int payType);
    }
}
