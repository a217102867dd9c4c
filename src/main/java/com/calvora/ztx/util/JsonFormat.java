/*
 * Converts between JSON text and Java maps and lists with org.json. simpleFormat reduces a reply
 * envelope holding code, data and message to a map of code and data. The formatArray and
 * formatJson methods copy only the keys asked for, using "" where a key is missing. The decode and
 * getJson methods build JSON from maps, lists and arrays. JSONExceptions are caught and logged in
 * most methods, which then return whatever was built before the failure. The two getJson(Object)
 * and getJsonArray helpers return empty JSON for empty input and pass parse errors on to their
 * caller.
 */
package com.calvora.ztx.util;

import com.calvora.ztx.entity.MessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormat {
	private static final String CODE = "code";
	private static final String KEY_DATA = "data";
	private static final String KEY_MESSAGE = "message";
	
	/**
	 * For {"code":200,"data":"x"} the result is {code=200, data="x"}, with the code as an Integer.
	 * For {"code":404,"message":"m"} it is {code=404, data="m"}, and a toast is also sent if
	 * isToast is true.
	 */
	public static Map<String, Object> simpleFormat(Object obj,boolean isToast) {
		Map<String, Object> newJson = new HashMap<String, Object>();
		if (!Utils.isEmpty(obj)) {
			JSONObject json;
			try {
				json = getJson(obj.toString());
				// A missing or non-numeric code throws JSONException, which leads to the "500"
				// result below.
				int code = json.getInt(CODE);
				newJson.put(CODE, code);
				if (code == 200) {
					newJson.put(KEY_DATA, json.getString(KEY_DATA));
				} else {
					newJson.put(KEY_DATA, json.getString(KEY_MESSAGE));
					if (isToast) {
						MessageHandler.sendMessage(MessageInfo.getMessageInfo(null, json.getString(KEY_MESSAGE), null), MessageHandler.WHAT_TOAST);//弹出吐司
					}
				}
				return newJson;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached on empty input or on any JSONException. It overwrites a code already stored, so
		// a reply with code 200 but no data key ends up as {code="500", data=""}.
		newJson.put(CODE, "500");
		newJson.put(KEY_DATA, "");
		return newJson;
	}
	
	/**
	 * 解析Json数据为List
	 * @param jsonData Json数组数据
	 * @param keyArray 要取出的键
	 * @return 失败返回空的List
	 */
	public static List<Map<String, Object>> formatArray(Object jsonData,String[] keyArray){
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		if (!Utils.isEmpty(jsonData)) {
			try {
				JSONArray array = getJsonArray(jsonData.toString());
				for (int i=0; i<array.length(); i++) {
					// Every element must be a JSON object. Any other element fails this cast, and
					// ClassCastException is not caught here.
					JSONObject item = (JSONObject) array.get(i);
					Map<String, Object> map = new LinkedHashMap<String, Object>();
					for (int j=0; j<keyArray.length; j++) {
						// The LinkedHashMap keeps keyArray's order, and a key absent from the
						// element maps to "".
						map.put(keyArray[j], item.has(keyArray[j])?item.get(keyArray[j]):"");
					}
					dataList.add(map);
				}
			} catch (JSONException e) {
				// Elements parsed before the failure stay in the list. For example, an error at
				// index 2 returns two maps.
				e.printStackTrace();
			}
		}
		return dataList;
	}
	
	/**
	 * 解析Json数据为List
	 * @param jsonData Json数组数据
	 * @return 失败返回空的List
	 */
	public static List<String> formatArray(Object jsonData){
		List<String> dataList = new ArrayList<String>();
		if (!Utils.isEmpty(jsonData)) {
			try {
				JSONArray array = getJsonArray(jsonData.toString());
				for (int i=0; i<array.length(); i++) {
					// Elements that Utils.isEmpty treats as empty become ""; all others are stored
					// by toString.
					dataList.add(Utils.isEmpty(array.get(i))?"":array.get(i).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dataList;
	}
	
	/**
	 * 解析Json数据为Map
	 * @param jsonData Json对象数据
	 * @param keyArray 要取出的键
	 * @return 失败返回空的Map
	 */
	public static Map<String, Object> formatJson(Object jsonData,String[] keyArray){
		Map<String, Object> dataMap = new LinkedHashMap<String, Object>();
		if (!Utils.isEmpty(jsonData)) {
			try {
				JSONObject json = getJson(jsonData.toString());
				for (int i=0; i<keyArray.length; i++) {
					// Keys absent from the object map to "", in keyArray's order.
					dataMap.put(keyArray[i], json.has(keyArray[i])?json.get(keyArray[i]):"");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dataMap;
	}
	
	/**
	 * List转为JsonArray
	 * @param list 数据列表
	 */
	public static JSONArray decodeJsonArray(List<Map<String, Object>> list){
		JSONArray array = new JSONArray();
		if (!Utils.isEmpty(list)) {
			for (Map<String, Object> map : list) {
				JSONObject obj = new JSONObject();
				for (Entry<String, Object> entry : map.entrySet()) {
					try {
						// An entry that put rejects is logged and skipped; the other entries of
						// the same object are kept.
						obj.put(entry.getKey(), entry.getValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				array.put(obj);
			}
		}
		return array;
	}
	
	/**
	 * Map转为JsonObject
	 * @param map 数据
	 */
	public static JSONObject decodeJsonObject(Map<String, Object> map){
		JSONObject json = new JSONObject();
		if (!Utils.isEmpty(map)) {
			for (Entry<String, Object> entry : map.entrySet()) {
				try {
					json.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}
	
	/**
	 * 封装Json对象
	 * @param keyArray 键
	 * @param valArray 值
	 */
	public static JSONObject getJson(String[] keyArray,Object[] valArray){
		JSONObject json = new JSONObject();
		if (keyArray != null && valArray != null) {
			for (int i=0; i<keyArray.length; i++) {
				try {
					// valArray must be at least as long as keyArray. A shorter one throws
					// ArrayIndexOutOfBoundsException, which is not caught here.
					json.put(keyArray[i], valArray[i]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}
	
	/**
	 * 针对复杂Json结构进一步处理
	 * @param jsonData Json对象数据
	 * @param firstArray 第一层的键
	 * @param secondArray 第二层每个对象的键
	 * @return 失败返回空的Map
	 */
	public static Map<String, Object> formatEachJson(Object jsonData,String[] firstArray,List<String[]> secondArray){
		Map<String, Object> dataMap = new LinkedHashMap<String, Object>();
		if (!Utils.isEmpty(jsonData)) {
			try {
				JSONObject jsonObject = getJson(jsonData.toString());
				// The loop follows firstArray, so keys the caller does not list are skipped.
				// secondArray must have at least as many entries, paired by index.
				for (int i=0; i<firstArray.length; i++) {
					// A missing first-level key throws JSONException and ends the loop, so the map
					// returned holds only the entries gathered before it.
					JSONObject json = (JSONObject) jsonObject.get(firstArray[i]);
					String[] array = secondArray.get(i);
					for (int j=0; j<array.length; j++) {
						// All nested objects write into one flat map, so a repeated inner key
						// keeps the last value. With firstArray {"user","shop"} and both inner
						// arrays {"id"}, only shop's id remains.
						dataMap.put(array[j], json.get(array[j]));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dataMap;
	}
	
	public static JSONArray getJsonArray(Object jsonData)throws JSONException{
		JSONArray array = new JSONArray();
		// Empty input gives an empty array instead of a parse error; non-empty invalid text throws
		// to the caller.
		if (!Utils.isEmpty(jsonData)) {
			array = new JSONArray(jsonData.toString());
		}
		return array;
	}
	
	public static JSONObject getJson(Object jsonData)throws JSONException{
		JSONObject object = new JSONObject();
		// Empty input gives an empty object; non-empty invalid text throws JSONException to the
		// caller.
		if (!Utils.isEmpty(jsonData)) {
			object = new JSONObject(jsonData.toString());
		}
		return object;
	}
}
