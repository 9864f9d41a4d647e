/*
 * Shows the error-book screen as a tab strip over a pager, driven by extras read from the
 * launching intent. Two tabs are always built, for all questions and for wrong ones only, and a
 * third class-record tab is added only when a non-empty source_uuid arrives. The tab labels and
 * their fragments are kept in two lists that must stay aligned by index, and setupTabs runs only
 * after both are full. The screen opens on the second tab, and setTag forwards a title to the last
 * page when that page is the story fragment.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.alvarel.alvarel2cv3.BaseToolbarActivity;
import cn.alvarel.alvarel2cv3.adapter.TabLayoutAdapter;
import cn.alvarel.alvarel2cv3.fragment.ErrorBenShowFragment_;
import cn.alvarel.alvarel2cv3.fragment.ErrorBenStoryFragment;
import cn.alvarel.alvarel2cv3.fragment.ErrorBenStoryFragment_;
import cn.alvarel.alvarel2cv3.response.ModuleModel;
import cn.alvarel.alvarel2cv3.widget.SlideTripTabLayout;
import cn.alvarel.alvarel2cv3.widget.WithOutScrollViewPager;
import cn.alvarel.alvarel2cv3.wuxi.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description:错题本
 */

@EActivity(R.layout.activity_error_ben)
public class ErrorBenActivity extends BaseToolbarActivity {

    @ViewById(R.id.tabStrip)
    SlideTripTabLayout tabStrip;
    @ViewById(R.id.withOutViewPager)
    WithOutScrollViewPager viewPager;

    private TabLayoutAdapter pagerAdapter;
    private String lessonId;
    private String functionName;
    private String courseName;
    /**
     * Pager pages, index-aligned with tabModules: entry i is shown under label i.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Tab labels; each id (0, 1, 2) matches the type string passed to the fragment at the same
     * index.
     */
    private List<ModuleModel.ListEntity> tabModules = new ArrayList<>();

    private String tag;
    private String sourceUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @AfterViews
    void initData() {

        functionName = getIntent().getExtras().getString("function_name");
        courseName = getIntent().getExtras().getString("course_name");
        lessonId = getIntent().getExtras().getString("lesson_id");
        sourceUuid = getIntent().getExtras().getString("source_uuid");

        Log.i("gahguidfkmsagkl", "initView: "+courseName+functionName+lessonId);

        setTitleText(functionName + "  " + courseName);

        // Tab ids start at 0, so the pager index and the label id are equal.
        tabModules.add(new ModuleModel.ListEntity(0, "查看全部"));
        tabModules.add(new ModuleModel.ListEntity(1, "只看错题"));

        // The same test guards the third fragment below, so both lists grow together or not at
        // all.
        if (!TextUtils.isEmpty(sourceUuid)) {

            tabModules.add(new ModuleModel.ListEntity(2, "课堂记录"));
        }

        // The first argument selects what the page lists: "0" for all questions, "1" for wrong
        // ones only.
        fragments.add(ErrorBenShowFragment_.newInstance("0", lessonId));
        fragments.add(ErrorBenShowFragment_.newInstance("1", lessonId));
        if (!TextUtils.isEmpty(sourceUuid)) {
            fragments.add(ErrorBenStoryFragment_.newInstance("2", lessonId, sourceUuid));
        }

        setupTabs();

    }

    private void setupTabs() {
        // Setting the limit to the page count keeps every page alive, so switching tabs never
        // destroys and rebuilds a fragment.
        viewPager.setOffscreenPageLimit(fragments.size());

        pagerAdapter = new TabLayoutAdapter(getFragmentManager(), fragments, tabModules);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setVisibility(View.VISIBLE);
        tabStrip.setViewPager(viewPager);
        // The question pages load lazily, once their page is selected.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                fragments.get(position).setUserVisibleHint(true);
            }
        });
        // Index 1 is the wrong-only tab; the strip and the pager are both moved so the highlight
        // matches the page.
        tabStrip.setCurrentItem(1);
        viewPager.setCurrentItem(1);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
        // Only the last page is checked, since the story fragment is only ever added last, when
        // source_uuid is present.
        if (fragments.get(fragments.size() - 1) instanceof ErrorBenStoryFragment) {
            ((ErrorBenStoryFragment) fragments.get(fragments.size() - 1)).showTitle(tag);
        }
    }

}
