/*
 * Callback receiving a loaded drawable together with its view and path.
 */
package com.evnodor;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ILoadImageCallback{
     void onObtainDrawable(Drawable drawable,ImageView view,String path);
}
