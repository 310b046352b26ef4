/*
 * Turns raw server response strings into JSONObjects, flat lists of string maps and lists grouped
 * by startTime, and writes photo records to the local cache through DBContextApplication. Each
 * parser reads "state" and goes on only when it equals StatusCode.SUCCEED. It then copies a fixed
 * set of keys from every element of the "data" array into a new HashMap. On any other state the
 * parser stores ERROR_DATA in the shared static ERROR_STATE_VALUE and returns null; on a JSON
 * error it returns null without touching that field. The grouping in both dataJsonToList overloads
 * relies on the input already being ordered by startTime.
 */
package com.lorberia.Kindergarten.util;

import com.lorberia.Kindergarten.DBContextApplication;
import com.lorberia.Kindergarten.bean.PhotoBean;
import com.lorberia.Kindergarten.bean.TrendsBean;
import com.lorberia.Kindergarten.extend.StatusCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormater {
	/**
	 * Codes meant for ERROR_STATE_VALUE; the parsers in this class only ever assign ERROR_DATA.
	 */
	public static final int PAGE_OVERFLOW = 0;
	public static final int ERROR_DATA = 1;
	
	/**
	 * Mutable and shared by every caller: it starts at -1 and is overwritten with ERROR_DATA when
	 * a parser sees a non-success state. Nothing here resets it, so a value left by an earlier
	 * failure is still there after later successful calls.
	 */
	public static int ERROR_STATE_VALUE = -1;
	
	/*
	 *将server原始数据返回json对象 
	 */
	public static JSONObject formaterJsonObjectReturnValue(String strResult) {
		JSONObject jsonObject;
		try {
			// Keeps the text from the first '{' to the last '}' inclusive and drops anything
			// around the object, so "ok{\"state\":1}\n" becomes "{\"state\":1}". If a brace is
			// missing, substring or the JSONObject constructor throws, and a null input throws
			// too; all of these fall to the catch.
			String strResultJson = strResult.substring(strResult
					.indexOf("{"), strResult
					.lastIndexOf("}") + 1);
			jsonObject = new JSONObject(strResultJson);
		} catch (Exception e) {
			// Any failure yields an empty JSONObject rather than null, so a caller cannot tell a
			// malformed response from an empty object.
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}
	
	/*
	 *返回类型 1正确  0错误 
	 */
	public static boolean returnStatus(int result) {
		boolean flag = false;
		// Only exactly 1 counts as success; 0, -1 and every other value give false.
		if(result == 1) {
			flag = true;
		}
		return flag;
	}
	
	/*
	 *处理String 除去除尾加头的字符
	 */
	public static String divisionStr(String result) {
		// Same brace slicing as formaterJsonObjectReturnValue but without a catch, so a string
		// lacking '{' or '}' makes substring throw to the caller.
		String strResultJson = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
		return strResultJson;
	}
	
	//写入缓存库
	public static void insertLocal(String result, String loginUserId) {
		// Failures are only printed. A missing key stops the loop, but rows already written for
		// earlier elements stay in the cache, and a non-success state writes nothing.
		try {
			JSONObject jobj = new JSONObject(result);
			int state = jobj.getInt("state");
			if (state == StatusCode.SUCCEED) {
				// 得到返回的图片信息JSONArray
				JSONArray jarr = jobj.getJSONArray("data");
				// 然后从json中取出来
				for (int i = 0; i < jarr.length(); i++) {
					// 组合图片信息
					JSONObject tempJo = jarr.getJSONObject(i);
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put(PhotoBean.UserID, tempJo.getString(PhotoBean.UserID));
					dataMap.put(PhotoBean.NiCheng, tempJo.getString(PhotoBean.NiCheng));
					dataMap.put(PhotoBean.startTime, tempJo.getString(PhotoBean.startTime));
					dataMap.put(PhotoBean.infoStreamID, tempJo.getString(PhotoBean.infoStreamID));
					dataMap.put(PhotoBean.infoStreamContent, tempJo.getString(PhotoBean.infoStreamContent));
					dataMap.put(PhotoBean.source, tempJo.getString(PhotoBean.source));
					dataMap.put(PhotoBean.SourceInfoStreamID,tempJo.getString(PhotoBean.SourceInfoStreamID));
					dataMap.put(PhotoBean.publicLevel,tempJo.getString(PhotoBean.publicLevel));
					dataMap.put(PhotoBean.fileUrl, tempJo.getString(PhotoBean.fileUrl));
					// The owner id comes from the caller, not from the JSON, so each cached row is
					// tied to the user passed in.
					dataMap.put(PhotoBean.loginUserID, loginUserId);
					DBContextApplication.getDBcApplication().writePhotoData(dataMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//转成时间集合list
	public static List<Map<String, List<Map<String, String>>>> dataJsonToList(List<Map<String, String>> jarr) {
		// Splits the input into runs of consecutive maps with the same startTime and emits one
		// single-key map per run. Trace for startTimes [A, A, B]: i=0 starts run A and i=1 joins
		// it. At i=2 the date differs, so {A:[0,1]} is flushed and run B begins; as the last index
		// it is flushed as {B:[2]}. Equal dates that are not adjacent, as in [A, B, A], give three
		// separate entries. Null or empty input returns an empty list, and any runtime exception
		// returns null.
		List<Map<String, List<Map<String, String>>>> mList = new ArrayList<Map<String, List<Map<String, String>>>>();
		try {
			if (jarr != null && jarr.size() > 0) {
				Map<String, List<Map<String, String>>> mapList = new HashMap<String, List<Map<String, String>>>();
				List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
				String date = "";
				for (int i = 0; i < jarr.size(); i++) {
					Map<String, String> currentMap = jarr.get(i);
					String tempDate = currentMap.get(PhotoBean.startTime);
					if (tempDate.equals(date)) {
						listMap.add(currentMap);
						// Runs are flushed only when the date changes, so the final run has to be
						// emitted here at the last index or it would be lost.
						if (i == (jarr.size() - 1)) {
							mapList.put(date, listMap);
							mList.add(mapList);
						}
					} else {
						// 插入一天的数据
						if (!"".equals(date)) {
							// The first element arrives while date is still "", so nothing is
							// flushed before a run exists. After a flush, a fresh list and map are
							// created so that entries already added to mList are not changed
							// afterwards.
							mapList.put(date, listMap);
							mList.add(mapList);
							listMap = new ArrayList<Map<String, String>>();
							mapList = new HashMap<String, List<Map<String, String>>>();
						}
						listMap.add(currentMap);
						if (i == (jarr.size() - 1)) {
							mapList.put(tempDate, listMap);
							mList.add(mapList);
						}
					}
					date = tempDate;
				}
			}
			return mList;
		} catch (Exception e) {  
			e.printStackTrace();
			return null;
		}
	}
	
	/*
	 * 将json转成list集合
	 */
	public static List<Map<String, List<Map<String, String>>>> dataJsonToList(String strResult, int pageNum) {
		// Parses the response into a flat list the same way dataSchoolJsonToList does, then groups
		// it by consecutive startTime exactly as the list overload does.
		List<Map<String, List<Map<String, String>>>> mList = new ArrayList<Map<String, List<Map<String, String>>>>();
		try {
			JSONObject jobj = new JSONObject(strResult);
			int state = jobj.getInt("state");
			if (state == StatusCode.SUCCEED) {
				// 得到返回的图片信息JSONArray 
				JSONArray jarr = jobj.getJSONArray("data");
				List<Map<String, String>> dataList = new ArrayList<Map<String,String>>();
				// 然后从json中取出来
				for (int i = 0; i < jarr.length(); i++) {
					//组合图片信息
					JSONObject tempJo = jarr.getJSONObject(i);
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put(PhotoBean.UserID, tempJo.getString(PhotoBean.UserID));
					dataMap.put(PhotoBean.NiCheng, tempJo.getString(PhotoBean.NiCheng));
					dataMap.put(PhotoBean.startTime, tempJo.getString(PhotoBean.startTime));
					dataMap.put(PhotoBean.infoStreamID, tempJo.getString(PhotoBean.infoStreamID));
					dataMap.put(PhotoBean.infoStreamContent, tempJo.getString(PhotoBean.infoStreamContent));
					dataMap.put(PhotoBean.source, tempJo.getString(PhotoBean.source));
					dataMap.put(PhotoBean.SourceInfoStreamID,tempJo.getString(PhotoBean.SourceInfoStreamID));
					dataMap.put(PhotoBean.publicLevel,tempJo.getString(PhotoBean.publicLevel));
					dataMap.put(PhotoBean.fileUrl, tempJo.getString(PhotoBean.fileUrl));
					dataList.add(dataMap);
				}
				//装入时间集合
				if (dataList != null && dataList.size() > 0) {
					// An empty "data" array skips grouping and returns an empty list, which
					// differs from the null returned on failure.
					Map<String, List<Map<String, String>>> mapList = new HashMap<String, List<Map<String, String>>>();
					List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
					String date = "";
					for (int i = 0; i < dataList.size(); i++) {
						Map<String, String> currentMap = dataList.get(i);
						String tempDate = currentMap.get(PhotoBean.startTime);
						if (tempDate.equals(date)) {
							listMap.add(currentMap);
							if (i == (dataList.size() - 1)) {
								mapList.put(date, listMap);
								mList.add(mapList);
							}
						} else {
							// 插入一天的数据
							if (!"".equals(date)) {
								mapList.put(date, listMap);
								mList.add(mapList);
								listMap = new ArrayList<Map<String, String>>();
								mapList = new HashMap<String, List<Map<String, String>>>();
							}
							listMap.add(currentMap);
							if (i == (dataList.size() - 1)) {
								mapList.put(tempDate, listMap);
								mList.add(mapList);
							}
						}
						date = tempDate;
					}
				}
			} else {
				// Only a non-success state sets ERROR_STATE_VALUE. After a null return, it is the
				// only way to tell a rejected state from a parse error, provided it held a
				// different value before the call.
				ERROR_STATE_VALUE = JsonFormater.ERROR_DATA;
				return null;
			}
			return mList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/*
	 * 将json转成list
	 */
	public static List<Map<String, String>> dataSchoolJsonToList(String strResult) {
		// Returns each "data" element as one map of the nine PhotoBean fields, in server order and
		// without grouping. One missing field anywhere discards the whole list and returns null.
		List<Map<String, String>> dataList = new ArrayList<Map<String,String>>();
		try {
			JSONObject jobj = new JSONObject(strResult);
			int state = jobj.getInt("state");
			if (state == StatusCode.SUCCEED) {
				// 得到返回的图片信息JSONArray
				JSONArray jarr = jobj.getJSONArray("data");
				// 然后从json中取出来
				for (int i = 0; i < jarr.length(); i++) {
					// 组合图片信息
					JSONObject tempJo = jarr.getJSONObject(i);
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put(PhotoBean.UserID, tempJo.getString(PhotoBean.UserID));
					dataMap.put(PhotoBean.NiCheng, tempJo.getString(PhotoBean.NiCheng));
					dataMap.put(PhotoBean.startTime, tempJo.getString(PhotoBean.startTime));
					dataMap.put(PhotoBean.infoStreamID, tempJo.getString(PhotoBean.infoStreamID));
					dataMap.put(PhotoBean.infoStreamContent, tempJo.getString(PhotoBean.infoStreamContent));
					dataMap.put(PhotoBean.source, tempJo.getString(PhotoBean.source));
					dataMap.put(PhotoBean.SourceInfoStreamID,tempJo.getString(PhotoBean.SourceInfoStreamID));
					dataMap.put(PhotoBean.publicLevel,tempJo.getString(PhotoBean.publicLevel));
					dataMap.put(PhotoBean.fileUrl, tempJo.getString(PhotoBean.fileUrl));
					dataList.add(dataMap);
				}
			} else {
				ERROR_STATE_VALUE = JsonFormater.ERROR_DATA;
				return null;
			}
			return dataList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/*
	 * 将json转成通知列表
	 */
	public static List<Map<String, String>> trendsJsonToList(String strResult){
		// Copies fourteen TrendsBean fields per element. A single missing field throws
		// JSONException, and the method returns null, discarding the maps built for earlier
		// elements.
		List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			int state = jsonObject.getInt("state");
			if (state == StatusCode.SUCCEED) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> mMap = new HashMap<String, String>();
					JSONObject jsonobject = jsonArray.getJSONObject(i);
					mMap.put(TrendsBean.key_iMessageID, jsonobject.getString(TrendsBean.key_iMessageID));
					mMap.put(TrendsBean.key_iDataType, jsonobject.getString(TrendsBean.key_iDataType));
					mMap.put(TrendsBean.key_iDataId, jsonobject.getString(TrendsBean.key_iDataId));
					mMap.put(TrendsBean.key_iContent, jsonobject.getString(TrendsBean.key_iContent));
					mMap.put(TrendsBean.key_iSource, jsonobject.getString(TrendsBean.key_iSource));
					mMap.put(TrendsBean.key_iAuthorID, jsonobject.getString(TrendsBean.key_iAuthorID));
					mMap.put(TrendsBean.key_IndexID, jsonobject.getString(TrendsBean.key_IndexID));
					mMap.put(TrendsBean.key_AuthorID, jsonobject.getString(TrendsBean.key_AuthorID));
					mMap.put(TrendsBean.key_AuthorName, jsonobject.getString(TrendsBean.key_AuthorName));
					mMap.put(TrendsBean.key_ReciveUserID, jsonobject.getString(TrendsBean.key_ReciveUserID));
					mMap.put(TrendsBean.key_ReciveName, jsonobject.getString(TrendsBean.key_ReciveName));
					mMap.put(TrendsBean.key_SendDate, jsonobject.getString(TrendsBean.key_SendDate));
					mMap.put(TrendsBean.key_ReciveState, jsonobject.getString(TrendsBean.key_ReciveState));
					mMap.put(TrendsBean.key_refreshCount, jsonobject.getString(TrendsBean.key_refreshCount));
					mList.add(mMap);
				}
			} else {
				ERROR_STATE_VALUE = JsonFormater.ERROR_DATA;
				return null;
			}
			return mList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/*
	 * 将json转成打卡记录list
	 */
	public static List<Map<String, String>> cardRecodeJsonToList(String strResult){
		// Map keys are the same literal names as the JSON keys, so callers read the six attendance
		// fields by those strings.
		List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			int state = jsonObject.getInt("state");
			if (state == StatusCode.SUCCEED) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> mMap = new HashMap<String, String>();
					JSONObject jsonobject = jsonArray.getJSONObject(i);
					mMap.put("RecordID", jsonobject.getString("RecordID"));
					mMap.put("SchoolID", jsonobject.getString("SchoolID"));
					mMap.put("ProfileID", jsonobject.getString("ProfileID"));
					mMap.put("RecordDate", jsonobject.getString("RecordDate"));
					mMap.put("AmTime", jsonobject.getString("AmTime"));
					mMap.put("PmTime", jsonobject.getString("PmTime"));
					mList.add(mMap);
				}
			} else {
				ERROR_STATE_VALUE = JsonFormater.ERROR_DATA;
				return null;
			}
			return mList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
