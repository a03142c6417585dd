/*
 * Binds an ItemRecipes record and its list position into a recipe row, inflating the normal or
 * big-image layout according to Data.isBigImages() when the view is built. setRecipesData stores
 * both and calls showData, which ignores a null record, shows a progress bar for an id of -1, and
 * otherwise fills the title, date, author, counters and photo. An optional
 * OnRecipeViewEventsListener, set through setOnRecipeViewEventsListener, decides whether the big
 * or small photo URL is loaded. Unlike ARecipeSimpleView, no preview line fitting is done here.
 */
package com.veldavo.povarenok.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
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
import com.veldavo.povarenok.listener.OnRecipeViewEventsListener;
import com.veldavo.povarenok.util.Data;

import java.text.SimpleDateFormat;

public class ARecipeView extends RelativeLayout {

    private TextView title, date, preview, author, comment, like, score;
    private ImageView photo;
    private SimpleDateFormat outputDateFormat;
    private SimpleDateFormat outputTimeFormat;
    private RelativeLayout textContainer, mainContent;
    private View photoContainer, statisticsView;
    private ProgressBar progressBar;
    private ItemRecipes recipesData;
    /**
     * May be null; showData treats a missing listener the same as a saved-recipe screen.
     */
    private OnRecipeViewEventsListener onRecipeViewEventsListener;
    /**
     * Read together with the layout choice in init, so the inflated layout and the URL choice
     * agree for the life of the view.
     */
    private boolean isBigImages;
    private int position;

    public ARecipeView(Context context) {
        super(context);
        init();
    }

    public ARecipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ARecipeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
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
     * The position is stored alongside the record; the record may be null, in which case the view
     * is left as it was.
     */
    public void setRecipesData(ItemRecipes data, int position) {
        this.recipesData = data;
        this.position = position;
        showData();
    }

    @SuppressLint("SetTextI18n")
    private void showData() {
        // A null record leaves every child view unchanged, including any content from a previous
        // bind.
        if (recipesData != null) {
            // An id of -1 shows only the progress bar and skips the rest of the binding.
            if (recipesData.id == -1) {
                mainContent.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                mainContent.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                title.setText(recipesData.title);
                // A date from today shows as HH:mm and any other as dd MMMM yyyy; a failure, such
                // as a null date, is printed and the old date text stays.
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
                // An empty author string collapses the author line.
                if (recipesData.author.isEmpty()) {
                    author.setVisibility(GONE);
                } else {
                    author.setVisibility(VISIBLE);
                }
                try {

                    // Saved recipes drop the counters; otherwise the comment count selects its
                    // plural string and the score is prefixed with a plus sign, so 3 becomes +3.
                    if (recipesData.isSaved) {
                        statisticsView.setVisibility(GONE);
                    } else {
                        statisticsView.setVisibility(VISIBLE);
                        comment.setText(getResources().getQuantityString(R.plurals.comments, recipesData.comment, recipesData.comment));
                        like.setText(String.valueOf(recipesData.like));
                        score.setText("+" + recipesData.score);
                    }
                    // With no photo path, pending Glide work on the image is cancelled and the
                    // photo area collapsed, so a recycled row cannot show an earlier record's
                    // picture.
                    if (recipesData.photoPath.isEmpty()) {
                        Glide.clear(photo);
                        photoContainer.setVisibility(GONE);
                    } else {
                        photoContainer.setVisibility(VISIBLE);
                        boolean isSavedRecipe = false;
                        // The big photo is used only in big-image mode when a listener exists and
                        // reports a non-saved screen; with no listener, or on a saved screen,
                        // photoPath is loaded even in big-image mode.
                        if (onRecipeViewEventsListener == null || onRecipeViewEventsListener.isSavedRecipe()) {
                            isSavedRecipe = true;
                        }
                        String path = isBigImages && !isSavedRecipe ? recipesData.bigPhotoPath : recipesData.photoPath;
                        Glide.with(getContext())
                                .load(path)
                                .placeholder(R.drawable.ic_loading)
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        photoContainer.setVisibility(GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        photoContainer.setVisibility(VISIBLE);
                                        return false;
                                    }
                                })
                                .into(photo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Takes effect on the next setRecipesData call, since the listener is read only during
     * showData.
     */
    public void setOnRecipeViewEventsListener(OnRecipeViewEventsListener onRecipeViewEventsListener) {
        this.onRecipeViewEventsListener = onRecipeViewEventsListener;
    }
}
