/*
 * Home tab with three message pages (all, exam, leave). Each page is a child fragment built from
 * its module entry and shown through TabLayoutAdapter, with a tab strip above. A page is told it
 * is visible when it is selected, and the first page is told right away.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.alvarel.alvarel2cv3.BaseFragment;
import cn.alvarel.alvarel2cv3.adapter.TabLayoutAdapter;
import cn.alvarel.alvarel2cv3.response.ModuleModel;
import cn.alvarel.alvarel2cv3.widget.SlideTripTabLayout;
import cn.alvarel.alvarel2cv3.widget.WithOutScrollViewPager;
import cn.alvarel.alvarel2cv3.wuxi.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 首页动态：消息中心按模块分页（全部、考试、请假）
 */
@EFragment(R.layout.fragment_home_dynamic)
public class DynamicFragment extends BaseFragment {

    @ViewById(R.id.dynamicTabStrip)
    SlideTripTabLayout tabStrip;
    @ViewById(R.id.dynamicViewPager)
    WithOutScrollViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();
    private List<ModuleModel.ListEntity> tabModules = new ArrayList<>();

    /**
     * Returns the AndroidAnnotations subclass, which binds the views and then calls initViews.
     */
    public static DynamicFragment_ newInstance() {
        return new DynamicFragment_();
    }

    @AfterViews
    void initViews() {
        // Module ids 0, 4 and 5 go to the matching page fragments, and the list order is the tab
        // order.
        tabModules.add(new ModuleModel.ListEntity(0, "全部"));
        tabModules.add(new ModuleModel.ListEntity(4, "考试"));
        tabModules.add(new ModuleModel.ListEntity(5, "请假"));
        fragments.add(MsgCenterFragment_.newInstance(tabModules.get(0)));
        fragments.add(ExamMsgCenterFragment_.newInstance(tabModules.get(1)));
        fragments.add(QingjiaIndexFragment_.newInstance(tabModules.get(2)));

        // A limit equal to the page count keeps all three pages alive, so the adapter never
        // detaches them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new TabLayoutAdapter(getChildFragmentManager(), fragments, tabModules));
        tabStrip.setViewPager(viewPager);
        //消息列表在可见时才加载
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                fragments.get(position).setUserVisibleHint(true);
            }
        });
        // onPageSelected does not fire for the page shown first, so page 0 is marked visible here.
        fragments.get(0).setUserVisibleHint(true);
    }
}
