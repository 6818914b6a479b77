/*
 * Renders form data to JPEG image files by filling Android layouts offscreen and saving a snapshot
 * of the result. Each public static method inflates its own views and copies one form's fields
 * into TextViews. It then measures the root, lays it out and builds its drawing cache, and encodes
 * that at quality 80 into the hxsj folder under SDCardUtils.getSDCardPath(). The methods share no
 * state and can be called in any order. Each returns the saved file's path, or null when writing
 * throws an IOException.
 */
package com.altavex.net.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavex.net.R;
import com.altavex.net.bean.AbsentForm;
import com.altavex.net.bean.ApproveBorrow;
import com.altavex.net.bean.ExpenseForm;
import com.altavex.net.bean.JourneyForm;
import com.altavex.net.bean.LeaderBean;
import com.altavex.net.bean.TableModelList;
import com.altavex.net.bean.XiaoLingDaoBean;
import com.altavex.net.widget.AutoTextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Stateless holder of static methods that all end with the same capture-and-save steps, so a
 * change to the folder, file name or JPEG settings has to be made in all seven.
 */
public class FormUtil {

	/**
	 * Fills the trip header layout alone from one bean, with no journey rows, and returns the
	 * saved JPEG path or null; xld must be non-null.
	 */
	@SuppressLint("InflateParams")
	public static final String getNewBusinessTripBitmap(Context ctx,
			XiaoLingDaoBean xld) {
		LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(ctx)
				.inflate(R.layout.journey_table_header, null);
		TextView name = (TextView) contentLayout.findViewById(R.id.name);
		TextView textFormDepartmentname = (TextView) contentLayout
				.findViewById(R.id.text_form_departmentname);
		TextView textFormZhiwu = (TextView) contentLayout
				.findViewById(R.id.text_form_zhiwu);
		TextView textFormJfly = (TextView) contentLayout
				.findViewById(R.id.text_form_jfly);
		TextView reason = (TextView) contentLayout.findViewById(R.id.reason);
		// The view with this id has to be an AutoTextView or the cast throws ClassCastException;
		// after that it is used only as a plain TextView.
		TextView textSuitongperson = (AutoTextView) contentLayout
				.findViewById(R.id.text_suitongperson);
		TextView textDestination = (TextView) contentLayout
				.findViewById(R.id.text_destination);
		TextView textVehicle = (TextView) contentLayout
				.findViewById(R.id.text_vehicle);
		TextView textStarttime = (TextView) contentLayout
				.findViewById(R.id.text_starttime);
		TextView zhusu = (TextView) contentLayout.findViewById(R.id.zhusu);
		name.setText(xld.getUser_name());
		textFormDepartmentname.setText(xld.getUnit_name());
		textFormZhiwu.setText(xld.getZhiwu());
		textFormJfly.setText(xld.getOutlay_from());
		reason.setText(xld.getReason());

		// A null or empty companion value is shown as an empty string; the transport and hotel
		// fields below get the same guard.
		textSuitongperson
				.setText(TextUtils.isEmpty(xld.getTogether_people()) ? ""
						: xld.getTogether_people());
		textDestination.setText(xld.getArrival_place());
		textVehicle.setText(TextUtils.isEmpty(xld.getTransport_tool()) ? ""
				: xld.getTransport_tool());
		// Both times share one field joined by the separator "  至  "; string concatenation turns a
		// null time into the text "null".
		textStarttime.setText(xld.getDeparture_time() + "  至  "
				+ xld.getArrival_time());
		zhusu.setText(TextUtils.isEmpty(xld.getHotel_receipt()) ? "" : xld
				.getHotel_receipt());

		// The cache is enabled before measuring so that buildDrawingCache below can record the
		// view.
		contentLayout.setDrawingCacheEnabled(true);
		// A size of 0 with UNSPECIFIED lets the layout take its natural content size instead of
		// one bounded by a parent or the screen.
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		contentLayout.measure(width, height);
		// The layout is placed at the origin at its measured size; without measure and layout the
		// detached view stays 0x0 and has nothing to draw.
		contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(),
				contentLayout.getMeasuredHeight());
		contentLayout.buildDrawingCache();
		String path = null;
		try {

			// Passing false asks for the unscaled cache, so the bitmap matches the measured pixel
			// size.
			Bitmap bitmap = contentLayout.getDrawingCache(false);
			// The folder path ends in a slash so the file name can be appended directly.
			String fileFolder = SDCardUtils.getSDCardPath() + "/hxsj/";

			// 保存图像的文件夹不存在则创建文件夹
			File folder = new File(fileFolder);
			if (!folder.exists()) {
				// mkdir creates only the last folder level and its result is ignored. If the
				// parent is missing, the FileOutputStream below throws and the method returns
				// null.
				folder.mkdir();
			}

			// 获取文件名
			String fileName = String.valueOf(System.currentTimeMillis());

			// 创建图片文件
			File myCaptureFile = new File(fileFolder + fileName + ".jpg");
			// File names come from the current time in milliseconds, so two captures in the same
			// millisecond resolve to the same file and the later write replaces the earlier one.
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			try {
				// Quality 80 is on a 0 to 100 scale; the finally block closes the stream even when
				// compress or flush throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			// The path is set only after the stream closed without error, so any IOException
			// leaves it null.
			path = fileFolder + fileName + ".jpg";

		} catch (IOException e) {
			// The exception is only printed, so callers see a failure only as a null return.
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Builds the trip table from a header with name and reason, then a column-title row, then one
	 * row per journey entry. form.getListJourney() must be non-null; an empty list yields only the
	 * header and title row.
	 */
	@SuppressLint("InflateParams")
	public static final String getBusinessTripBitmap(Context ctx, JourneyForm form) {

		LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(ctx)
				.inflate(R.layout.journey_table_header, null);
		TextView name = (TextView) contentLayout.findViewById(R.id.name);
		TextView reason = (TextView) contentLayout.findViewById(R.id.reason);
		name.setText(form.getName());
		reason.setText(form.getReason());

		View header1 = LayoutInflater.from(ctx).inflate(
				R.layout.journey_table_buttom1, null);
		// The title row is added before the loop so that it sits ahead of every journey row.
		contentLayout.addView(header1);
		for (int i = 0; i < form.getListJourney().size(); i++) {

			View header2 = LayoutInflater.from(ctx).inflate(
					R.layout.journey_table_buttom2, null);
			TextView item1 = (TextView) header2.findViewById(R.id.item1);
			TextView item2 = (TextView) header2.findViewById(R.id.item2);
			TextView item3 = (TextView) header2.findViewById(R.id.item3);
			TextView item4 = (TextView) header2.findViewById(R.id.item4);
			TextView item5 = (TextView) header2.findViewById(R.id.item5);
			TextView item6 = (TextView) header2.findViewById(R.id.item6);
			TextView item7 = (TextView) header2.findViewById(R.id.item7);

            // A travel name of exactly "行程" is numbered 1; any other name has every "行程" removed,
            // so "行程2" shows "2". A null name throws NullPointerException.
            if (form.getListJourney().get(i).getTravel_name()
                    .equals("行程")) {
                item1.setText("1");
            } else {
                item1.setText(form.getListJourney().get(i).getTravel_name()
                        .replace("行程", ""));
            }
			item2.setText(form.getListJourney().get(i).getStartdestrict());
			item3.setText(form.getListJourney().get(i).getStarttime());
			item4.setText(form.getListJourney().get(i).getDestination());
			item5.setText(form.getListJourney().get(i).getEndtime());
			item6.setText(form.getListJourney().get(i).getTravel_way());
			item7.setText(form.getListJourney().get(i).getTravel_days());

			// Rows are appended in list order, so the image keeps the list's ordering.
			contentLayout.addView(header2);

		}

		// Capture happens only after the loop, because rows added after measuring would not be
		// sized or drawn.
		contentLayout.setDrawingCacheEnabled(true);
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		contentLayout.measure(width, height);
		contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(),
				contentLayout.getMeasuredHeight());
		contentLayout.buildDrawingCache();
		String path = null;
		try {

			Bitmap bitmap = contentLayout.getDrawingCache(false);
			String fileFolder = SDCardUtils.getSDCardPath() + "/hxsj/";

			// 保存图像的文件夹不存在则创建文件夹
			File folder = new File(fileFolder);
			if (!folder.exists()) {
				folder.mkdir();
			}

			// 获取文件名
			String fileName = String.valueOf(System.currentTimeMillis());

			// 创建图片文件
			File myCaptureFile = new File(fileFolder + fileName + ".jpg");
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			path = fileFolder + fileName + ".jpg";

		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

    /**
     * Uses absent_table_buttom1 as the root and appends one absent_table_buttom2 row per entry.
     * Each row shows the entry's reason, start, end and duration. form.getAbsents() must be
     * non-null.
     */
    @SuppressLint("InflateParams")
    public static final String getAbsentLeaveBitmap(Context ctx, AbsentForm form) {

		LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(ctx)
				.inflate(R.layout.absent_table_buttom1, null);
		// The list size is read again on each pass; entries are drawn in list order.
		for (int i = 0; i < form.getAbsents().size(); i++) {

			View content = LayoutInflater.from(ctx).inflate(
					R.layout.absent_table_buttom2, null);
			TextView item2 = (TextView) content.findViewById(R.id.item2);
			TextView item3 = (TextView) content.findViewById(R.id.item3);
			TextView item4 = (TextView) content.findViewById(R.id.item4);
			TextView item5 = (TextView) content.findViewById(R.id.item5);

			item2.setText(form.getAbsents().get(i).getAbsent_reason());
			item3.setText(form.getAbsents().get(i).getAbsent_starttime());
			item4.setText(form.getAbsents().get(i).getAbsent_endtime());
			item5.setText(form.getAbsents().get(i).getAbsent_duration());

			contentLayout.addView(content);
		}

		contentLayout.setDrawingCacheEnabled(true);
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		contentLayout.measure(width, height);
		contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(),
				contentLayout.getMeasuredHeight());
		contentLayout.buildDrawingCache();
		String path = null;
		try {

			Bitmap bitmap = contentLayout.getDrawingCache(false);
			String fileFolder = SDCardUtils.getSDCardPath() + "/hxsj/";

			// 保存图像的文件夹不存在则创建文件夹
			File folder = new File(fileFolder);
			if (!folder.exists()) {
				folder.mkdir();
			}

			// 获取文件名
			String fileName = String.valueOf(System.currentTimeMillis());

			// 创建图片文件
			File myCaptureFile = new File(fileFolder + fileName + ".jpg");
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			path = fileFolder + fileName + ".jpg";

		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

    /**
     * Appends one row per expense entry, showing its name, money and note, under the
     * expense_table_button1 root. An empty list gives an image of the root alone.
     */
    @SuppressLint("InflateParams")
    public static final String getExpenseBitmap(Context ctx, ExpenseForm form) {

		LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(ctx)
				.inflate(R.layout.expense_table_button1, null);
		// form.getList() must be non-null, or the loop throws NullPointerException.
		for (int i = 0; i < form.getList().size(); i++) {

			View content = LayoutInflater.from(ctx).inflate(
					R.layout.expense_table_button2, null);
			TextView item1 = (TextView) content.findViewById(R.id.item1);
			TextView item2 = (TextView) content.findViewById(R.id.item2);
			TextView item3 = (TextView) content.findViewById(R.id.item3);
			item1.setText(form.getList().get(i).getExpense_name());
			item2.setText(form.getList().get(i).getExpense_money());
			item3.setText(form.getList().get(i).getExpense_note());

			contentLayout.addView(content);
		}

		contentLayout.setDrawingCacheEnabled(true);
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		contentLayout.measure(width, height);
		contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(),
				contentLayout.getMeasuredHeight());
		contentLayout.buildDrawingCache();
		String path = null;
		try {

			Bitmap bitmap = contentLayout.getDrawingCache(false);
			String fileFolder = SDCardUtils.getSDCardPath() + "/hxsj/";

			// 保存图像的文件夹不存在则创建文件夹
			File folder = new File(fileFolder);
			if (!folder.exists()) {
				folder.mkdir();
			}

			// 获取文件名
			String fileName = String.valueOf(System.currentTimeMillis());

			// 创建图片文件
			File myCaptureFile = new File(fileFolder + fileName + ".jpg");
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			path = fileFolder + fileName + ".jpg";

		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Wraps one layout_leader block, filled from the bean, inside layout_leader_content. There is
	 * no loop, so the image always holds exactly one block.
	 */
	@SuppressLint("InflateParams")
	public static final String getLeaderBitmap(Context ctx, LeaderBean form) {


		// One inflater is reused for both inflations.
		LayoutInflater inflater = LayoutInflater.from(ctx);
		LinearLayout contentLayout = (LinearLayout) inflater.inflate(
				R.layout.layout_leader_content, null);
		View view = inflater.inflate(R.layout.layout_leader, null);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		TextView tvPoi = (TextView) view.findViewById(R.id.tv_pos);
		TextView tvReason = (TextView) view.findViewById(R.id.tv_reason);
		TextView tvSignName = (TextView) view.findViewById(R.id.tv_sign_name);
		TextView tvSignDate = (TextView) view.findViewById(R.id.tv_date);
		TextView tvDtd = (TextView) view.findViewById(R.id.tv_dtd);
		TextView tvType = (TextView) view.findViewById(R.id.tv_type);
		tvName.setText(form.getName());
		tvPoi.setText(form.getPos());
		tvReason.setText(form.getReason());
		tvSignName.setText(form.getSignName());
		tvSignDate.setText(form.getSignDate());
		tvDtd.setText(form.getD2d());
		tvType.setText(form.getType());
		// The block is added before measuring so that it is part of the captured size.
		contentLayout.addView(view);

		contentLayout.setDrawingCacheEnabled(true);
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		contentLayout.measure(width, height);
		contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(),
				contentLayout.getMeasuredHeight());
		contentLayout.buildDrawingCache();
		String path = null;
		try {

			Bitmap bitmap = contentLayout.getDrawingCache(false);
			String fileFolder = SDCardUtils.getSDCardPath() + "/hxsj/";

			// 保存图像的文件夹不存在则创建文件夹
			File folder = new File(fileFolder);
			if (!folder.exists()) {
				folder.mkdir();
			}

			// 获取文件名
			String fileName = String.valueOf(System.currentTimeMillis());

			// 创建图片文件
			File myCaptureFile = new File(fileFolder + fileName + ".jpg");
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			path = fileFolder + fileName + ".jpg";

		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Fills the three fields of borrow_table_layout with person, reason and amount and adds no
	 * rows.
	 */
	@SuppressLint("InflateParams")
	public static final String getBorrowBitmap(Context ctx, ApproveBorrow form) {


		LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(ctx)
				.inflate(R.layout.borrow_table_layout, null);
		TextView item1 = (TextView) contentLayout.findViewById(R.id.item1);
		TextView item2 = (TextView) contentLayout.findViewById(R.id.item2);
		TextView item3 = (TextView) contentLayout.findViewById(R.id.item3);
		item1.setText(form.getPerson());
		item2.setText(form.getReason());
		item3.setText(form.getAmount());

		contentLayout.setDrawingCacheEnabled(true);
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		contentLayout.measure(width, height);
		contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(),
				contentLayout.getMeasuredHeight());
		contentLayout.buildDrawingCache();
		String path = null;
		try {

			Bitmap bitmap = contentLayout.getDrawingCache(false);
			String fileFolder = SDCardUtils.getSDCardPath() + "/hxsj/";

			// 保存图像的文件夹不存在则创建文件夹
			File folder = new File(fileFolder);
			if (!folder.exists()) {
				folder.mkdir();
			}

			// 获取文件名
			String fileName = String.valueOf(System.currentTimeMillis());

			// 创建图片文件
			File myCaptureFile = new File(fileFolder + fileName + ".jpg");
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			path = fileFolder + fileName + ".jpg";

		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Draws a grid with a header row of element names taken from the first model, then one row of
	 * element data per model. The header fixes the column widths. form must be non-empty, because
	 * form.get(0) throws IndexOutOfBoundsException otherwise. Every model needs at least as many
	 * elements as the first.
	 */
	@SuppressLint("InflateParams")
    public static final String getDynamicBitmap(Context ctx,
			List<TableModelList> form) {
		View rootView = LayoutInflater.from(ctx).inflate(
				R.layout.attach_image_base, null);
		LinearLayout contentLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_attachment);
		// The first model sets the column count for every row, so extra elements in later models
		// are not drawn.
		int count = form.get(0).getElements_list().size();
		int[] widthArr = new int[count];
		// Running sum of every header width except the last one, used to size the final column.
		int width = 0;
		LinearLayout root = (LinearLayout) LayoutInflater.from(ctx).inflate(
				R.layout.attach_image_base_holder, null);
		for (int i = 0; i < count; i++) {
			LinearLayout content = (LinearLayout) LayoutInflater.from(ctx)
					.inflate(R.layout.attach_image_base_content1, null);
			TextView tvContent = (TextView) content
					.findViewById(R.id.rowtext);
			tvContent.setText(form.get(0).getElements_list().get(i)
					.getElement_name());

			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			// Each title is measured alone at its natural width, so each column starts as wide as
			// its title text.
			tvContent.measure(w, h);
			// the last column stretches to fill the remaining screen width
			if (i == count - 1) {
				// Example: with a 1080 screen and earlier columns of 200 and 300, the sum is 500.
				// A last title of 250 is widened to 580, while a title of 700 keeps 700 and the
				// row runs past the screen width.
				if (tvContent.getMeasuredWidth() < ScreenUtils
						.getScreenWidth(ctx) - width) {
					widthArr[i] = ScreenUtils.getScreenWidth(ctx) - width;
				} else {
					widthArr[i] = tvContent.getMeasuredWidth();
				}
				tvContent.setWidth(widthArr[i]);
			} else {
				// Earlier columns keep their measured width, and that width is added to the
				// running sum.
				widthArr[i] = tvContent.getMeasuredWidth();
				width = width + widthArr[i];
			}
			root.addView(content);

		}
		contentLayout.addView(root);
		// The loop starts at 0, so the first model supplies both the header names and the first
		// data row.
		for (int i = 0; i < form.size(); i++) {
			LinearLayout childerholder = (LinearLayout) LayoutInflater
					.from(ctx).inflate(R.layout.attach_image_base_holder,
							null);
			for (int j = 0; j < count; j++) {
				LinearLayout content = (LinearLayout) LayoutInflater
						.from(ctx).inflate(
								R.layout.attach_image_base_content2, null);
				TextView tvContent = (TextView) content
						.findViewById(R.id.rowtext);
				tvContent.setText(form.get(i).getElements_list().get(j)
						.getElement_data());
				// Each data cell gets its header column's width, so the columns line up; longer
				// data text is held to that width.
				tvContent.setWidth(widthArr[j]);
				childerholder.addView(content);
			}
			contentLayout.addView(childerholder);
		}

		contentLayout.setDrawingCacheEnabled(true);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		contentLayout.measure(w, h);
		contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(),
				contentLayout.getMeasuredHeight());
		contentLayout.buildDrawingCache();
		String path = null;
		try {

			Bitmap bitmap = contentLayout.getDrawingCache(false);
			// If the cache comes back null, the view is drawn into a new ARGB_8888 bitmap of the
			// measured size instead. Only this method has that fallback.
			if (bitmap == null) {
				bitmap = Bitmap.createBitmap(contentLayout.getMeasuredWidth(),
						contentLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				contentLayout.draw(new Canvas(bitmap));
			}
			String fileFolder = SDCardUtils.getSDCardPath() + "/hxsj/";

			// 保存图像的文件夹不存在则创建文件夹
			File folder = new File(fileFolder);
			if (!folder.exists()) {
				folder.mkdir();
			}

			// 获取文件名
			String fileName = String.valueOf(System.currentTimeMillis());

			// 创建图片文件
			File myCaptureFile = new File(fileFolder + fileName + ".jpg");
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			path = fileFolder + fileName + ".jpg";

		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
}
