/*
 * Shows a progress dialog with the custom R.layout.custom content in place of the standard one.
 */
package com.valvorix.zupi;

import android.app.ProgressDialog;
import android.content.Context;

public class myDialogLoading extends ProgressDialog{

    public myDialogLoading(Context context){
       super(context);
}

   public static myDialogLoading show(Context context){
     myDialogLoading dialog = new myDialogLoading(context);
     dialog.show();

     // Called after show() because showing builds the dialog's standard layout, which would
     // overwrite content set earlier.
     dialog.setContentView(R.layout.custom);
     return dialog;
   }
}
