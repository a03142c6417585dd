/*
 * Binds one ItemRecipes record into a list row, inflating either the normal or the big-image
 * layout according to Data.isBigImages() when the view is built. setRecipesData stores the record
 * and calls showData, which either shows a progress bar or fills the title, date, author, counters
 * and photo, with Glide loading the photo and hiding its container if the load fails. After
 * filling, showData pins the text area to a fixed height and hands off to setLinesCount, which
 * waits for the next layout pass, trims the preview to the lines that fit and then releases the
 * height.
 */
package com.veldavo.povarenok.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.util.Data;

import java.text.SimpleDateFormat;

public class ARecipeSimpleView extends RelativeLayout {

    private TextView title, date, preview, author, comment, like, score;
    private ImageView photo;
    private View photoContainer;
    /**
     * Both formatters use the default locale; the date pattern writes the full month name, while
     * the time pattern uses 24-hour hours and minutes.
     */
    SimpleDateFormat outputDateFormat;
    SimpleDateFormat outputTimeFormat;
    private RelativeLayout textContainer, mainContent;
    private ProgressBar progressBar;
    private ItemRecipes recipesData;
    /**
     * Read from Data.isBigImages() in init at the same moment the layout is chosen, so the photo
     * URL choice matches the inflated layout even if the setting changes later.
     */
    private boolean isBigImages;
    private View statisticsView;

    public ARecipeSimpleView(Context context) {
        super(context);
        init();
    }

    public ARecipeSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ARecipeSimpleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is picked only here, so a view built in one mode keeps that layout for its
        // whole life.
        inflate(getContext(), (Data.isBigImages() ? R.layout.item_main_list_big_image : R.layout.item_main_list), this);
        outputDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        outputTimeFormat = new SimpleDateFormat("HH:mm");
        isBigImages = Data.isBigImages();

        title = (TextView) findViewById(R.id.item_main_title_text);
        date = (TextView) findViewById(R.id.item_main_date_text);
        preview = (TextView) findViewById(R.id.item_main_preview_text);
        author = (TextView) findViewById(R.id.item_main_author_text);
        comment = (TextView) findViewById(R.id.item_main_comment_text);
        like = (TextView) findViewById(R.id.item_main_like_text);
        score = (TextView) findViewById(R.id.item_main_score_text);
        photo = (ImageView) findViewById(R.id.item_main_photo_image);
        photoContainer = findViewById(R.id.item_main_photo_container);
        textContainer = (RelativeLayout) findViewById(R.id.item_main_content_text_area);
        mainContent = (RelativeLayout) findViewById(R.id.item_main_content);
        progressBar = (ProgressBar) findViewById(R.id.item_main_progressbar);
        statisticsView = findViewById(R.id.item_main_statistics);
    }

    /**
     * Replaces the bound record and redraws at once; data must not be null, because showData reads
     * its id without a check.
     */
    public void setRecipesData(ItemRecipes data) {
        this.recipesData = data;
        showData();
    }

    @SuppressLint("SetTextI18n")
    private void showData() {
        // An id of -1 swaps the content for the progress bar and skips all other binding.
        if (recipesData.id == -1) {
            mainContent.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mainContent.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            title.setText(recipesData.title);

            // Records dated today show only the time (HH:mm), older ones the full date; any
            // exception, such as one from a null date, is printed and leaves the previous date
            // text in place.
            try {
                if (DateUtils.isToday(recipesData.date.getTime())) {
                    date.setText(outputTimeFormat.format(recipesData.date));
                } else {
                    date.setText(outputDateFormat.format(recipesData.date));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            preview.setText(recipesData.preview);
            author.setText(recipesData.author);
            // An empty author collapses the author view so it takes no space.
            if (recipesData.author.isEmpty()) {
                author.setVisibility(View.GONE);
            } else {
                author.setVisibility(View.VISIBLE);
            }
            try {
                // Saved recipes hide the comment, like and score counters; otherwise the comment
                // count picks its plural string for the number, and the score gets a leading plus
                // sign, so 12 shows as +12.
                if (recipesData.isSaved) {
                    statisticsView.setVisibility(View.GONE);
                } else {
                    statisticsView.setVisibility(View.VISIBLE);
                    comment.setText(getResources().getQuantityString(R.plurals.comments, recipesData.comment, recipesData.comment));
                    like.setText(String.valueOf(recipesData.like));
                    score.setText("+" + recipesData.score);
                }


                // Clearing Glide on the image cancels any request started for a previous record,
                // so a late load cannot fill a row that now has no photo.
                if (recipesData.photoPath.isEmpty()) {
                    Glide.clear(photo);
                    photoContainer.setVisibility(View.GONE);
                } else {
                    photoContainer.setVisibility(View.VISIBLE);
                    // In big-image mode bigPhotoPath is loaded instead of photoPath; both
                    // callbacks return false, so Glide still applies the image or error drawable
                    // to the target itself.
                    Glide.with(getContext())
                            .load(isBigImages ? recipesData.bigPhotoPath : recipesData.photoPath)
                            .placeholder(R.drawable.ic_loading)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    photoContainer.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    photoContainer.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            })
                            .into(photo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The preview is first allowed up to 100 lines and the container forced to the fixed
            // dimension height, so the next layout pass measures the preview against that bounded
            // height before setLinesCount trims it.
            preview.setLines(100);
            ViewGroup.LayoutParams lp = textContainer.getLayoutParams();
            lp.height = (int) getResources().getDimension(R.dimen.item_main_text_height);
            textContainer.setLayoutParams(lp);
            setLinesCount(preview, textContainer);
        }
    }

    /**
     * Registers a one-shot global-layout listener on the text view; after the next layout it fixes
     * the preview's line count and resets the container to WRAP_CONTENT.
     */
    private void setLinesCount(final TextView textView, final View view) {
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // The listener removes itself first, so it runs once per call; API 16 and later
                // use removeOnGlobalLayoutListener, older versions the earlier-named
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= 16) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
                // Fit the preview into the lines that the fixed-height container can show
                int lines = textView.getHeight() / textView.getLineHeight();
                // One line is dropped from the count that fits, and the result is floored at zero;
                // for example, a height of 100 px and a line height of 20 px give 5, then 4.
                if (--lines < 0) lines = 0;

                // The smaller of the fitted count and the text's own line count wins: with 4
                // fitting lines a 7-line text is cut to 4, while a 3-line text keeps 3.
                if (lines < textView.getLineCount()) {
                    textView.setLines(lines);
                } else {
                    textView.setLines(textView.getLineCount());
                }
                // Once the lines are fixed, the container goes back to WRAP_CONTENT so it shrinks
                // or grows to the trimmed preview.
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(lp);
            }
        });
    }
}
