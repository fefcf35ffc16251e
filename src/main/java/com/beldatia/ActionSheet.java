/*
 * Groups a static helper that returns a Dialog with the callback interface it takes; the private
 * constructor means the class is used only through that static method.
 */
package com.beldatia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ActionSheet {
    
    private ActionSheet() {
    }

    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }
    
    /**
     * ActionSheet 悬浮层
     */
    public static Dialog showSheet(Context context, OnActionSheetSelected actionSheetSelected,
            DialogInterface.OnCancelListener cancelListener) {
        return null;
    }
}
