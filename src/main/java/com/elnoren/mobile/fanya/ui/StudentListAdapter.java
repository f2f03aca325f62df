/*
 * Supplies the body rows of a header/footer adapter: group rows come first, then student rows, and
 * each click is forwarded to the host's StudentListListener. That listener also supplies the class
 * info and the row action label, both read at each bind. So the row actions shown depend on the
 * listener and on the editable flag.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.HeaderFooterAdapter;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a class's students (after its groups, when given) between the header and footer
 * views: avatar, name, number, points, a "choose group" link and the row action the host names.
 */
public class StudentListAdapter extends HeaderFooterAdapter {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_STUDENT = 1;

    private final Context context;
    private final List<ClassManageGroup> groups;
    private final List<ClassManageStudent> students;
    private StudentListListener listener;
    /**
     * True by default; false hides the row actions and ignores taps on the points.
     */
    private boolean editable = true;

    public StudentListAdapter(Context context, List<ClassManageGroup> groups, List<ClassManageStudent> students) {
        this.context = context;
        // Null lists become empty ones, so counts and lookups still work. Non-null lists are held
        // as given, so the host's later changes show once it notifies the adapter.
        this.groups = groups == null ? new ArrayList<ClassManageGroup>() : groups;
        this.students = students == null ? new ArrayList<ClassManageStudent>() : students;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setStudentListListener(StudentListListener listener) {
        this.listener = listener;
    }

    /**
     * The groups plus the students, the same count as getBodyCount.
     */
    public int getDataCount() {
        return getBodyCount();
    }

    @Override
    public int getBodyCount() {
        return groups.size() + students.size();
    }

    @Override
    public int getBodyItemViewType(int position) {
        // With 2 groups and 3 students, body positions 0 and 1 are groups and positions 2 to 4 are
        // students.
        return position < groups.size() ? TYPE_GROUP : TYPE_STUDENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBodyViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_GROUP ? R.layout.item_class_manage_group : R.layout.item_class_manage_student;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindBodyViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (position < groups.size()) {
            final ClassManageGroup group = groups.get(position);
            ((TextView) view.findViewById(R.id.tvGroupName)).setText(group.getGroupName());
            view.findViewById(R.id.rlContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupClick(group);
                    }
                }
            });
            // Group rows stop here; they only forward a tap on the row.
            return;
        }
        // The student index is the body position minus the group count: position 3 with 2 groups
        // is student 1.
        final ClassManageStudent student = students.get(position - groups.size());
        ImageView logo = (ImageView) view.findViewById(R.id.ivLogo);
        ActivityUtils.loadImage(context, student.getImg(), logo);
        ((TextView) view.findViewById(R.id.tvName)).setText(student.getName());
        ((TextView) view.findViewById(R.id.tvNum)).setText(student.getLoginName());
        TextView integral = (TextView) view.findViewById(R.id.tvIntegralNum);
        integral.setText(String.valueOf(student.getIntegral()));
        TextView chooseGroup = (TextView) view.findViewById(R.id.tvGroup);
        TextView action = (TextView) view.findViewById(R.id.tvDelete);
        // Both are read again at every bind, so after the host changes them the rows show the
        // change once rebound.
        String actionText = listener == null ? null : listener.getActionText();
        ClassManageInfo info = listener == null ? null : listener.getClassInfo();
        // Read-only lists (search results) and classes whose members the course does not manage
        // show no row actions.
        boolean actions = editable && info != null && info.getAddStudentBycouseSet() == 1;
        chooseGroup.setVisibility(actions ? View.VISIBLE : View.GONE);
        // The action label is also hidden when the listener gives an empty or null text.
        action.setVisibility(actions && !StringUtils2.isEmpty(actionText) ? View.VISIBLE : View.GONE);
        action.setText(actionText);
        view.findViewById(R.id.rlContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStudentClicked(student);
                }
            }
        });
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(student);
                }
            }
        });
        integral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the points are ignored when not editable, even though the points stay
                // visible.
                if (listener != null && editable) {
                    listener.onIntegralClick(student);
                }
            }
        });
        chooseGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only while the link is visible, that is, when row actions are on.
                if (listener != null) {
                    listener.onChooseGroup(student);
                }
            }
        });
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionClick(student);
                }
            }
        });
    }

    public interface StudentListListener {
        ClassManageInfo getClassInfo();

        void onGroupDelete(ClassManageGroup group);

        void onGroupEdit(ClassManageGroup group);

        void onGroupClick(ClassManageGroup group);

        void onStudentClicked(ClassManageStudent student);

        void onChooseGroup(ClassManageStudent student);

        void onActionClick(ClassManageStudent student);

        void onAvatarClick(ClassManageStudent student);

        void onIntegralClick(ClassManageStudent student);

        String getActionText();
    }
}
