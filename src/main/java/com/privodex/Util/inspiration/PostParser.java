/*
 * Turns one page of feed JSON into Info objects for its image items and reads the page's
 * more_available flag.
 */
package com.privodex.Util.inspiration;

import com.privodex.Util.inspiration.post.Info;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PostParser.java
 *
 * Post 파싱 처리 클래스
 *
 */
public class PostParser {

	private ArrayList<Info> posts = new ArrayList<Info>();
	private boolean moreAvailable;
	
	public PostParser(String json){
		try {
			
			JSONObject jsonObject = new JSONObject(json);

			posts = new ArrayList<Info>();
			// If more_available is missing, the exception leaves moreAvailable false and the list
			// empty.
			moreAvailable = jsonObject.getBoolean("more_available");
			
			JSONArray postArray = jsonObject.getJSONArray("items");
			for(int i = 0 ; i < postArray.length() ; i++){
				
				JSONObject eachObject = postArray.getJSONObject(i);
				// Only items whose type is image, in any letter case, are kept; others are
				// skipped.
				if(eachObject.getString("type").equalsIgnoreCase("image")){
					Info info = new Info(eachObject);
					posts.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the id of the last kept image, or null when no image item was parsed.
	 */
	public String getLastPostId(){
		if(posts.isEmpty()) return null;
		return posts.get(posts.size()-1).postId;
	}
	
	public boolean getMoreAvailable(){
		return moreAvailable;
	}
	
	public ArrayList<Info> getPosts(){
		return posts;
	}
}
