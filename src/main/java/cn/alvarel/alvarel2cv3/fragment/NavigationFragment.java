/*
 * Lets the user pick a course from a spinner and shows three tabs of that course's wrong-answer
 * lists (classroom, practice, exam), plus buttons that open guided study and review for the chosen
 * course. initViews builds the fixed tab titles, fills the spinner from the stored course list and
 * sends every selection to showCourse. showCourse replaces the pager's fragments and relinks the
 * tab strip. The course field holds the current choice and stays null until the first selection;
 * both buttons do nothing while it is null.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cn.alvarel.alvarel2cv3.BaseFragment;
import cn.alvarel.alvarel2cv3.activity.GuideStudyProjectListActivity_;
import cn.alvarel.alvarel2cv3.activity.ReviewTiMuActivity_;
import cn.alvarel.alvarel2cv3.adapter.TabLayoutAdapter;
import cn.alvarel.alvarel2cv3.response.CourseModel;
import cn.alvarel.alvarel2cv3.response.ModuleModel;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.SlideTripTabLayout;
import cn.alvarel.alvarel2cv3.widget.WithOutScrollViewPager;
import cn.alvarel.alvarel2cv3.wuxi.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 学业：选一门课，看它的错题本（课堂、练习、考试），进入导学和复习
 */
@EFragment(R.layout.fragment_home_navigation)
public class NavigationFragment extends BaseFragment {

    @ViewById(R.id.navCourseSpinner)
    Spinner courseSpinner;
    @ViewById(R.id.navTabStrip)
    SlideTripTabLayout tabStrip;
    @ViewById(R.id.navViewPager)
    WithOutScrollViewPager viewPager;

    /**
     * Filled once in initViews in the same order as the spinner names, so a spinner position
     * indexes it directly.
     */
    private List<CourseModel.ListEntity> courses = new ArrayList<>();
    private CourseModel.ListEntity course;
    private List<Fragment> fragments;
    /**
     * Tab titles with ids 0 to 2, passed to TabLayoutAdapter in the same order as the three
     * fragments built in showCourse.
     */
    private List<ModuleModel.ListEntity> tabModules = new ArrayList<>();

    public static NavigationFragment_ newInstance() {
        return new NavigationFragment_();
    }

    @AfterViews
    void initViews() {
        tabModules.add(new ModuleModel.ListEntity(0, "课堂"));
        tabModules.add(new ModuleModel.ListEntity(1, "练习"));
        tabModules.add(new ModuleModel.ListEntity(2, "考试"));
        CourseModel courseModel = Utils.getCourseInfo(getActivity());
        // A missing model or list leaves courses empty, so the spinner has no items, no selection
        // fires and course stays null.
        if (courseModel != null && courseModel.getList() != null) {
            courses.addAll(courseModel.getList());
        }
        List<String> names = new ArrayList<>();
        for (CourseModel.ListEntity entity : courses) {
            names.add(entity.getCourse_name());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        courseSpinner.setAdapter(adapter);
        // Spinner reports its initial position to this listener after layout, so the first course
        // is shown without a tap.
        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showCourse(courses.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //换成所选课程的错题本
    private void showCourse(CourseModel.ListEntity selected) {
        // the spinner may report the same choice twice
        if (selected == course) {
            return;
        }
        course = selected;
        String courseId = String.valueOf(course.getCourse_id());
        // The previous fragments are kept so they can be removed from the child fragment manager
        // once the new adapter is in place, instead of being left there when the course changes.
        List<Fragment> oldFragments = fragments;
        fragments = new ArrayList<>();
        fragments.add(WrongQuestionFragment_.newInstance(courseId, "课堂", course.getCourse_name()));
        fragments.add(WrongLianXiFragment_.newInstance(courseId, "练习", course.getCourse_name()));
        fragments.add(WrongKaoShiFragment_.newInstance(courseId, "考试", course.getCourse_name()));
        // A limit equal to the page count (3) keeps all three tabs alive rather than rebuilding
        // them while swiping.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new TabLayoutAdapter(getChildFragmentManager(), fragments, tabModules));
        if (oldFragments != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : oldFragments) {
                transaction.remove(fragment);
            }
            transaction.commitAllowingStateLoss();
        }
        // Called last so the tab strip is linked to the pager after the pager's adapter has been
        // replaced.
        tabStrip.setViewPager(viewPager);
    }

    @Click(R.id.navGuideButton)
    void onGuideClick() {
        if (course != null) {
            GuideStudyProjectListActivity_.intent(getActivity())
                    .extra("course_id", String.valueOf(course.getCourse_id()))
                    .extra("course_name", course.getCourse_name())
                    .start();
        }
    }

    @Click(R.id.navReviewButton)
    void onReviewClick() {
        if (course != null) {
            ReviewTiMuActivity_.intent(getActivity())
                    .extra("course_id", String.valueOf(course.getCourse_id()))
                    .extra("limit", "10")
                    .extra("range", "")
                    .extra("type", "")
                    .extra("course_name", course.getCourse_name())
                    .start();
        }
    }
}
