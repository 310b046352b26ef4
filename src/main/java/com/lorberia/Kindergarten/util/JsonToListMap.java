/*
 * Converts already-parsed JSONObjects into string maps for notices, friend lists, an album detail
 * and its comments. Unlike JsonFormater, these methods do not check a "state" field; they read
 * "data" directly, or the top-level keys in getMapDetail's case. Each returns null when the
 * expected array or a required field is missing, so a caller gets either the full result or null.
 * The two friend-list methods share the same logic and skip the entry whose UserID matches the
 * given userId. They differ only in the constant written to "checkedType".
 */
package com.lorberia.Kindergarten.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonToListMap {
	public JsonToListMap(){}
	
	/*
	 * 通知列表JSON转List
	 * @param jobj
	 * @return null or ""  listMap
	 */
	public static List<Map<String, String>> getListMapNotity(JSONObject jobj){
		// The inner catch sets the list to null and breaks, so one element missing any of the six
		// fields makes the whole method return null. A missing "data" array or a null jobj reaches
		// the outer catch instead.
		List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
		try {
			JSONArray jarr = jobj.getJSONArray("data");
			
			for(int i = 0 ; i < jarr.length(); i++){
				JSONObject obj = jarr.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				
				try{
					map.put("noticeID", obj.getString("noticeID"));
					map.put("noticeType", obj.getString("noticeType"));
					map.put("Title", obj.getString("Title"));
					map.put("PublicDate", obj.getString("PublicDate"));
					map.put("Content", obj.getString("Content"));
					map.put("intState", obj.getString("intState"));
					
					listMap.add(map);
				}catch(Exception e){
					listMap = null;
					break;
				}
			}
		} catch (Exception e) {
			return null;
		}
		
		return listMap;
	}
	
	/*
	 * 我的好友列表Json转List
	 * @param jobj
	 * @return null or ""  listMap
	 */
	public static List<Map<String, String>> getListMapMyFriends(JSONObject jobj,String userId){
		List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
		try{
			JSONArray jarr = jobj.getJSONArray("data");
			
			for(int i = 0 ; i < jarr.length(); i++){
				JSONObject obj = jarr.getJSONObject(i);
				
				// The caller's own entry is left out. A null userId, or an element without UserID,
				// throws here outside the inner try, and the method returns null.
				if(!userId.equals(obj.getString("UserID"))){
					Map<String, String> map = new HashMap<String, String>();
					
					try{
						map.put("UserID", obj.getString("UserID"));
						map.put("NiCheng", obj.getString("NiCheng"));
						map.put("refreshCount", obj.getString("refreshCount"));
						map.put("RoleType", obj.getString("RoleType"));
						// Every map gets "0" here, whereas getListMapChoiceMyFriends writes "1";
						// that constant is the only difference between the two methods.
						map.put("checkedType", "0");
						
						listMap.add(map);
					}catch(Exception e){
						listMap = null;
						break;
					}
				}
			}
		}catch(Exception e){
			return null;
		}
		return listMap;
	}
	
	/*
	 * 选择我的好友列表Json转List
	 * @param jobj
	 * @return null or ""  listMap
	 */
	public static List<Map<String, String>> getListMapChoiceMyFriends(JSONObject jobj,String userId){
		List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
		try{
			JSONArray jarr = jobj.getJSONArray("data");
			
			for(int i = 0 ; i < jarr.length(); i++){
				JSONObject obj = jarr.getJSONObject(i);
				
				if(!userId.equals(obj.getString("UserID"))){
					Map<String, String> map = new HashMap<String, String>();
					
					try{
						map.put("UserID", obj.getString("UserID"));
						map.put("NiCheng", obj.getString("NiCheng"));
						map.put("refreshCount", obj.getString("refreshCount"));
						map.put("RoleType", obj.getString("RoleType"));
						map.put("checkedType", "1");
						
						listMap.add(map);
					}catch(Exception e){
						listMap = null;
						break;
					}
				}
			}
		}catch(Exception e){
			return null;
		}
		return listMap;
	}
	/*
	 * 相册详情JSON转Map
	 * @param jobj
	 * @return null or ""  Map
	 */
	public static Map<String, String> getMapDetail(JSONObject jobj){
		Map<String, String> map = new HashMap<String, String>();
		
		try {
			// Fields are read from jobj itself rather than from a "data" array, and a fixed
			// "listType" of "1" is added after them.
			map.put("UserID", jobj.getString("UserID"));
			map.put("NiCheng", jobj.getString("NiCheng"));
			map.put("regardState", jobj.getString("regardState"));
			map.put("gradeState", jobj.getString("gradeState"));
			map.put("fileUrl", jobj.getString("fileUrl"));
			map.put("startTime", jobj.getString("startTime"));
			map.put("infoStreamID", jobj.getString("infoStreamID"));
			map.put("infoStreamContent", jobj.getString("infoStreamContent"));
			map.put("source", jobj.getString("source"));
			map.put("listType", "1");
			
		} catch (Exception e) {
			return null;
		}
		
		return map;
	}
	/*
	 * 相册评论列表JSON转List
	 * @param jobj
	 * @return null or ""  listMap
	 */
	public static List<Map<String, String>> getListMapComment(JSONObject jobj){
		List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
		
		try {
			// One try covers the whole loop, so any missing field aborts the method with null.
			// Unlike the other methods, this one prints the exception first.
			JSONArray jarr = jobj.getJSONArray("data");
			for(int i = 0 ; i < jarr.length(); i++){
				JSONObject obj = jarr.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				
				map.put("keyCode", obj.getString("keyCode"));
				map.put("keyContent", obj.getString("keyContent"));
				map.put("keyCreateTime", obj.getString("keyCreateTime"));
				map.put("keyDataId", obj.getString("keyDataId"));
				map.put("keyFileName", obj.getString("keyFileName"));
				map.put("keyFileType", obj.getString("keyFileType"));
				map.put("keyGrade", obj.getString("keyGrade"));
				map.put("keyId", obj.getString("keyId"));
				map.put("keyNum", obj.getString("keyNum"));
				map.put("keyNumRe", obj.getString("keyNumRe"));
				map.put("keyObjUserId", obj.getString("keyObjUserId"));
				map.put("NiCheng", obj.getString("NiCheng"));
				map.put("keyUserName", obj.getString("keyUserName"));
				map.put("keyUserId", obj.getString("keyUserId"));
				map.put("keyUpdateTime", obj.getString("keyUpdateTime"));
				map.put("keyType", obj.getString("keyType"));
				map.put("keyTitle", obj.getString("keyTitle"));
				map.put("keyState", obj.getString("keyState"));
				
				listMap.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return listMap;
	}
}
