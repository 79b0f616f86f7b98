package com.evnotix.selene.fragment.edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.activity.AddProductActivity;
import com.evnotix.selene.activity.AlbumCustomActivity;
import com.evnotix.selene.adapter.Pic2Adapter;
import com.evnotix.selene.fragment.BaseFragment;
import com.evnotix.selene.utils.ImageUtils;
import com.evnotix.selene.widget.draggableGridView.DraggableGridView;
import com.evnotix.selene.widget.draggableGridView.OnRearrangeListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 图片添加
 */
public class PhotoFragment extends BaseFragment implements View.OnClickListener {
    
    private View rootView;
    
    /** ImageView 返回图标 */
    private ImageView backImg;
    /** TextView 标题 */
    private TextView titleView;
    /** TextView 编辑按钮 */
    private TextView rightView;
    
    /** ImageView 第一张图片 */
    private ImageView img1View;
    /** ImageView 删除图标 */
    private ImageView deleteView;
    
    /** DraggableGridView 图片列表 */
    private DraggableGridView photoGridView;
    /** View 添加按钮 */
    private View addView;
    /** View 添加照片弹出层 */
    private View bottomLayout;
    /** View 照相 */
    private View photoView;
    /** View 本地照片 */
    private View localView;
    /** View 取消按钮 */
    private View cancelView;
    /** 删除按钮集合 */
    private List<View> deleteImgs = new ArrayList<View>();

    private String dir = android.os.Environment.getExternalStorageDirectory()
            .getPath() + "/imagedemo";

    private String fileCompressPath = android.os.Environment
            .getExternalStorageDirectory().getPath()
            + "/imagedemo/compress_test.jpg";
    private String filePath = android.os.Environment.getExternalStorageDirectory()
            .getPath()
            + "/imagedemo/test.jpg";
    
    /**
     * 2 is the custom album (its list comes back with result code 11), 3 is the camera, and 4 is
     * the system gallery.
     */
    public static final int PHOTO_REQUEST_CODE = 2;
    public final static int PHOTO_PIC = 3;
    public final static int LOCAL_PIC = 4;

    private Pic2Adapter adapter;

    private boolean isEdit = false;
    /**
     * Index 0 is the cover shown in img1View. The grid holds only entries 1..n, so grid position p
     * is photos index p + 1.
     */
    private List<String> photos = new ArrayList<String>();
        
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.photo_fragment, null);
            initView(rootView);
            setData();
            setListener();
        }
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public void onClick(View v) {

       
    	switch (v.getId()) {
    	
    	case R.id.photoFragment_add:
        case R.id.photoFragment_bottomLayout:
            bottomLayout.setVisibility(View.VISIBLE);
            break;
            
        case R.id.photoFragment_cancel:
            bottomLayout.setVisibility(View.GONE);
            break;
            
        case R.id.photoFragment_local:
            Intent intent = new Intent(getActivity(), AlbumCustomActivity.class);
            // The album hands back its choice with result code 11 and a "urls" list, which
            // onActivityResult handles.
            startActivityForResult(intent, PHOTO_REQUEST_CODE);
            bottomLayout.setVisibility(View.GONE);
            break;
            
        case R.id.photoFragment_photo:
            doTakePhoto();
            break;
            
    	case R.id.photoItem_delete:
            String imgUrl = (String) v.getTag(R.id.tag_first);
            View view = (View) v.getTag(R.id.tag_second);
            
            // This removes the first entry equal to this path.
            photos.remove(imgUrl);
            
            photoGridView.removeView(view);
            deleteImgs.remove(v);
            
            showImg();
            break;
            
        case R.id.photoFragment_delete:
            Log.i("qwbTag","图片数量"+photos.size());
           
            // Deleting the cover promotes photos[1]. Its grid view is the first child, so it is
            // taken out of the grid. This expects at least one photo.
            photos.remove(0);
            
            if(photoGridView.getChildCount()>0){
                photoGridView.removeViewAt(0);
            }

            
            showImg();
            break;
            
        }
    }

    /**
     * 图片列表增加数据
     */
    private void AddGrid(String imgUrl) {
    	/**
    	 * 添加图片包含两个：
    	 * 第一个：把该图片的删除按钮加在删除按钮列表里，方便以后删除图片
    	 * 第二个：添加图片到gridView
    	 */
        if(photos.size()>=2){
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.photo_item, null);
            
            ImageView img = (ImageView) view.findViewById(R.id.photoItem_img);
            ImageView delete = (ImageView) view
                    .findViewById(R.id.photoItem_delete);
            
            // The path identifies the entry to drop from photos, and the item view is what gets
            // taken out of the grid.
            delete.setTag(R.id.tag_first, imgUrl);
            delete.setTag(R.id.tag_second, view);
            delete.setOnClickListener(PhotoFragment.this);
            
            deleteImgs.add(delete);

            if (imgUrl.startsWith("http")) {
                QwbApplication.getInstance().displayImage(imgUrl, img);
            } else {
                QwbApplication.getInstance().displayImage(
                        "file://" + imgUrl, img);
            }

            photoGridView.addView(view);
        }
    }

    private void initView(View v) {
        backImg = (ImageView) v.findViewById(R.id.images_back);
        backImg.setVisibility(View.VISIBLE);
        titleView = (TextView) v.findViewById(R.id.tv_title);
        rightView = (TextView) v.findViewById(R.id.tv_right_no_bg);
        rightView.setVisibility(View.VISIBLE);
        img1View = (ImageView) v.findViewById(R.id.photoFragment_img1);
        deleteView = (ImageView) v.findViewById(R.id.photoFragment_delete);
        photoGridView = (DraggableGridView) v.findViewById(R.id.photoFragment_gridView);
        addView = v.findViewById(R.id.photoFragment_add);
        bottomLayout = v.findViewById(R.id.photoFragment_bottomLayout);
        photoView = v.findViewById(R.id.photoFragment_photo);
        localView = v.findViewById(R.id.photoFragment_local);
        cancelView = v.findViewById(R.id.photoFragment_cancel);
        backImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent data = new Intent(getActivity(), AddProductActivity.class);
                data.putExtra("photos", (Serializable)  photos);
                // Result code 5 tells the caller the extra is the "photos" list.
                getActivity().setResult(AddProductActivity.RESULTCODE_PHOTO_OK, data);
                getActivity().finish();
            }
        });
    }

    private void setData() {
        // The adapter is created before photos is reassigned below. The launching intent is
        // expected to carry a "photos" list.
        adapter = new Pic2Adapter(getActivity(), photos, false, this);
        //判断是否是编辑，显示编辑文本框内容
        photos =  (List<String>) getActivity()
                 .getIntent().getSerializableExtra("photos");
        
        AddGrids();//添加列表
	       showImg();//更新列表
    }

    private void setListener() {
        addView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        localView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // This runs after setData, so the count reflects the list from the intent.
        titleView.setText(photos.size() + "张照片");
        rightView.setText("编辑");
        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String rightText = rightView.getText().toString();
                // The button label holds the mode. "编辑" enters edit mode, and "完成" leaves it.
                if ("编辑".equals(rightText)) {
                    rightView.setText("完成");
                    deleteView.setVisibility(View.VISIBLE);
                    isEdit = true;
                    adapter.setEdit(isEdit);
                    adapter.notifyDataSetChanged();
                    showDeletes();
                } else if ("完成".equals(rightText)) {
                    rightView.setText("编辑");
                    deleteView.setVisibility(View.GONE);
                    isEdit = false;
                    adapter.setEdit(isEdit);
                    adapter.notifyDataSetChanged();
                    showDeletes();
                }

            }
        });

        photoGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        if (isEdit) {
                            // 如果是在编辑状态
                        	/**
                        	 * 将点击的图片移到第一个位置
                        	 */
                        	String m = photos.remove(position+1);
                        	photos.add(0, m);
                        	
                        	AddGrids();
                            showImg();
                            
                        }
                    }
                });

        

        photoGridView.setOnRearrangeListener(new OnRearrangeListener() {

        	@Override
        	/**
        	 * 当两个Item位置互换时
        	 * from  ：起始位置
        	 * to：结束位置
        	 * 同时：photos 中相对应的元素进行交换
        	 */
        	public void onRearrange(int fromIndex, int toIndex) {
        		// This mirrors the grid move in photos with the same offset of one. Example:
        		// photos [A,B,C,D], grid [B,C,D], drag 0→2. Removing index 1 gives [A,C,D], and
        		// inserting at 3 gives [A,C,D,B].
        		String m = photos.remove(fromIndex+1);
        		if (fromIndex < toIndex) {
        			photos.add(toIndex+1, m);
        		} else {
        			photos.add(toIndex+1, m);
        		}
        	}
        });
    }

    /**
     * 显示删除按钮
     */
    private void showDeletes() {
        for (View delete : deleteImgs) {
            if (isEdit) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The cover is always photos.get(0), and the delete icon for it shows only in edit mode.
     */
    private void showImg() {
        if (photos.size() > 0) {
            titleView.setText(photos.size() + "张照片");
            img1View.setVisibility(View.VISIBLE);
            
            if (photos.get(0).startsWith("http")) {
                QwbApplication.getInstance().displayImage(photos.get(0),
                        img1View);
            } else {
                QwbApplication.getInstance().displayImage(
                        "file://" + photos.get(0), img1View);
            }
            if (isEdit) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
            showDeletes();
        } else {
            titleView.setText("0张照片");
            img1View.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        }
    }
    
    /**
     * 清空photoGridView 重新添加照片 
     */
    protected void AddGrids() {

    	photoGridView.removeAllViews();
		for(String p:photos){
			// Entries are compared by value, so any entry equal to the cover path is skipped as
			// well.
			if(!p.equals(photos.get(0)))
			AddGrid(p);
		}
	}

    /**
     * 拍照
     */
    protected void doTakePhoto() {
        // filePath gets a fresh millisecond-stamped name before the camera starts. The camera
        // writes there through EXTRA_OUTPUT, and the result branch reads it back.
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        Date date = new Date();
        filePath = dir
                + "/" + date.getTime() + ".jpg";
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File picFile = new File(filePath);
        if (!picFile.exists()) {

        }
        // If the empty file cannot be created, the camera is not started.
        try {
            picFile.createNewFile();
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(picFile));
            startActivityForResult(intent, PHOTO_PIC);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call picks a new millisecond-stamped compression target, so one compressed photo does
     * not overwrite the previous one.
     */
    protected void buildPath() {
        Date date = new Date();
        fileCompressPath = dir + "/"
                + date.getTime() + "_compress.jpg";
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File picFile = new File(fileCompressPath);
        if (!picFile.exists()) {

        }
        try {
            picFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result arrives under LOCAL_PIC and is resolved through the content resolver.
     */
    protected void doPickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, LOCAL_PIC);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_OK){
            // LOCAL_PIC is handled explicitly. Any other OK result is taken as a camera capture.
            switch (requestCode) {
            
            //本地上传
            case LOCAL_PIC:
                Uri uri = data.getData();
                System.out.println("地址-----》"+uri.toString());
                ContentResolver cr = getActivity().getContentResolver();
                String[] projection = { MediaStore.Images.Media.DATA };
                // The DATA column gives a file path. If there is no row, nothing is added, but the
                // view is still refreshed.
                Cursor cursor = cr.query(uri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String pathImage = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Images.Media.DATA));
                        buildPath();
                        ImageUtils.compressionImg(pathImage, fileCompressPath,
                                400);
                        photos.add(fileCompressPath);
                        AddGrid(fileCompressPath);
                    }
                }
                showImg();
                if (cursor != null) {
                    cursor.close();
                }
                break;
            //拍照
            default:
                buildPath();
                // This reads the path set by the last doTakePhoto call.
                ImageUtils.compressionImg(filePath, fileCompressPath, 400);
                photos.add(fileCompressPath);
                AddGrid(fileCompressPath);
                showImg();
                break;
            } 
        }else if(resultCode==AlbumCustomActivity.PHOTO_RESULT_OK){
        	List<String> paths = (List<String>) data.getSerializableExtra("urls");
        	for(String p:paths){
				Date date = new Date();
		        fileCompressPath =dir 
		                + "/" + date.getTime() + "_compress.jpg";
				
		        ImageUtils.compressionImg(p, fileCompressPath,
	                    400);
		        photos.add(fileCompressPath);
		        AddGrid(fileCompressPath);
			}
        	showImg();
        	return ;
        }
    }
}
