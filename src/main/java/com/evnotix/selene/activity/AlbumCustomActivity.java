/*
 * Lets the user pick up to a set number of photos from the device's external image store, then
 * hands their file paths to the caller or to a preview screen. onCreate runs initView, initData,
 * setData and setListener in that order. The limit comes from the intent. The data pass builds one
 * ImageItem per image row and joins in a thumbnail path from a separate thumbnail query. setData
 * uses that list to choose between the empty view and the grid. Grid taps toggle selection in the
 * AlbumAdapter, which holds the selected set, and the count label shows it as selected/limit.
 */
package com.evnotix.selene.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evnotix.selene.R;
import com.evnotix.selene.adapter.AlbumAdapter;
import com.evnotix.selene.model.ImageItem;
import com.evnotix.selene.utils.FontUtil;
import com.evnotix.selene.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumCustomActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Result code passed to setResult when the user confirms; the paths travel in the "urls" extra
	 * as a list of strings.
	 */
	public static final int PHOTO_RESULT_OK = 11;
	private View backImg, submitBtn, previewBtn, noPhotoView;
	private AlbumAdapter adapter;
	private GridView myGridView;
	/**
	 * One entry per row of the images query, in cursor order; filled once by initData and handed
	 * to the adapter by setData.
	 */
	List<ImageItem> imgDatas = new ArrayList<ImageItem>();
	private TextView countView;
	/**
	 * Maximum selection count; 0 from the intent means no explicit cap, and setData then widens it
	 * to the number of images.
	 */
	private int limit;
    /**
     * Scratch list rebuilt by getUrls before each submit or preview.
     */
    private List<String> imgurls=new ArrayList<String>();
    
    
    ContentResolver cr;
    /**
     * Maps an image's ID, as a decimal string, to its thumbnail file path; it must be filled
     * before the image pass reads from it.
     */
    HashMap<String, String> thumbnailList = new HashMap<String, String>();
    
    /**
     * Queries every thumbnail row in external storage into thumbnailList; initData calls this
     * first so the lookup by image ID can find entries.
     */
    private void getThumbnail() {
        String[] thumbColumns = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
 
        Cursor thumbCursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, null, null, null);
 
        getThumbnailColumnData(thumbCursor);
        thumbCursor.close();
    }
    private void getThumbnailColumnData(Cursor cur) {
        // An empty cursor leaves the map unchanged.
        if (cur.moveToFirst()) {
            int _id;
            int image_id;
            String image_path;
 
            int _idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails._ID);
            int image_idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
 
            do {
                _id = cur.getInt(_idColumn);
                image_id = cur.getInt(image_idColumn);
                image_path = cur.getString(dataColumn);
 
                // The key is turned into a string so it matches the ID read with getString in
                // initData: a thumbnail for image 42 is stored under "42". A later row for the
                // same image replaces an earlier one.
                thumbnailList.put("" + image_id, image_path);
            } while (cur.moveToNext());
        }
    }
    /**
     * Clearing first keeps repeated preview and submit taps from stacking duplicate paths; the
     * order follows the adapter's selected list.
     */
    private void getUrls(){
    	imgurls.clear();
		for(ImageItem item :adapter.getSelectedDataList()){				
			imgurls.add(item.getImagePath());						
		}
    }
    private void initData(){
    	cr=  getContentResolver();
    	long t1=System.currentTimeMillis();
    	getThumbnail();
    	
    	String[] proj = {
    			MediaStore.Images.ImageColumns._ID,
    			MediaStore.Images.ImageColumns.BUCKET_ID,
    			MediaStore.Images.ImageColumns.PICASA_ID,
    			MediaStore.Images.ImageColumns.DATA,
    			MediaStore.Images.ImageColumns.DISPLAY_NAME,
    			MediaStore.Images.ImageColumns.TITLE,
    			MediaStore.Images.ImageColumns.SIZE,
    			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
    		};
    	
    	Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
    	
    	// With no images moveToFirst is false, imgDatas stays empty, and setData shows the
    	// no-photo view.
    	if (cur.moveToFirst()) {
			int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int photoNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
			int photoTitleIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
			int photoSizeIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
			int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int bucketIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
			int picasaIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
			
			
			cur.getCount();
			do {
			    // 获取图片的ID
				String id = cur.getString(photoIDIndex);
			    String name = cur.getString(photoNameIndex);
			    String path = cur.getString(photoPathIndex);
			    String title = cur.getString(photoTitleIndex);
			    String size = cur.getString(photoSizeIndex);
			    String bucketName = cur.getString(bucketDisplayNameIndex);
			    String bucketId = cur.getString(bucketIdIndex);
			    String picasaId = cur.getString(picasaIdIndex);
			
			    Log.i("qwbTag", id+", bucketId: "+bucketId+", picasaId: "+picasaId+" name:"+name +" path:"+path
			            +" title: "+title+" size: "+size+" bucket: "+bucketName+"---");
			    ImageItem item=new ImageItem();
			    item.imageId=id;
			    item.imagePath=path;
			    // Images with no thumbnail row get a null thumbnailPath.
			    item.thumbnailPath=thumbnailList.get(id);
			    imgDatas.add(item);
			} while (cur.moveToNext());
    	}
    	cur.close();
    	
    	long t2=System.currentTimeMillis();
		Log.d("qwbTag", "use time: " + (t2-t1) + " ms");
    	
		
    }
    private void initView(){
		backImg=findViewById(R.id.albumCustom_back);
		submitBtn=findViewById(R.id.albumCustom_submit);
		previewBtn=findViewById(R.id.albumCustom_preview);
		countView=(TextView)findViewById(R.id.albumCustom_count);
		noPhotoView=findViewById(R.id.albumCustom_noPoto);
		myGridView=(GridView)findViewById(R.id.albumCustom_myGrid);
		limit=getIntent().getIntExtra("limit", 0);
		FontUtil.toNumFont(this, countView);
    }
	private void setData(){
		if(imgDatas.size()<1){
			noPhotoView.setVisibility(View.VISIBLE);
		}else{
			// Example: started with no "limit" extra and 30 images, the cap becomes 30 and the
			// label reads 0/30.
			if(limit==0){
				limit=imgDatas.size();
			}
			countView.setText("0/"+limit);
			 adapter=new AlbumAdapter(this, imgDatas);
			 myGridView.setAdapter(adapter);		
			 noPhotoView.setVisibility(View.GONE);
		}
	}
	private void setListener(){
		backImg.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		previewBtn.setOnClickListener(this);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				ImageItem item=(ImageItem)adapterView.getAdapter().getItem(position);
				// Tapping an already selected image deselects it, which is allowed at any count.
				if(adapter.getSelectedDataList().contains(item)){					
					adapter.removeImg(item);
					countView.setText(adapter.getSelectedDataList().size()+"/"+limit);
				}else{
					// Same as size >= limit: with limit 9 and nine picked, a tenth tap only shows
					// a toast.
					if(adapter.getSelectedDataList().size()>limit-1){
						ToastUtil.showToast(AlbumCustomActivity.this, "最多只能选择"+limit+"张图片");
								
					}else{
						adapter.addImg(item);			
						countView.setText(adapter.getSelectedDataList().size()+"/"+limit);
					}
				}			
			}

		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.albumCustom_back:
			finish();
			break;
		case R.id.albumCustom_submit:
			getUrls();	
			Intent intent=new Intent();	
			// The cast picks the Serializable overload of putExtra; the list object is an
			// ArrayList.
			intent.putExtra("urls", (Serializable)imgurls);
			this.setResult(PHOTO_RESULT_OK, intent);
			finish();
			break;
		case R.id.albumCustom_preview:
			getUrls();	
		   	   // Preview opens ImgShowActivity with the same "urls" extra but does not finish this
		   	   // screen.
		   	   Intent in=new Intent(this.getApplicationContext(),ImgShowActivity.class);	
		   	   in.putExtra("urls",(Serializable)imgurls);
		   	   startActivity(in);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_custom);
		// initView and initData must both precede setData, which writes to the views and decides
		// from imgDatas.
		initView();
		initData();
		setData();
		setListener();
	}

}
