/*
 * Saves a recipe for offline use through a chain of asynchronous requests. save first checks the
 * saved-recipe limit and shows the subclass's progress bar. When a share id exists, it fetches the
 * recipe info first. loadHtml then fetches the page HTML for getRecipe().id, passes it to setHtml
 * and calls startLoadCss, which the subclass continues. A null or wrong-typed result at either
 * step ends the chain with an error dialog. Two static helpers pull the body background image out
 * of CSS and write a bitmap as a PNG file.
 */
package com.veldavo.povarenok.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.server.RequestAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SaveHelper
{
    private Activity owner;

    public SaveHelper(Activity owner)
    {
        this.owner = owner;
    }

    public void save()
    {
        // The limit dialog is shown only when the count equals the maximum exactly, and in that
        // case nothing is fetched.
        if(LocalRecipeDB.getCount() == Constants.MAX_SAVED_ITEMS)
        {
            DialogUtils.showLimitSavedRecipes(owner);
        }
        else
        {
            getProgressBar().setVisibility(View.VISIBLE);

            // -1 means there is no share id. In that case getRecipe() must already return a
            // recipe, because loadHtml reads its id.
            if(getShareId() != -1)
            {
                getRecipeInfo();
            }
            else
            {
                loadHtml();
            }
        }
    }

    public void getRecipeInfo()
    {
        String[] addresses = UrlUtils.getRecipeInfoUrl(getShareId());
        RequestAsyncTask request = new RequestAsyncTask(owner, new RequestAsyncTask.OnGetRequestAsyncTaskListener()
        {
            @Override
            public void onGetRequestAsyncTaskResult(Object object, String url)
            {
                // instanceof already rejects null, so the non-null test adds no extra case.
                if (object != null && object instanceof ItemRecipes)
                {
                    // The recipe must be set before loadHtml, because loadHtml builds its
                    // addresses from getRecipe().id.
                    setRecipe((ItemRecipes) object);
                    loadHtml();
                }
                else
                {
                    showSaveFailedDialog();
                }
            }
        }, false, null);
        request.execute(addresses);
    }

    public void loadHtml()
    {
        String[] addresses = UrlUtils.getLoadHtmlUrl(getRecipe().id);
        RequestAsyncTask request = new RequestAsyncTask(owner, new RequestAsyncTask.OnGetRequestAsyncTaskListener()
        {
            @Override
            public void onGetRequestAsyncTaskResult(Object object, String url)
            {
                if (object != null && object instanceof String)
                {
                    setHtml((String) object);
                    // The HTML is stored before the CSS step starts, so the subclass can use it
                    // there.
                    startLoadCss();
                }
                else
                {
                    showSaveFailedDialog();
                }
            }
        }, false, null);
        request.execute(addresses);
    }

    public void showSaveFailedDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
        builder
                .setTitle(owner.getString(R.string.error))
                .setMessage(owner.getString(R.string.save_error))
                .setCancelable(true)
                .setNegativeButton("Ок",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                            }
                        });
        AlertDialog alert = builder.create();
        try
        {
            // Any exception from show is logged instead of thrown, because this runs from request
            // callbacks.
            alert.show();
        }
        catch (Exception e)
        {
            AppLog.error(e);
        }
    }

    //Извлекаем из css путь к фоновому изображению body, записанному в виде url(....jpg), без скобок (null, если его нет)
    public static String parseCssForBackground(String css)
    {
        //Высчитываем адрес
        Pattern pattern = Pattern.compile("body \\{.*url\\(.*\\.jpg\\).*\\}");
        // Example: for the line "body { background: url(img/bg.jpg); }", the first match covers
        // the whole rule, the second finds "(img/bg.jpg)", and cutting off both parentheses gives
        // "img/bg.jpg". Because ".*" does not cross line breaks, the rule must sit on one line to
        // be found.
        Matcher matcher = pattern.matcher(css);
        if (!matcher.find()) return null;
        String str = css.substring(matcher.start(), matcher.end());

        pattern = Pattern.compile("\\(.*\\.jpg\\)");
        matcher = pattern.matcher(str);
        // This find always succeeds, because the text from the first match already contains a
        // parenthesised path ending in .jpg.
        matcher.find();
        String result = str.substring(matcher.start() + 1, matcher.end() - 1);
        return result;
    }

    public static boolean saveBitmapFile(File file, Bitmap data)
    {
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            // Exceptions are logged and reported as false. The stream is closed in finally on both
            // the success path and the failure path.
            data.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * Subclasses supply the share id, the recipe, the progress bar and the next CSS step that the
     * chain above depends on.
     */
    public abstract int getShareId();
    public abstract ItemRecipes getRecipe();
    public abstract void setRecipe(ItemRecipes recipe);
    public abstract ProgressBar getProgressBar();
    public abstract void setHtml(String html);
    public abstract void startLoadCss();
}
