/*
 * Fills an AdapterView with one row per CloudDiskFile1, inflating move_cloud_folder_item_layout
 * once per row view and keeping its three child views in an ItemViewHolder stored as the view tag.
 * getView finds or builds the holder and passes it to bindItem. bindItem asks the optional
 * FileActionListener whether each entry is selectable, which sets a dark or light name colour, and
 * whether it gets a next button, whose tap is sent to onFolderClick. The listener is read at bind
 * time, so set it before the list is drawn.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.gartetor.util.StringUtils2;

import java.util.List;

/**
 * Backs a folder-picker list of CloudDiskFile1 rows. Holds the caller's list without copying, so
 * changes to it show only after notifyDataSetChanged.
 */
public class CloudDiskFileAdapter extends BaseAdapter{
   private List<CloudDiskFile1> files;
   private Context context;
   private LayoutInflater inflater;
   private FileActionListener listener;
   
   public CloudDiskFileAdapter(Context context, List<CloudDiskFile1> files){
      this.context = context;
      this.files = files;
      inflater = LayoutInflater.from(context);
   }
   @Override
   public int getCount() {
      return files.size();
   }

   @Override
   public Object getItem(int position) {
      return files.get(position);
   }

   @Override
   public long getItemId(int position) {
      // The id is just the position, so an id does not follow its entry when the list is
      // reordered.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      ItemViewHolder holder = null;
      // Only a new row is inflated and searched. A recycled convertView already holds its
      // ItemViewHolder in the tag, so findViewById runs once per row view.
      if(convertView == null) {
         holder = new ItemViewHolder();
         convertView = inflater.inflate(R.layout.move_cloud_folder_item_layout, null);
         holder.nameView = (TextView)convertView.findViewById(R.id.tvName);
         holder.nextButton = (Button)convertView.findViewById(R.id.btnNext);
         holder.iconView = (ImageView)convertView.findViewById(R.id.iv_icon);
         convertView.setTag(holder);
      }
      else {
         holder = (ItemViewHolder)convertView.getTag();
      }
      
      CloudDiskFile1 file = (CloudDiskFile1)getItem(position);
      bindItem(holder, file);      
      
      return convertView;   
   }
   
   private void bindItem(ItemViewHolder holder, final CloudDiskFile1 file) {
      boolean selectable = false;
      boolean nextable = false;
      // With no listener both flags stay false, so the row gets no next button and its text colour
      // is left as it was.
      if(listener != null) {
         selectable = listener.isSelectable(file);
         nextable = listener.hasNextButton(file);
         
         if(selectable) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
         }
         else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_cccccc));
         }
      }      
      
      holder.nextButton.setVisibility(View.GONE);
      holder.nameView.setText(file.getName());
      // An entry flagged empty never gets a next button, whatever the listener answers. The click
      // handler is set again on every bind, so a recycled button acts on the current file.
      if(file.isIsempty() || !nextable) {
         holder.nextButton.setVisibility(View.GONE);
      }
      else {
         holder.nextButton.setVisibility(View.VISIBLE);         
         holder.nextButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               if(listener != null) {
                  listener.onFolderClick(file);
               }               
            }
         });
      }
      // Hides the icon only when parentPath + "/" + name equals exactly "/根目录". Every other entry
      // shows it, and a null parent path gives "null/..." and so never matches.
      boolean isAllFolder = StringUtils2.isEqual("/根目录", file.getParentPath()+"/"+file.getName());
      if (isAllFolder) {
          holder.iconView.setVisibility(View.GONE);
      } else {
          holder.iconView.setVisibility(View.VISIBLE);
      }
   }
   
   public void setListener(FileActionListener l){
      listener = l;
   }
   
   public interface FileActionListener {
      public void onFolderClick(CloudDiskFile1 file);
      public boolean isSelectable(CloudDiskFile1 file);
      public boolean hasNextButton(CloudDiskFile1 file);
   }
   
   static class ItemViewHolder{
      TextView nameView;
      ImageView iconView;
      Button nextButton;
   }
   
   
}
