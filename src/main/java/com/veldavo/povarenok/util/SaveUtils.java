/*
 * Helpers for offline recipe images: collecting image URLs from HTML with Jsoup, writing a bitmap
 * into a per-recipe folder under the app's files directory, and deleting that folder again.
 * savePicture and deleteFiles use the same layout, with SAVED_IMAGES_DIR, then the recipe id, then
 * the file.
 */
package com.veldavo.povarenok.util;

import android.graphics.Bitmap;
import android.net.Uri;

import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.listener.OnImageSaveListener;

import java.io.File;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SaveUtils
{
    public static final String SAVED_IMAGES_DIR = "SavedImages";

    public static ArrayList<String> parseForImages(String mainBackgroundImageUrl, String html)
    {
        ArrayList<String> alImagesUrl = new ArrayList<>();
        Document doc = Jsoup.parse(html);
        // Matches img tags whose src contains .png, .jpg, .jpeg or .gif in any letter case, in
        // document order. The background URL, when given, comes first in the list.
        Elements images = doc.select("img[src~=(?i)\\.(png|jpe?g|gif)]");
        if (mainBackgroundImageUrl != null) alImagesUrl.add(mainBackgroundImageUrl);
        for (int i = 0; i < images.size(); i++)
        {
            String srcImage = images.get(i).attr("src");
            alImagesUrl.add(srcImage);
        }
        return alImagesUrl;
    }

    public static void savePicture(File filesDir, int id, String imageUri, Bitmap loadedImage, OnImageSaveListener listener)
    {
        File fileDir = new File(filesDir, SAVED_IMAGES_DIR);
        if (!fileDir.exists())
        {
            fileDir.mkdir();
        }
        fileDir = new File(fileDir, String.valueOf(id));
        if (!fileDir.exists())
        {
            fileDir.mkdir();
        }

        Uri uri = Uri.parse(imageUri);
        // The file is named after the URL's last path segment, so two URLs with the same last
        // segment share one file within a recipe folder.
        File file = new File(fileDir, uri.getLastPathSegment());
        if (SaveHelper.saveBitmapFile(file, loadedImage))
        {
            // The local URL starts with "file:", which RecipeImageLoader skips, so saved images
            // are not downloaded again.
            String localUrl = "file:///" + file.getPath();
            listener.onSave(imageUri, localUrl);
        }
    }

    public static void deleteFiles(int id)
    {
        File fileDir = new File(Application.getContext().getFilesDir(), SAVED_IMAGES_DIR);
        fileDir = new File(fileDir, String.valueOf(id));
        if (fileDir.exists())
        {
            if (fileDir.isDirectory())
            {
                // Entries are deleted one level deep before the folder itself, because File.delete
                // removes only empty directories.
                String[] files = fileDir.list();
                for (int i = 0; i < files.length; i++)
                {
                    new File(fileDir, files[i]).delete();
                }
            }
            fileDir.delete();
        }
    }
}
