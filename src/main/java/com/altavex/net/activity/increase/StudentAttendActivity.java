/*
 * Searches courses by keyword and keeps a local history of searched keywords in the attend_search
 * SQLite table. listview shows results from getCourseData, and listview_record shows up to ten
 * history rows loaded by initHistoryData; the code toggles which of the two is visible. A search,
 * started from the button or a history tap, fetches results and then inserts the keyword only if
 * hasData finds no exact match. The history list's footer row deletes all history.
 */
package com.altavex.net.activity.increase;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altavex.net.R;
import com.altavex.net.adapter.increase.AttendCourseAdapter;
import com.altavex.net.bean.increase.AttendCourseData;
import com.altavex.net.bean.increase.AttendData;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.KeyBoardUtils;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/***
 * 学生蹭课：按关键字搜索课程，并保存搜索历史
 *
 */
@ContentView(R.layout.activity_student_attend)
public class StudentAttendActivity extends Activity {
	@ViewInject(R.id.tv_public_title)
	private TextView title;
	@ViewInject(R.id.tv_public_send)
	private TextView search;
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.listview_record)
	private ListView listview_record;
	@ViewInject(R.id.delete)
	private ImageView delete;
	@ViewInject(R.id.search_edt)
	private EditText search_edt;
	AttendCourseAdapter adapter;
	List<AttendCourseData> list = new ArrayList<AttendCourseData>();
	Dialog dialog;
	AttendData data;
	private String keywords;
	CourseSearchAdapter searchAdapter;
	/**
	 * Helper obtained from DbManger when the activity is constructed; every history read and write
	 * goes through it.
	 */
	MySQLiteOpenHelper helper = DbManger.getInstance(StudentAttendActivity.this);

	/**
	 * Backing list of searchAdapter, refilled by initHistoryData.
	 */
	List<SearchHistoryAttend> historyAttends = new ArrayList<SearchHistoryAttend>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		title.setText("学生蹭课");
		search.setText("搜索课程");
		search.setVisibility(View.VISIBLE);
		dialog = DialogUtil.getprocessDialog(this, "请稍后...");
		adapter = new AttendCourseAdapter(list, this);
		listview.setAdapter(adapter);

		View footView = LayoutInflater.from(this).inflate(R.layout.item_search_record_foot, null);
		TextView foot = (TextView) footView.findViewById(R.id.footView);
		foot.setText("清空搜索历史");
		// The footer is added after the items, so its position equals historyAttends.size(); the
		// click handler below relies on this.
		listview_record.addFooterView(footView, null, true);

		searchAdapter = new CourseSearchAdapter(this, historyAttends);
		listview_record.setAdapter(searchAdapter);

		listview_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Footer tapped: wipe the whole table, reload the now-empty history, and hide the
				// list.
				if (position == historyAttends.size()) {
					SQLiteDatabase sdb = helper.getWritableDatabase();
					String sql2 = "delete from attend_search";
					DbManger.execSQL(sdb, sql2);
					initHistoryData();
					listview_record.setVisibility(View.GONE);
				} else {
					// History item tapped: reuse its text as the keyword, show it in the field,
					// search, and store it only if it is not already stored.
					keywords = historyAttends.get(position).getText();
					search_edt.setText(keywords);
					getCourseData();
					boolean b = hasData(keywords);
					if (b) {

					} else {
						addSearchData();
					}
				}
			}
		});

		search_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 判断当前字符串是否为空，如果不为空，则显示删除按钮，否则隐藏
				if (TextUtils.isEmpty(s)) {
					delete.setVisibility(View.GONE);
					listview_record.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				} else {
					delete.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override  
			public void afterTextChanged(Editable s) {

			}
		});

		initHistoryData();
	}

	private void initHistoryData() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Rows are grouped by the number column and ordered by it descending; column 0 is read as
		// the number and column 1 as the keyword text.
		Cursor c = db.query("attend_search", null, null, null, "number", null,
				"number DESC");
		historyAttends.clear();
		int i = 0;
		while (c.moveToNext()) {
			// Keeps at most the first ten rows; for example, twelve stored rows yield ten entries.
			if (i < 10) {
				SearchHistoryAttend model = new SearchHistoryAttend();
				model.setNum(c.getInt(0));
				model.setText(c.getString(1));
				historyAttends.add(model);
				i++;
			} else {
				break;
			}
		}
		c.close();
		searchAdapter.notifyDataSetChanged();
		// Hides the history list when nothing was loaded, so an empty panel does not show.
		if (historyAttends.size() == 0 || historyAttends == null) {
			listview_record.setVisibility(View.GONE);
		} else {
			listview_record.setVisibility(View.VISIBLE);
		}
	}

	private void addSearchData() {

		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("keywords", keywords);
		DbManger.insert(db, values);
		db.close();
	}

	private boolean hasData(String tempName) {
		Cursor cursor = null;
		try {
			// Exact match on the keywords column, with the keyword bound as a query argument
			// rather than spliced into the SQL; the method returns true when at least one row
			// exists.
			String sql = "select keywords from attend_search where keywords=?";
			SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
			cursor = sqLiteDatabase.rawQuery(sql, new String[] { tempName });
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean found = cursor.moveToNext();
		cursor.close();
		return found;

	}

	@OnClick(R.id.delete)
	private void clearEdittext(View view) {
		search_edt.setText("");
		listview.setVisibility(View.GONE);
		listview_record.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.iv_public_back)
	private void onBackClick(View view) {
		KeyBoardUtils.closeKeybord(search_edt, StudentAttendActivity.this);
		finish();
	}

	@OnClick(R.id.tv_public_send)
	private void onSearchClick(View view) {
		// Removes every space rather than trimming, so "data base" becomes "database" and input
		// made only of spaces becomes empty and gets the toast.
		keywords = search_edt.getText().toString().replace(" ", "");
		if (TextUtils.isEmpty(keywords)) {
			ToastUtils.show(this, "请输入搜索关键字");
		} else {
			getCourseData();
			// The existence check and insert run right after the request is sent, not after it
			// succeeds, so a keyword is recorded even if the search fails.
			boolean b = hasData(keywords);
			if (b) {

			} else {
				addSearchData();
			}
		}
	}

	// 关键字做 URL 编码，避免拼入额外的查询参数
	private String encodeKeyword(String keyword) {
		// A null keyword is returned as null; otherwise UTF-8 form encoding turns & and = into %26
		// and %3D and a space into +.
		if (keyword == null) {
			return null;
		}
		try {
			return URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return keyword;
		}
	}

	private void getCourseData() {
		dialog.show();
		// The encoded keyword is the URL's only query parameter; ParamUtils supplies the base
		// request params separately.
		String url = "http://campus.example/service/service/rub!search?keyword=" + encodeKeyword(keywords);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				if (Parser.isSuccessfull(responseInfo)) {
					Gson gson = new Gson();
					// Gson maps the whole body to AttendData, and its data list replaces the shown
					// results.
					data = gson.fromJson(responseInfo.result, AttendData.class);
					list.clear();
					list.addAll(data.getData());
					adapter.notifyDataSetChanged();
					listview.setVisibility(View.VISIBLE);
					listview_record.setVisibility(View.GONE);
					// initHistoryData may make the history list visible again, so the next line
					// hides it once more to keep the results in front.
					initHistoryData();
					listview_record.setVisibility(View.GONE);

				} else {
					// On a failed or empty response the history is reloaded and, if it is
					// non-empty, shown again.
					initHistoryData();
					ToastUtils.show(StudentAttendActivity.this, "没有数据");

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				// A network failure also reloads the history before showing the error message as a
				// toast.
				initHistoryData();
				ToastUtils.show(StudentAttendActivity.this, msg);
			}
		});
	}

}
