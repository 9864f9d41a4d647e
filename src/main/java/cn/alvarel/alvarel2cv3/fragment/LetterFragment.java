/*
 * Lists the teachers stored in the local database, with an unread dot for each teacher who has
 * unread messages; a tap opens the chat screen with that teacher's id. The list is read again
 * whenever the fragment resumes or is shown after being hidden. A MultiStateView switches between
 * empty and content by the size of the list.
 */
package cn.alvarel.alvarel2cv3.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseFragment;
import cn.alvarel.alvarel2cv3.activity.SocketContactActivity_;
import cn.alvarel.alvarel2cv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2cv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2cv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2cv3.greenDao.helper.DBHelper;
import cn.alvarel.alvarel2cv3.greenDao.ormModel.Teacher;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.MultiStateView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 私信：本地库里的老师，有未读消息的带红点，点击进入聊天
 */
@EFragment(R.layout.fragment_home_letter)
public class LetterFragment extends BaseFragment {

    @ViewById(R.id.letterRecycler)
    RecyclerView recyclerView;
    @ViewById(R.id.letterStateView)
    MultiStateView stateView;

    private List<Teacher> teachers = new ArrayList<>();
    /**
     * Built in initViews and null until then; onResume and onHiddenChanged check it before
     * reloading.
     */
    private NormalAdapter<Teacher> adapter;

    public static LetterFragment_ newInstance() {
        return new LetterFragment_();
    }

    @AfterViews
    void initViews() {
        Utils.setupLinearLayout(getActivity(), recyclerView);
        stateView.setEmptyMsg(getString(R.string.home_no_teacher));
        adapter = new NormalAdapter<Teacher>(teachers, R.layout.item_home_letter) {
            @Override
            protected void convert(BaseViewHolder holder, int position) {
                Teacher teacher = dataList.get(position);
                ((TextView) holder.getView(R.id.letterName)).setText(teacher.getName());
                ((TextView) holder.getView(R.id.letterIdentity)).setText(teacher.getIdentity());
                // The unread count is queried on every bind, so the dot follows the database each
                // time a row is redrawn.
                holder.getView(R.id.letterUnread).setVisibility(
                        DBHelper.getInstance(getActivity()).getUnreadNum(teacher.getUserid()) > 0 ? View.VISIBLE : View.GONE);
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), SocketContactActivity_.class);
                // The chat screen receives the teacher's user id under the extra teacher_id, read
                // from the list at tap time.
                intent.putExtra("teacher_id", teachers.get(position).getUserid());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        loadTeachers();
    }

    /**
     * Reloading on resume picks up teachers and unread counts that changed while another screen
     * was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            loadTeachers();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && adapter != null) {
            loadTeachers();
        }
    }

    //从本地库读取老师
    private void loadTeachers() {
        // Clearing first means a teacher removed from the database also disappears from the list.
        teachers.clear();
        teachers.addAll(DBHelper.getInstance(getActivity()).getAllTeachers());
        adapter.notifyDataSetChanged();
        // An empty database shows the empty message set in initViews; one or more teachers show
        // the list.
        stateView.setViewState(teachers.isEmpty() ? MultiStateView.ViewState.EMPTY : MultiStateView.ViewState.CONTENT);
    }
}
