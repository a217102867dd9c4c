/*
 * App-wide constants: the client id, the package file name, thumbnail choices, payment type codes
 * with their string names, the API root with relative path fragments grouped by area, and small
 * code sets for tags, arithmetic direction, states and payment results. PAY_TYPE and ALIPAY_RESULT
 * fill their lookup maps in static blocks on first use, so lookups need no setup by callers. Every
 * field is static, so all callers share the same values and maps.
 */
package com.calvora.ztx.common;

import java.util.HashMap;
import java.util.Map;

public class Cons {
	/**
	 * Kept as the String "1", not an int, so callers compare it with equals.
	 */
	public static final String CLIENT_ID = "1";
	public static final String APK_NAME = "mfqq.apk";// apk名称

	/**
	 * Declaration order fixes ordinal(): T_500 is 0, T_300 is 1 and T_100 is 2. Reordering the
	 * constants changes those values.
	 */
	public enum THUMBNAIL {
		T_500,
		T_300,
		T_100
	}

	/**
	 * Payment choices as int codes, each paired with a string name through payType.
	 */
	public static class PAY_TYPE {
		/**
		 * The int codes are the keys of payType, and the *_TYPE strings below are its values.
		 */
		public static final int ALIPAY = 0;
		public static final int WECHAT = 1;
		public static final int DELIVERY = 2;

		public static final String ALIPAY_TYPE = "ALIPAY";
		public static final String WECHAT_TYPE = "WXPAY";
		/**
		 * DELIVERY's string is "OUTLINEPAY", which cannot be derived from the constant's name, so
		 * go through payType rather than building it.
		 */
		public static final String DELIVERY_TYPE = "OUTLINEPAY";

		/**
		 * Filled once by the static block below. For example, payType.get(WECHAT) yields "WXPAY",
		 * and any int other than 0, 1 or 2 yields null.
		 */
		public static Map<Integer, String> payType = new HashMap<>();

		static {
			payType.put(ALIPAY, ALIPAY_TYPE);
			payType.put(WECHAT, WECHAT_TYPE);
			payType.put(DELIVERY, DELIVERY_TYPE);
		}
	}

	/**
	 * Holds the API root and path fragments; nothing in this class joins them.
	 */
	public static class URL {
		//baseurl
		public static final String BASE_SNS = "/sns";
		/**
		 * Module prefixes start with "/" and have no trailing slash, like the endpoint constants
		 * in the nested classes.
		 */
		public static final String BASE_MAIN = "/main";
		public static final String BASE_SHOP = "/shop";
		public static final String BASE_MINE = "/user";
		/**
		 * BASE_USER, BASE_USERINFO and BASE_MY_INFO all extend BASE_MINE's "/user".
		 */
		public static final String BASE_USER = "/user/auth";
		public static final String BASE_SERVICE ="/service";
		public static final String BASE_USERINFO = "/user/Userinfo";
		public static final String BASE_MY_INFO = "/user/myinfo";
		/**
		 * Absolute HTTPS root with no trailing slash; every other string in URL is relative.
		 */
		public static final String BASE = "https://api.community-app.example/index.php/app";


		/**
		 * Intro screen, login, registration, password, area list and verification-code endpoints.
		 */
		public static class URL_USER {
			//介绍
			public static final String START_SCREEN = "/startScreen";
			//登陆
			public static final String LOGIN = "/login";
			public static final String REGISTER = "/register";
			public static final String SAVE_PWD = "/savePwd";
			//获取地区列表
			public static final String ZONE = "/getZoneList";
			//获取验证码
			public static final String GET_VERIFY_CODE = "/getVerity";
			//验证码验证
			public static final String VERITYCODE = "/getVerityCode";

			public static final String NEXT_DO = "/nextDo";
		}

		/**
		 * Endpoints for entry notices and device updates.
		 */
		public static class URL_USERINFO
		{
			//进入提示信息
			public static final String ENTERINFOR = "/enterInfor";
			//更新设备
			public static final String UPDATE_DEVICE = "/updateDevice";

		}
		/**
		 * Endpoints for the user's own profile. As plain strings, BASE_MY_INFO + INDEX gives
		 * "/user/myinfo/index", the same text as BASE_MINE + URL_MINE.MY_INFO_INDEX, and
		 * UPSIGNATURE and EDITDATA line up with MY_INFO_SIGNATURE and MY_INFO_EDIT_DATA in the
		 * same way.
		 */
		public static class URL_USER_MYINFO
		{
			public static final String INDEX = "/index";
			public static final String UPSIGNATURE = "/upSignature";//修改个性签名
			public static final String EDITDATA = "/editData";//提交编辑信息
		}
		/**
		 * Address book, housing lookups and version check. UPDATE_VERSION holds "/index/index",
		 * the same text as URL_SERVICE.INDEX and URL_MINE.INDEX, so the string alone does not tell
		 * them apart.
		 */
		public static class URL_MAIN {

			//用户添加地址
			public static final String ADDADDRE = "/addrecenter/addAddre";
			//首页
			public static final String INDEX = "/addrecenter/index";
			//修改地址
			public static final String UPDATEADDRE = "/addrecenter/updateAddre";
			//获取默认地址
			public static final String DEFAULT_ADDRESS = "/addrecenter/getDefaultAddress";
			//删除地址
			public static final String DELADDRE = "/addrecenter/delAddre";
			//获取小区列表
			public static final String HOUSE_GETCOMMUNITY = "/house/getCommunity";
			//得到楼栋信息
			public static final String HOUSE_GETTOWER = "/house/getTower";
			//获取楼栋房号
			public static final String HOUSE_GETHOUSE_NO = "/house/getHouseNo";
			//获取房屋信息
			public static final String HOUSE_GETHOUSEINFOBYID = "/house/getHouseInfoById";
			//获取版本更新状态
			public static final String UPDATE_VERSION = "/index/index";
		}

		/**
		 * Express delivery, property repairs, home services, rentals, notices and registration,
		 * grouped by the comments inside. RENTALHOUSE_INDEX starts with "/Rentalhouse" while the
		 * other rental paths start with "/rentalhouse"; each string is used exactly as written.
		 */
		public static class URL_SERVICE
		{
			//服务首页
			public static final String INDEX = "/index/index";
			//新增快递
			public static final String EXPRESS = "/express/index";
			//生成快递订单
			public static final String EXPRESS_ORDER = "/express/expressorder";
			//快递预约
			public static final String EXPRESS_APPOINT = "/express/expressAppoint";
			//取消快递
			public static final String EXPRESS_CANCEL = "/express/expressCancel";
			//物业
			//物业一级分类
			public static final String PROPERTY_TOPCATEGORY = "/property/topCategory";
			//物业二级分类
			public static final String PROPERTY_SECONDCATEGORY = "/property/secondCategory";
			//提交维修工单
			public static final String PROPERTY_ADDAPPOINT = "/property/addAppoint";
			//我的预约
			public static final String PROPERTY_MYAPPOINT = "/property/myAppoint";
			//预约详情
			public static final String PROPERTY_APPOINTDETAIL = "/property/appointDetail";
			//取消预约
			public static final String PROPERTY_CANCELAPPOINT = "/property/cancelAppoint";
			//生活服务（家政）
			//服务分类
			public static final String HOUSEKEEP_CATEGORY = "/housekeep/category";
			//服务提供者列表
			public static final String HOUSEKEEP_PROVIDER = "/housekeep/provider";
			//服务分行
			public static final String HOUSEKEEP_CATEGORYMORE = "/housekeep/categoryMore";
			//我的服务预约
			public static final String HOUSEKEEP_MYAPPOINT = "/housekeep/myAppoint";
			//家政服务预约第一步
			public static final String HOUSEKEEP_APPOINT = "/housekeep/appoint";
			//预约家政服务详情
			public static final String HOUSEKEEP_APPOINTDETAIL = "/housekeep/appointDetail";
			//取消预约
			public static final String HOUSEKEEP_CANCELAPPOINT = "/housekeep/cancelAppoint";
			//房屋租发布
			//公司简介
			public static final String CONIPHONE_INDEX = "/Coniphone/index";
			//科室介绍
			public static final String CONSERVICE_INDEX = "/conservice/index";
			//房屋首页
			public static final String RENTALHOUSE_INDEX = "/Rentalhouse/index";
			//房屋预约添加
			public static final String RENTALHOUSE_ADD = "/rentalhouse/add";
			//修改状态
			public static final String RENTALHOUSE_UPDATE = "/rentalhouse/update";
			//拒绝接单
			public static final String RENTALHOUSE_UPDATEINVALID = "/rentalhouse/updateInvalid";
			//Notify
			//列表
			public static final String NOTIFY_LISTNOTIFY = "/notify/listnotify";
			//详情
			public static final String NOTIFY_NOTIFYDETAIL = "/notify/notifydetail";
			//注册
			public static final String REGISTRATION = "/index/registration";
		}

		/**
		 * Shop endpoints grouped by store kind (offers, hot items, nearby, takeout, market),
		 * followed by comments, cart, collections, orders, points shop, group buying and new
		 * items.
		 */
		public static class URL_SHOP {
			//特惠商店
			public static final String INDEX = "/Index/index";
			//热卖单品
			public static final String HOT_GOODS = "/Hot/goods";
			//热卖商店
			public static final String HOT_SHOP = "/Hot/shop";
			//周边商店
			public static final String SURROUNDING_INDEX = "/Nearby/index";
			/**
			 * The nearby, takeout and market groups each provide shop type, shop detail, goods
			 * type, goods list and goods detail paths under their own prefix.
			 */
			public static final String SURROUNDING_SHOP_TYPE = "/Nearby/shopType";
			public static final String SURROUNDING_SHOP_DETAIL = "/Nearby/shopDetail";
			public static final String SURROUNDING_GOODS_LIST = "/Nearby/goodsList";
			public static final String SURROUNDING_GOODS_TYPE = "/Nearby/goodsType";
			public static final String SURROUNDING_GOODS_DETAIL = "/Nearby/goodsDetail";
			public static final String SURROUNDING_SHOP_CENTER = "/Nearby/shopCenter";
			//外卖商店
			public static final String TAKE_INDEX = "/TakeOut/index";
			public static final String TAKE_SHOP_TYPE = "/TakeOut/shopType";
			public static final String TAKE_SHOP_DETAILS = "/TakeOut/shopDetail";
			public static final String TAKE_GOODS_TYPE = "/TakeOut/goodsType";
			public static final String TAKE_GOODS_LIST = "/TakeOut/goodsList";
			public static final String TAKE_GOODS_DETAILS = "/TakeOut/goodsDetail";
			//超市生鲜
			public static final String MARKET_INDEX = "/Market/index";
			public static final String MARKET_SHOP_TYPE = "/Market/shopType";
			public static final String MARKET_SHOP_DETIALS = "/Market/shopDetail";
			public static final String MARKET_GOODS_TYPE ="/Market/goodsType";
			public static final String MARKET_GOODS_LIST ="/Market/goodsList";
			public static final String MARKET_GOODS_DETIALS = "/Market/goodsDetail";
			//商品评论
			public static final String SHOP_COMMENT_INDEX = "/ShopComment/index";
			//商品评论新增
			public static final String GOODS_COMMENT_ADD = "/ShopComment/add";
			//购物车
			public static final String SHOP_CART_INDEX = "/ShopCart/index";
			//购物车新增/修改
			public static final String SHOP_CART_ADD = "/ShopCart/add";
			//购物车删除
			public static final String SHOP_CART_DELETE = "/ShopCart/delete";
			//清空购物车
			public static final String SHOP_CART_EMPTY = "/ShopCart/emptying";
			//收藏首页
			public static final String COLLECT_INDEX = "/Collect/index";
			//收藏新增
			public static final String COLLECT_ADD = "/Collect/add";
			//收藏删除
			public static final String COLLECT_DELETE = "/Collect/delete";
			//增加订单
			public static final String ADD_ORDER = "/ordercenter/addOrder";
			//增加跟进订单-社区一卡通
			public static final String INTEGRAL_ADD_ORDER = "/ordercenter/addintegralorder";
			//快速购买确认订单
			public static final String CONFIRM_ORDERS = "/ordercenter/confirmOrders";
			//社区一卡通确认订单
			public static final String INTEGRAL_CONFIRM_ORDER = "/ordercenter/integralconfirmOrders";
			//积分商店列表
			public static final String INTEGRAL_INDEX = "/IntegralShop/index";
			//积分商店详情
			public static final String INTEGRAL_DETAIL = "/IntegralShop/detail";
			//报名
			public static final String GROUPPURCHASE_REGISTER = "/Groupbuy/register";
			//报名信息
			public static final String GROUPPURCHASE_INFO = "/groupbuy/groupInfo";
			//报名首页
			public static final String GROUPPURCHASE_INDEX = "/groupbuy/index";
			//新品推荐
			public static final String NEW_RECOMMENDATIONS_INDEX = "/NewShop/index";
		}

		/**
		 * Endpoints for the user's own area: points card, orders, group-buy orders, codes,
		 * feedback, password and profile. GROUP_BUY_REFUND starts with "/Groupbuyorder" while the
		 * other group-buy paths start with "/groupbuyorder"; each string is used exactly as
		 * written.
		 */
		public static class URL_MINE {
			//我的首页
			public static final String INDEX = "/index/index";
			//社区一卡通首页
			public static final String CLUB_INDEX = "/userclub/index";
			//一卡通红包首页
			public static final String CLUB_BONUS_INDEX = "/userclub/bonusIndex";
			//一卡通红包删除
			public static final String CLUB_BONUS_DELETE = "/userclub/deleteBonus";
			//我的-订单
			public static final String SHOP_ORDER_INDEX = "/Myorder/index";
			//我的-订单-付款
			public static final String SHOP_ORDER_PAY = "/Myorder/pay";
			//我的-订单-删除
			public static final String SHOP_ORDER_DELETE = "/Myorder/delete";
			//我的-积分商城订单
			public static final String INTEGRAL_ORDER = "/Myorder/integral";
			//我的- 积分商城订单退款
			public static final String ORDER_REFUND = "/Myorder/refund";
			//我的-团购
			public static final String GROUP_BUY_ORDER_INDEX = "/groupbuyorder/index";
			//我的-团购-待付款
			public static final String GROUP_BUY_PAY = "/groupbuyorder/payGrouporder";
			//我的-团购-删除
			public static final String GROUP_BUY_ORDER_DELETE = "/groupbuyorder/deleteGroup";
			//我的-团购-确认付款-获取支付宝付款信息
			public static final String GROUP_BUY_CONFIRM = "/groupbuyorder/makePayInfo";
			//我的-团购-退款
			public static final String GROUP_BUY_REFUND = "/Groupbuyorder/refund";
			//我的-兑换码
			public static final String CDK_INDEX = "/index/cdKey";
			//意见反馈
			public static final String FEEDBACK = "/aboutus/feedback";
			//修改密码
			public static final String CHANGE_PWD = "/myset/changePwd";
			//我的-查看个人信息
			public static final String MY_INFO_INDEX = "/myinfo/index";
			//我的-修改个性签名
			public static final String MY_INFO_SIGNATURE = "/myinfo/upSignature";
			//我的-编辑资料提交
			public static final String MY_INFO_EDIT_DATA = "/myinfo/editData";

		}

		/**
		 * Community feed and forum endpoints. POST_BAR_TWEET and POST_GET_FORUM sit under
		 * "/forum", and the rest sit under "/tweet".
		 */
		public static class URL_SNS {
			//圈子首页
			public static final String TWEET_INDEX = "/tweet/index";
			//圈子说说提交
			public static final String SPEAK_TWEET = "/tweet/speakTweet";
			//圈子说说发布
			public static final String SEND_TWEET = "/tweet/sendTweet";
			//圈子删帖
			public static final String DELETE_TWEET = "/tweet/deleteTweet";
			//圈子顶帖
			public static final String POINT_TOP = "/tweet/pointTop";
			//圈子删除顶帖
			public static final String DELETE_TOP = "/tweet/deleteTop";
			//圈子顶列表
			public static final String GET_TOP_LIST = "/tweet/getToplist";
			//圈子帖子详情
			public static final String INFO_DETAIL = "/tweet/infoDetial";
			//圈子回帖
			public static final String GET_REPLAY_LIST = "/tweet/getReplaylist";
			//论坛首页
			public static final String POST_BAR_TWEET = "/forum/index";
			//论坛发帖
			public static final String POST_GET_FORUM = "/forum/getForum";

		}

	}
	public static class TAG {
		public static final String TAG_FRAG = "frag";
	}

	/**
	 * Two distinct int codes, 0 and 1. Compare against these names rather than the literals.
	 */
	public static class MATH {
		public static final int MINUS = 0;
		public static final int ADD = 1;
	}

	/**
	 * ING holds "ing " with a trailing space, so it does not equal "ing" or a trimmed copy of
	 * itself.
	 */
	public static class STATE {
		public static final String ING = "ing ";
		public static final String DONE = "done";
		public static final String STARTING = "starting";
	}
	/**
	 * Payment result codes kept as strings. resultMap turns a code into a Chinese message; for
	 * example, "6001" gives the message for a payment the user cancelled part-way.
	 */
	public static class ALIPAY_RESULT
	{
		//当前支付成功的code
		public static final String ALIPAY_SUCCESS = "9000";
		//支付code与文字的键值对
		public static Map<String, String> resultMap = new HashMap<>();
		/**
		 * Runs once on class initialisation and stores five entries. A code outside them yields
		 * null from get, so callers that show the text need their own fallback.
		 */
		static
		{
			resultMap.put("9000", "支付成功");
			// Only "9000" equals ALIPAY_SUCCESS. "8000" marks a result still being confirmed, not
			// a success.
			resultMap.put("8000", "支付结果确认中");
			resultMap.put("4000", "系统异常");
			resultMap.put("4001", "数据格式不正确");
			resultMap.put("6001", "用户中途取消支付操作");
		}
	}
}
