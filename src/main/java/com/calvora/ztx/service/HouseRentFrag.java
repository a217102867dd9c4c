/*
 * Shows house rental and sale listings fetched from the Rentalhouse index endpoint, and lets the
 * user filter them, open one in detail, or post a new one. Every fetch goes through openUrl with
 * the session id and, for filtered views, a type of "2" or "3"; with no type the full list is
 * asked for. onConnComplete parses the reply into one map per listing and passes it, together with
 * adapter and mDatum, to sendMessage as WHAT_CHANGE_ADAPTER, and HouseRentAdapter draws each map
 * as a row. Filters come from the three image buttons or from the rentType that ApplyReleaseFrag
 * returns in onActivityResult.
 */
package com.calvora.ztx.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HouseRentFrag extends BaseFragment implements AdapterView.OnItemClickListener{
	private ListView lv;
	private HouseRentAdapter adapter;
	/**
	 * Raw list of Map<String,Object> rows, one per listing; the same instance is given to the
	 * adapter and to every BaseAdapterBean.
	 */
	private List mDatum;
	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setTopBarListener();
		// Taps on these three buttons reach onClick, where each one sends its own filtered
		// request.
		setOnClick(new int[]{R.id.iv_rent_house,R.id.iv_look_roommate,R.id.iv_look_house});
		//设置按钮图片的大小
		compatibleScale(new int[]{R.id.iv_rent_house, R.id.iv_look_roommate, R.id.iv_look_house }, new int[]{312,312,312});
		//ListView的事件监听
		lv.setOnItemClickListener(this);
		//设置ListView的数据和适配
		mDatum = new ArrayList<>();
		// The adapter is built on this same mDatum instance, so the list that sendMessage later
		// updates is the one the ListView shows.
		adapter = new HouseRentAdapter(getActivity(),mDatum,R.layout.lay_house_rent_item);
		lv.setAdapter(adapter);
		//获取数据
		openUrl("https://api.property-service.example/index.php/app/service/Rentalhouse/index",new String[]{"sess_id"},new String[]{getSessId()},null,null,true,true);
	}


	@Override
	public void initView() {
		lv = (ListView) findViewById(R.id.lv);
	}

	@Override
	public int inflater() {
		return R.layout.lay_houserent;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		// Every request here goes to the same endpoint, so which is ignored and every reply is
		// parsed with the same key set.
		sendMessage(null,null,new BaseAdapterBean(adapter,mDatum,JsonFormat.formatArray(result,new String[]{"rentalid" , "type" , "userid" , "landlord" , "sex" , "mobile" ,
				"title" , "photo" , "apartment" , "rent" , "area" , "description" , "decoration" , "floors" , "invalid" , "create_time" , "head"}),true),MessageHandler.WHAT_CHANGE_ADAPTER);
	}

	@Override
	public void onConnError(String result, int which) {
		// On failure the handler still gets the adapter and list, with null in place of parsed
		// rows.
		sendMessage(null,null,new BaseAdapterBean(adapter,mDatum,null,true),MessageHandler.WHAT_CHANGE_ADAPTER);
	}

	@Override
	public void onBackground(int which) {

	}


	@Override
	public void onLeftClickListener() {
		popBackStack();
	}

	@Override
	public void onRightClickListener() {
		//添加按钮被点击
		startFragmentForResult(new ApplyReleaseFrag(),ApplyReleaseFrag.REQUEST_CODE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//Item被点击
		Map<String ,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
		// Each key is matched by index to the value in the second array, so both arrays must keep
		// the same order; rentalid, userid, sex and invalid are not passed on.
		replaceFragment(new HouseRentDetailFrag().setArgument(new String[]{
				"s_type",        //出租类型
				"s_landlord",    //房东名字
				"s_mobile",      //房东电话
				"s_title",       //标题
				"s_photo",       //图片地址
				"s_apartment",   //房间格局
				"s_rent",        //租金
				"s_area",        //面积
				"s_description", //描述
				"s_decoration",  //装修程度
				"s_floors",      //楼层
				"s_head",        //房东头像
				"l_create_time"},//创建时间
				new Object[]{
				map.get("type"),
				map.get("landlord"),
				map.get("mobile"),
				map.get("title"),
				map.get("photo"),
				map.get("apartment"),
				map.get("rent"),
				map.get("area"),
				map.get("description"),
				map.get("decoration"),
				map.get("floors"),
				map.get("head"),
				map.get("create_time")
				}),true);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case ApplyReleaseFrag.REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					String rentType = data.getStringExtra("rentType");  //获取从rentType传来的信息
					if (!TextUtils.isEmpty(rentType)) {
						// "1" reloads everything with no type parameter, while "2" and "3" pass
						// themselves as the type filter; any other value sends nothing.
						switch (rentType) {
							case "1":
								//获取全部数据
								openUrl("https://api.property-service.example/index.php/app/service/Rentalhouse/index",new String[]{"sess_id"},new String[]{getSessId()},null,null,true,true);
								break;
							case "2":
								//获取合租数据
								openUrl("https://api.property-service.example/index.php/app/service/Rentalhouse/index",new String[]{"sess_id","type"},new String[]{getSessId(),"2"},null,null,true,true);
								break;
							case "3":
								//获取出售数据
								openUrl("https://api.property-service.example/index.php/app/service/Rentalhouse/index",new String[]{"sess_id","type"},new String[]{getSessId(),"3"},null,null,true,true);
								break;
						}
					}

				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// This button asks for the full list, because it sends no type.
			case R.id.iv_rent_house:
				openUrl("https://api.property-service.example/index.php/app/service/Rentalhouse/index", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
				break;
			case R.id.iv_look_roommate:
				openUrl("https://api.property-service.example/index.php/app/service/Rentalhouse/index", new String[]{"sess_id", "type"}, new String[]{getSessId(), "2"}, null, null, true, true);
				break;
			case R.id.iv_look_house:
				openUrl("https://api.property-service.example/index.php/app/service/Rentalhouse/index", new String[]{"sess_id", "type"}, new String[]{getSessId(), "3"}, null, null, true, true);
				break;
		}
	}

	private class HouseRentAdapter extends CommonAdapter {

		public HouseRentAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, ViewHolder holder, int position) {
			Map<String ,Object> map = (Map<String, Object>) item;
			// Picks the badge from the type code, where "1" is full rent, "2" joint rent and "3"
			// for sale; any other code sets no badge.
			switch (map.get("type").toString()) {
				case "1":
					holder.setImageResource(R.id.iv_rent_type, R.drawable.icon_full_rent);
					break;
				case "2":
					holder.setImageResource(R.id.iv_rent_type,R.drawable.icon_joint_rent);
					break;
				case "3":
					holder.setImageResource(R.id.iv_rent_type,R.drawable.icon_sell);
					break;
			}
			// photo holds a JSON array of image addresses, and only the first one is shown, as a
			// T_100 thumbnail.
			List<String> photo = JsonFormat.formatArray(map.get("photo"));
			//organize Images
			if(!Utils.isListEmpty(photo)) {
				holder.setImageViewByAddress(R.id.iv_house_icon, photo.get(0), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_100);
			}else {
				// When the photo list is reported empty, the default icon is shown in its place.
				holder.setImageResource(R.id.iv_house_icon, R.drawable.icon_default);
			}
			// The sizes go by index, so 50f applies to the title view and 40f to the description
			// view; this runs on every bind.
			compatTextSize(new float[]{50f, 40f},new View[]{holder.getView(R.id.tv_house_profile), holder.getView(R.id.tv_house_info)});
			compatibleScale(new View[]{holder.getView(R.id.iv_house_icon)}, new int[]{315});
			holder.setText(R.id.tv_house_profile,map.get("title").toString());
			holder.setText(R.id.tv_house_info,map.get("description").toString());
		}
	}
}
