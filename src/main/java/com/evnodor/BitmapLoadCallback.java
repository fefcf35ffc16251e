/*
 * Receives a loaded bitmap with the view and URL it was requested for.
 */
package com.evnodor;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapLoadCallback {
     void onObtainBitmap(Bitmap bitmap,ImageView imageView,String path);
}
