/*
 * Rule dialog built on one fixed layout with title, content and close text views. Tapping the
 * close text or the empty area dismisses it. Each setter returns the dialog, so calls can be
 * chained before show. Content is set either as plain text or as HTML parsed by Html.fromHtml.
 */
package com.cytavel.bundlelibrary.business.dialog;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cytavel.bundlelibrary.R;

public class CommonRuleDialog extends ShareDialog {


    private TextView titleView;
    private TextView contentView;
    private TextView closeView;

    private Context context;

    public CommonRuleDialog(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so layout params on the XML root are not applied; the view only
        // becomes the dialog content at the end of the constructor.
        View view = inflater.inflate(R.layout.bl_view_common_rule_dialog, null);
        titleView = (TextView) view.findViewById(R.id.tv_rule_title);
        contentView = (TextView) view.findViewById(R.id.tv_rule_content);
        closeView = (TextView) view.findViewById(R.id.tv_rule_close);
        // The empty area around the panel closes the dialog the same way the close text does.
        view.findViewById(R.id.view_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }

    /**
     * 设置标题
     */
    public CommonRuleDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * 设置html文本
     */
    public CommonRuleDialog setHtmlContent(String content) {
        // Markup in content is rendered as styled text; use setContent to show the raw string
        // instead.
        contentView.setText(Html.fromHtml(content));
        return this;
    }

    /**
     * 设置文本
     */
    public CommonRuleDialog setContent(String content) {
        contentView.setText(content);
        return this;
    }

    /**
     * 设置关闭文本
     */
    public CommonRuleDialog setCloseText(String closeText) {
        closeView.setText(closeText);
        return this;
    }


    @Override
    public void show() {
        super.show();
    }
}
