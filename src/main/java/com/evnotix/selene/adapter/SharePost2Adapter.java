/*
 * Binds a list of shared posts to list rows, showing the author's name and avatar, the text, the
 * like count, the day and month of creation, and either one large photo or a grid of up to nine.
 * Each row's like icon starts an add or cancel task, and a delete label, shown only on the current
 * user's own posts, asks for confirmation before a delete task runs. Every task calls the
 * interface service with the adapter's productId and the post id, then on a 200 reply changes the
 * shared list in place and calls notifyDataSetChanged, so getView redraws the rows from the
 * updated data.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class SharePost2Adapter extends BaseAdapter {

	private Activity context;
	private List<SharePostInfo> list;

	/**
	 * Sent with the post id on every like, unlike and delete call, so all rows act within one
	 * product.
	 */
	private long productId;

	private InterfaceService interfaceService;

	private QwbApplication myApplication;

	/**
	 * The caller's list is stored as given; the tasks below change it directly, so the caller sees
	 * the same additions and removals.
	 */
	public SharePost2Adapter(Activity context, List<SharePostInfo> list, long productId) {
		this.context = context;
		this.list = list;
		this.productId = productId;

		interfaceService = new InterfaceServiceImpl();
		myApplication = QwbApplication.getInstance();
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
		// The position doubles as the id, so ids of later rows shift down by one after a post is
		// removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are inflated and looked up only when no recycled row is offered; the holder kept
		// in the view's tag spares those lookups on later binds.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.sharepost_item2, null);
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

			holder.photoGridView = (LinearLayout) convertView
					.findViewById(R.id.sharepostItem_photoGridView);
			holder.img1 = (ImageView) convertView
					.findViewById(R.id.sharepostItem_imgLayout_1);
			holder.img2 = (ImageView) convertView
					.findViewById(R.id.sharepostItem_imgLayout_2);
			holder.img3 = (ImageView) convertView
					.findViewById(R.id.sharepostItem_imgLayout_3);
			holder.img4 = (ImageView) convertView
					.findViewById(R.id.sharepostItem_imgLayout_4);
			holder.img5 = (ImageView) convertView
					.findViewById(R.id.sharepostItem_imgLayout_5);
			holder.img6 = (ImageView) convertView
					.findViewById(R.id.sharepostItem_imgLayout_6);
			holder.img7 = (ImageView) convertView
					.findViewById(R.id.sharepostItem_imgLayout_7);
			holder.img8 = (ImageView) convertView
					.findViewById(R.id.sharepostItem_imgLayout_8);
			holder.img9 = (ImageView) convertView
					.findViewById(R.id.sharepostItem_imgLayout_9);

			// Gathers the nine cells in order, so photo i of a post goes to cell i in the loop
			// below.
			holder.imgs = new ImageView[] { holder.img1, holder.img2,
					holder.img3, holder.img4, holder.img5, holder.img6,
					holder.img7, holder.img8, holder.img9 };

			FontUtil.toNumFont(context, holder.count);
			FontUtil.toNumFont(context, holder.timeDay);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners created below can capture this post.
		final SharePostInfo info = list.get(position);
		holder.title.setText(info.getAuthor().getName());
		holder.content.setText(info.getContent());
		// The count is the size of the likers list, which is why the like tasks add or remove one
		// entry instead of reloading the post.
		holder.count.setText(new StringBuilder(String.valueOf(info
				.getLikeUsers().size())).toString());
		// Expects at least three dash-separated parts, with the third starting with a
		// two-character day; the second part is the month handed to formatMonth. Fewer parts would
		// throw here.
		String[] times = info.getCreateTime().split("-");
		holder.timeDay.setText(times[2].substring(0, 2));
		holder.timeMonth.setText(StringUtils.formatMonth(times[1]));
		// Both branches attach the same kind of listener; it reads isClicked when tapped, not when
		// bound, so the choice of task follows the latest state.
		if (info.isClicked()) {
			holder.praiseImg.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.praise_on));
			holder.praiseImg.setOnClickListener(new PraiseListener(info, position));
		} else {
			holder.praiseImg.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.praise_off));
			holder.praiseImg.setOnClickListener(new PraiseListener(info, position));
		}
		QwbApplication.getInstance().displayImage(info.getAuthor().getAvatar(),
				holder.img);

		// Any count other than one uses the grid: zero photos leaves all nine cells hidden, and
		// with four photos cells 0 to 3 show while 4 to 8 are hidden. Past nine, only the first
		// nine are shown, though the full list is passed on when tapped.
		if (info.getPhotos().size() != 1) {
			holder.oneImg.setVisibility(View.GONE);
			holder.photoGridView.setVisibility(View.VISIBLE);
			List<String> imgUrls = info.getPhotos();
			// Every cell's visibility is set on each bind, because a recycled row may still show
			// another post's photos.
			for (int i = 0; i < holder.imgs.length; i++) {
				if (i < imgUrls.size()) {
					myApplication.displayImage(imgUrls.get(i), holder.imgs[i]);
					holder.imgs[i].setVisibility(View.VISIBLE);
				} else {
					holder.imgs[i].setVisibility(View.GONE);
				}
			}

			holder.photoGridView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ImgShowActivity.class);
					// The photo list is passed as a Serializable extra under "urls", which
					// requires the list object to be serializable when it runs.
					intent.putExtra("urls", (Serializable) info.getPhotos());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		} else {
			holder.oneImg.setVisibility(View.VISIBLE);
			holder.photoGridView.setVisibility(View.GONE);
			// Exactly one photo, so index 0 is present.
			myApplication
					.displayImage(info.getPhotos().get(0), holder.oneImg);
			holder.oneImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ImgShowActivity.class);
					intent.putExtra("urls", (Serializable) info.getPhotos());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});

		}
		// Hidden on every bind, so a recycled row never keeps it visible, and shown again on the
		// author's own posts, which alone can be deleted.
		holder.delete.setVisibility(View.GONE);
		// Compares the author's id with the "userId" value stored in preferences.
		if (info.getAuthor().getId() == PreferencesUtils.getLongValues(context, "userId")) {
			holder.delete.setVisibility(View.VISIBLE);
		}

		// Attached on every row, but a hidden label receives no taps, so only own posts can start
		// a delete.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示！");
				builder.setMessage("您确定要删除这条动态吗？");
				// The positive button only closes the dialog; the negative button is the one that
				// runs the delete.
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new DeleteSharePostTask(info, position).execute();

							}
						});

				builder.show();
			}
		});
		return convertView;
	}

	/**
	 * Chooses the task from the post's current liked flag, so one icon both likes and unlikes.
	 */
	class PraiseListener implements  View.OnClickListener{
		private SharePostInfo item;
		private int position;
		
		public PraiseListener(SharePostInfo item, int position) {
			this.item = item;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (!item.isClicked()){
				new AddPraiseTask(item, position).execute();
			}else{
				new CancelPraiseTask(item, position).execute();
			}
		}
		
	}
	
	/**
	 * Likes a post on a background thread and, on success, marks it liked and raises its count by
	 * one.
	 */
	class AddPraiseTask extends AsyncTask<Void, Void, ExtJsonForm> {

		private SharePostInfo item;
		private int position;

		public AddPraiseTask(SharePostInfo item, int position) {
			this.item = item;
			this.position = position;
		}

		@Override
		protected ExtJsonForm doInBackground(Void... params) {
			// Any exception leaves the result null, and onPostExecute then changes nothing.
			ExtJsonForm extJson = null;
			try {
				extJson = interfaceService.addPraise(context, null, productId,
						item.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return extJson;
		}

		@Override
		protected void onPostExecute(ExtJsonForm extJson) {
			super.onPostExecute(extJson);
			if (null != extJson) {
				// 700: not logged in
				if (extJson.getCode() == 700) {
					context.startActivity(new Intent(context,
							LoginActivity.class));
				}

				if (extJson.getCode() == 200) {
					// An empty User is added only to raise the count: three likers become four on
					// the next bind.
					item.setClicked(true);
					User user = new User();
					item.getLikeUsers().add(user);
					// Writes back at the position captured when the row was bound.
					list.set(position, item);
					notifyDataSetChanged();
					System.out.println("点赞成功");
				}
			}
		}
		
	}
	
	/**
	 * Unlikes a post and, when the reply is both 200 and successful, clears the flag and lowers
	 * the count by one.
	 */
	class CancelPraiseTask extends AsyncTask<Void, Void, ExtJsonForm> {

		private SharePostInfo item;
		private int position;

		public CancelPraiseTask(SharePostInfo item, int position) {
			this.item = item;
			this.position = position;
		}

		@Override
		protected ExtJsonForm doInBackground(Void... params) {
			ExtJsonForm extJson = null;
			try {
				extJson = interfaceService.cancelPraise(context, null, productId,
						item.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return extJson;
		}

		@Override
		protected void onPostExecute(ExtJsonForm extJson) {
			super.onPostExecute(extJson);
			if (null != extJson && extJson.getCode() == 200 && extJson.isSuccess()) {
				item.setClicked(false);
				// Drops the first entry, whoever it is, since the row only shows how many there
				// are.
				item.getLikeUsers().remove(0);
				list.set(position, item);
				notifyDataSetChanged();
				System.out.println("取消点赞");
			}
		}

	}
	
	/**
	 * Deletes the post on the server, then removes it from the list so the row disappears.
	 */
	class DeleteSharePostTask extends AsyncTask<Void, Void, ExtJsonForm>{
		private SharePostInfo item;
		private int position;
		
		
		public DeleteSharePostTask(SharePostInfo item, int position) {
			this.item = item;
			this.position = position;
		}


		@Override
		protected ExtJsonForm doInBackground(Void... params) {
			ExtJsonForm extJson = null;
			try {
				extJson = interfaceService.deleteSharePost(context, null, productId, item.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when the call threw, which leaves the list untouched.
			return extJson;
		}
		@Override
		protected void onPostExecute(ExtJsonForm extJson) {
			super.onPostExecute(extJson);
			if(null != extJson && extJson.getCode() == 200 && extJson.isSuccess()){
				// Removes the deleted item itself, wherever it now stands.
				list.remove(item);
				notifyDataSetChanged();
				System.out.println("删除动态成功");
			}
		}
		
	}
	
	/**
	 * Holds one row's looked-up views so getView can rebind a recycled row without searching its
	 * layout again.
	 */
	class ViewHolder {
		TextView title;
		TextView content;
		TextView delete;
		TextView count;
		TextView timeMonth;
		TextView timeDay;
		ImageView img;
		ImageView praiseImg;
		ImageView oneImg;

		LinearLayout photoGridView;
		ImageView img1, img2, img3, img4, img5, img6, img7, img8, img9;
		ImageView[] imgs;
	}

}
