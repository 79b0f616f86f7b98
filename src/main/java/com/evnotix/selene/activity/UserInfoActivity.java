/*
 * Shows and edits the signed-in user's profile: avatar, gender, phone and nickname. On create it
 * finds the views and starts the getUserInfo task. That task's result fills the form and is cached
 * in preferences. A new avatar comes from the camera or a gallery pick, is cropped into a local
 * JPEG, and that file's path is kept in avatarPath. Saving runs updateUserInfo, which uploads that
 * file first if one is set and then sends the form fields. Logout clears the login flag and
 * returns to the main screen; all three server calls are routed by task name in
 * onAsyncTaskInBackground and onAsyncTaskEnd.
 */
package com.evnotix.selene.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.User;
import com.evnotix.selene.model.UserResponeInfo;
import com.evnotix.selene.utils.FileNameUtils;
import com.evnotix.selene.utils.FontUtil;
import com.evnotix.selene.utils.PreferencesUtils;
import com.evnotix.selene.utils.StringUtils;
import com.evnotix.selene.utils.TimeUtils;
import com.evnotix.selene.utils.ToastUtil;
import com.evnotix.selene.utils.UpYun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView avatarImg;
	private View photoView;
	private View logoutView;
	private View bottomLayout;
	private View takePhotoView;
	private View localView;
	private View cancelView;
	private RadioGroup sexGroup;
	private EditText phoneView;
	private EditText nickNameView;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: 1 is the crop that
	 * writes to filePath, 2 the crop that returns a bitmap in the result extras, 3 the camera and
	 * 4 the gallery pick.
	 */
	private static final int CHOOSE_BIG_PICTURE = 1;
	private static final int CHOOSE_SMALL_PICTURE = 2;
	public final static int PHOTO_PIC = 3;
	public final static int LOCAL_PIC = 4;
	/**
	 * Task names passed to executeAsyncTask; the background worker and the completion handler each
	 * branch on these strings.
	 */
	private static final String GETUSERINFO = "getUserInfo";
	private static final String UPDATEUSERINFO = "updateUserInfo";
	private static final String LOGOUT = "logout";
	private  String dir = Environment.getExternalStorageDirectory().getPath() + "/imagedemo"; 
	private Uri imageUri;
	/**
	 * Target for camera capture and crop output. Taking or picking a photo replaces this default
	 * with a timestamped name under dir, so a later crop writes to that new file.
	 */
	private String filePath = Environment.getExternalStorageDirectory().getPath() + "/imagedemo/test.jpg";
	private User userInfo;
	/**
	 * Local file of the chosen avatar. It stays null until a crop result is shown, and while it is
	 * empty the save uploads no image.
	 */
	private String avatarPath;
	/**
	 * Gender sent with the update, 1 for male and 2 for female, kept in step by the radio group
	 * listener; setDetail checking a button fires that listener too.
	 */
	private int gender = 1;

	private void initView() {
		photoView = findViewById(R.id.userInfo_photo);
		avatarImg = (ImageView) findViewById(R.id.userInfo_avatar);
		sexGroup = (RadioGroup) findViewById(R.id.userInfo_sexGroup);
		phoneView = (EditText) findViewById(R.id.userInfo_phone);
		nickNameView = (EditText) findViewById(R.id.userInfo_nickName);
		logoutView = findViewById(R.id.userInfo_logout);
		bottomLayout = findViewById(R.id.userInfo_bottomLayout);
		takePhotoView = findViewById(R.id.userInfo_takePhoto);
		localView = findViewById(R.id.userInfo_local);
		cancelView = findViewById(R.id.userInfo_cancel);
		getTitleActionBar().setUpListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleActionBar().setTitle("个人资料");
		// The right-hand title button saves the form by starting the update task.
		getTitleActionBar().setTvRightNoBg("保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				executeAsyncTask(UPDATEUSERINFO);
			}
		});
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.userInfo_sex_male:
					gender = 1;
					break;
				case R.id.userInfo_sex_female:
					gender = 2;
					break;
				// Any other checked id leaves gender unchanged.
				default:
					break;
				}
			}
		});
		FontUtil.toNumFont(this, phoneView);

	}
	/**
	 * Writes the bitmap to filePath as a JPEG at quality 100, creating the file first if it does
	 * not exist; exceptions are caught here and not passed on.
	 */
	private void saveFile(Bitmap bitmap){
		File file=new File(filePath);
		try{
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fileOutputStream=new FileOutputStream(file);
			bitmap .compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
		}catch(Exception e){
			
		}
		
		
	}

	private void setData() {
		executeAsyncTask(GETUSERINFO);
	}

	/**
	 * Copies the fetched userInfo into the form. It runs only after getUserInfo succeeds, because
	 * userInfo is null before that.
	 */
	private void setDetail() {
		QwbApplication.getInstance().displayImage(userInfo.getAvatar(),
				avatarImg);
		// A gender other than 1 or 2 leaves the radio group as it is.
		if (userInfo.getGender() == 1) {
			sexGroup.check(R.id.userInfo_sex_male);
			
		} else if(userInfo.getGender() == 2){
			sexGroup.check(R.id.userInfo_sex_female);
			
		}
		if (!StringUtils.isEmpty(userInfo.getCellphone())) {
			// stringinsert is called with 3 and then with 8 on the already dashed string. These
			// dashes are for display only, because both the saved value and the update request
			// remove them with replace.
			String phoneNum=StringUtils.stringinsert(userInfo.getCellphone(), "-", 3);
			phoneNum=StringUtils.stringinsert(phoneNum, "-", 8);
			phoneView.setText(phoneNum);
		}
		if (!StringUtils.isEmpty(userInfo.getName())) {
			nickNameView.setText(userInfo.getName());
		}
		// The phone field is editable only when the account has an openId; the update request adds
		// cellphone under the same condition.
		if (!StringUtils.isEmpty(userInfo.getOpenId())) {
			phoneView.setEnabled(true);
		}else{
			phoneView.setEnabled(false);
		}
		

	}

	private void setListener() {
		photoView.setOnClickListener(this);
		logoutView.setOnClickListener(this);
		takePhotoView.setOnClickListener(this);
		localView.setOnClickListener(this);
		cancelView.setOnClickListener(this);

	}

	/**
	 * 选择图片裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		if (uri == null) {
			Log.i("qwbTag", "The uri is not exist.");
		}
		// Asks the system crop activity for a 1:1 crop at 720 by 720, returned as a bitmap in the
		// result's data extra and reported under CHOOSE_SMALL_PICTURE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 720);
		intent.putExtra("outputY", 720);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CHOOSE_SMALL_PICTURE);
	}

	/**
	 * 拍照或从本地相册裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom2(Uri uri) {
		if (uri == null) {
			Log.i("qwbTag", "The uri is not exist.");
		}
		// The same square crop at 600 by 600, but written as a JPEG to the file rather than
		// returned in the intent, and reported under CHOOSE_BIG_PICTURE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		// The output uri is built from the current filePath, so doTakePhoto or
		// doPickPhotoFromGallery must set it before this call.
		imageUri = Uri.fromFile(new File(filePath));
		intent.putExtra("output", imageUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}

	/**
	 * 选择图片后保存到本地
	 */
	private void setImageToView(Intent data) {
		// Takes the bitmap under the data extra, saves it to filePath and shows it from there;
		// with no extras nothing changes.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			saveFile(photo);
			avatarPath=filePath;
			showImg();
			

		}
	}
	/*
	 * 使用裁剪后的图片
	 */
	private void setImageToView(int resultCode) {
		// Only a crop that finished has written its output to filePath; a cancelled one keeps the
		// avatar as it was.
		if (resultCode == RESULT_OK) {
			avatarPath=filePath;
			showImg();
		}
		

	}
	/*
     * 重新加载图片
     */
    private void showImg(){
    	// The image loader is given a file uri built from the local avatarPath.
    	QwbApplication.getInstance().displayImage("file://"+avatarPath, avatarImg);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHOOSE_BIG_PICTURE:
			setImageToView(resultCode);
			break;
		case CHOOSE_SMALL_PICTURE:
			// This crop delivers its bitmap inside the returned intent, so a null intent is
			// skipped.
			if (data != null) {
				setImageToView(data);
			}
			break;
		case PHOTO_PIC:
			// A finished camera wrote to the filePath chosen in doTakePhoto. That same file is passed
			// to the crop, which writes its output back to filePath; a cancelled camera starts none.
			if (resultCode == RESULT_OK) {
				startPhotoZoom2(Uri.fromFile(new File(filePath)));
			}
			break;
		case LOCAL_PIC:
			// The gallery returns the picked image's uri in the intent. It is cropped into the
			// filePath that doPickPhotoFromGallery set.
			if (data != null && data.getData() != null) {
				System.out.println("地址-----》"+data.getData().toString());
				startPhotoZoom2(data.getData());
			}
			break;
		}
	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 */
	protected void doTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Date date=new Date();
		// A name from the current time in milliseconds gives each capture its own file. The camera
		// writes there and the crop that follows reuses the same path.
		filePath=dir+"/"+date.getTime()+".jpg";
		// The folder is created first, because createNewFile throws an IOException when the parent
		// directory is missing.
		File dirFile=new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(filePath);
		if (!file.exists()) {
			
		}
		try {
			file.createNewFile();
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
			// The camera starts only after the empty file was created; an IOException skips it.
			startActivityForResult(intent, PHOTO_PIC);
		} catch (IOException e) {
			
			e.printStackTrace();
		}

	}

	/**
	 * Sets a new timestamped filePath the same way doTakePhoto does, then opens an image picker.
	 * The picked image is cropped into that file when it comes back under LOCAL_PIC.
	 */
	protected void doPickPhotoFromGallery() {
		Date date=new Date();
		filePath=dir+"/"+date.getTime()+".jpg";
		File dirFile=new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(filePath);
		if (!file.exists()) {
			
		}
		try {
			file.createNewFile();
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);   
			intent.setType("image/*");   
	        intent.putExtra("return-data", true); 
	        startActivityForResult(intent, LOCAL_PIC);
	    
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
	}

	/**
	 * Runs after each background task and casts its result to ExtJsonForm. On failure it shows the
	 * server message and keeps the screen open.
	 */
	@Override
	public void onAsyncTaskEnd(String name, String taskName, Object[] params,
			Object resultObj) {
		super.onAsyncTaskEnd(name, taskName, params, resultObj);
		showLoading(false);
		ExtJsonForm result = (ExtJsonForm) resultObj;
		if (result.isSuccess()) {
			if (GETUSERINFO.equals(taskName)) {
				// The data field is turned back into a string and parsed into UserResponeInfo. Its
				// user becomes the state that setDetail and the later update read.
				UserResponeInfo userInfores = new Gson().fromJson(result
						.getData().toString(), UserResponeInfo.class);
				userInfo = userInfores.getUser();
				PreferencesUtils.saveString(getApplicationContext(), "userName",
						userInfo.getName());
				PreferencesUtils.saveString(getApplicationContext(), "Cellphone",
						userInfo.getCellphone());
				PreferencesUtils.saveString(getApplicationContext(), "AVATAR",
						userInfo.getAvatar());
				setDetail();

			} else if (UPDATEUSERINFO.equals(taskName)) {
				// Caches what the user typed rather than a server reply. The phone is stored with
				// the display dashes removed.
				PreferencesUtils.saveString(getApplicationContext(), "userName",
						nickNameView.getText().toString());
				PreferencesUtils.saveString(getApplicationContext(), "Cellphone",
						phoneView.getText().toString().replace("-", ""));

				ToastUtil.showToast(this, "资料修改成功");
				finish();
			} else if (LOGOUT.equals(taskName)) {
				// Clears the login flag before the main screen opens, then closes this screen.
				PreferencesUtils.saveBooleanValues(getApplicationContext(), "isLogin", false);
				startActivity(new Intent(this, MainActivity.class));
				this.finish();
			}
		} else {
			ToastUtil.showToast(this, result.getMsg());
		}
	}

	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] params)
			throws Exception {
		// Runs off the main thread and returns the service result to onAsyncTaskEnd; unknown task
		// names go to the base class.
		if (GETUSERINFO.equals(taskName)) {
			return interfaceService.getUserInfo(getApplicationContext(), null);
		} else if (UPDATEUSERINFO.equals(taskName)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// With an avatar chosen, the file is uploaded first under today's folder name plus 8
			// random characters and .jpg. The avatar field is added only if that write succeeds,
			// and the rest of the form is sent either way.
			if (!StringUtils.isEmpty(avatarPath)) {
				UpYun upyun = new UpYun("YOUR_UPYUN_BUCKET",
						"YOUR_UPYUN_OPERATOR", "YOUR_UPYUN_PASSWORD");
				File file = new File(avatarPath);
				String imgPath=TimeUtils.todayFilePathName()+FileNameUtils.getRandomNumOrLowerCaseStr(8)+".jpg";
				boolean result = upyun.writeFile(imgPath, file, true);
				if (result){
					map.put("avatar", "http://images.example"+imgPath);
				}		
			}
			// userInfo must already be loaded before saving, because its openId is read here.
			if (!StringUtils.isEmpty(userInfo.getOpenId())) {
				map.put("cellphone", phoneView.getText().toString().replace("-", ""));
			}
			map.put("name", nickNameView.getText().toString());
			map.put("gender", gender);
			return interfaceService
					.updateUserInfo(getApplicationContext(), map);
		} else if (LOGOUT.equals(taskName)) {
			return interfaceService.logout(getApplicationContext(), null);
		}

		return super.onAsyncTaskInBackground(taskName, params);

	}

	@Override
	public void onAsyncTaskStart(String name, Object[] params) {
		super.onAsyncTaskStart(name, params);
		// Pairs with showLoading(false) at the start of onAsyncTaskEnd.
		showLoading(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userInfo_photo:
			// The photo row only shows the bottom sheet; each of its buttons hides the sheet again
			// before acting.
			bottomLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.userInfo_logout:
			executeAsyncTask(LOGOUT);

			break;
		case R.id.userInfo_takePhoto:
			bottomLayout.setVisibility(View.GONE);
			doTakePhoto();
			break;
		case R.id.userInfo_local:
			bottomLayout.setVisibility(View.GONE);
			doPickPhotoFromGallery();
			break;
		case R.id.userInfo_cancel:
			bottomLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		// initView must run before setData and setListener, which use the views it finds.
		initView();
		setData();
		setListener();
	}

}
