/*
 * Lists the students of one class and lets the user toggle each student's status and upload only
 * the changes. The class name, template id and class codes come from the launching intent, and the
 * presenter loads the full list into `ShowAll`. Typing a search term asks the presenter for
 * matches, which arrive in `Query`. Row taps flip a student's status and track it in a map keyed
 * by student number, and the submit button sends that map. `Updateuccess` resets the map and hides
 * the button after a successful upload.
 */
package com.zalmevex.school.sign.activity;

import android.animation.ValueAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.lorsavan.http.HttpUtils;
import com.github.lorsavan.libs.IconView;
import com.github.lorsavan.utils.DensityUtils;
import com.github.lorsavan.utils.XutilsImageLoader;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.zalmevex.school.sign.R;
import com.zalmevex.school.sign.bean.StudentData;
import com.zalmevex.school.sign.presenter.RetrievalResultsPresenter;
import com.zalmevex.school.sign.viewInterface.RetrievalResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RetrievalResultsActivity extends BaseActivity implements RetrievalResults ,TextWatcher, View.OnClickListener {

    private ListView listView;
    private QuickAdapter<StudentData.StudentInfor> quickAdapter;
    private RetrievalResultsPresenter presenter;
    private EditText search_edit;
    private IconView search_del;
    /**
     * The full class list as last delivered to `ShowAll`; the search clear button restores the
     * adapter to this list.
     */
    private List<StudentData.StudentInfor> allData;
    private String templateid, classcodes,classname;
    private Button sub_btn;
    private List<StudentData.StudentInfor> upData = new ArrayList<>();// 更新列表
    /**
     * Students whose status was toggled an odd number of times since the last successful upload,
     * keyed by student number; this is the payload for `UploadStatus`.
     */
    private HashMap<String,StudentData.StudentInfor> hashMap =new HashMap<>();

    @Override
    public int getLayout() {
        return R.layout.activity_retrieval_results;
    }

    @Override
    public void initView(View view) {
        // These three extras are read before `initData` runs, because the presenter's first load
        // uses `templateid` and `classcodes`.
        templateid = getIntent().getStringExtra("templateid");
        classcodes = getIntent().getStringExtra("classcodes");
        classname = getIntent().getStringExtra("classname");
        listView = (ListView) findViewById(R.id.list_view);
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_del = (IconView) findViewById(R.id.search_del);
        search_edit.addTextChangedListener(this);
        search_del.setOnClickListener(this);
        sub_btn = (Button) findViewById(R.id.sub_btn);
        sub_btn.setOnClickListener(this);
        setTitle(classname);

    }

    @Override
    public Presenter initData() {
        presenter = new RetrievalResultsPresenter(this);
        // The presenter answers by calling `ShowAll`, which builds the adapter; `Query` and the
        // clear button skip their work until that adapter exists.
        presenter.ShowAll(templateid, classcodes);
        return null;
    }

    @Override
    public void ShowAll(List<StudentData.StudentInfor> data) {
        allData = data;
        quickAdapter = new QuickAdapter<StudentData.StudentInfor>(getContext(), R.layout.search_result_item, allData) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final StudentData.StudentInfor item) {
                helper.setText(R.id.tv_name, item.getStudentname());
                helper.setText(R.id.tv_no, item.getStudentno());
                XutilsImageLoader.getInstance().setRadiusIamageLoader(getActivity(), (ImageView) helper.getView().findViewById(R.id.iv_head), HttpUtils.getBaseUrl() + item.getPhoto());
                // The checkbox mirrors the item's status, so a recycled row shows the correct
                // state for whichever student it now holds.
                if (item.getStatus() == 1) {
                    helper.setChecked(R.id.checkbox, true);
                } else {
                    helper.setChecked(R.id.checkbox, false);
                }
                helper.setOnClickListener(R.id.stu_rl, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getStatus() == 1) {
                            helper.setChecked(R.id.checkbox, false);
                            item.setStatus(0);
                            // Search results can be different objects from those in `allData`, so
                            // the toggled item is written back by student number; otherwise
                            // clearing the search would show the old status.
                            setInAllData(item);
                        } else {
                            item.setStatus(1);
                            helper.setChecked(R.id.checkbox, true);
                            setInAllData(item);
                        }
                        // A second tap on the same student cancels the first, so that student is
                        // dropped from the upload map instead of being sent unchanged.
                        if (hashMap.get(item.getStudentno()) == null) {
                            hashMap.put(item.getStudentno(), item);
                        } else {
                            hashMap.remove(item.getStudentno());
                        }
                        // The visibility check stops a fresh grow animation on every tap while
                        // changes are pending; emptying the map hides the button at once.
                        if (hashMap.size()>0){
                            if (sub_btn.getVisibility()!=View.VISIBLE){
                                showBootMenu();
                            }
                        }else {
                            hideBootMenu();
                        }

                    }
                });
            }
        };
        listView.setAdapter(quickAdapter);
    }

    @Override
    public void Query(List<StudentData.StudentInfor> data) {
        // An empty result leaves the previous rows on screen rather than blanking the list.
        if (data.size() > 0 && quickAdapter != null) {
            quickAdapter.replaceAll(data);
        }
    }

    @Override
    public void Updateuccess() {
        hashMap.clear();
        upData.clear();
        sub_btn.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String query = s.toString().trim();
        // Clearing the text does nothing here; only the delete icon restores the full list.
        if (!TextUtils.isEmpty(query.trim())) {
            search_del.setVisibility(View.VISIBLE);
            if (presenter != null) {
                presenter.ShowQuery(templateid, classcodes, query);
            }
        }
    }

    private void showBootMenu() {
        sub_btn.setVisibility(View.VISIBLE);
        // The button grows from 0 to 50 dp over 300 ms; on a density-2 screen the height runs from
        // 0 to 100 px, and each frame sets the layout height and requests a new layout.
        ValueAnimator animator = ValueAnimator.ofInt(0, DensityUtils.dp2px(getContext(), 50));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sub_btn.getLayoutParams().height = (int) animation.getAnimatedValue();
                sub_btn.requestLayout();
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    private void hideBootMenu() {
        sub_btn.setVisibility(View.GONE);
    }

    private void setInAllData(StudentData.StudentInfor item) {
        // Only the first entry with a matching student number is replaced; if none matches,
        // `allData` is left unchanged.
        for (int i = 0; i < allData.size(); i++) {
            if (TextUtils.equals(allData.get(i).getStudentno(), item.getStudentno())) {
                allData.set(i, item);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_del) {
            // Setting empty text triggers `afterTextChanged`, which ignores empty input, so no
            // query is sent before the full list is restored.
            search_edit.setText("");
            search_del.setVisibility(View.GONE);
            if (allData!=null&&quickAdapter!=null){
                quickAdapter.replaceAll(allData);
            }
        } else if (id == R.id.sub_btn) {
            presenter.UploadStatus(hashMap,templateid);
        }
    }
}
