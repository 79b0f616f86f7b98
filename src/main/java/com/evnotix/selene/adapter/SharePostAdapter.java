/*
 * Binds a list of shared posts to list rows and lets the user like, unlike or delete a post from
 * its row. getView fills a cached ViewHolder for each row and wires click listeners that capture
 * the row's SharePostInfo and position. Those listeners start AsyncTasks that call
 * InterfaceService off the main thread. Each task's onPostExecute changes the item and the shared
 * list in place, then calls notifyDataSetChanged so the next bind redraws counts, icons and rows.
 * productId is sent with every service call.
 */
package com.evnotix.selene.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.activity.ImgShowActivity;
import com.evnotix.selene.activity.LoginActivity;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.SharePostInfo;
import com.evnotix.selene.model.User;
import com.evnotix.selene.service.InterfaceService;
import com.evnotix.selene.service.impl.InterfaceServiceImpl;
import com.evnotix.selene.utils.FontUtil;
import com.evnotix.selene.utils.PreferencesUtils;
import com.evnotix.selene.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class SharePostAdapter extends BaseAdapter {
	/**
	 * An Activity is held because it starts ImgShowActivity and LoginActivity and builds the
	 * delete AlertDialog.
	 */
	private Activity context;
	/**
	 * This is the caller's own list object. The like, unlike and delete tasks change it directly,
	 * so the caller sees those changes too.
	 */
	private List<SharePostInfo> list;
	private InterfaceService interfaceService;
	private long productId;

	public SharePostAdapter(Activity context, List<SharePostInfo> list,
			long productId) {
		this.context = context;
		this.list = list;
		this.productId = productId;
		this.interfaceService = new InterfaceServiceImpl();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id does not follow a post once a delete shifts the
		// list.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// The layout is inflated and its views looked up only for a new row, then kept in the tag.
		// A recycled row keeps whatever the last post set unless the code below overwrites it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sharepost_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.sharepostItem_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.sharepostItem_content);
			holder.delete = (TextView) convertView
					.findViewById(R.id.sharepostItem_delete);
			holder.count = (TextView) convertView
					.findViewById(R.id.sharepostItem_count);
			holder.timeMonth = (TextView) convertView
					.findViewById(R.id.sharepostItem_time_month);
			holder.timeDay = (TextView) convertView
					.findViewById(R.id.sharepostItem_time_day);
			holder.img = (ImageView) convertView
					.findViewById(R.id.sharepostItem_img);

			holder.praiseImg = (ImageView) convertView
					.findViewById(R.id.sharepostItem_praise);
			holder.oneImg = (ImageView) convertView
					.findViewById(R.id.sharepostItem_oneImg);

			holder.photoGridView = (GridView) convertView
					.findViewById(R.id.sharepostItem_photoGridView);

			// The number font is applied once at inflation, since the holder's views are reused
			// for later posts.
			FontUtil.toNumFont(context, holder.count);
			FontUtil.toNumFont(context, holder.timeDay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SharePostInfo item = list.get(position);
		holder.title.setText(item.getAuthor().getName());
		holder.content.setText(item.getContent());
		// The like count is the size of likeUsers; the praise tasks add or remove one entry to
		// change it.
		holder.count.setText(item.getLikeUsers().size() + "");

		// createTime needs at least two dashes and two characters after the second one. For
		// year-month-day followed by a time, str[1] is the month and the first two characters of
		// str[2] are the day. Fewer parts throw ArrayIndexOutOfBoundsException.
		String[] str = item.getCreateTime().split("-");
		holder.timeDay.setText(str[2].substring(0, 2));
		holder.timeMonth.setText(StringUtils.formatMonth(str[1]));
		// Both branches attach the same listener type. PraiseListener reads isClicked at click
		// time, so only the icon depends on the state here.
		if (item.isClicked()) {
			holder.praiseImg.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.praise_on));
			holder.praiseImg.setOnClickListener(new PraiseListener(item,
					position));
		} else {
			holder.praiseImg.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.praise_off));
			holder.praiseImg.setOnClickListener(new PraiseListener(item,
					position));
		}

		QwbApplication.getInstance().displayImage(
				item.getAuthor().getAvatar(), holder.img);
		// Exactly one photo shows in oneImg. Zero or several photos use the grid, so an empty
		// photo list gives an empty grid.
		if (item.getPhotos().size() == 1) {
			holder.oneImg.setVisibility(View.VISIBLE);
			holder.photoGridView.setVisibility(View.GONE);
			QwbApplication.getInstance().displayImage(item.getPhotos().get(0),
					holder.oneImg);
			holder.oneImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ImgShowActivity.class);
					intent.putExtra("urls", (Serializable) item.getPhotos());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

			});
		} else {
			holder.oneImg.setVisibility(View.GONE);
			holder.photoGridView.setVisibility(View.VISIBLE);
			// With both flags true, Universal Image Loader pauses loading while the grid scrolls
			// or flings and resumes afterwards.
			holder.photoGridView
					.setOnScrollListener(new PauseOnScrollListener(
							QwbApplication.getInstance().mImageLoader, true,
							true));
			// A new PhotoAdapter is built on every bind because the recycled grid may still hold
			// another post's photos.
			PhotoAdapter adapter = new PhotoAdapter(context, item.getPhotos());
			holder.photoGridView.setAdapter(adapter);
			holder.photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long arg3) {
					// ImgShowActivity gets the whole photo list under "urls", the same extra the
					// single-image click sends.
					Intent intent = new Intent(context, ImgShowActivity.class);
					intent.putExtra("urls", (Serializable) item.getPhotos());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		}
		// Only the author's own posts can be deleted.
		holder.delete.setVisibility(View.GONE);
		// The logged-in id is read from preferences under "userId" on every bind and compared with
		// the author's id.
		if (item.getAuthor().getId() == PreferencesUtils.getLongValues(context, "userId")) {
			holder.delete.setVisibility(View.VISIBLE);
		}
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In this dialog the positive button only dismisses, while the negative button
				// starts the delete task.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示！");
				builder.setMessage("您确定要删除这条动态吗？");

				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The task holds the item itself, so its later removal from the list does
						// not depend on position.
						new DeleteSharePostTask(item, position)
								.execute();
					}
				});
				builder.show();
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView content;
		TextView delete;
		TextView timeMonth;
		TextView timeDay;
		TextView count;
		ImageView img;
		ImageView praiseImg;
		ImageView oneImg;
		GridView photoGridView;
	}

	/**
	 * Captures the post and position at bind time. On a click it starts an add or a cancel task,
	 * chosen by the post's isClicked flag at that moment.
	 */
	class PraiseListener implements View.OnClickListener {
		private SharePostInfo item;
		private int position;

		public PraiseListener(SharePostInfo item, int position) {
			this.item = item;
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			if (!item.isClicked()) {
				new AddPraiseTask(item, position).execute();
			} else {
				new CancelPraiseTask(item, position).execute();
			}

		}

	}

	/**
	 * Likes a post on a background thread. An exception is printed and gives a null result, which
	 * onPostExecute ignores.
	 */
	class AddPraiseTask extends AsyncTask<Void, Void, ExtJsonForm> {
		private SharePostInfo item;
		private int position;

		public AddPraiseTask(SharePostInfo item, int position) {
			this.item = item;
			this.position = position;
		}

		@Override
		protected ExtJsonForm doInBackground(Void... arg0) {
			ExtJsonForm extJsonForm = null;
			try {
				extJsonForm = interfaceService.addPraise(context, null,
						productId, item.getId());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return extJsonForm;
		}

		@Override
		protected void onPostExecute(ExtJsonForm result) {
			super.onPostExecute(result);
			if (result != null) {
				// Code 700 opens LoginActivity and leaves the post unchanged; only code 200
				// updates it.
				if (result.getCode() == 700) {
					context.startActivity(new Intent(context,
							LoginActivity.class));
				}
				if (result.getCode() == 200) {
					item.setClicked(true);
					// A blank User is added only so likeUsers.size(), and with it the shown count,
					// rises by one: 3 likes become 4.
					User user = new User();
					item.getLikeUsers().add(user);
					list.set(position, item);
					notifyDataSetChanged();
					System.out.println("点赞成功");
				}
			}

		}
	}

	/**
	 * The unlike is applied only when the code is 200 and isSuccess is true, a stricter check than
	 * the like task makes.
	 */
	class CancelPraiseTask extends AsyncTask<Void, Void, ExtJsonForm> {
		private SharePostInfo item;
		private int position;

		public CancelPraiseTask(SharePostInfo item, int position) {
			this.item = item;
			this.position = position;
		}

		@Override
		protected ExtJsonForm doInBackground(Void... arg0) {
			ExtJsonForm extJsonForm = null;
			try {
				extJsonForm = interfaceService.cancelPraise(context, null,
						productId, item.getId());

			} catch (Exception e) {
				e.printStackTrace();
			}

			return extJsonForm;
		}

		@Override
		protected void onPostExecute(ExtJsonForm result) {
			super.onPostExecute(result);
			if (result != null && result.getCode() == 200 && result.isSuccess() == true) {
				item.setClicked(false);
				// Dropping the first entry lowers the count by one, whichever user it holds. An
				// empty likeUsers list throws IndexOutOfBoundsException here.
				item.getLikeUsers().remove(0);
				list.set(position, item);
				notifyDataSetChanged();
				System.out.println("取消点赞");
			}

		}
	}

	/**
	 * Deletes a post on a background thread. A thrown call, or any result other than code 200 with
	 * success, leaves the list unchanged.
	 */
	class DeleteSharePostTask extends AsyncTask<Void, Void, ExtJsonForm> {
		private SharePostInfo item;
		private int position;

		public DeleteSharePostTask(SharePostInfo item, int position) {
			this.item = item;
			this.position = position;
		}

		@Override
		protected ExtJsonForm doInBackground(Void... arg0) {
			ExtJsonForm extJsonForm = null;
			try {
				extJsonForm = interfaceService.deleteSharePost(context, null,
						productId, item.getId());

			} catch (Exception e) {
				e.printStackTrace();
			}

			return extJsonForm;
		}

		@Override
		protected void onPostExecute(ExtJsonForm result) {
			super.onPostExecute(result);
			if (result != null && result.getCode() == 200 && result.isSuccess() == true) {
				// Removes the deleted item itself, wherever it now stands.
				list.remove(item);
				notifyDataSetChanged();
				System.out.println("删除动态成功");
			}

		}
	}

}
