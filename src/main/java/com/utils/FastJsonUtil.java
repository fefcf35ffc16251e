package com.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Thin wrappers over fastjson's JSON. A JSONException is printed and turned into a null result, so
 * callers must check for null.
 */
public class FastJsonUtil {
	
	/** 序例化对象为json对象
	 * @param object
	 * @return
	 */
	public static Object toJSON(Object object){
		// Returns a JSONObject, JSONArray or plain value depending on object, not a String.
		return JSON.toJSON(object);
	}

	/**  序例化对象为json字符串
	 * @param object
	 * @return
	 */
	public static String toJSONString(Object object){		
		return JSON.toJSONString(object);
	}

	/** 格式化序例化对象为指定格式的字符串json 
	 * @param object
	 * @param prettyFormat
	 * @return
	 */
	public static String toJSONString(Object object, boolean prettyFormat){		
		// When prettyFormat is true, line breaks and indentation are added to the output.
		return JSON.toJSONString(object, prettyFormat);
	}

	/** 解析对象
	 * <p><b>例子：一个类reponse结构json如下 {"name":"jhon","age":13} </b>
	 * <p>FastJsonUtil.parse(reponse);</p>
	 * @param text
	 * @see com.alibaba.fastjson.JSON#parse(String)
	 */
	public static Object parse(String text){
		Object object = null;
		// Null text returns null without calling the parser.
		if(text != null && text != ""){
			try {
				object = JSON.parse(text);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return object;
	}	

	/** 解析对象
	 * <p><b>例子：一个类reponse结构json如下 {"name":"jhon","age":13} </b>
	 * <p>JSONObject object = FastJsonUtil.parseObject(reponse);
	 * <p>object.get("name");</p>
	 * <p>object.get("age");</p>
	 * @param text
	 * @see com.alibaba.fastjson.JSON#parseObject(String)
	 */
	public static JSONObject parseObject(String text){
		JSONObject object = null;
		// Text that fails to parse leaves object null, so null means both "no input" and "bad
		// input".
		if(text != null && text != ""){
			try {
				object = JSON.parseObject(text);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return object;
	}

	/** 解析对象
	 * <p><b>例子：一个类reponse结构json如下 {"name":"jhon","age":13} </b>
	 * <p>User user = FastJsonUtil.parseObject(reponse,User.class);
	 * <p>user.getName(); //jhon</p>
	 * <p>user.getAge(); //13</p>
	 * @param text
	 * @param clazz
	 * @see #parseObject(String, TypeReference)
	 */
	public static <T> T parseObject(String text,Class<T> clazz){
		T t = null;
		// A null clazz also returns null, because fastjson is never called.
		if(clazz!=null && text != null && text != ""){
			try {
				t = JSON.parseObject(text, clazz);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return t;
	}

	/** 解析Array对象
	 * <p><b>例子：一个类reponse结构json如下 [{"name":"jhon","age":13},{"name":"jhon","age":14}] </b>
	 * <p>List<User> users = new ArrayList<User>();
	 * <p>users = FastJsonUtil.parseArray(reponse,User.class);
	 * <p>user.get(0).getName(); //jhon</p>
	 * <p>user.get(0).getAge(); //13</p>
	 * <p>user.get(1).getName(); //jhon</p>
	 * <p>user.get(1).getAge(); //14
	 * @param text
	 * @param clazz
	 * @see #parseArray(String)
	 */
	public static <T> List<T> parseArray(String text, Class<T> clazz){
		List<T> list = null;
		// Returns null, not an empty list, when clazz or text is null or parsing fails.
		if(clazz!=null && text != null && text != ""){
			try {
				list = JSON.parseArray(text, clazz);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return list;
	}

	/** 解析对象
	 * @param text
	 * @param type
	 * <p>例子Gson中的用法</p>Object item = new Gson().fromJson(jsonString, TypeToken.get(Object.class).getType()) 
	 * <p>等效于一句此方法FastJsonUtil.parseObject(jsonString, new TypeReference<Object>() {})
	 * @see TypeReference
	 */
	public static <T> T parseObject(String text,TypeReference<T> type){
		T t = null;
		// Generic targets such as List<User> go through TypeReference, because a Class cannot
		// carry type arguments.
		if(text != null && text != ""){
			try {
				t = JSON.parseObject(text, type);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return t;
	}

	/** 使用JSONArray对象
	 * <p><b>例子：一个类reponse结构json如下[{"name":"jhon","age":13},{"name":"jhon","age":14}] </b>
	 * <p>List<Map<String, Object>> list = FastJsonUtil.parseArray(reponse);</p>
	 * <p>User user = FastJsonUtil.parseObject(list.get(0),User.class);
	 * <p>user.getName(); //jhon</p>
	 * <p>user.getAge(); //13</p>
	 * <p>User user = FastJsonUtil.parseObject(list.get(1),User.class);
	 * <p>user.getName(); //jhon</p>
	 * <p>user.getAge(); //14</p>
	 * @param text
	 */
	public static List<Map<String, Object>> parseArray(String text){
		// The empty list is returned only if a JSONException is thrown; otherwise the parser's
		// result replaces it.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			list = JSON.parseObject(text,new TypeReference<List<Map<String, Object>>>(){});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
