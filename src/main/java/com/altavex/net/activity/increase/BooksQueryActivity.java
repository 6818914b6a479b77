/*
 * Shows a library borrowing record for the card number passed in the intent: the reader's photo,
 * name, level, unit, card details, borrow counts, arrears, card status and the books on loan now.
 * init sets the title, builds a progress dialog and starts a GET request carrying the card number.
 * The callback closes the dialog; when Parser.isSuccessfull accepts the response, it parses the
 * JSON into BorrowBooksQuery with Gson and setData copies its fields into the views, and other
 * outcomes show a toast. data is filled only by that callback, so setData must not run before it.
 */
package com.altavex.net.activity.increase;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altavex.net.R;
import com.altavex.net.activity.BaseActivity;
import com.altavex.net.adapter.increase.BorrowBooksAdapter;
import com.altavex.net.bean.UserInfo;
import com.altavex.net.bean.increase.BorrowBooksQuery;
import com.altavex.net.http.ParamUtils;
import com.altavex.net.http.Parser;
import com.altavex.net.util.Const;
import com.altavex.net.util.DialogUtil;
import com.altavex.net.util.ToastUtils;
import com.altavex.net.util.Tools;
import com.altavex.net.util.Util;
import com.altavex.net.widget.CircularImage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_booksquery)
public class BooksQueryActivity extends BaseActivity{
    @ViewInject(R.id.tv_public_title)
    private TextView title;
    @ViewInject(R.id.head_image)
    private CircularImage head_image;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.position)
    private TextView position;
    @ViewInject(R.id.department)
    private TextView department;
    @ViewInject(R.id.card_no)
    private TextView card_no;
    @ViewInject(R.id.professional)
    private TextView professional;
    @ViewInject(R.id.card_date)
    private TextView card_date;
    @ViewInject(R.id.borrow_times)
    private TextView borrow_times;
    @ViewInject(R.id.borrow_books)
    private TextView borrow_books;
    @ViewInject(R.id.owe_fee)
    private TextView owe_fee;
    @ViewInject(R.id.card_status)
    private TextView card_status;
    @ViewInject(R.id.listview)
    private ListView listview;
    private BorrowBooksQuery data;
    private Dialog dialog;
    private BitmapUtils mBitmapUtils;
    private BorrowBooksAdapter adapter;
    private String libraryCard;
    private UserInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils sets the layout, fills the @ViewInject fields and binds onBackClick through
        // @OnClick here; init relies on all of them.
        ViewUtils.inject(this);
        init();
    }

    @OnClick(R.id.iv_public_back)
    private void onBackClick(View view){
        finish();
    }

    private void init() {
        title.setText("图书借阅查询");
        dialog = DialogUtil.getprocessDialog(this, "请稍后...");
        mBitmapUtils = Util.getBitmapUtils(this);
        // A missing extra gives null, which string concatenation turns into the text null in the
        // request query.
        libraryCard = getIntent().getStringExtra(Const.LIBRARY_CARD);
        getBooksQueryData();
    }

    private void setData() {
        // The photo path from the response is appended to the server base address, and
        // mBitmapUtils loads the result into the round image.
        mBitmapUtils.display(head_image, "http://mob.campus.example/"+data.getParam().getPhotoPath());
        name.setText(data.getParam().getXm());
        // An empty or null level leaves the line blank; otherwise it is bracketed, so a level of
        // 本科 shows as [本科].
        if(TextUtils.isEmpty(data.getParam().getEducationLevel()))
        position.setText("");
        else
        position.setText("["+data.getParam().getEducationLevel()+"]");
        department.setText(data.getParam().getDw());
        card_no.setText(data.getParam().getJszh());
        professional.setText(data.getParam().getMajorname());
        card_date.setText(data.getParam().getFzrq());
        // Counts get a unit suffix: a borrow time of 12 shows as 12次 and 3 books as 3本.
        borrow_times.setText(data.getParam().getBorrowTime()+"次");
        borrow_books.setText(data.getParam().getBorrowBooksCount()+"本");
        owe_fee.setText(data.getParam().getArrears());
        card_status.setText(data.getParam().getStatus());
        // A new adapter is built for each response from that parse's current-loans list.
        adapter = new BorrowBooksAdapter(this, data.getParam().getNowBorrowBook());
        listview.setAdapter(adapter);
        // Runs after setAdapter, so the rows are already in place when it is called.
        Tools.setListViewHeightBasedOnChildren(listview);
    }

    private void getBooksQueryData() {
        dialog.show();
        HttpUtils httpUtils = new HttpUtils();
        String url = "http://mob.campus.example/bookBorrowInterface_getBookBorrowInfo?jszh="+libraryCard;
        httpUtils.send(HttpRequest.HttpMethod.GET, url, ParamUtils.getBaseRequestParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Dismissed first in both callbacks, so the dialog closes whether or not the
                // response is accepted.
                dialog.dismiss();
                if (Parser.isSuccessfull(responseInfo)) {
                    data = new Gson().fromJson(responseInfo.result, BorrowBooksQuery.class);
                    setData();
                } else  {
                    ToastUtils.show(BooksQueryActivity.this, "请求失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtils.show(BooksQueryActivity.this, msg);
            }
        });
    }


}
