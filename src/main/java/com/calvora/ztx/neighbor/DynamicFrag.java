/*
 * Shows a paged feed of posts inside a SocialFrag parent. The first page and each pull-to-refresh
 * ask for way "up", and reaching the list end asks for way "down" from the last post id seen.
 * NeighborAdapter binds each row with its text, an image grid, a praise line and at most five
 * comments, and it hands the row's data map to the click handlers. A popup offers praise or
 * comment, and a bottom input bar sends comments and replies. Async results come back to
 * onLoadComplete, where the which code picks the update: 0 is praise, 1 is comment, 2 is delete.
 */
package com.calvora.ztx.neighbor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.frag.DisplayImageActivity;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.util.AsyncLoad;
import com.calvora.ztx.util.InputHelper;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.RelativeDateFormat;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.ActionPopupWindow;
import com.calvora.ztx.view.ReloadListView;
import com.calvora.ztx.view.ResizeLayout;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for list paging, async results, text input, layout resize and popup
 * clicks, so every UI callback of the feed meets in this one object.
 */
public class DynamicFrag extends BaseFragment implements
		ReloadListView.onLoadMoreListener, ReloadListView.onRefreshListener,
		AsyncLoad.OnAsyncLoadListener, ReloadListView.onReloadScrollListener,
		TextWatcher, ResizeLayout.OnResizeListener,
		ActionPopupWindow.OnActionItemClickListener {
	private ReloadListView lv;
	private ResizeLayout linReview;
	private EditText etReview;
	private TextView tvSubmit;
	/**
	 * Row maps parsed from the server with the keys tweet, reply and top. NeighborAdapter binds
	 * from this list, and delete results remove entries from it.
	 */
	private List mDatum;
	private NeighborAdapter adapter;
	/**
	 * Last bottom edge seen by OnResize. It starts at, and is reset to, the inherited height so
	 * that the next keyboard close can be detected.
	 */
	private int bottom;
	/**
	 * Paging cursor for load more: the tweetid of the last row of the most recent non-empty batch.
	 * It stays null until such a batch arrives.
	 */
	private String lastTweetId;
	/**
	 * Created on first use and reused for every row afterwards.
	 */
	private ActionPopupWindow actionPopupWindow;

	@Override
	protected void initEvent(Bundle savedInstanceState) {

		((SocialFrag) getParentFragment())
				.setTopBarTitle(getString(R.string.text_dynamic));
		((SocialFrag) getParentFragment()).setRightTextVisible(View.VISIBLE);

		// The adapter is built on this same list object, and it is also the list passed in every
		// BaseAdapterBean message.
		mDatum = new ArrayList();
		adapter = new NeighborAdapter(getActivity(), mDatum,
				R.layout.lay_neighbor_item1);
		lv.setAdapter(adapter);
		lv.setOnLoadMoreListener(this);
		lv.setOnRefreshListener(this);
		lv.setOnScrollListener(this);
		lv.setDivider(getResources().getDrawable(R.color.c_e5e5e5));
		lv.setDividerHeight(ScreenInfo.dip2Px(1));

		linReview.setOnResizeListener(this);
		bottom = height;
		compatTextSize(new View[] { etReview });

		// First page request, the same way "up" query that onRefresh sends.
		openUrl("https://api.neighbor-app.example/index.php/app/sns/tweet/index",
				new String[] { "sess_id", "way" },
				new String[] { getSessId(), "up" }, null, null, true, true, false);
	}

	@Override
	public void initView() {
		lv = (ReloadListView) findViewById(R.id.lv);
		linReview = (ResizeLayout) findViewById(R.id.lin_review);
		etReview = (EditText) findViewById(R.id.et_review);
		etReview.addTextChangedListener(this);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
	}

	@Override
	public int inflater() {
		return R.layout.lay_dynamic;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		// Which 1 is ignored here; every other which is handled as a page of posts.
		switch (which) {
		case 1:
			break;
		default:
			List<Map<String, Object>> data = JsonFormat.formatArray(result,
					new String[] { "tweet", "reply", "top" });
			// Reads the tweetid from the tweet object of the batch's last row. For example, a
			// batch ending at tweetid 57 makes the next load more send nowTweetid 57, while an
			// empty batch keeps the old cursor.
			if (data.size() > 0)
				lastTweetId = JsonFormat
						.formatJson(data.get(data.size() - 1).get("tweet"),
								new String[] { "tweetid" }).get("tweetid")
						.toString();

			// isRefresh tells which gesture started the request. That decides which indicator is
			// closed and whether the batch is flagged true (refresh) or false (load more) in the
			// adapter message.
			if (lv.isRefresh) {
				lv.onRefreshComplete();
				sendMessage(null, null, new BaseAdapterBean(adapter, mDatum,
						data, true), MessageHandler.WHAT_CHANGE_ADAPTER);
			} else {
				lv.onLoadMoreComplete();
				sendMessage(null, null, new BaseAdapterBean(adapter, mDatum,
						data, false), MessageHandler.WHAT_CHANGE_ADAPTER);
			}
			break;
		}
	}

	@Override
	public void onConnError(String result, int which) {
		// Only which 0 closes an indicator: a refresh just completes, while load more is put in
		// its error state.
		if (which == 0) {
			if (lv.isRefresh) {
				lv.onRefreshComplete();
			} else {
				lv.onLoadMoreError();
			}
		}
	}

	@Override
	public void onBackground(int which) {
	}

	@Override
	public void onLoadMore() {
		// Pages down from lastTweetId with way "down".
		openUrl("https://api.neighbor-app.example/index.php/app/sns/tweet/index",
				new String[] { "sess_id", "way", "nowTweetid" },
				new String[] { getSessId(), "down", lastTweetId }, null, null,
				true, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ApplyDynamicFrag.REQUEST_CODE:
				// The refresh is posted to the list's queue, so it runs after the current callback
				// returns rather than inside it.
				lv.post(new Runnable() {
					@Override
					public void run() {
						lv.autoRefresh(true);
					}
				});
				break;
			case DynamicDetailsFrag.REQUEST_CODE:

				System.out.println(data.getIntExtra("position", 0)
						+ "...");
				// The details screen returns the row position it was opened with (0 if the extra
				// is missing), and the adapter message acts on that position.
				sendMessage(null, null, new BaseAdapterBean(adapter, mDatum,
						true, data.getIntExtra("position", 0)), MessageHandler.WHAT_CHANGE_ADAPTER);
				break;
			}
		}
	}

	@Override
	public void onLoadComplete(View[] views, Map<String, Object> result,
			int which, int flag, Object tag, String filePath) {
		Object code = result == null ? null : result.get("code"); // null: the request failed
		if (!checkContinue(code))
			return;

		// On success, a DynamicInfo tag means a praise (which 0) or comment (which 1) result for
		// the row whose views the tag holds. Any other tag is the row map sent with a delete.
		if (Utils.isMessage200(code)) {
			if (tag instanceof DynamicInfo) {
				DynamicInfo dynamicInfo = (DynamicInfo) tag;
				LinearLayout linPraiseGroup = dynamicInfo.linPraiseGroup;
				LinearLayout linDynamic = dynamicInfo.linDynamic;
				ImageView ivImg = dynamicInfo.ivImg;
				View vTemp = dynamicInfo.vTemp;
				Map<String, Object> map = dynamicInfo.map;
				Map<String, Object> data;

				switch (which) {
				case 0:
					data = JsonFormat.formatJson(result.get("data"),
							new String[] { "nowTopnumber", "nowIs_top" });
					TextView tvIcPraise = (TextView) linPraiseGroup
							.getChildAt(0);
					TextView tvPraiseCount = (TextView) linPraiseGroup
							.getChildAt(1);

					if (data.get("nowIs_top").equals("0")) {// 0：取消赞成功，1：赞成功
						tvIcPraise.setText(R.string.text_ic_praise_hollow);
						tvIcPraise.setTextColor(getResources().getColor(
								R.color.c_999999));
					} else {
						tvIcPraise.setText(R.string.text_ic_praise);
						tvIcPraise.setTextColor(getResources().getColor(
								R.color.c_18b4ed));
					}

					Object nowTopnumber = data.get("nowTopnumber");
					tvPraiseCount.setText(getString(R.string.text_f_feel_great,
							nowTopnumber));

					// Writes the server's new count and state back into the row's top JSON, so a
					// later rebind and the popup's praise or cancel label agree with what is on
					// screen.
					Map<String, Object> top = JsonFormat.formatJson(
							map.get("top"), new String[] { "number", "is_top" });
					top.put("number", nowTopnumber);
					top.put("is_top", data.get("nowIs_top"));
					map.put("top", JsonFormat.decodeJsonObject(top));
					break;
				case 1:
					CommonAdapter adapter = dynamicInfo.adapter;
					data = JsonFormat.formatJson(result.get("data"),
							new String[] { "reply", "tweetid" });
					// An empty reply keeps the old comments. Otherwise the row map takes the
					// server's reply object, and the comment list is rebuilt with this row's views
					// attached to each item, as convert does, so tapping a new comment can build a
					// DynamicInfo.
					if (!Utils.isEmpty(data.get("reply"))) {
						map.put("reply", data.get("reply"));
						Map<String, Object> reply = JsonFormat.formatJson(
								map.get("reply"), new String[] { "items" });
						List<Map<String, Object>> reviewList = JsonFormat
								.formatArray(reply.get("items"), new String[] {
										"replyid", "create_time", "userid",
										"content", "referid", "reply_nickname",
										"reply_photo", "to_nickname",
										"to_photo" });
						for (Map<String, Object> reviewItem : reviewList) {
							reviewItem.put("tweetId", dynamicInfo.tweetId);
							reviewItem.put("positionData", map);
							reviewItem.put("vTemp", vTemp);
							reviewItem.put("linDynamic", linDynamic);
							reviewItem.put("linPraise", linPraiseGroup);
							reviewItem.put("ivImg", ivImg);
						}
						adapter.resetData(reviewList);
					}
					break;
				}
				// Repeats convert's visibility rules so the row updates in place without
				// rebinding. The block shows when the count is above zero or replies exist, the
				// divider only when both hold, and the praise line only when the count is above
				// zero. For example, count 0 with one reply shows the block but hides the divider
				// and the praise line.
				Map<String, Object> top = JsonFormat.formatJson(map.get("top"),
						new String[] { "number", "is_top" });
				if ((!Utils.isEmpty(map.get("top")) && Integer.valueOf(
						top.get("number").toString()).intValue() > 0)
						|| !Utils.isEmpty(map.get("reply"))) {
					System.out.println("数据" + map);
					linDynamic.setVisibility(View.VISIBLE);
					compatibleScale(new View[] { ivImg }, new int[] { 36 },
							new int[] { 22 });

					if (!Utils.isEmpty(map.get("top"))
							&& Integer.valueOf(top.get("number").toString())
									.intValue() > 0) {
						if (Utils.isEmpty(map.get("reply")))
							vTemp.setVisibility(View.GONE);
						else
							vTemp.setVisibility(View.VISIBLE);
					} else {
						vTemp.setVisibility(View.GONE);
					}

					if (!Utils.isEmpty(map.get("top"))
							&& Integer.valueOf(top.get("number").toString())
									.intValue() > 0) {
						linPraiseGroup.setVisibility(View.VISIBLE);
					} else {
						linPraiseGroup.setVisibility(View.GONE);
					}

				} else {
					linDynamic.setVisibility(View.GONE);
					linPraiseGroup.setVisibility(View.GONE);
				}
			} else {
				// Delete result: the tag is the row map given to executeAsy, and
				// List.remove(Object) matches it by equals.
				mDatum.remove(tag);
				this.adapter.notifyDataSetChanged();
			}
		} else if (Utils.isMessage201(code)) {
			// Code 201 sends the user to the login screen.
			startLoginAct();
		} else if (Utils.isMessage500(code)) {
		}
	}

	@Override
	public void onLoading(Object[] values, View[] views, int which, int flag,
			Object tag) {
	}

	/**
	 * Binds one feed row and opens the image viewer on grid taps. Rows are recycled, so each
	 * visibility or adapter state set in one branch is reset in the other.
	 */
	private class NeighborAdapter extends CommonAdapter implements
			AdapterView.OnItemClickListener {

		public NeighborAdapter(Context context, List datum, int resItemID) {
			super(context, datum, resItemID);
		}

		@Override
		public void convert(Object obj, ViewHolder holder, final int position) {
			compatibleScale(new View[] { holder.getView(R.id.iv_portrait) },
					new int[] { 130 });
			// The row map from mDatum, captured by the click listeners so that praise, comment and
			// delete all act on this same object.
			final Map<String, Object> map = (Map<String, Object>) obj;
			final Map<String, Object> tweet = JsonFormat.formatJson(
					map.get("tweet"), new String[] { "tweetid", "content",
							"referid", "create_time", "userid", "deleted",
							"nickname", "photo", "by_me" });

			final String tweetId = tweet.get("tweetid").toString();
			Map<String, Object> content = JsonFormat.formatJson(
					tweet.get("content"), new String[] { "text", "images" });

			holder.setText(R.id.tv_nickname, tweet.get("nickname"));
			// create_time is in seconds; multiplying by 1000 gives the milliseconds that
			// RelativeDateFormat takes, so 1500 becomes 1500000.
			holder.setText(R.id.tv_date, RelativeDateFormat
					.format(Long.valueOf(tweet.get("create_time")
							.toString()) * 1000L));
			holder.setImageViewByAddress(R.id.iv_portrait, tweet.get("photo"),
					ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);

			holder.setText(R.id.tv_dynamic, content.get("text"));

			// Only rows with by_me "1" show delete. INVISIBLE keeps the view's space in the
			// layout.
			if (tweet.get("by_me").equals("1")) {
				holder.setVisible(R.id.tv_delete, View.VISIBLE);
				holder.getView(R.id.tv_delete).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Sent with which 2 and the row map as tag, which makes
								// onLoadComplete take its non-DynamicInfo path and remove the row.
								executeAsy(
										"https://api.neighbor-app.example/index.php/app/sns/tweet/deleteTweet",
										new String[] { "sess_id",
												"tweetid" },
										new String[] { getSessId(), tweetId },
										DynamicFrag.this, 2, position, map);
							}
						});
			} else
				holder.setVisible(R.id.tv_delete, View.INVISIBLE);

			if (!Utils.isEmpty(content.get("images"))) {
				// A recycled row keeps its grid adapter and only swaps the image list. The height
				// below rounds the image count up to rows of three: 4 images give (4+2)/3 = 2
				// rows, each scale*270 plus 8dp high.
				if (((GridView) holder.getView(R.id.gv)).getAdapter() == null) {
					((GridView) holder.getView(R.id.gv))
							.setAdapter(new DynamicImageAdapter(getActivity(),
									JsonFormat.formatArray(content
											.get("images")),
									R.layout.lay_simple_imageview_110));
				} else {
					((CommonAdapter) ((GridView) holder.getView(R.id.gv))
							.getAdapter()).resetData(JsonFormat
							.formatArray(content.get("images")));
				}
				((GridView) holder.getView(R.id.gv)).setOnItemClickListener(this);
				// a GridView in a list row is measured one row high: give it the height of all its rows
				holder.getView(R.id.gv).getLayoutParams().height = (((GridView) holder.getView(R.id.gv)).getAdapter().getCount() + 2) / 3
						* ((int) (scale * 270) + ScreenInfo.dip2Px(8));
				holder.setVisible(R.id.gv, View.VISIBLE);
			} else {
				holder.setVisible(R.id.gv, View.GONE);
			}

			Map<String, Object> top = JsonFormat.formatJson(map.get("top"),
					new String[] { "number", "is_top" });
			// Shows the block when praises or replies exist. For example, count 2 with no replies
			// shows the praise line but hides the divider.
			if ((!Utils.isEmpty(map.get("top")) && Integer.valueOf(
					top.get("number").toString()).intValue() > 0)
					|| !Utils.isEmpty(map.get("reply"))) {
				holder.setVisible(R.id.lin_dynamic, View.VISIBLE);
				compatibleScale(new View[] { holder.getView(R.id.iv_img) },
						new int[] { 36 }, new int[] { 22 });

				if (!Utils.isEmpty(map.get("top"))
						&& Integer.valueOf(top.get("number").toString())
								.intValue() > 0) {
					if (Utils.isEmpty(map.get("reply")))
						holder.setVisible(R.id.v_temp, View.GONE);
					else
						holder.setVisible(R.id.v_temp, View.VISIBLE);
				} else {
					holder.setVisible(R.id.v_temp, View.GONE);
				}

				// Each comment item carries the tweet id, the row map and this row's views, so the
				// comment adapter can build a DynamicInfo when that comment is tapped.
				List<Map<String, Object>> reviewList = JsonFormat.formatArray(
						JsonFormat.formatJson(map.get("reply"),
								new String[] { "items" }).get("items"),
						new String[] { "replyid", "create_time", "userid",
								"content", "referid", "reply_nickname",
								"reply_photo", "to_nickname", "to_photo" });
				for (Map<String, Object> reviewItem : reviewList) {
					reviewItem.put("tweetId", tweetId);
					reviewItem.put("positionData", map);
					reviewItem.put("vTemp", holder.getView(R.id.v_temp));
					reviewItem.put("linDynamic", holder.getView(R.id.lin_dynamic));
					reviewItem.put("linPraise", holder.getView(R.id.lin_praise));
					reviewItem.put("ivImg", holder.getView(R.id.iv_img));
				}
				// Recycled rows reuse their comment adapter and only reset its data.
				if (((ListView) holder.getView(R.id.lv)).getAdapter() == null) {
					((ListView) holder.getView(R.id.lv))
							.setAdapter(new DynamicCommentAdapter(
									getActivity(), reviewList,
									R.layout.lay_dynamic_comment_item));
				} else {
					((DynamicCommentAdapter) ((ListView) holder.getView(R.id.lv))
							.getAdapter()).resetData(reviewList);
				}

				if (!Utils.isEmpty(map.get("top"))
						&& Integer.valueOf(top.get("number").toString())
								.intValue() > 0) {
					holder.setVisible(R.id.lin_praise, View.VISIBLE);
					holder.setText(R.id.tv_praise_count,
							getString(R.string.text_f_feel_great, top.get("number")));
					// is_top "1" shows the filled blue icon and any other value the hollow grey
					// one, matching the popup's cancel or praise label.
					if (top.get("is_top").equals("1")) {
						holder.setText(R.id.tv_ic_praise,
								getString(R.string.text_ic_praise));
						holder.setTextColor(R.id.tv_ic_praise, getResources()
								.getColor(R.color.c_18b4ed));
					} else {
						holder.setText(R.id.tv_ic_praise,
								getString(R.string.text_ic_praise_hollow));
						holder.setTextColor(R.id.tv_ic_praise, getResources()
								.getColor(R.color.c_999999));
					}
				} else {
					holder.setVisible(R.id.lin_praise, View.GONE);
				}
			} else {

				if (((ListView) holder.getView(R.id.lv)).getAdapter() == null)
					((ListView) holder.getView(R.id.lv))
							.setAdapter(new DynamicCommentAdapter(
									getActivity(), new ArrayList(),
									R.layout.lay_dynamic_comment_item));
				else // a reused row must not keep another post's comments
					((DynamicCommentAdapter) ((ListView) holder.getView(R.id.lv)).getAdapter()).resetData(null);
				holder.setVisible(R.id.lin_dynamic, View.GONE);
			}

			holder.getView(R.id.tv_ic_review).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each popup row is an icon and a label. Row 0 toggles praise and
							// reads cancel when is_top is 1; row 1 opens the comment input. The
							// picked index comes back to onActionItemClick.
							String[][] str = new String[2][2];
							str[0][0] = getString(R.string.text_ic_praise_hollow);
							Map<String, Object> top = JsonFormat.formatJson(
									map.get("top"), new String[] { "number",
											"is_top" });
							if (top.containsKey("is_top")
									&& top.get("is_top").equals("1"))
								str[0][1] = getString(android.R.string.cancel);
							else
								str[0][1] = getString(R.string.text_praise);

							str[1][0] = getString(R.string.text_ic_msg1);
							str[1][1] = getString(R.string.text_review);
							// Packs this row's views and map so the async result updates this row
							// directly.
							showActionPopup(v, new DynamicInfo(tweetId,
									((CommonAdapter) ((ListView) holder
											.getView(R.id.lv)).getAdapter()),
									((LinearLayout) holder
											.getView(R.id.lin_praise)),
									((LinearLayout) holder
											.getView(R.id.lin_dynamic)), holder
											.getView(R.id.v_temp),
									((ImageView) holder.getView(R.id.iv_img)),
									map), str);
						}
					});

			// Opens the details screen with the tweet id and row position, requested with
			// DynamicDetailsFrag.REQUEST_CODE, the code that onActivityResult's second case
			// handles.
			holder.getView(R.id.tv_dynamic).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((BaseFragment) getParentFragment())
									.startActivityForResult(
											SocialActivity.class,
											new String[] { "what_social",
													"id",
													"position" },
											new String[] {
													"dynamic_details",
													tweetId,
													String.valueOf(position) },
											DynamicDetailsFrag.REQUEST_CODE);

						}
					});
			// Same details launch as a tap on the post text.
			holder.getView(R.id.lin_temp).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((BaseFragment) getParentFragment())
									.startActivityForResult(
											SocialActivity.class,
											new String[] { "what_social",
													"id",
													"position" },
											new String[] {
													"dynamic_details",
													tweetId,
													String.valueOf(position) },
											DynamicDetailsFrag.REQUEST_CODE);
						}
					});

			// Same details launch as a tap on the post text.
			holder.getView(R.id.tv_nickname).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((BaseFragment) getParentFragment())
									.startActivityForResult(
											SocialActivity.class,
											new String[] { "what_social",
													"id",
													"position" },
											new String[] {
													"dynamic_details",
													tweetId,
													String.valueOf(position) },
											DynamicDetailsFrag.REQUEST_CODE);

						}
					});

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The parent's adapter is the row's DynamicImageAdapter. Its list of image addresses
			// goes to the viewer along with the tapped index.
			CommonAdapter adapter = (CommonAdapter) parent.getAdapter();
			Intent intent = new Intent(getActivity(), DisplayImageActivity.class);
			Bundle b = new Bundle();
			b.putStringArrayList("t_data", (ArrayList) adapter.getDatum());
			b.putString("s_data_type", "s_data_list");
			b.putString("s_load_type", "s_load_url");
			b.putInt("i_position", position);
			intent.putExtras(b);
			startActivity(intent);
		}

		/**
		 * Lists a post's comments inside its row. Each item map carries the row views that convert
		 * stored in it.
		 */
		private class DynamicCommentAdapter extends CommonAdapter {

			public DynamicCommentAdapter(Context context, List datum,
					int resItemID) {
				super(context, datum, resItemID);
			}

			// show at most five comments
			@Override
			public int getCount() {
				// For example, 8 items show 5 and 3 items show 3.
				return mDatum.size() <= 5 ? mDatum.size() : 5;
			}

			@Override
			public void convert(Object obj, ViewHolder holder, int position) {
				compatTextSize(new float[] { 40.0F },
						new View[] { holder.getConvertView() });
				final Map<String, Object> map = (Map<String, Object>) obj;
				StringBuffer sb = new StringBuffer();
				// Builds "nickname: content" for a comment on the post itself. When referid is
				// set, it builds the nickname, the reply word, the target nickname, then the
				// content.
				String nickname = map.get("reply_nickname").toString();
				String beNickname = null;
				String content = ": " + map.get("content").toString();
				sb.append(Utils.isEmpty(nickname) ? "" : nickname);
				boolean isDynamic = Utils.isEmpty(map.get("referid"));
				if (!isDynamic) {
					sb.append(" " + getString(R.string.text_reply));
					beNickname = Utils.isEmpty(map.get("to_nickname")) ? " "
							: " " + map.get("to_nickname").toString();
					sb.append(beNickname);
				}

				sb.append(content);

				// The first span colours the author from 0 to the nickname's length, e.g. 0 to 3
				// for a three-letter name. The second finds the target name, with its leading
				// space, by indexOf and colours that range.
				SpannableStringBuilder ss = new SpannableStringBuilder(sb);
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.c_18b4ed)), 0, nickname.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				if (!isDynamic) {
					int index = sb.indexOf(beNickname);
					ss.setSpan(new ForegroundColorSpan(getResources().getColor(
							R.color.c_18b4ed)), index, index
							+ beNickname.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				((TextView) holder.getConvertView()).setText(ss);

				holder.getConvertView().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping a comment opens a type "two" reply carrying that
								// comment's ids. It rebuilds a DynamicInfo from the views stored
								// in the item, so the result refreshes the owning row.
								showInput(nickname, "two", map.get("replyid")
										.toString(), map.get("tweetId")
										.toString(), map.get("userid")
										.toString(), map.get("referid")
										.toString(), new DynamicInfo(map.get(
										"tweetId").toString(),
										DynamicCommentAdapter.this,
										(LinearLayout) map.get("linPraise"),
										(LinearLayout) map.get("linDynamic"),
										(View) map.get("vTemp"),
										(ImageView) map.get("ivImg"),
										(Map<String, Object>) map
												.get("positionData")));
							}
						});
			}
		}

		/**
		 * Loads each image address by URL at the T_300 thumbnail size, one address per grid cell.
		 */
		private class DynamicImageAdapter extends CommonAdapter {

			public DynamicImageAdapter(Context context, List datum,
					int resItemID) {
				super(context, datum, resItemID);
			}

			@Override
			public void convert(Object obj, ViewHolder holder, int position) {
				compatibleScale(new View[] { holder.getView(R.id.iv_img) },
						new int[] { 270 });
				holder.setImageViewByAddress(R.id.iv_img, obj,
						ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);
			}
		}
	}

	/**
	 * Type "one" comments on the post and type "two" replies to a comment. Submit stays disabled
	 * until onTextChanged sees non-blank text, and the main navigation is hidden while the bar is
	 * open.
	 */
	private void showInput(String nickname, final String type, final String replyId,
			final String tweetId, final String userId, final String referId, final Object tag) {
		etReview.requestFocus();
		InputHelper.showInput(etReview);
		if (isEmpty(nickname)) {
			etReview.setHint(getString(R.string.text_review));
		} else {
			etReview.setHint(getString(R.string.text_f_reply, isEmpty(nickname) ? ""
					: nickname));
		}

		linReview.setVisibility(View.VISIBLE);
		tvSubmit.setEnabled(false);
		((MainActivity) getActivity()).setNavigationVisibility(View.GONE);

		// The submit listener is replaced on each call, so it sends the ids of the latest target.
		// Which 1 routes the result to onLoadComplete's comment case with the row's DynamicInfo as
		// tag.
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				executeAsy(
						"https://api.neighbor-app.example/index.php/app/sns/tweet/speakTweet",
						new String[] { "sess_id", "type",
								"replyid", "tweetid",
								"userid", "content",
								"referid" },
						new String[] { getSessId(), type, replyId, tweetId,
								userId, etReview.getText().toString(), referId },
						DynamicFrag.this, 1, 0, tag);
				hideInput();

			}
		});

	}

	private void hideInput() {
		// Acts only while the keyboard is active for the field, so repeated calls from scrolling
		// or refresh do nothing. Resetting bottom lets the next resize check start from the full
		// height.
		if (InputHelper.isActive(etReview)) {
			linReview.setVisibility(View.GONE);
			bottom = height;
			InputHelper.hideInput(etReview);
			((MainActivity) getActivity()).setNavigationVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Dragging or flinging the list closes both the popup and the input bar; the idle state
		// leaves them as they are.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			dismissActionPopup();
			hideInput();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Whitespace-only input, such as two spaces, keeps submit disabled.
		if (s.length() > 0 && !TextUtils.isEmpty(s.toString().trim()))
			tvSubmit.setEnabled(true);
		else
			tvSubmit.setEnabled(false);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void OnResize(int l, int t, int r, int b) {
		// When the layout grows taller, as when the keyboard closes (e.g. bottom going from 1100
		// to 1800), the bar is hidden. A shrink only records the new value.
		if (bottom < b)
			hideInput();
		bottom = b;
	}

	@Override
	public void onRefresh() {
		// Same query as the first page; lastTweetId is set again when the result arrives.
		openUrl("https://api.neighbor-app.example/index.php/app/sns/tweet/index",
				new String[] { "sess_id", "way" }, new String[] {
						getSessId(), "up" }, null, null, true, true);
	}

	@Override
	public void onRefreshStateChange(boolean isInTouching, byte status,
			PtrIndicator ptrIndicator) {
		// Any movement of the refresh header hides the input bar and the popup.
		hideInput();
		dismissActionPopup();
	}

	private void showActionPopup(View v, Object tag, final String[][] str) {
		if (actionPopupWindow == null) {
			actionPopupWindow = new ActionPopupWindow(getActivity());
			actionPopupWindow.setOnActionItemClickListener(this);
		}

		// Rebuilt on each show with this row's labels and tag; onActionItemClick receives the tag
		// back.
		actionPopupWindow.build();
		actionPopupWindow.setActionText(str);
		actionPopupWindow.setTag(tag);
		actionPopupWindow.show(v);
	}

	private void dismissActionPopup() {
		if (null != actionPopupWindow && actionPopupWindow.isShowing())
			actionPopupWindow.dismiss();
	}

	@Override
	public void onActionItemClick(ActionPopupWindow actionPopupWindow,
			int index, Object tag, Object flag) {
		actionPopupWindow.dismiss();
		final DynamicInfo dynamicInfo = ((DynamicInfo) tag);
		// Index 0 toggles praise: a row whose top shows is_top "1" asks the server to remove its
		// praise, and any other state adds one. Both requests use which 0 with the DynamicInfo
		// tag.
		switch (index) {
		case 0:
			Map<String, Object> top = JsonFormat.formatJson(
					dynamicInfo.map.get("top"),
					new String[] { "number", "is_top" });
			if (top.containsKey("is_top") && top.get("is_top").equals("1"))
				executeAsy("https://api.neighbor-app.example/index.php/app/sns/tweet/deleteTop", new String[] {
						"sess_id", "tweetid" }, new String[] {
						getSessId(), dynamicInfo.tweetId }, this, 0, 0,
						dynamicInfo);
			else

				executeAsy(
						"https://api.neighbor-app.example/index.php/app/sns/tweet/pointTop",
						new String[] { "sess_id", "tweetid" },
						new String[] { getSessId(), dynamicInfo.tweetId }, this,
						0, 0, dynamicInfo);
			break;
		case 1:

			Map<String, Object> tweet = JsonFormat.formatJson(
					dynamicInfo.map.get("tweet"),
					new String[] { "userid" });
			// Comments on the post itself, with empty replyid and referid, addressed to the post
			// author's userid.
			showInput(null, "one", "", dynamicInfo.tweetId,tweet.get("userid").toString(), "", dynamicInfo);
			break;
		}
	}

	/**
	 * Holds one row's praise line, comment block, divider, icon, comment adapter and data map. An
	 * async result for which 0 or 1 then updates that row without rebinding the list.
	 */
	private class DynamicInfo {
		private final LinearLayout linPraiseGroup, linDynamic;
		private final CommonAdapter adapter;
		private final View vTemp;
		private final Map<String, Object> map;
		private final ImageView ivImg;
		private final String tweetId;

		public DynamicInfo(String tweetId, CommonAdapter adapter,
				LinearLayout linPraiseGroup, LinearLayout linDynamic,
				View vTemp, ImageView ivImg, Map<String, Object> map) {
			super();
			this.linDynamic = linDynamic;
			this.tweetId = tweetId;
			this.adapter = adapter;
			this.linPraiseGroup = linPraiseGroup;
			this.vTemp = vTemp;
			this.map = map;
			this.ivImg = ivImg;
		}
	}
}
