/*
 * Lets the user write a text with pictures and send it as a new post or, when a nonzero tradeId
 * extra arrives, as a comment on that trade. Pictures come from the camera, the album picker or a
 * content picker. Each one is compressed into a time-named file under dir, and that compressed
 * path is appended to filePaths, the same list the grid adapter displays. Grid taps remove
 * pictures or open the source panel. On send, valid() gates the async task, which uploads every
 * file, gathers the returned URLs and calls the service, and a successful result closes the
 * screen.
 */
package com.evnotix.selene.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.adapter.PicAdapter;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.utils.FileNameUtils;
import com.evnotix.selene.utils.ImageUtils;
import com.evnotix.selene.utils.PreferencesUtils;
import com.evnotix.selene.utils.StringUtils;
import com.evnotix.selene.utils.TimeUtils;
import com.evnotix.selene.utils.ToastUtil;
import com.evnotix.selene.utils.UpYun;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 添加分享页面
 */
@SuppressWarnings("deprecation")
public class AddSharePostActivity extends BaseActivity implements OnClickListener {
    /**
     * These action names also come back as the tag in onAsyncTaskEnd, which uses them to pick the
     * success message.
     */
    private static final String ADDSHAREPOST = "addSharePost";
    private static final String ADDCOMMENT = "addComment";
    /** requestCode：打开相片选择器 */
    public static final int PHOTO_REQUEST_CODE = 2;
    /** requestCode：拍照 */
    public static final int PHOTO_PIC = 3;
    /** requestCode：本地相册 */
    public static final int LOCAL_PIC = 4;

    private View photoView; // 拍照按钮
    private View localView; // 图库按钮
    private View cancelView; // 取消按钮
    private EditText commentTitleView; // 标题
    private EditText commentText; // 内容
    private GridView myGridView;
    private View photoLayout;
    private PicAdapter adapter;
    /**
     * Every captured and compressed picture is written under this folder, which buildPath and
     * doTakePhoto create when it is absent.
     */
    private String dir = Environment.getExternalStorageDirectory().getPath()
            + "/imagedemo";
    /**
     * Replaced with a fresh time-named path before each compression, so the initial value only
     * lasts until the first picture arrives.
     */
    private String fileCompressPath = Environment.getExternalStorageDirectory()
            .getPath() + "/imagedemo/compress_test.jpg";
    /**
     * doTakePhoto sets this to the camera's output file, and the PHOTO_PIC result reads it back,
     * so it must not change between those two calls.
     */
    private String filePath = Environment.getExternalStorageDirectory().getPath()
            + "/imagedemo/test.jpg";

    /**
     * Holds compressed copies rather than the originals, and its size drives the nine-picture cap,
     * the album limit and the grid's extra cell.
     */
    private List<String> filePaths = new ArrayList<String>(); // 图片的路径
    /**
     * addPic reads this to choose between the camera and the album picker, and onClick sets it
     * just before each call.
     */
    private int type = LOCAL_PIC;
    /**
     * Stays 0 when the caller passes no productId, and is sent unchanged with a new post.
     */
    private long productId; // 如果是圈子里面的话，将其传过来到时候就可以知道是圈子的productId
    /**
     * A value of 0 keeps the screen in post mode, and any other value switches it to comment mode
     * in initview.
     */
    private long tradeId;//评论时，需要tradeId
    /**
     * The background task refills this on each send, so URLs from an earlier attempt never carry
     * over.
     */
    private List<String> urls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_sharepost);
        initview();
        setListener();
    }

    private void initview() {
        photoLayout = findViewById(R.id.addsharePost_bottomLayout);
        photoView = findViewById(R.id.addsharePost_photo);
        localView = findViewById(R.id.addsharePost_local);
        cancelView = findViewById(R.id.addsharePost_cancel);
        myGridView = (GridView) findViewById(R.id.addsharePost_gridView);
        commentTitleView = (EditText) findViewById(R.id.addsharePost_commentTitle);
        commentText = (EditText) findViewById(R.id.addsharePost_comment);
        getTitleActionBar().setUpListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleActionBar().setTitle("发布动态");
        getTitleActionBar().setTvRightNoBg("发布", new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (valid()) {
                    //进行发表动态
                    executeAsyncTask(ADDSHAREPOST);
                }
            }
        });
        // The adapter shares the filePaths list itself, so adding or removing paths only needs
        // notifyDataSetChanged to refresh the grid.
        adapter = new PicAdapter(AddSharePostActivity.this, filePaths);
        myGridView.setAdapter(adapter);
        // Callers that pass no type start in album mode.
        type = getIntent().getIntExtra("type", LOCAL_PIC);
        productId = getIntent().getLongExtra("productId", 0);
        tradeId = getIntent().getLongExtra("tradeId", 0);
        // Replaces the title and right-button action set above, so the button posts with productId
        // in post mode and comments with tradeId otherwise.
        if (tradeId == 0) {
            getTitleActionBar().setTitle("发布动态");
            getTitleActionBar().setTvRightNoBg("发布", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (valid()) {
                        //进行发表动态
                        executeAsyncTask(ADDSHAREPOST);
                    }
                }
            });
        } else {
            getTitleActionBar().setTitle("发表评论");
            getTitleActionBar().setTvRightNoBg("发表", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (valid()) {
                        //进行发表评论
                        executeAsyncTask(ADDCOMMENT);
                    }
                }
            });
        }
    }

    private void setListener() {
        photoView.setOnClickListener(this);
        localView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        commentText.setOnClickListener(this);
        myGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A position equal to the list size is the cell after the last picture, so it
                // hides the keyboard and opens the source panel; any smaller position deletes that
                // picture.
                if (position == filePaths.size()) {
                    hideSoftInput(parent.getWindowToken());
                    photoLayout.setVisibility(View.VISIBLE);
                } else {
                    filePaths.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        myGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                boolean flag = false;
                // Returns true only when a picture was deleted, so a long press on the cell after
                // the pictures is not consumed.
                if (position != filePaths.size()) {
                    flag = true;
                    filePaths.remove(position);
                    adapter.notifyDataSetChanged();
                }

                return flag;
            }
        });
    }

    private void hideSoftInput(IBinder token) {
        // A null window token means there is no window to hide the keyboard from, so the call is
        // skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Inflates a photo item, shows a fixed drawable resource in it and appends it as the grid's
     * last child.
     */
    private void initAddGrid() {
        View view = LayoutInflater.from(AddSharePostActivity.this).inflate(
                R.layout.photo_item, null);
        ImageView img = (ImageView) view.findViewById(R.id.photoItem_img);

        QwbApplication.getInstance().displayImage(
                "drawable://2130837505", img);

        myGridView.addView(view);
    }

    /**
     * Drops the grid's last child, appends an item for the given file when filePaths holds any
     * entry, then re-appends the drawable item through initAddGrid so that it stays last.
     */
    private void AddGrid(String path) {
        myGridView.removeViewAt(myGridView.getChildCount() - 1);
        if (filePaths.size() > 0) {
            View view = LayoutInflater.from(AddSharePostActivity.this).inflate(R.layout.photo_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.photoItem_img);
            QwbApplication.getInstance().displayImage("file://" + path, img);
            myGridView.addView(view);
        }
        initAddGrid();
    }

    @Override
    public void onClick(View v) {
        // The camera and album buttons set type before calling addPic because addPic branches on
        // it; every handled button then hides the source panel.
        switch (v.getId()) {
            case R.id.addsharePost_photo:
                type = PHOTO_PIC;
                addPic();
                photoLayout.setVisibility(View.GONE);
                break;
            case R.id.addsharePost_local:
                type = LOCAL_PIC;
                addPic();
                photoLayout.setVisibility(View.GONE);
                break;
            case R.id.addsharePost_cancel:
                photoLayout.setVisibility(View.GONE);
                break;
            case R.id.addsharePost_comment:
                photoLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    private void addPic() {
        // Refuses once nine pictures are held. With 8 held, the camera may add one and the album
        // is asked for at most 9 − 8 = 1.
        if (filePaths.size() > 8) {
            ToastUtil.showToast(getApplicationContext(), "您最多只能选择9张图片");
        } else {
            if (type == PHOTO_PIC) {
                doTakePhoto();
            } else if (type == LOCAL_PIC) {
                // 去图片选择器
                Intent intent2 = new Intent(this, AlbumCustomActivity.class);
                intent2.putExtra("limit", 9 - filePaths.size());
                startActivityForResult(intent2, PHOTO_REQUEST_CODE);
            }
        }
    }

    protected void buildPath() {
        // 若指定文件夹不存在，创建文件夹
        Date date = new Date();
        // Time-named in milliseconds, for example dir + "/1700000000000_compress.jpg", so each
        // capture gets its own compressed file.
        fileCompressPath = dir + "/" + date.getTime() + "_compress.jpg";
        File fileCompress;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // 在sd指定目录下创建一个空文件，并获取文件对象
        fileCompress = new File(fileCompressPath);
        // The compression step writes into this pre-created empty file; a failure to create it is
        // only printed.
        if (!fileCompress.exists()) {
            try {
                fileCompress.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    // 本地相册
    protected void doPickPhotoFromGallery() {

        // Results for this picker come back under LOCAL_PIC, which onActivityResult resolves to a
        // file path through the media store.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, LOCAL_PIC);

    }

    protected void doTakePhoto() {

        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        Date date = new Date();
        // A new millisecond-based name per shot keeps earlier photos from being overwritten.
        filePath = dir + "/" + date.getTime() + ".jpg";
        File fileOri;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // 在sd指定目录下创建一个空文件，并获取文件对象
        fileOri = new File(filePath);
        if (!fileOri.exists()) {
            try {
                fileOri.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Uri uri = Uri.fromFile(fileOri);
        // The camera writes the full image to this file instead of returning data, so the result
        // branch reads filePath and ignores the Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, PHOTO_PIC);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {// 如果有数据返回
            switch (requestCode) { // 判断是从哪来到
                case PHOTO_PIC:
                    // buildPath has to run first so that the compressed copy gets a new name and
                    // leaves earlier pictures intact.
                    buildPath();
                    // 压缩图片

                    ImageUtils.compressionImg(filePath,
                            fileCompressPath, 400);
                    filePaths.add(fileCompressPath);

                    showImg();
                    break;
                case LOCAL_PIC:
                    // Looks up the DATA column of the returned content URI; only a row with a
                    // readable path adds a picture, and otherwise nothing changes.
                    Uri originalUri = data.getData();// 获得图片的uri
                    System.out.println("地址-----》" + originalUri.toString());
                    String[] proj = {Media.DATA};
                    Cursor cursor = this.getContentResolver().query(originalUri, proj, null,
                            null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String path = cursor.getString(0);
                        // 此处读取到的path是拍照后存在系统相册的地址。如果能获取到path那就是可以用。 否则只能用Bitmap了（如果不是很大的话）

                        buildPath();
                        // 压缩图片
                        ImageUtils.compressionImg(path, fileCompressPath, 400);
                        filePaths.add(fileCompressPath);

                        showImg();
                    }
                    // Closed on every path through this branch, including when the query returned
                    // no row.
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Results for PHOTO_REQUEST_CODE come from the album picker, whose pick answers with
            // PHOTO_RESULT_OK. They are read from the "urls" extra, and each selected path is
            // compressed to its own time-named file. A cancelled album adds nothing.
            if (requestCode == PHOTO_REQUEST_CODE && resultCode == AlbumCustomActivity.PHOTO_RESULT_OK) {

                List<String> paths = (List<String>) data
                        .getSerializableExtra("urls");
                for (String path : paths) {
                    // Each selected picture gets a new time-named compressed file, and all of them
                    // are added before a single grid refresh.
                    fileCompressPath = dir + "/" + new Date().getTime()
                            + "_compress.jpg";

                    // 压缩图片
                    ImageUtils.compressionImg(path, fileCompressPath, 400);
                    filePaths.add(fileCompressPath);
                }
                showImg();
            }
        }
    }

    private void showImg() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Requires non-empty content and at least one picture, and shows a toast naming the first rule
     * that fails.
     */
    protected boolean valid() {
        if (StringUtils.isEmpty(commentText.getText().toString())) {
            ToastUtil.showToast(getApplicationContext(), "动态内容不能为空");
            return false;
        } else if (filePaths.size() < 1) {
            ToastUtil.showToast(getApplicationContext(), "请选择一张图片再发表评论");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onAsyncTaskStart(String action, Object[] param) {
        showLoading(true);
        super.onAsyncTaskStart(action, param);
    }

    @Override
    public void onAsyncTaskEnd(String action, String tag, Object[] param,
                               Object result) {
        super.onAsyncTaskEnd(action, tag, param, result);
        showLoading(false);
        // When the result does not report success, the screen stays open with the loading
        // indicator hidden and no message.
        ExtJsonForm form = (ExtJsonForm) result;
        if (form.isSuccess()) {
            if (ADDSHAREPOST.equals(tag)) {
                ToastUtil.showToast(getApplication(), "发布成功");
                finish();
            } else if (ADDCOMMENT.equals(tag)) {
                ToastUtil.showToast(getApplication(), "评论成功");
                finish();
            }
        }
    }

    @Override
    public Object onAsyncTaskInBackground(String action, Object[] params) throws Exception {
        // Both actions upload the same filePaths list and build the same map; they differ only in
        // the service call and the id passed with it.
        if (ADDSHAREPOST.equals(action)) {
            // Each picture is uploaded under today's path name plus eight random lowercase letters
            // or digits. Only uploads that report success add a URL, so a failed file is left out
            // of "photos" without notice. A retry starts from an empty list.
            urls.clear();
            for (int i = 0; i < filePaths.size(); i++) {
                boolean bl = false; // 判断是否上传成功
                UpYun upYun = new UpYun("YOUR_BUCKET", "YOUR_OPERATOR", "YOUR_PASSWORD");
                File file = new File(filePaths.get(i));
                String fileName = TimeUtils.todayFilePathName()
                        + FileNameUtils.getRandomNumOrLowerCaseStr(8) + ".jpg";
                bl = upYun.writeFile(fileName, file, true);
                if (bl) {
                    urls.add("http://img.example" + fileName);
                }
            }

            // 获取添加所填写的数据
            HashMap<String, Object> sharePost = new HashMap<String, Object>();
            // The title is the stored userName preference, not the text in commentTitleView.
            sharePost.put("title", PreferencesUtils.getStringValues(getApplicationContext(), "userName"));
            sharePost.put("content", commentText.getText().toString());
            sharePost.put("photos", urls);
            return interfaceService.addDynamic(getApplicationContext(), sharePost, productId);
        }

        if (ADDCOMMENT.equals(action)) {
            urls.clear();
            for (int i = 0; i < filePaths.size(); i++) {
                boolean bl = false; // 判断是否上传成功
                UpYun upYun = new UpYun("YOUR_BUCKET", "YOUR_OPERATOR", "YOUR_PASSWORD");
                File file = new File(filePaths.get(i));
                String fileName = TimeUtils.todayFilePathName()
                        + FileNameUtils.getRandomNumOrLowerCaseStr(8) + ".jpg";
                bl = upYun.writeFile(fileName, file, true);
                if (bl) {
                    urls.add("http://img.example" + fileName);
                }
            }

            // 获取添加所填写的数据
            HashMap<String, Object> comment = new HashMap<String, Object>();
            comment.put("title", PreferencesUtils.getStringValues(getApplicationContext(), "userName"));
            comment.put("content", commentText.getText().toString());
            comment.put("photos", urls);
            // Sent with the tradeId that put the screen into comment mode.
            return interfaceService.addComment(getApplicationContext(), comment, tradeId);
        }
        return super.onAsyncTaskInBackground(action, params);
    }
}
