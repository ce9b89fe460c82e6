/*
 * Shows one or more guide pages (an image with an optional title and message) either as a single
 * fixed page or as a swipeable pager with dot indicators, and can wrap itself in a GuideDialog.
 * setGuideImages inflates one page view per GuideInfo and fills it in. It then hands the list to
 * the pager adapter, or to the single-page container when there is only one page. onPageSelected
 * moves the highlighted dot and reveals the close button once the page set by setCloseVisibleIndex
 * is reached. Taps on a page's centre open its URL, while the close button and background taps go
 * to the OnCancelListener; createDialog installs dismissing defaults only for listeners still
 * unset.
 */
package com.cytavel.bundlelibrary.business.dialog.guidedialog.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.dialog.guidedialog.GuideDialog;
import com.cytavel.bundlelibrary.business.dialog.guidedialog.adapter.CustPagerAdapter;
import com.cytavel.bundlelibrary.business.dialog.guidedialog.entity.GuideInfo;
import com.cytavel.bundlelibrary.business.view.DebouncedClickListener;
import com.cytavel.bundlelibrary.business.view.WrapContentHeightViewPager;
import com.cytavel.bundlelibrary.util.WebRequestBuilder;
import com.cytavel.publicbundle.util.DensityUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class GuideDialogView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    /**
     * Backs the pager only when there are two or more pages; a single page bypasses it.
     */
    private CustPagerAdapter adapter;

    /**
     * Receives cancel requests from the close button and background taps; createDialog installs
     * one that dismisses the dialog if none was set.
     */
    private OnCancelListener dismissListener;

    @BindView(R.id.guide_content_vp)
    WrapContentHeightViewPager viewPager;

    @BindView(R.id.guide_single_llt)
    LinearLayout singleLltView;

    @BindView(R.id.guide_bottom_llt)
    LinearLayout bottomLltView;

    @BindView(R.id.guide_close)
    ImageView closeImgView;

    /**
     * Holds one indicator per page in page order, so onPageSelected can index it by pager
     * position; it stays empty for a single page.
     */
    private ArrayList<ImageView> dots;

    private ImageView selectedDot;

    /**
     * Width divided by height for every page image. It starts at 4:3 and becomes 0.75 once any
     * page has neither title nor message, and each image reads it when it is first laid out.
     */
    private float aspectRatio;

    /**
     * One-based page number at which the close button appears; it stays 0 until
     * setCloseVisibleIndex is called.
     */
    private int closeIndex;

    /**
     * When false, taps on the main background do not cancel; the close button still does.
     */
    private boolean canceledOnTouchOutside;

    private UrlClickListener urlClickListener;

    public GuideDialogView(Context context) {
        super(context);
        dots = new ArrayList<>();
        aspectRatio = 1.3333334f;
        canceledOnTouchOutside = true;
        init(context);
    }

    public GuideDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dots = new ArrayList<>();
        aspectRatio = 1.3333334f;
        canceledOnTouchOutside = true;
        init(context);
    }

    public GuideDialogView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        dots = new ArrayList<>();
        aspectRatio = 1.3333334f;
        canceledOnTouchOutside = true;
        init(context);
    }

    /**
     * Installs the listener through DebouncedClickListener's onViewClick. The id must exist in the
     * inflated layout, otherwise findViewById returns null and this throws.
     */
    protected void bindClickListener(int id, final View.OnClickListener listener) {
        findViewById(id).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onViewClick(View v) {
                listener.onClick(v);
            }
        });
    }

    /**
     * Inflates the layout into this view itself, so ButterKnife.bind(this) finds the four bound
     * views among its own children.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_dialog_guide, this);
        // Setting even a null listener marks this view clickable, so touches on it are consumed
        // here instead of reaching whatever lies beneath.
        setOnClickListener(null);
        ButterKnife.bind(this);
        adapter = new CustPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);

        bindClickListener(R.id.guide_close, new CloseClickListener());

        bindClickListener(R.id.item_guide_main_rlt, new MainClickListener());
    }

    /**
     * Hides the close button now; onPageSelected shows it again later. For example, index 2 with
     * three pages reveals it at position 1 (the second page). Any index of at least the page count
     * plus one reveals it on the first selection.
     */
    public void setCloseVisibleIndex(int index) {
        closeImgView.setVisibility(View.GONE);
        closeIndex = index;
    }

    public void setCanceledOnTouchOutside(boolean value) {
        canceledOnTouchOutside = value;
    }

    public void setOnguideClickListener(UrlClickListener listener) {
        urlClickListener = listener;
    }

    public void setSingleImage(GuideInfo info) {
        ArrayList<GuideInfo> guideInfos = new ArrayList<>();
        guideInfos.add(info);
        setGuideImages(guideInfos);
    }

    /**
     * Null or empty lists are ignored and leave the previous pages in place; otherwise the dots
     * and their indicator views are rebuilt from scratch.
     */
    public void setGuideImages(List<GuideInfo> infos) {
        if (infos == null || infos.size() == 0)
            return;
        if (dots != null) {
            dots.clear();
        }
        bottomLltView.removeAllViews();
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            GuideInfo info = infos.get(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_guide_item, null);
            String title = info.getTitle();
            String msg = info.getMessage();
            if (TextUtils.isEmpty(title))
                view.findViewById(R.id.item_guide_title).setVisibility(View.GONE);
            else {
                view.findViewById(R.id.item_guide_title).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.item_guide_title)).setText(info.getTitle());
            }
            if (TextUtils.isEmpty(msg))
                view.findViewById(R.id.item_guide_message).setVisibility(View.GONE);
            else {
                view.findViewById(R.id.item_guide_message).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.item_guide_message)).setText(msg);
            }
            // A message size of 0 keeps the size from the layout; any other value is applied in
            // sp.
            int dimens = info.getMessageDimens();
            if (dimens != 0) {
                ((TextView) view.findViewById(R.id.item_guide_message)).setTextSize(
                        TypedValue.COMPLEX_UNIT_SP, dimens);
            }
            // Image-only pages switch the shared ratio, making images taller than wide.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(msg)) {
                aspectRatio = 0.75f;
            }
            // Only clickable pages open their URL; the null listener on the others still makes the
            // centre consume taps without doing anything.
            if (info.isCanClick()) {
                view.findViewById(R.id.guide_center_llt).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = info.getUrl();
                        openUrl(url);
                    }
                });
            } else view.findViewById(R.id.guide_center_llt).setOnClickListener(null);
            RoundedImageView imageView = view.findViewById(R.id.item_guide_img);
            adjustAspectRatio(imageView);
            Object objIcon = info.getImage();
            // An Integer is treated as a drawable resource id; anything else is handed to Glide,
            // which loads it center-cropped without animation.
            if (objIcon instanceof Integer) {
                imageView.setImageResource((Integer) objIcon);
            } else
                Glide.with(getContext()).load(objIcon).centerCrop().dontAnimate().into(imageView);
            views.add(view);
            // A dot is added only when the list has more than one entry, which keeps dots
            // index-aligned with the views.
            addDot(infos.size(), i);
        }
        // A single page fills its own container and the pager is hidden, so the adapter keeps
        // whatever views it had before.
        if (views.size() == 1) {
            singleLltView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            singleLltView.removeAllViews();
            View view = views.get(0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            singleLltView.addView(view, params);
        } else {
            singleLltView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            adapter.setViews(views);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A listener returning true consumes the URL; false, or no listener at all, falls through to
     * WebRequestBuilder. The default listener from createDialog dismisses the dialog and returns
     * false, so the URL still opens.
     */
    private void openUrl(String url) {
        if (urlClickListener != null)
            if (urlClickListener.onUrlClick(url))
                return;

        WebRequestBuilder.create(getContext()).setUrl(url).open();
    }

    /**
     * The width is unknown until the first layout pass, so the height is set from it then. For
     * example, 480 px wide at 4:3 gives 360 px, while at 0.75 it gives 640 px.
     */
    private void adjustAspectRatio(final ImageView imageView) {
        ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = imageView.getWidth();
                int height = (int) (width / aspectRatio);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = width;
                params.height = height;
                imageView.setLayoutParams(params);
                // Removing the listener after one run stops the layout triggered by
                // setLayoutParams from resizing the image again.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void addDot(int maxSize, int index) {
        if (maxSize > 1) {
            ImageView iv = new ImageView(getContext());
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            // The first page starts highlighted, matching the pager's initial position.
            if (index == 0) {
                selectedDot = iv;
                iv.setImageResource(R.drawable.icon_circle_w);
            } else {
                iv.setImageResource(R.drawable.icon_circle_g);
            }
            iv.setPadding(DensityUtils.dp2px(getContext(), 15f), 0, 0, 0);
            bottomLltView.addView(iv, param);
            dots.add(iv);
        }
    }

    public void setOnCancelListener(OnCancelListener l) {
        this.dismissListener = l;
    }

    /**
     * Handles taps on the page background and clears Glide's in-memory image cache after
     * cancelling.
     */
    public class MainClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (dismissListener != null) {
                if (canceledOnTouchOutside) {
                    dismissListener.onCancel();
                    Glide.get(getContext()).clearMemory();
                }
            }
        }
    }

    /**
     * Cancels regardless of canceledOnTouchOutside; does nothing while no OnCancelListener is set.
     */
    public class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (dismissListener != null) {
                dismissListener.onCancel();
                Glide.get(getContext()).clearMemory();
            }

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (dots != null && dots.size() > 0) {
            // Relies on dots holding one entry per page; the pager position indexes it directly.
            ImageView newSelected = dots.get(position);
            newSelected.setImageResource(R.drawable.icon_circle_w);
            if (selectedDot != null && selectedDot != newSelected)
                selectedDot.setImageResource(R.drawable.icon_circle_g);
            selectedDot = newSelected;
        }
        // total is the page count plus one, so a closeIndex beyond the last page shows the button
        // on the first selection. Otherwise closeIndex - 1 converts the one-based page number to a
        // pager position. The button is only ever made visible here, never hidden.
        int total = adapter.getCount() + 1;
        if (closeIndex >= total) {
            closeImgView.setVisibility(View.VISIBLE);
        } else {
            if (position == (closeIndex - 1))
                closeImgView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pager does not report its initial page, so apply it once when shown.
        onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * The dialog takes this view as its content. Default listeners are created only for fields
     * still null: the cancel one dismisses the dialog, and the URL one dismisses it before letting
     * openUrl open the link.
     */
    public GuideDialog createDialog() {
        final GuideDialog dialog = new GuideDialog.Builder(getContext())
                .setContentView(this)
                .build();
        dialog.setContentView(this);
        if (dismissListener == null) {
            dismissListener = new OnCancelListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            };
        }
        if (urlClickListener == null) {
            urlClickListener = new UrlClickListener() {
                @Override
                public boolean onUrlClick(String url) {
                    if (dialog.isShowing()) dialog.dismiss();
                    return false;
                }
            };
        }
        return dialog;
    }

    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * Return true to handle the URL yourself and skip the built-in opening.
     */
    public interface UrlClickListener {
        boolean onUrlClick(String url);
    }
}
