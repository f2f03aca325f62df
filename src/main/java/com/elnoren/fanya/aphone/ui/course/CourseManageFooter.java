/*
 * A footer of course-management actions: publish, clone and delete rows, a chapter switch row, and
 * a course-logo switch, all inflated into this layout. Taps and switch changes go to one
 * CourseFooterListener. Publish, clone and delete are shown when no CourseAuthority is set or when
 * getCourseset() is 1, and hidden otherwise. loadLogoSwitchState builds its preference key from
 * the user and the course, so setUser and setCourse must be called before it or before
 * updateState.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.common.PrefsUtil;
import com.kyleduo.switchbutton.SwitchButton;

public class CourseManageFooter extends LinearLayout {

    private UserInfo user;

    private View footerView;
    private View chapterSwitchView;
    private View publishView;
    private View cloneView;

    private TextView publishText;

    private TextView deleteView;

    private CourseFooterListener listener;

    private Course course;
    private CourseAuthority authority;

    private View logoSwitchView;
    private SwitchButton logoSwitch;


    public CourseManageFooter(Context context) {
        this(context, null);
    }

    public CourseManageFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseManageFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Every constructor funnels here, so the child views exist before any show or hide method
        // runs.
        initView();

    }

    private void initView() {
        // View.inflate with a root attaches the layout to this view and returns the root, so
        // footerView is the footer itself and hideFooter hides the whole bar.
        footerView = inflate(getContext(), R.layout.course_manage_footer, this);

        chapterSwitchView = findViewById(R.id.rl_chapter_switch);
        publishView = findViewById(R.id.rl_task_publish);
        publishText = (TextView) findViewById(R.id.tv_publish);
        cloneView = findViewById(R.id.rl_clone);
        deleteView = (TextView) findViewById(R.id.tv_delete);

        publishView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onPublish();
                }
            }
        });

        cloneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onClone();
                }
            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onDelete();
                }
            }
        });

        logoSwitchView = findViewById(R.id.rl_course_logo_switch);
        logoSwitch = (SwitchButton) findViewById(R.id.logo_switch_button);
        logoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This callback calls the listener directly, so a listener must be set before the
                // switch can change.
                listener.onLogoSwitchChanged(buttonView, isChecked);
            }
        });

        // The chapter switch row starts hidden and appears only after showChapterSwitch is called.
        hideChapterSwitch();
    }

    public void showChapterSwitch() {
        if (null != chapterSwitchView) {
            chapterSwitchView.setVisibility(View.VISIBLE);
        }
    }

    public void loadLogoSwitchState() {
        // The key is specific to both the user and the course; for example, puid 12 and course id
        // 34 give "show_course_logo_12_34". When nothing is stored, the switch is unchecked.
        String key = "show_course_logo_" + user.getPuid() + "_" + course.id;
        boolean show = (Boolean) PrefsUtil.get(getContext(), key, Boolean.valueOf(false));
        logoSwitch.setChecked(show);
    }

    public void hideChapterSwitch() {
        if (null != chapterSwitchView) {
            chapterSwitchView.setVisibility(View.GONE);
        }
    }

    /**
     * This overload takes a CourseFooterListener, so it does not replace the View's own
     * OnClickListener.
     */
    public void setOnClickListener(CourseFooterListener listener) {
        this.listener = listener;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    /**
     * Applies the same rule as showDeleteButton and updatePublishVisibility.
     */
    public void showCloneButton() {
        if (null != cloneView) {
            if (authority == null) {
                cloneView.setVisibility(VISIBLE); //权限没出来前 要显示克隆和删除课程
            } else {
                if (authority != null && authority.getCourseset() == 1) {
                    cloneView.setVisibility(VISIBLE);
                } else {
                    cloneView.setVisibility(GONE);
                }
            }
        }
    }

    public void hideCloneButton() {
        if (null != cloneView) {
            cloneView.setVisibility(View.GONE);
        }
    }

    public void showDeleteButton() {
        if (null != deleteView) {
            if (authority == null) {
                deleteView.setVisibility(VISIBLE);
            } else {
                if (authority != null && authority.getCourseset() == 1) {
                    deleteView.setVisibility(VISIBLE);
                } else {
                    deleteView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * A new authority updates only the publish row right away; clone and delete pick it up on
     * their next show call.
     */
    public void setCourseAuthority(CourseAuthority authority) {
        this.authority = authority;
        updatePublishVisibility();
    }

    public void hidePublish() {
        if (null != publishView) {
            publishView.setVisibility(View.GONE);
        }
    }

    public void showPublish() {
        if (null != publishView) {
            publishView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null authority shows publish, getCourseset() of 1 shows it, and any other value hides it.
     */
    private void updatePublishVisibility() {
        if (authority != null) {
            if (authority.getCourseset() == 1) {
                publishView.setVisibility(VISIBLE);
            } else {
                publishView.setVisibility(GONE);
            }
        } else {
            publishView.setVisibility(VISIBLE);

        }
    }

    /**
     * Task type 1 and task type 2 each pick their own label; any other value leaves the current
     * text as it is.
     */
    public void setTvPublish(int taskType) {
        if (publishText != null) {
            if (taskType == 1) {
                publishText.setText(getContext().getResources().getString(R.string.course_task_publish_to_student));
            } else if (taskType == 2) {
                publishText.setText(getContext().getResources().getString(R.string.course_task_publish_qr_code));
            }
        }
    }

    public void hideFooter() {
        if (null != footerView) {
            footerView.setVisibility(GONE);
        }
    }

    /** Shows the rows the authority allows; the clone row waits for the team list. */
    public void updateViews() {
        updatePublishVisibility();
        hideCloneButton();
        // Delete is hidden here regardless of authority; it comes back only through
        // showDeleteButton, for example via showActions.
        deleteView.setVisibility(GONE);
    }

    /** Loads the switches' stored states. */
    public void updateState() {
        // Requires setUser and setCourse to have been called first, because the preference key is
        // built from both.
        loadLogoSwitchState();
    }

    /** Shows the course actions once the course's team has loaded. */
    public void showActions() {
        showDeleteButton();
    }

    /**
     * Receives the footer's actions; each row tap and each logo switch change calls one of these
     * methods.
     */
    public interface CourseFooterListener {
        void onPublish();

        void onLogoSwitchChanged(CompoundButton buttonView, boolean isChecked);

        void onClone();

        void onDelete();
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
