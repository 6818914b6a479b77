/*
 * Edits a single value passed in through the "type", "data" and "title" intent extras and returns
 * the edited text under "data" with RESULT_OK. The type sets up the field: 1 gives a tall text box
 * that grows as lines are added, 2 and 3 accept digits and dots up to 10 and 6 characters, and 4
 * is a three-digit number. On save, empty input is refused, and types 2 and 3 are reformatted as
 * decimals before returning. Back finishes without setting a result.
 */
package com.altavex.net.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.util.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;

@ContentView(R.layout.activity_approval_business_trip_reason)
public class NewBusinessTripReasonActivity extends BaseActivity {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back)
	private ImageView image;
	@ViewInject(R.id.text)
	private EditText text;
	@ViewInject(R.id.save)
	private TextView save;
	ViewGroup.LayoutParams params;
	int type;
	String parten1 = "0.#";
	String parten2 = "0.##";
	DecimalFormat decimalFormat;
	DigitsKeyListener numericOnlyListener;

	private String resultdata;
	private String data;

	private int lineHeight;
	private int lineCount;
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// init must follow inject because it uses title, text, image and save.
		init();
		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				lineHeight = text.getLineHeight();
				lineCount = text.getLineCount();
				// Needed height is lines times line height. For example, 12 lines at 30px gives
				// 360, which is over 300, so the field is set to 410. The field never shrinks
				// below its current size here. params is assigned only in the type 1 branch of
				// init.
				height = lineCount * lineHeight;
				if (height > 300) {
					params.height = height + 50;
					text.setLayoutParams(params);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void init() {
		// The "type" extra must be a numeric string, or parseInt throws. Values other than 1 to 4
		// leave the field unconfigured.
		type = Integer.parseInt(getIntent().getStringExtra("type"));
		data = getIntent().getStringExtra("data");
		title.setText(getIntent().getStringExtra("title"));

		if (type == 1) {
			params = text.getLayoutParams();
			params.height = 300;
			text.setLayoutParams(params);
		} else if (type == 2) {
			LimitTextType();
			text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		} else if (type == 3) {
			LimitTextType();
			text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		} else if (type == 4) {
			text.setInputType(InputType.TYPE_CLASS_NUMBER);
			text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		}

		text.setText(data);
		// Puts the cursor after the prefilled text; this is skipped when data is null or empty.
		if (!TextUtils.isEmpty(data)) {
			text.setSelection(data.length());
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideSoftKeyboard();
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HideSoftKeyboard();
				Intent intent = new Intent();
				resultdata = text.getText().toString();
				if (TextUtils.isEmpty(resultdata)) {
					ToastUtils.show(getApplicationContext(), "请输入数据");
				} else {
					// 按格式保留小数位
					try {
						// "0.##" rounds to at most two decimals and drops trailing zeros, so 3.456
						// becomes "3.46" and 5.0 becomes "5".
						if (type == 2) {
							decimalFormat = new DecimalFormat(parten2);
							resultdata = decimalFormat.format(Double.parseDouble(resultdata));
						} else if (type == 3) {
							// "0.#" keeps at most one decimal and drops a trailing zero, so 7.0
							// becomes "7" and 3.14 becomes "3.1".
							decimalFormat = new DecimalFormat(parten1);
							resultdata = decimalFormat.format(Double.parseDouble(resultdata));
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.show(getApplicationContext(), "请输入正确的金额");
						return;
					}

					intent.putExtra("data", resultdata);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});

	}

	/**
	 * 限制输入对话框的数字以及小数
	 */
	private void LimitTextType() {
		// Only digits and '.' are accepted. The phone input type makes the soft keyboard show a
		// numeric pad.
		text.setKeyListener(new NumberKeyListener() {

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				return new char[] { '1', '2', '3', '4', '5', '6', '7', '8',
						'9', '0', '.' };
			}

		});
	}

	private void HideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard tied to this field's window before finishing, so it does not stay
		// open over the previous screen.
		imm.hideSoftInputFromWindow(text.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
