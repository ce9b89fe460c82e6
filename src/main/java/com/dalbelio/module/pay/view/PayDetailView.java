/*
 * Builds, entirely in code, a vertical payment screen: a title bar with a back icon, a price
 * header, a scrollable middle holding optional item rows and two payment-method rows, and a pay
 * bar at the bottom. The constructor lays out every child once through init, so the public setters
 * only change text, visibility and click listeners on views that already exist. The payment choice
 * is tracked only through which check icon is visible; changePayType keeps the two icons exclusive
 * and forwards the chosen code, 1 or 2, to the registered listener. Item rows are added one at a
 * time and removed together by custItemProClear.
 */
package com.dalbelio.module.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalbelio.module.pay.util.PayFactory;

public class PayDetailView extends LinearLayout {
    /**
     * True until the first item row is added. It tells addCustItemPro to put a divider above the
     * first row only, and custItemProClear resets it.
     */
    private boolean isCustItemProFirst = true;

    private ImageView paydetail_back_img;
    private TextView paydetail_title_txt;
    private TextView paydetail_price_txt;
    private TextView paydetail_subtitle_txt;
    private LinearLayout paydetail_itempro_llt;
    private LinearLayout paydetail_paytype_llt;
    private LinearLayout paydetail_wx_llt;
    private ImageView pay_wx_selected_iv;
    private LinearLayout paydetail_ali_llt;
    private ImageView pay_ali_selected_iv;
    private LinearLayout paydetail_pay_llt;
    private TextView paydetail_payprice_tv;


    /**
     * Codes passed to changePayType and OnPayTypeChangeListener.change; the row click handlers
     * pass the literal values 1 and 2.
     */
    public static final int SELECTED_WX = 1;
    public static final int SELECTED_ALI = 2;

    /**
     * Null until setOnPayTypeChangeListener is called; changePayType skips the callback while it
     * is null.
     */
    private OnPayTypeChangeListener onPayTypeChangeListener;


    public PayDetailView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The order of the calls below fixes the vertical order of children (title, header,
        // scrolling middle, then pay bar), since each method appends to this view.
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.parseColor("#f2f2f4"));
        initTitle();
        initSubTitle();
        initCenterView();
        initBottomView();
    }

    private void initTitle() {
        RelativeLayout layout = new RelativeLayout(getContext());
        addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getDimens(50)));
        layout.setBackgroundColor(Color.WHITE);
        paydetail_back_img = new ImageView(getContext());
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.addView(paydetail_back_img, imgParams);
        // The params object stays attached to the child, so rules added after addView still apply
        // when the first layout runs.
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        paydetail_back_img.setPadding(getDimens(10), getDimens(5), getDimens(5), getDimens(5));
        paydetail_back_img.setImageBitmap(PayFactory.getImageFromAssetsFile(getContext(), "left_return.png"));
        paydetail_title_txt = new TextView(getContext());
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.addView(paydetail_title_txt, textParams);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        paydetail_title_txt.setText("手机支付");
        paydetail_title_txt.setTextSize(14);
        paydetail_title_txt.setTextColor(Color.BLACK);
        // Passing null appends a one-pixel divider to this view itself, directly under the title
        // bar.
        addLineView(null);
    }

    private void initSubTitle() {
        LinearLayout layout = new LinearLayout(getContext());
        // Fixed 100dp header; the price row and the subtitle are centred inside it.
        addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getDimens(100)));
        layout.setBackgroundColor(Color.WHITE);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);


        LinearLayout pricell = new LinearLayout(getContext());
        layout.addView(pricell, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pricell.setOrientation(LinearLayout.HORIZONTAL);
        pricell.setGravity(Gravity.CENTER);
        TextView symbol = new TextView(getContext());
        pricell.addView(symbol, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        symbol.setText("¥");
        symbol.setTextSize(20);
        symbol.setTextColor(Color.parseColor("#40B9D8"));

        // The price text is filled in only by setPriceAndSubTitle; until then only the currency
        // sign shows.
        paydetail_price_txt = new TextView(getContext());
        LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pricell.addView(paydetail_price_txt, priceParams);
        paydetail_price_txt.setPadding(0, 0, getDimens(8), 0);
        paydetail_price_txt.setTextColor(Color.parseColor("#40B9D8"));
        paydetail_price_txt.setTextSize(20);

        paydetail_subtitle_txt = new TextView(getContext());
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.addView(paydetail_subtitle_txt, subtitleParams);
        subtitleParams.topMargin = getDimens(2);
        paydetail_subtitle_txt.setTextColor(Color.parseColor("#b2b2b8"));
        paydetail_subtitle_txt.setTextSize(14);
        addLineView(null);
    }

    private void initCenterView(){
        ScrollView scrollView = new ScrollView(getContext());
        // Weight 1 lets the scroll area take whatever height the fixed-height title, header and
        // pay bar leave, which keeps the pay bar at the bottom.
        addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        LinearLayout scrollLayout = new LinearLayout(getContext());
        scrollView.addView(scrollLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollLayout.setOrientation(LinearLayout.VERTICAL);

        //自定义商品信息
        paydetail_itempro_llt = new LinearLayout(getContext());
        LinearLayout.LayoutParams itemproParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollLayout.addView(paydetail_itempro_llt, itemproParams);
        itemproParams.topMargin = getDimens(15);
        paydetail_itempro_llt.setOrientation(LinearLayout.VERTICAL);
        // Hidden until addCustItemPro adds its first row; custItemProClear hides it again.
        paydetail_itempro_llt.setVisibility(View.GONE);
        paydetail_itempro_llt.setBackgroundColor(Color.WHITE);

        //支付方式
        paydetail_paytype_llt = new LinearLayout(getContext());
        LinearLayout.LayoutParams paytypeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollLayout.addView(paydetail_paytype_llt, paytypeParams);
        paytypeParams.topMargin = getDimens(15);
        paydetail_paytype_llt.setBackgroundColor(Color.WHITE);
        paydetail_paytype_llt.setOrientation(LinearLayout.VERTICAL);
        // The WX row is added before the Ali row, so it appears on top.
        initWXPayView();
        initAliPayView();
    }
    private void initWXPayView(){
        paydetail_wx_llt = new LinearLayout(getContext());
        LinearLayout.LayoutParams wxpayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getDimens(50));
        paydetail_paytype_llt.addView(paydetail_wx_llt, wxpayParams);
        paydetail_wx_llt.setGravity(Gravity.CENTER_VERTICAL);
        paydetail_wx_llt.setOrientation(LinearLayout.VERTICAL);
        // Tapping anywhere on the row selects type 1, SELECTED_WX.
        paydetail_wx_llt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changePayType(1);
            }
        });
        // The divider is added before the content row, so it sits at the top of this 50dp row and
        // the content fills the rest.
        addLineView(paydetail_wx_llt);

        LinearLayout sublLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams subwxParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paydetail_wx_llt.addView(sublLayout, subwxParams);
        sublLayout.setGravity(Gravity.CENTER_VERTICAL);
        sublLayout.setPadding(getDimens(10), 0, getDimens(10), 0);
        sublLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView imageView = new ImageView(getContext());
        sublLayout.addView(imageView, new LinearLayout.LayoutParams(getDimens(40), getDimens(40)));
        imageView.setImageBitmap(PayFactory.getImageFromAssetsFile(getContext(), "icon_weixin.png"));
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams subwxtxtParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1);
        sublLayout.addView(textView, subwxtxtParams);
        subwxtxtParams.leftMargin = getDimens(5);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText("微信支付");
        textView.setTextColor(Color.parseColor("#757583"));
        textView.setTextSize(14);
        // Both check icons start visible; only changePayType, directly or through
        // setPayTypeSelected, hides one of them.
        pay_wx_selected_iv = new ImageView(getContext());
        LinearLayout.LayoutParams subselectedParams = new LinearLayout.LayoutParams(getDimens(20), getDimens(20));
        sublLayout.addView(pay_wx_selected_iv, subselectedParams);
        pay_wx_selected_iv.setImageBitmap(PayFactory.getImageFromAssetsFile(getContext(), "verify_code_success.png"));

    }

    private void initAliPayView(){
        paydetail_ali_llt = new LinearLayout(getContext());
        LinearLayout.LayoutParams aliParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getDimens(50));
        paydetail_paytype_llt.addView(paydetail_ali_llt, aliParams);
        paydetail_ali_llt.setGravity(Gravity.CENTER_VERTICAL);
        paydetail_ali_llt.setOrientation(LinearLayout.VERTICAL);
        // Tapping anywhere on the row selects type 2, SELECTED_ALI.
        paydetail_ali_llt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changePayType(2);
            }
        });
        addLineView(paydetail_ali_llt);

        LinearLayout sublLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams subwxParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paydetail_ali_llt.addView(sublLayout, subwxParams);
        sublLayout.setGravity(Gravity.CENTER_VERTICAL);
        sublLayout.setPadding(getDimens(10), 0, getDimens(10), 0);
        sublLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView = new ImageView(getContext());
        sublLayout.addView(imageView, new LinearLayout.LayoutParams(getDimens(40), getDimens(40)));
        imageView.setImageBitmap(PayFactory.getImageFromAssetsFile(getContext(), "icon_alipay.png"));
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams subwxtxtParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1);
        sublLayout.addView(textView, subwxtxtParams);
        subwxtxtParams.leftMargin = getDimens(5);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText("支付宝支付");
        textView.setTextColor(Color.parseColor("#757583"));
        textView.setTextSize(14);
        pay_ali_selected_iv = new ImageView(getContext());
        LinearLayout.LayoutParams subselectedParams = new LinearLayout.LayoutParams(getDimens(20), getDimens(20));
        sublLayout.addView(pay_ali_selected_iv, subselectedParams);
        pay_ali_selected_iv.setImageBitmap(PayFactory.getImageFromAssetsFile(getContext(), "verify_code_success.png"));
    }
    private void initBottomView() {
        paydetail_pay_llt = new LinearLayout(getContext());
        // Fixed 50dp pay bar. Its click listener is set only by setPayClickListener, so tapping
        // does nothing until then.
        LayoutParams llpParams=new LayoutParams(LayoutParams.MATCH_PARENT, getDimens(50));
        addView(paydetail_pay_llt, llpParams);
        llpParams.topMargin = getDimens(15);
        paydetail_pay_llt.setBackgroundColor(Color.parseColor("#40b9d8"));
        paydetail_pay_llt.setGravity(Gravity.CENTER);
        paydetail_pay_llt.setOrientation(LinearLayout.HORIZONTAL);

        TextView payTextView = new TextView(getContext());
        LayoutParams paypdParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paydetail_pay_llt.addView(payTextView, paypdParams);
        payTextView.setText("确认支付");
        payTextView.setTextColor(Color.WHITE);
        payTextView.setTextSize(18);

        TextView pricePrifixTextView = new TextView(getContext());
        LayoutParams pricePrifixParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paydetail_pay_llt.addView(pricePrifixTextView, pricePrifixParams);
        pricePrifixParams.leftMargin = getDimens(5);
        pricePrifixTextView.setText("¥");
        pricePrifixTextView.setTextColor(Color.WHITE);
        pricePrifixTextView.setTextSize(18);

        // Receives the same price string as the header, through setPriceAndSubTitle.
        paydetail_payprice_tv = new TextView(getContext());
        LayoutParams priceTVParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paydetail_pay_llt.addView(paydetail_payprice_tv, priceTVParams);
        paydetail_payprice_tv.setTextColor(Color.WHITE);
        paydetail_payprice_tv.setTextSize(18);
    }

    /**
     * Adds a one-pixel, full-width divider to the given layout, or to this view when layoutNot is
     * null. Where it lands depends on what was added before it, so callers rely on call order.
     */
    private void addLineView(LinearLayout layoutNot) {
        View view = new View(getContext());
        LinearLayout.LayoutParams llpParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        if(layoutNot!=null)layoutNot.addView(view, llpParams);
        else addView(view,llpParams);
        view.setBackgroundColor(Color.parseColor("#e1e1e1"));
    }
    /**
     * Shows the check icon for the chosen type and hides the other, then notifies the listener.
     * Values other than 1 and 2 leave the icons alone but are still forwarded to the listener.
     */
    private void changePayType(int type){
         if(type==SELECTED_WX){
             pay_wx_selected_iv.setVisibility(View.VISIBLE);
             pay_ali_selected_iv.setVisibility(View.GONE);
        }else if(type==2){
             pay_wx_selected_iv.setVisibility(View.GONE);
             pay_ali_selected_iv.setVisibility(View.VISIBLE);
        }
         if(onPayTypeChangeListener!=null)onPayTypeChangeListener.change(type);
    }

    /**
     * Adds one 50dp row with the label on the left and the value aligned right; a blank label or
     * value adds nothing. After two calls the section holds divider, row, divider, row, divider:
     * five children, because only the first call adds the top divider and every call adds one
     * under its row.
     */
    public void addCustItemPro(String item, String value) {
        if (isNullOrEmpty(item) || isNullOrEmpty(value)) return;
        paydetail_itempro_llt.setVisibility(View.VISIBLE);
        if (isCustItemProFirst) {
            addLineView(paydetail_itempro_llt);
            isCustItemProFirst = false;
        }
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams llpParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getDimens(50));
        paydetail_itempro_llt.addView(layout,llpParams);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(getDimens(15),0,getDimens(15),0);
        TextView itemtxt = new TextView(getContext());
        LinearLayout.LayoutParams itemtxtParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.addView(itemtxt,itemtxtParams);
        itemtxt.setText(item);
        itemtxt.setTextSize(14);
        itemtxt.setTextColor(Color.parseColor("#757583"));
        TextView valueTxt = new TextView(getContext());
        // MATCH_PARENT width takes the space left after the label, so right gravity pushes the
        // value to the right edge.
        LinearLayout.LayoutParams valueParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addView(valueTxt,valueParams);
        valueTxt.setText(value);
        valueTxt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        valueTxt.setTextSize(14);
        valueTxt.setTextColor(Color.parseColor("#757583"));
        addLineView(paydetail_itempro_llt);
    }


    /**
     * A string of only spaces counts as empty, so every setter that uses this check ignores it.
     */
    private boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Converts a dp value to pixels through PayFactory.dip2px; every size in this view except the
     * one-pixel dividers goes through it.
     */
    private int getDimens(int dp) {
        return PayFactory.dip2px(getContext(), dp);
    }

    public void setTitle(String title) {
        // Blank titles are ignored, so the default label set in initTitle stays.
        if (!isNullOrEmpty(title))paydetail_title_txt.setText(title);
    }

    public void setLeftClickListener(OnClickListener listener) {
        paydetail_back_img.setOnClickListener(listener);
    }

    /**
     * Writes the price to both the header and the pay bar so they always match; a blank price or
     * subtitle is skipped and keeps the previous text.
     */
    public void setPriceAndSubTitle(String price, String subTitle) {
        if (!isNullOrEmpty(price)) {
            paydetail_price_txt.setText(price);
            paydetail_payprice_tv.setText(price);
        }
        if (!isNullOrEmpty(subTitle)) paydetail_subtitle_txt.setText(subTitle);
    }

    public void setPayClickListener(OnClickListener listener) {
        paydetail_pay_llt.setOnClickListener(listener);
    }

    /**
     * Resets the first-row flag before removing the children, so the next addCustItemPro adds its
     * top divider again.
     */
    public void custItemProClear() {
        isCustItemProFirst = true;
        paydetail_itempro_llt.setVisibility(View.GONE);
        paydetail_itempro_llt.removeAllViews();
    }

    /**
     * Hides or shows the whole payment section including both rows; the selection and the check
     * icons are left unchanged.
     */
    public void setPayTypeVisibility(int visibility) {
        paydetail_paytype_llt.setVisibility(visibility);
    }

    public void setWXPayVisibility(int visibility) {
        paydetail_wx_llt.setVisibility(visibility);
    }

    public void setAliPayVisibility(int visibility) {
        paydetail_ali_llt.setVisibility(visibility);
    }

    public void setPayTypeSelected(int type) {
        // Any value other than 1 or 2 picks a default: WX when its row is visible, otherwise Ali
        // when its check icon is visible. If neither holds, nothing changes and the listener is
        // not called.
        if (type == SELECTED_WX || type == SELECTED_ALI) {
            changePayType(type);
        } else {
            if (paydetail_wx_llt.getVisibility() == View.VISIBLE) changePayType(SELECTED_WX);
            else if (pay_ali_selected_iv.getVisibility() == View.VISIBLE)
                changePayType(SELECTED_ALI);
        }
    }

    public void setOnPayTypeChangeListener(OnPayTypeChangeListener listener) {
        onPayTypeChangeListener = listener;
    }

    /**
     * Called from changePayType on every selection, including a repeat of the current one.
     */
    public interface OnPayTypeChangeListener {
        void change(int type);
    }
}
