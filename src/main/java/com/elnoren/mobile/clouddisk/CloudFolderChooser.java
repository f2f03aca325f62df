/*
 * Opens CloudChooseFolderActivity and hands the chosen folder back through one static listener.
 * open stores the listener before starting the activity. deliverFolder calls it at most once and
 * then clears it, so calling open again replaces any listener still waiting.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity;

public class CloudFolderChooser {
   
   private static FolderChosenListener listener;

   private CloudFolderChooser() {}
   
   public static void open(Context context, FolderChosenListener l){
      listener = l;
      
      Intent intent = new Intent(context, CloudChooseFolderActivity.class);
      intent.putExtra("mode", 32919);
      context.startActivity(intent);
   }
   
   public static void deliverFolder(CloudDiskFile1 folder){
      if(listener != null){
         listener.onFolderChosen(folder);
      }
      
      listener = null;
   }
   
   public interface FolderChosenListener{
      public void onFolderChosen(CloudDiskFile1 folder);
   }
}
