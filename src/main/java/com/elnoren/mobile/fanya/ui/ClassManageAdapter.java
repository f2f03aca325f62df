/*
 * Feeds a ListView one flat list built from two lists: class groups first, then students, with
 * header rows mixed in. A position below the group count indexes the groups list; higher positions
 * index the students list, offset by the group count, and an entry whose type is 1 in either list
 * renders as a header instead. getView picks a layout and view holder per view type, reuses
 * recycled rows through the view tag, then binds the entry. Clicks, checkbox state and class
 * settings all go through the ClassManageListener given to setListener; with none set, rows still
 * render but clicks do nothing and every checkbox shows unchecked.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.gartetor.util.ActivityUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ClassManageAdapter extends BaseAdapter {
    /**
     * These values double as the view type ids handed to ListView, so they must stay within 0 to
     * getViewTypeCount() minus one.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_STUDENT = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_NO_GROUP_HEADER = 3;
    private final LayoutInflater inflater;
    private Context context;
    private List<ClassManageGroup> groups;
    private List<ClassManageStudent> students;
    private ClassManageListener listener;

    /**
     * The lists are kept as passed, not copied, so later edits to them appear once the adapter is
     * notified; a null list becomes empty so the size and get calls below never meet null.
     */
    public ClassManageAdapter(Context context, List<ClassManageGroup> groups, List<ClassManageStudent> students) {
        this.groups = groups;
        this.students = students;
        this.context = context;
        inflater = LayoutInflater.from(context);
        if(this.groups == null){
            this.groups = new ArrayList<>();
        }
        if(this.students == null){
            this.students = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        // Groups and students share one position range, e.g. 3 groups and 4 students give 7 rows.
        return groups.size() + students.size();
    }

    @Override
    public Object getItem(int position) {
        // Groups occupy the first positions; with 3 groups, position 5 maps to students index 5 -
        // 3 = 2.
        if (groups.size() > position) {
            return groups.get(position);
        } else {
            return students.get(position - groups.size());
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the lists change.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The same type field means different headers depending on which list the entry sits in: 1
        // in groups gives the class group header, 1 in students gives the ungrouped students
        // header.
        if (groups.size() > position) {
            if (groups.get(position).getType() == 1) {
                return TYPE_HEADER;
            } else {
                return TYPE_GROUP;
            }
        } else {
            if (students.get(position - groups.size()).getType() == 1) {
                return TYPE_NO_GROUP_HEADER;
            } else {
                return TYPE_STUDENT;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the four type ids above, or ListView could hand back a recycled row of the
        // wrong kind.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == TYPE_HEADER) {
            HeaderViewHolder header;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_class_manager_group_sapar, parent, false);
                header = new HeaderViewHolder(convertView);
                convertView.setTag(header);
            } else {
                // A recycled row without a matching holder tag gets a new holder built over the
                // same view, found again by its ids.
                if (convertView.getTag() != null && convertView.getTag() instanceof HeaderViewHolder) {
                    header = (HeaderViewHolder) convertView.getTag();
                } else {
                    header = new HeaderViewHolder(convertView);
                }
            }
            // Both header kinds share one layout and hide its right tag.
            header.tvRightTag.setVisibility(View.GONE);
            bindHeader(header, context.getString(R.string.class_manager_class_group));
        } else if (getItemViewType(position) == TYPE_GROUP) {
            // Group rows come first, so the position indexes the groups list directly with no
            // offset.
            final ClassManageGroup classGroup = groups.get(position);
            GroupViewHolder groupHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_class_manage_group, parent, false);
                groupHolder = new GroupViewHolder(convertView);
                convertView.setTag(groupHolder);
            } else {
                if (convertView.getTag() != null && convertView.getTag() instanceof GroupViewHolder) {
                    groupHolder = (GroupViewHolder) convertView.getTag();
                } else {
                    groupHolder = new GroupViewHolder(convertView);
                }
            }
            bindGroup(groupHolder, classGroup);
        } else if (getItemViewType(position) == TYPE_NO_GROUP_HEADER) {
            HeaderViewHolder header;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_class_manager_group_sapar, parent, false);
                header = new HeaderViewHolder(convertView);
                convertView.setTag(header);
            } else {
                if (convertView.getTag() != null && convertView.getTag() instanceof HeaderViewHolder) {
                    header = (HeaderViewHolder) convertView.getTag();
                } else {
                    header = new HeaderViewHolder(convertView);
                }
            }
            header.tvRightTag.setVisibility(View.GONE);
            // The count is shown only when the listener supplies class info. It subtracts one from
            // the students list size to discount one entry, which covers the header row when it
            // sits in that list: a header plus 5 students gives size 6 and shows (5).
            if (listener != null && listener.getClassManageInfo() != null) {
                bindHeader(header, context.getString(R.string.class_manager_no_group_student)
                        + "(" + (students.size() - 1) + ")");
            } else {
                bindHeader(header, context.getString(R.string.class_manager_no_group_student));
            }
        } else if (getItemViewType(position) == TYPE_STUDENT) {
            // Student positions are offset by the number of group rows before them.
            final ClassManageStudent student = students.get(position - groups.size());
            StudentViewHolder studentHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_class_manage_student, parent, false);
                studentHolder = new StudentViewHolder(convertView);
                convertView.setTag(studentHolder);
            } else {
                if (convertView.getTag() != null && convertView.getTag() instanceof StudentViewHolder) {
                    studentHolder = (StudentViewHolder) convertView.getTag();
                } else {
                    studentHolder = new StudentViewHolder(convertView);
                }
            }
            bindStudent(studentHolder, student);
        }


        return convertView;
    }

    private void bindStudent(StudentViewHolder studentHolder, final ClassManageStudent student) {
        if (studentHolder == null || student == null) {
            return;
        }
        // Fills avatar, name and login name from the student, then turns off the swipe-to-delete
        // gesture for student rows.
        ActivityUtils.loadImage(context, student.getImg(), studentHolder.ivLogo);
        studentHolder.tvName.setText(student.getName());
        studentHolder.tvNum.setText(student.getLoginName());
        //未显示积分
        studentHolder.tvIntegralNum.setVisibility(View.GONE);
        studentHolder.swipeItem.setCanSlide(false);


        // Clicking the row body and clicking the avatar raise different callbacks, so the two
        // listeners must stay on separate views.
        studentHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onStudentClick(student);
                }
            }
        });

        studentHolder.ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onStudentAvatarClick(student);
                }
            }
        });

        // The delete label is made visible only when the class info flag equals 1; this method
        // sets it visible and nowhere else.
        if (listener != null) {
            ClassManageInfo info = listener.getClassManageInfo();
            if (info != null && info.getAddStudentBycouseSet() == 1) {
                studentHolder.tvDelete.setVisibility(View.VISIBLE);
            }
        }

        studentHolder.cbSelector.setButtonDrawable(R.drawable.checkbox_group_member);


        // Checked state is not stored in the adapter; it is asked of the listener on every bind,
        // so the listener owns the selection.
        boolean isChecked = listener != null && listener.isStudentChecked(student);

        // The listener from the previous binding is removed before setChecked, so a recycled row
        // reports nothing while its state is set for the new student.
        studentHolder.cbSelector.setOnCheckedChangeListener(null);
        studentHolder.cbSelector.setChecked(isChecked);
        studentHolder.cbSelector.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The callbacks read the listener field when fired, not when bound, so a later
                // setListener call also changes what existing rows notify.
                if (listener != null) {
                    listener.onStudentChecked(student, checked);
                }
            }
        });

    }

    private void bindGroup(final GroupViewHolder groupHolder, final ClassManageGroup group) {
        if (groupHolder == null || group == null) {
            return;
        }
        // Each bind sets the delete icon visible, the group name, a hidden student count and a
        // fixed swipe item, so a recycled row shows none of the previous group's state.
        groupHolder.ivDeleteGroup.setVisibility(View.VISIBLE);
        groupHolder.tvGroupName.setText(group.getGroupName());
        groupHolder.tvStudentCount.setVisibility(View.GONE);
        groupHolder.swipeItem.setCanSlide(false);
        if (group.getGroupId() == 0) {
            groupHolder.swipeItem.setCanSlide(false);
        }
        // A tap first closes the row's swipe item, with the true flag passed to close, before the
        // group is reported.
        groupHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupHolder.swipeItem.close(true);
                if (listener != null) {
                    listener.onGroupClick(group);
                }
            }
        });
        // Deleting is only reported to the listener; the adapter does not remove the group from
        // its list itself.
        groupHolder.ivDeleteGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteGroup(group);
                }
            }
        });
    }

    /**
     * Header rows hold only a title; the caller supplies the text.
     */
    private void bindHeader(HeaderViewHolder header, String name) {
        if (header == null) {
            return;
        }
        header.tvName.setText(name);

    }

    /**
     * Can be called after construction; rows bound earlier pick up the new listener on their next
     * click, while counts and check states refresh on the next bind.
     */
    public void setListener(ClassManageListener listener) {
        this.listener = listener;
    }

    /**
     * Callback and data source for the adapter: it owns student selection and class settings, and
     * handles group and student taps and group deletion.
     */
    public interface ClassManageListener {
        public void onStudentChecked(ClassManageStudent student, boolean iselected);

        public boolean isStudentChecked(ClassManageStudent student);

        public ClassManageInfo getClassManageInfo();

        public void onGroupClick(ClassManageGroup group);

        public void onDeleteGroup(ClassManageGroup group);

        public void onStudentAvatarClick(ClassManageStudent student);

        public void onStudentClick(ClassManageStudent student);
    }

    /**
     * Caches the two header text views so a recycled header row skips the lookups.
     */
    class HeaderViewHolder {
        public TextView tvName;
        public TextView tvRightTag;

        public HeaderViewHolder(View convertView) {
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvRightTag = (TextView) convertView.findViewById(R.id.tvRightTag);
        }


    }

    /**
     * Caches the views of a group row; the swipe item is the row's root view and the container is
     * the clickable body inside it.
     */
    class GroupViewHolder {
        public TextView tvEdit;
        public TextView tvDismiss;
        public TextView tvGroupName;
        public TextView tvStudentCount;
        public View viewSp;
        public View container;
        public SwipeLeftDeleteItem swipeItem;
        private View ivDeleteGroup;

        public GroupViewHolder(View convertView) {

            tvEdit = (TextView) convertView.findViewById(R.id.tvEdit);
            tvDismiss = (TextView) convertView.findViewById(R.id.tvDismiss);
            tvGroupName = (TextView) convertView.findViewById(R.id.tvGroupName);
            tvStudentCount = (TextView) convertView.findViewById(R.id.tvStudentCount);
            viewSp = convertView.findViewById(R.id.viewSp);
            container = convertView.findViewById(R.id.rlContainer);
            swipeItem = (SwipeLeftDeleteItem) convertView.findViewById(R.id.rootView);
            ivDeleteGroup = convertView.findViewById(R.id.ivDelteGroup);
        }


    }


    /**
     * Caches the views of a student row, including the selection checkbox whose listener is
     * swapped on each bind.
     */
    class StudentViewHolder {
        public RoundedImageView ivLogo;
        public TextView tvGroup;
        public TextView tvInfo;
        public TextView tvDelete;
        public TextView tvName;
        public TextView tvNum;
        public TextView tvIntegralNum;
        public View viewDivider;
        public View container;
        public SwipeLeftDeleteItem swipeItem;
        public CheckBox cbSelector;


        public StudentViewHolder(View convertView) {
            ivLogo = (RoundedImageView) convertView.findViewById(R.id.ivLogo);
            tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
            tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            tvIntegralNum = (TextView) convertView.findViewById(R.id.tvIntegralNum);
            viewDivider = convertView.findViewById(R.id.view_deliver);
            container = convertView.findViewById(R.id.rlContainer);
            swipeItem = (SwipeLeftDeleteItem) convertView.findViewById(R.id.rootView);
            cbSelector = (CheckBox) convertView.findViewById(R.id.cb_selector);

        }
    }
}
