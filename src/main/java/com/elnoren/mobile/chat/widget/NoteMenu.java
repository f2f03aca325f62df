/*
 * Builds a dropdown popup that lists course sections, using one of three fixed item lists chosen
 * by mode, and reports the tapped item to a MenuListener. createPopup stores the chosen list in
 * currentItems, which the inner MenuAdapter reads on each getCount and getView. All popups from
 * one NoteMenu therefore show whichever list the latest call picked. Taps are mapped back to
 * listener methods by mode and position, and then the window is dismissed.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ScreenUtil;

public class NoteMenu {
    /**
     * Each array's order must match the position checks in the click handler; inserting or
     * reordering an item shifts which callback fires.
     */
    private String[] firstMenuItems = new String[]{"课程目录", "作业", "考试", "讨论", "成员", "管理"};
    private String[] secondMenuItems = new String[]{"课程目录", "作业", "讨论", "资料", "通知", "课程信息"};
    private String[] thirdMenuItems = new String[]{"课程目录", "作业", "考试", "讨论", "答疑", "成员", "课程信息"};
    private String [] currentItems;
    private MenuListener listener;

    /**
     * Modes 3 and 2 pick their own lists; any other value shows the first list. The window is 112
     * dp wide, converted to pixels, and as tall as its content.
     */
    public PopupWindow createPopup(Context context, final int mode) {
        if (mode==3) {
            currentItems = thirdMenuItems;
        } else if (mode==2) {
            currentItems = secondMenuItems;
        } else {
            currentItems = firstMenuItems;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        final PopupWindow window = new PopupWindow(view, ScreenUtil.dp2px(context, 112f), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.listView);

        listView.setAdapter(new MenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (listener != null) {
                    if (mode==1) {
                        if (i==0) {
                            listener.onCatalog();
                        } else if (i==1) {
                            listener.onHomework();
                        } else if (i==2) {
                            listener.onExam();
                        } else if (i==3) {
                            listener.onDiscussion();
                        } else if (i==4) {
                            listener.onMembers();
                        } else if (i==5) {
                            listener.onManage();
                        }
                    } else if (mode==2) {
                        if (i==0) {
                            listener.onCatalog();
                        } else if (i==1) {
                            listener.onHomework();
                        } else if (i==2) {
                            listener.onDiscussion();
                        } else if (i==3) {
                            listener.onMaterials();
                        } else if (i==4) {
                            listener.onNotice();
                        } else if (i==5) {
                            listener.onCourseInfo();
                        }
                    } else if (mode==3) {
                        if (i==0) {
                            listener.onCatalog();
                        } else if (i==1) {
                            listener.onHomework();
                        } else if (i==2) {
                            listener.onExam();
                        } else if (i==3) {
                            listener.onDiscussion();
                        } else if (i==4) {
                            listener.onQuestion();
                        } else if (i==5) {
                            listener.onMembers();
                        } else if (i==6) {
                            listener.onCourseInfo();
                        }
                    }
                }
                // The window is dismissed on every tap, whether or not a listener is set.
                window.dismiss();
            }
        });

        // The empty background, together with outside touch and focus, lets a tap outside the
        // popup or the back key close it.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        return window;
    }

    public interface MenuListener {
        void onCatalog();
        void onDiscussion();
        void onHomework();
        void onExam();
        void onQuestion();
        void onMembers();
        void onManage();
        void onCourseInfo();
        void onNotice();
        void onMaterials();
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the outer currentItems on each call rather than keeping its own copy, so the item
     * count and labels follow the latest createPopup call.
     */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentItems.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused as they are; only the text is rebound for each position.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.note_popupwindow_item, null);
            }
            ((TextView)view.findViewById(R.id.tv_item)).setText(currentItems[i]);
            return view;
        }
    }
}
