/*
 * Wraps a local SQLite store with three uses: a key/value table for loose strings, a recent-search
 * keyword history, and a cache of product detail records. Each method gets its database from the
 * shared DatabaseHelper, runs one query or write, and closes any cursor it opened before
 * returning. Product rows written by putProductInfo are read back either singly as a
 * ProductDetailInfo or all together as ProductInfo2 summaries. Both reads order rows by the save
 * timestamp, newest first.
 */
package com.evnotix.selene.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnotix.selene.model.ProductDetailInfo;
import com.evnotix.selene.model.ProductInfo2;
import com.evnotix.selene.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBCache {
	
	/**
	 * The one helper opens, creates and upgrades the schema, and every method here gets its
	 * database from it.
	 */
	private DatabaseHelper helper;
	
	public DBCache(Context context) {
		helper = new DatabaseHelper(context);
	}
	
	/**
	 * Rows already matching the key are deleted before the insert, so only the new row remains for
	 * getValue to find. For example, putValue("a","1") then putValue("a","2") leaves one row whose
	 * value is "2".
	 */
	public void putValue(String key, String value){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(DatabaseHelper.SYS_TEMP, new String[]{"value"}, " key = ? ", new String[]{key}, null, null, null);

		if(cursor.getCount() > 0){
			cursor.close();
			db.delete(DatabaseHelper.SYS_TEMP, " key = ? ", new String[]{key});
		}
		cursor.close();
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		db = helper.getWritableDatabase();
		db.insert(DatabaseHelper.SYS_TEMP, "id", values);
	}
	
	/**
	 * Returns the value of the first row with this key, or null when no row matches.
	 */
	public String getValue(String key){
		String v = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(DatabaseHelper.SYS_TEMP, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
		if(cursor.moveToNext()){
			v = cursor.getString(0);
			cursor.close();
		} else {
			cursor.close();
		}
		return v;
	}
	
	/**
	 * The keyword is also the primary key, so replace on a repeated keyword overwrites its row and
	 * refreshes its timestamp instead of adding a duplicate. That keyword then moves to the top of
	 * getKeywords.
	 */
	public void putKeyword(String keyword){
		ContentValues values = new ContentValues();
		values.put("id", keyword);
		values.put("keyword", keyword);
		values.put("timestamp", new Date().getTime());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.replace(DatabaseHelper.KEYWORD_HISTORY, "id", values);
	}
	
	/**
	 * Returns at most count keywords, newest timestamp first; count is passed to the query as its
	 * limit string.
	 */
	public List<String> getKeywords(int count){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(DatabaseHelper.KEYWORD_HISTORY, new String[]{"keyword"}, null, null, null, null, "timestamp desc", count + "");
		ArrayList<String> listKeyword = new ArrayList<String>();
		while(cursor.moveToNext()){
			listKeyword.add(cursor.getString(0));
		}
		cursor.close();
		return listKeyword;
	}
	
	/**
	 * Deletes every keyword history row.
	 */
	public void cleanKeyword(){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(DatabaseHelper.KEYWORD_HISTORY, null, null);
	}
	
	/**
	 * Saves a product with the current time as its timestamp, so both read methods list it first.
	 */
	public void putProductInfo(ProductDetailInfo p) {
		ContentValues values = new ContentValues();
		// An id of 0 is left out so the AUTOINCREMENT primary key assigns a new one. A nonzero id
		// makes replace overwrite the row with that id.
		if(p.getId() != 0)
			values.put("id", p.getId());
		values.put("name", p.getName());
		values.put("area", p.getArea());
		values.put("subhead", p.getSubhead());
		values.put("slogan", p.getSlogan());
		values.put("telephone", p.getTelephone());
		values.put("experienceProjects", p.getExperienceProjects());
		values.put("tips", p.getTips());

		values.put("price", p.getPrice());
		values.put("priceStr", p.getPrice());
		// photos are stored as one string, each entry followed by "]"
		String photos = "";
		for (String str : p.getPhotos()) {
			photos += str + "]";
		}
		if(!StringUtils.isEmpty(photos))
			photos.substring(0, photos.length() - 1);
		values.put("photos", photos);
		
		values.put("shelfStatus", p.getShelfStatus());
		values.put("inventory", p.getInventory());
		values.put("categoryId", p.getCategoryId());
		values.put("lon", p.getLon());
		values.put("lat", p.getLat());
		values.put("address", p.getAddress());
		values.put("tradeCount", p.getTradeCount());
		values.put("collectCount", p.getCollectCount());
		values.put("collected", p.isCollected());
		values.put("ownerId", p.getOwnerId());
		values.put("ownerAvatar", p.getOwnerAvatar());
		
		values.put("timestamp", new Date().getTime());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.replace(DatabaseHelper.PRODUCTDETAIL_INFO, "id", values);
	}
	
	/**
	 * Loads the newest row for this id, or returns null when no row exists. tradeCount is not read
	 * from the row and is set to 0.
	 */
	public ProductDetailInfo getProductDetail(long productId){
		ProductDetailInfo i = new ProductDetailInfo();
		SQLiteDatabase db = helper.getReadableDatabase();
		String[] args={productId + ""};
		Cursor cursor = db.query(DatabaseHelper.PRODUCTDETAIL_INFO, null, " id = ?", args, null, null, "timestamp desc");
	
		if(cursor.getCount() < 1)
			i = null;
		else
			if(cursor.moveToNext()){
			
				i.setArea(cursor.getString(cursor.getColumnIndex("area")));
				i.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
				i.setCollectCount(cursor.getInt(cursor.getColumnIndex("collectCount")));
				// collected is true only when the column reads back as 1, which is how a true
				// boolean is stored.
				i.setCollected(cursor.getInt(cursor.getColumnIndex("collected")) == 1);
				i.setId(cursor.getLong(cursor.getColumnIndex("id")));
				i.setInventory(cursor.getInt(cursor.getColumnIndex("inventory")));
				i.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
				i.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
				i.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				i.setName(cursor.getString(cursor.getColumnIndex("name")));
				i.setOwnerAvatar(cursor.getString(cursor.getColumnIndex("ownerAvatar")));
				i.setOwnerId(cursor.getLong(cursor.getColumnIndex("ownerId")));
				ArrayList<String> photos = new ArrayList<String>();
				
				// Splitting drops trailing empty strings, so "a]b]" gives ["a", "b"]. An empty
				// column gives no photo.
				String[] ps = cursor.getString(cursor.getColumnIndex("photos")).split("]");
				for (int j = 0; j < ps.length; j++) {
					if (!ps[j].isEmpty()) {
						photos.add(ps[j]);
					}
				}
				i.setPhotos(photos);
				
				i.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
				i.setExperienceProjects(cursor.getString(cursor.getColumnIndex("experienceProjects")));
				i.setSubhead(cursor.getString(cursor.getColumnIndex("subhead")));
				i.setShelfStatus(cursor.getInt(cursor.getColumnIndex("shelfStatus")));
				i.setSlogan(cursor.getString(cursor.getColumnIndex("slogan")));
				i.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
				i.setTips(cursor.getString(cursor.getColumnIndex("tips")));
				i.setTradeCount(0);
			}	
		cursor.close();
		return i;
	}
	
	/**
	 * Builds a summary for every cached product, newest first. Each one is marked unreleased, with
	 * share and trade counts of 0.
	 */
	public List<ProductInfo2> getProductInfo() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(DatabaseHelper.PRODUCTDETAIL_INFO, null, null, null, null, null, "timestamp desc");
		List<ProductInfo2> list = new ArrayList<ProductInfo2>();
		ProductInfo2 i;
		while (cursor.moveToNext()) {
			i = new ProductInfo2();
			
			i.setArea(cursor.getString(cursor.getColumnIndex("area")));
			i.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
			i.setCollectCount(cursor.getInt(cursor.getColumnIndex("collectCount")));
			i.setCollected(cursor.getInt(cursor.getColumnIndex("collected")) == 1);
			i.setId(cursor.getLong(cursor.getColumnIndex("id")));
			i.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
			i.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
			i.setName(cursor.getString(cursor.getColumnIndex("name")));
			i.setOwnerAvatar(cursor.getString(cursor.getColumnIndex("ownerAvatar")));
			i.setOwnerId(cursor.getLong(cursor.getColumnIndex("ownerId")));
			// Only the first photo is kept. For "a]b]" the split gives ["a","b"] and "a" is used,
			// while an empty column gives "".
			i.setPhoto(cursor.getString(cursor.getColumnIndex("photos")).split("]")[0]);
			i.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
			i.setSharePostCount(0);
			i.setSubhead(cursor.getString(cursor.getColumnIndex("subhead")));
			i.setTradeCount(0);
			i.setUnRelease(true);
			
			list.add(i);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Deletes the cached product with this id; no matching row is not an error.
	 */
	public void deleteProduct(long id){
		SQLiteDatabase db = helper.getWritableDatabase();
		String productId = String.valueOf(id);
		db.delete(DatabaseHelper.PRODUCTDETAIL_INFO, " id = ?", new String[]{productId});
	}
	
}
