/*
 * Lists forums in two collapsible sections, one for joined forums and one for recommended forums,
 * inside a sticky-header list. initEvent sets the parent SocialFrag's top bar, binds an empty list
 * to the adapter and requests the forum data. onConnComplete parses the reply into one
 * header-plus-children map per section and hands the new rows over in a message instead of editing
 * the list itself. PostBarAdapter draws each section's header text and each forum row from those
 * maps.
 */
package com.calvora.ztx.neighbor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonListHeaderAdapter;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PostBarFrag extends BaseFragment {

	private PostBarAdapter adapter;
	/**
	 * Backing list shared with the adapter. It starts empty, and onConnComplete passes it along
	 * with the new rows in a message rather than adding to it here.
	 */
	private List mDatum;

	private ExpandableStickyListHeadersListView lv;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		((SocialFrag) getParentFragment())
				.setTopBarTitle(getString(R.string.text_post_bar));
		((SocialFrag) getParentFragment()).setRightTextVisible(View.INVISIBLE);
		mDatum = new ArrayList();
		lv.setAdapter(adapter = new PostBarAdapter(getActivity(), mDatum,
				R.layout.lay_post_bar_header, R.layout.lay_post_bar_child));
		lv.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {

			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header,
					int itemPosition, long headerId, boolean currentlySticky) {
				// Tapping a section header toggles that section between collapsed and expanded,
				// keyed by its header id.
				if (lv.isHeaderCollapsed(headerId))
					lv.expand(headerId);
				else
					lv.collapse(headerId);
			}
		});
		openUrl("https://api.neighborhood.example/index.php/app/sns/forum/getForum",
				new String[] { "sess_id" }, new String[] { getSessId() }, null,
				null, true, true, false);
	}

	@Override
	public void initView() {
		// lv is assigned here and used in initEvent, so this must run first.
		lv = (ExpandableStickyListHeadersListView) findViewById(R.id.lv);
	}

	@Override
	public int inflater() {
		return R.layout.lay_post_bar;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		Map<String, Object> map = JsonFormat.formatJson(result, new String[] {
				"my_forum", "recommend_forum" });
		List addDatum = new ArrayList();
		// Each top-level entry becomes one section: a map with a header string and a child list of
		// forum maps. Any key other than my_forum is read as the recommended section.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Map<String, Object> item = new HashMap<String, Object>();
			if (entry.getKey().equals("my_forum")) {
				List<Map<String, Object>> myForum = JsonFormat.formatArray(map
						.get("my_forum"), new String[] { "forumid", "title",
						"create_time", "total_number", "today_number", "add_number" });
				// The joined header is formatted with the count of joined forums; three parsed
				// forums fill text_f_join with 3.
				item.put("header",
						getString(R.string.text_f_join, myForum.size()));
				item.put("child", myForum);
			} else {
				List<Map<String, Object>> recommendForum = JsonFormat
						.formatArray(map.get("recommend_forum"), new String[] {
								"forumid", "title", "create_time",
								"total_number", "today_number", "add_number" });
				item.put("header", getString(R.string.text_recommend_post_bar));
				item.put("child", recommendForum);
			}
			addDatum.add(item);
		}
		sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, addDatum,
				false), MessageHandler.WHAT_CHANGE_ADAPTER);
	}

	@Override
	public void onConnError(String result, int which) {
	}

	@Override
	public void onBackground(int which) {
	}

	private class PostBarAdapter extends CommonListHeaderAdapter {

		public PostBarAdapter(Context context, List mDatum, int groupResId,
				int childResId) {
			super(context, mDatum, groupResId, childResId);
		}

		@Override
		public void convert(Object item, ViewHolder holder, int position) {
			Map<String, Object> map = (Map<String, Object>) item;
			// Forum rows show the title, with add_number as the member figure and today_number as
			// the topic figure.
			holder.setText(R.id.tv_post_name, map.get("title"));
			holder.setText(R.id.tv_member,
					getString(R.string.text_f_member_num, map.get("add_number")));
			holder.setText(R.id.tv_topic,
					getString(R.string.text_f_topic, map.get("today_number")));
		}

		@Override
		public void convertHeader(Object item, ViewHolder holder, int position) {
			holder.setText(R.id.tv_post_status, item);
		}

	}
}
