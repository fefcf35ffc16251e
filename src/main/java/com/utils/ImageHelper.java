/*
 * Builds DisplayImageOptions presets for Universal Image Loader and saves bitmaps to files. Every
 * preset shows the given drawable resource on failure and for an empty URI, and caches both in
 * memory and on disk. Every preset except the two-argument one also shows that resource while
 * loading. The presets differ only in pixel format, EXIF handling and displayer. bitmapSave
 * removes any existing file at the path before writing the compressed bitmap.
 */
package com.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;

public class ImageHelper {

    /**
     * Plain preset: RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888,
     * and the image appears without animation.
     */
    public static DisplayImageOptions getDisplayImageOptions(int imageDefaultId) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imageDefaultId)
                .showImageForEmptyUri(imageDefaultId)
                .showImageOnFail(imageDefaultId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        return options;
    }
    
    /**
     * Same as the plain preset, but the bitmap is drawn with corners rounded to a radius of 5
     * pixels.
     */
    public static DisplayImageOptions getDisplayConerImageOptions(int imageDefaultId) {
        
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imageDefaultId)
                .showImageForEmptyUri(imageDefaultId)
                .showImageOnFail(imageDefaultId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(5))
                .build();
        
        return options;
    }

    /**
     * Full-colour preset: ARGB_8888 keeps alpha and 8 bits per channel at 4 bytes per pixel, twice
     * the RGB_565 cost.
     */
    public static DisplayImageOptions getDisplayBlurImageOptions(int imageDefaultId) {
        
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imageDefaultId)
                .showImageForEmptyUri(imageDefaultId)
                .showImageOnFail(imageDefaultId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        
        return options;
    }
    
    /**
     * Fades the image in over 1000 ms and applies EXIF orientation, which none of the other
     * presets do.
     */
    public static DisplayImageOptions getFadeInDisplayImageOptions(int imageDefaultId) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imageDefaultId)
                .showImageForEmptyUri(imageDefaultId)
                .showImageOnFail(imageDefaultId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();

        return options;
    }
    
    public static DisplayImageOptions getDisplayImageOptions(int imageDefaultId,int imageLoadingId) {

    	DisplayImageOptions.Builder build = new DisplayImageOptions.Builder();
        // A loading id of 0 leaves no loading placeholder, since 0 is not a valid resource id; the
        // empty-URI and failure images still use imageDefaultId.
        if(imageLoadingId!=0){
        	build.showImageOnLoading(imageLoadingId);
        }
        DisplayImageOptions options = build
                .showImageForEmptyUri(imageDefaultId)
                .showImageOnFail(imageDefaultId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        return options;
    }
    
    /**
     * Writes bmp to path, as PNG when format is null; any exception is caught and ignored, so the
     * caller gets no sign of failure.
     */
    public static void bitmapSave(String path, Bitmap bmp, Bitmap.CompressFormat format)
    {
        File file=new File(path);
        if(file.exists()){
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest setting, and PNG is lossless and ignores the quality
            // value.
            bmp.compress(format != null ? format : Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch(Exception e) {

        }
    }
}
