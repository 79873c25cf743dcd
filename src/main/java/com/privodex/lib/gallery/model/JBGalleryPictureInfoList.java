package com.privodex.lib.gallery.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 사진 정보를 갖는 리스트를 모아 놓은 클래스입니다.
 *
 * key는 앨범이름과 같이 String으로 적용하고 ArrayList의 순서로 접근할 수 있도록 합니다.
 *
 */
public class JBGalleryPictureInfoList {

	// 접근할 때 사용할 index에 사용되는 ArrayList
	private static ArrayList<String> keyIndex = new ArrayList<String>();
	
	// JBGalleryPictureInfo 모아놓을 클래스
	private static JBGalleryPictureInfoList pictureInfoList = new JBGalleryPictureInfoList();
	
	// 앨범 이름별로 JBGalleryPictureInfo 리스트를 모아놓는 변수
	private static HashMap<String, ArrayList<JBGalleryPictureInfo>> pictureList = new HashMap<String, ArrayList<JBGalleryPictureInfo>>();

	/**
	 * Album position used by getPictureInfo and getPictureInfoSize. It stays -1 until setIndex is
	 * called, and keyIndex.get(-1) throws, so setIndex must come first.
	 */
	private int index = -1;
	
	private JBGalleryPictureInfoList() {
		
	}
	
	public static JBGalleryPictureInfoList getInstance() {
		
		return pictureInfoList;
		
	}
	
	/**
	 * Groups pictures by bucket. keyIndex holds each bucket once, in first-seen order, so position
	 * 0 is the bucket of the first picture added.
	 */
	public void addPictureInfo(JBGalleryPictureInfo galleryPictureInfo) {

		// 해당 keyName이 Album list에 없다면 add
		if(!pictureList.containsKey(galleryPictureInfo.getBucket())) {
			
			keyIndex.add(galleryPictureInfo.getBucket());
			
			ArrayList<JBGalleryPictureInfo> pictureList_ = new ArrayList<JBGalleryPictureInfo>();
			pictureList_.add(galleryPictureInfo);
			
			pictureList.put(galleryPictureInfo.getBucket(), pictureList_);
			
		} else {
			
			// 이미 모아놓기 위해 만든 HashMap 변수에 같은 앨범이 있기 때문에 갖고 있는 ArrayList에 add
			pictureList.get(galleryPictureInfo.getBucket()).add(galleryPictureInfo);
			
		}
		
	}
	
	// 해당 앨범의 첫 번째 사진 정보를 얻는다.
	public JBGalleryPictureInfo getAlbumPictureInfo(int position) {
		
		// A bucket's list is created together with its first picture, so get(0) works for any
		// valid position.
		return pictureList.get(keyIndex.get(position)).get(0);
		
	}
	
	public String getBucketImageSize(int position) {
		
		return Integer.toString(pictureList.get(keyIndex.get(position)).size());
	}

	public String getBucketKey(int position) {

		return keyIndex.get(position);

	}

	public int getBucketSize() {
		
		return keyIndex.size();
		
	}
	
	// 현재 index의 앨범에서 지정한 position의 사진 정보를 얻는다.
	public JBGalleryPictureInfo getPictureInfo(int position) {
	    return pictureList.get(keyIndex.get(index)).get(position);
	}
	
	public int getPictureInfoSize() {
		return pictureList.get(keyIndex.get(index)).size();
	}
	
	/**
	 * Clears only the map. removeKeyList must also be called, or keyIndex positions point at
	 * buckets that are gone.
	 */
	public void removeHashMap() {
		
		if(pictureList.isEmpty() == false) {
			pictureList.clear();
		}
		
	}
	
	public void removeKeyList() {
		
		if(keyIndex.isEmpty() == false) {
			keyIndex.clear();
		}
		
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
}
