/*
 * Binds a list of article beans to swipe-list rows and handles taps on each row's two buttons.
 * Each bound row splits its text into a large first character, two lines of density-dependent
 * width and a remainder, and shows an update time relative to now. The copy button puts the text
 * on a clipboard, reports the joke id to the host activity and shows a toast; the other button
 * opens ArticleDetailActivity. For rows whose free flag is "2", both buttons first require an
 * authentication flag of "1" and otherwise show PayDialog.
 */
package com.eltetia.kanhuo.littleArticle;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.bean.ArticleListBean;
import com.eltetia.kanhuo.common.MyApplication;
import com.eltetia.kanhuo.homepage.PayDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SampleAdapter1 extends SwipeRecyclerViewAdapter {
	private List<String> list;
	private Context context;
	private ClipboardManager cm;
	/**
	 * Row data behind the item count and binding; it starts empty, and callers fill it through
	 * getInfo_list since there is no setter.
	 */
	private ArrayList<ArticleListBean.InfoBean> info_list;

	public List<String> getList() {
		return list;
	}

	public ArrayList<ArticleListBean.InfoBean> getInfo_list() {
		return info_list;
	}

	/**
	 * Set only by the second constructor, just as cm is set only by the first; copy picks between
	 * them by SDK version.
	 */
	private android.text.ClipboardManager legacyClipboard;

	public SampleAdapter1(Context context, ClipboardManager c) {
		this.context = context;
		this.cm = c;
		info_list = new ArrayList<ArticleListBean.InfoBean>();
	}

	public SampleAdapter1(Context context, android.text.ClipboardManager c) {
		this.context = context;
		this.legacyClipboard = c;
		info_list = new ArrayList<ArticleListBean.InfoBean>();
	}

	@Override
	public int GetItemCount() {
		// The item count is the number of beans in info_list.
		return info_list.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;
		// Only view type 0 gets a holder; any other type returns null.
		if (viewType == 0) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_text, null);
			// Inflating with a null parent drops the layout's root params, so full width and
			// wrapped height are set here.
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new ItemViewHolder(view);
			return holder;
		}
		return holder;
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder,
			final int position) {
		int size;
		if (holder instanceof ItemViewHolder) {
			final ArticleListBean.InfoBean info = info_list.get(position);

			int densityDpi = MyApplication.getInstance().getDensityDpi();
			// characters per line depend on screen density
			if (densityDpi >= 480) {
				size = 15;
			} else if (densityDpi < 480 && densityDpi >= 320) {
				size = 14;
			} else {
				size = 13;
			}
			// With size 14 and 30 characters, first_word gets index 0, first_line indexes 1 to 13,
			// second_line 14 to 27 and textView 28 to 29. Every branch takes substring(0, 1), so
			// text must be non-empty. Unused views are cleared because holders are recycled.
			if (info.getText().length() <= size) {
				((ItemViewHolder) holder).first_word.setText(info.getText()
						.substring(0, 1));
				((ItemViewHolder) holder).first_line.setText(info.getText()
						.substring(1, info.getText().length()));
				((ItemViewHolder) holder).second_line.setText("");
				((ItemViewHolder) holder).textView.setText("");
			} else if (info.getText().length() > size
					&& info.getText().length() <= size * 2) {
				((ItemViewHolder) holder).first_word.setText(info.getText()
						.substring(0, 1));
				((ItemViewHolder) holder).first_line.setText(info.getText()
						.substring(1, size));
				((ItemViewHolder) holder).second_line.setText(info.getText()
						.substring(size, info.getText().length()));
				((ItemViewHolder) holder).textView.setText("");
			} else {
				((ItemViewHolder) holder).first_word.setText(info.getText()
						.substring(0, 1));
				((ItemViewHolder) holder).first_line.setText(info.getText()
						.substring(1, size));
				((ItemViewHolder) holder).second_line.setText(info.getText()
						.substring(size, size * 2));
				((ItemViewHolder) holder).textView.setText(info.getText()
						.substring(size * 2, info.getText().length()));

			}

			// pub_time is parsed with this pattern, so it must use the same format; formatting and
			// reparsing now drops its milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String start = info.getPub_time();
			String end = sdf.format(new Date());
			Log.i("start---", start);
			Log.i("end---", end);
			// If either parse fails, minutes stays 1 and the label reads two minutes.
			int minutes = 1;
			long elapsedMillis;
			try {
				elapsedMillis = sdf.parse(end).getTime()
						- sdf.parse(start).getTime();
				

				Log.i("sss---", elapsedMillis + "");

				// For example, 7,500,000 ms gives 7,500 seconds and 125 minutes.
				minutes = (int) (elapsedMillis / 1000) / 60;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String time ;
			if(minutes<60){
				// The addition runs before string concatenation, so 0 minutes shows 1. At 60 to
				// 1439 minutes, whole hours are shown, so 125 gives 2. From 1440 on, whole days
				// are shown.
				time=minutes+1+"分钟前更新";
			}else if(minutes>=60&&minutes<1440){
				time=minutes/60+"小时前更新";
			}else{
				time=minutes/1440+"天前更新";
			}
			((ItemViewHolder) holder).time.setText(time);
			Log.i("info.getfree---", info.getFree());

			// 2代表收费
			if (info.getFree().equals("2")) {
				// Both listeners and the vip badge are set on every bind, so a recycled holder
				// never keeps handlers from an earlier row.
				Log.i("11111", "1212");
				((ItemViewHolder) holder).vip.setVisibility(View.VISIBLE);
				((ItemViewHolder) holder).copy_article
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Either flag equal to "1" unlocks copying; getUser_authentic is
								// checked first.
								if (MyApplication.getInstance()
										.getUser_authentic().equals("1")
										|| MyApplication.getInstance()
												.getAuthentic().equals("1")) {
									// Above HONEYCOMB the content ClipboardManager from the first
									// constructor is used; otherwise the text ClipboardManager
									// from the second.
									if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
										cm.setText(info.getText());
									} else {
										legacyClipboard.setText(info.getText());
									}
									// The joke id is reported only when the context is a
									// LittleArticleListActivity.
									if (context instanceof LittleArticleListActivity) {
										LittleArticleListActivity ms = (LittleArticleListActivity) context;
										ms.sendJokeIdToServer(info.getJoke_id());
									}
									showToast();
								} else {
									PayDialog dialog = new PayDialog(context);
									
									dialog.show();
								}
							}
						});
				((ItemViewHolder) holder).add_share_image
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.i("free", info.getFree());
								Log.i("aa--", MyApplication.getInstance()
										.getUser_authentic());
								Log.i("bb--", MyApplication.getInstance()
										.getAuthentic());
								if (MyApplication.getInstance()
										.getUser_authentic().equals("1")
										|| MyApplication.getInstance()
												.getAuthentic().equals("1")) {
									// The detail screen receives the full text under the "text"
									// extra.
									Intent intent = new Intent(context,
											ArticleDetailActivity.class);
									intent.putExtra("text", info.getText());
									context.startActivity(intent);
								} else {
									PayDialog dialog = new PayDialog(context);
									
									dialog.show();
								}
							}
						});
			} else {
				((ItemViewHolder) holder).vip.setVisibility(View.GONE);
				((ItemViewHolder) holder).copy_article
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Free rows copy, report and toast the same way, with no
								// authentication check.
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
									cm.setText(info.getText());
								} else {
									legacyClipboard.setText(info.getText());
								}
								if (context instanceof LittleArticleListActivity) {
									LittleArticleListActivity ms = (LittleArticleListActivity) context;
									ms.sendJokeIdToServer(info.getJoke_id());
								}
								showToast();
							}
						});
				((ItemViewHolder) holder).add_share_image
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										ArticleDetailActivity.class);
								intent.putExtra("text", info.getText());
								context.startActivity(intent);
							}
						});
			}
			// The side is chosen afresh on each bind, so a row's image may switch sides when it
			// scrolls back into view.
			Random rd = new Random();
			int side = rd.nextInt(2);
			if (side == 1) {
				((ItemViewHolder) holder).image_clip
						.setImageResource(R.drawable.article_image_right);
			} else {
				((ItemViewHolder) holder).image_clip
						.setImageResource(R.drawable.article_image_left);
			}

		}

	}

	public void showToast() {
		// The leading spaces push the first toast line toward the middle, above the wider second
		// line.
		String firstLine = "                     复制成功";
		String secondLine = "快去粘贴至朋友圈或发给好友吧";
		Toast toast = Toast.makeText(context, firstLine + "\n" + secondLine,
				Toast.LENGTH_SHORT);
		// The toast is shown at the screen centre, with no offset.
		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.show();
	}

	/**
	 * Looks up each row's views by id once, so binding does not search the layout again.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder {
		TextView textView;
		TextView first_word;
		TextView first_line;
		TextView second_line;
		TextView time;
		ImageButton copy_article;
		ImageButton add_share_image;
		ImageView vip;
		ImageView image_clip;

		public ItemViewHolder(View view) {
			super(view);
			textView = (TextView) view.findViewById(R.id.article);
			first_word = (TextView) view.findViewById(R.id.first_word);
			first_line = (TextView) view.findViewById(R.id.first_line);
			second_line = (TextView) view.findViewById(R.id.second_line);
			time = (TextView) view.findViewById(R.id.time);
			vip = (ImageView) view.findViewById(R.id.vip);
			image_clip = (ImageView) view.findViewById(R.id.image_clip);
			copy_article = (ImageButton) view.findViewById(R.id.copy_article);
			add_share_image = (ImageButton) view
					.findViewById(R.id.add_share_image);
		}

	}

}
