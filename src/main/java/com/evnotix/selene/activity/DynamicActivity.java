/*
 * Shows one product's picture, name and a paged list of share posts fetched from the server.
 * onResume resets paging and calls setdata, which reads the product extras and starts the
 * getDynamic task. onAsyncTaskInBackground sends productId and the current page, and
 * onAsyncTaskEnd fills or extends the list. ScrollListener bumps page and starts the same task
 * when the last row comes into view. The fields page, hasMore and loadfinish are shared by these
 * steps and decide when a next request may start.
 */
package com.evnotix.selene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.adapter.SharePostAdapter;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.SharePostInfo;
import com.evnotix.selene.model.SharePostPageInfo;

import java.util.HashMap;
import java.util.List;

public class DynamicActivity extends BaseActivity implements View.OnClickListener
{
  /**
   * Task tag used both to start the fetch and to recognise its result; the scroll listener passes
   * the same text as a literal.
   */
  private static final String GETDYNAMIC="getDynamic";
  private View bottomLayout;
  private View photoView;
  private View localView;
  private View cancelView;
  private ImageView img;
  private TextView nameView;
  private ListView listView;
  private View footer;
  
  private List<SharePostInfo> dynamicList;
  private SharePostAdapter adapter;
  private long productId;
  private String productUrl;
  private String productName;
  private boolean isFromSelf;
  /**
   * Paging state: hasMore turns false once the last page has loaded, loadfinish is false while a
   * request is in flight, and page is the page the next background call will ask for.
   */
  private boolean hasMore=true;
  private boolean loadfinish=true;
  private int page=1;
  private void initView()
  {
    bottomLayout = findViewById(R.id.dynamic_bottomLayout);
    photoView = findViewById(R.id.dynamic_photo);
    localView = findViewById(R.id.dynamic_local);
    cancelView = findViewById(R.id.dynamic_cancel);
    img = (ImageView) findViewById(R.id.dynamic_img);
    nameView = (TextView) findViewById(R.id.dynamic_name);
    listView=(ListView) findViewById(R.id.dynamic_listView);
    listView.setOnScrollListener(new ScrollListener());
    // On older platform versions a footer may only be added before setAdapter; adding and removing
    // it here lets the scroll listener add it again after the adapter is set.
    footer= getLayoutInflater().inflate(R.layout.footer, null);
    listView.addFooterView(footer);
    listView.removeFooterView(footer);
    getTitleActionBar().setTitle("动态");
    getTitleActionBar().setUpListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        finish();
      }
    });
    getTitleActionBar().setLineRightListener(null);
    // The right-hand icon opens AddSharePostActivity for this product; setdata shows it only when
    // isFromSelf is true.
    getTitleActionBar().setImagesRight(R.drawable.photo_red, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(DynamicActivity.this,AddSharePostActivity.class);
        intent.putExtra("type", AddSharePostActivity.LOCAL_PIC);
        intent.putExtra("productId", productId);
        startActivity(intent);
      }
    });
    // Read once in onCreate, with 0 when the extra is absent; the other product extras are read in
    // setdata.
    productId=getIntent().getLongExtra("productId", 0);
  }

  private void setListener()
  {
    photoView.setOnClickListener(this);
    localView.setOnClickListener(this);
    cancelView.setOnClickListener(this);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id)
      {
      }
    });
  }

  private void setdata()
  {
    productUrl=getIntent().getStringExtra("productUrl");
    productName=getIntent().getStringExtra("productName");
    isFromSelf=getIntent().getBooleanExtra("isFromSelf", false);
    QwbApplication.getInstance().displayImage(productUrl,img);
    nameView.setText(productName);
    getTitleActionBar().setTitle(productName);
    if(isFromSelf){
      getTitleActionBar().getImagesRight().setVisibility(View.VISIBLE);
    }else{
      getTitleActionBar().getImagesRight().setVisibility(View.GONE);
    }
    
    // setdata runs from onResume, so every return to this screen re-reads the extras and fetches
    // page 1 again.
    executeAsyncTask(GETDYNAMIC);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dynamic);
    initView();
    setListener();
  }

  @Override
  public void onClick(View v)
  {
    // Both picture buttons open AddSharePostActivity with the same productId and differ only in
    // the type extra; cancel just hides the bottom layout.
    switch (v.getId())
    {
    case R.id.dynamic_photo:
      Intent intent = new Intent(this,AddSharePostActivity.class);
      intent.putExtra("type", AddSharePostActivity.LOCAL_PIC);
      intent.putExtra("productId", productId);
      startActivity(intent);
      break;
    case R.id.dynamic_local:
      Intent intent1 = new Intent(this,AddSharePostActivity.class);
      intent1.putExtra("type", AddSharePostActivity.PHOTO_PIC);
      intent1.putExtra("productId", productId);
      startActivity(intent1);
      break;
    case R.id.dynamic_cancel:
      bottomLayout.setVisibility(View.GONE);
      break;

    default:
      break;
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Paging restarts at page 1, and loadfinish is set false so scrolling cannot start a second
    // request before the page-1 answer arrives.
    page=1;
    hasMore=true;
    loadfinish=false;
    setdata();
  }
  
  @Override
  public void onAsyncTaskEnd(String tag, String task, Object[] data, Object result)
  {
    showLoading (false);
    super.onAsyncTaskEnd( tag, task, data, result );
    if(GETDYNAMIC.equals( task )){
      ExtJsonForm ejf = (ExtJsonForm) result;
      // Every answer clears the in-flight flag. An answered page drops the footer; a refused one
      // keeps it and is asked for again by the next scroll.
      loadfinish=true;
      if ( ejf.isSuccess() )
      {
        listView.removeFooterView(footer);
        Gson gson=new Gson();
        SharePostPageInfo pageInfo=gson.fromJson(ejf.getData().toString(), SharePostPageInfo.class);
        // The last page ends paging. For example, with totalPage 3 this happens once page 3 has
        // loaded.
        if(page==pageInfo.getTotalPage()){
          hasMore=false;
        }
        // An empty or missing list changes nothing, so the rows already shown stay. Page 1
        // replaces the data and builds a new adapter; later pages append to the same list and only
        // notify the adapter.
        if(pageInfo.getList()!=null && pageInfo.getList().size()>0){
          if(page==1){
            dynamicList=pageInfo.getList();
            adapter=new SharePostAdapter(this, dynamicList, productId);
            listView.setAdapter(adapter);
          }else{
            dynamicList.addAll(pageInfo.getList());
            adapter.notifyDataSetChanged();
          }
        }
      } else if (page > 1) {
        // Rolls back the increment the scroll listener made, so page again names the last page
        // that loaded; for example a refused page 3 leaves page at 2, and the next request is
        // again for 3.
        page--;
      }
    }
  }
  
  @Override
  public Object onAsyncTaskInBackground( String task, Object[] data )throws Exception
  {
    if(GETDYNAMIC.equals(task)){
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("productId", productId);
      // page is read here, after the scroll listener has already incremented it.
      params.put("page", page);
      return interfaceService.getDynamicList( getApplicationContext(), params,productId );
    }
    return super.onAsyncTaskInBackground( task, data );
  }

  @Override
  public void onAsyncTaskStart(String task, Object[] data)
  {
    super.onAsyncTaskStart( task, data );
    showLoading( true );
  }
  
  // Loads the next page when the list is scrolled to its end
  private final class ScrollListener implements AbsListView.OnScrollListener {
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
      Log.i("MainActivity", "onScroll(firstVisibleItem="+firstVisibleItem+",visibleItemCount="
          +visibleItemCount+",totalItemCount="+totalItemCount+")");
      // True when the last adapter position, footer included, is on screen; for example with 20
      // items and last visible position 19, 19+1 equals 20. onScroll fires many times during one
      // fling, so loadfinish is cleared first to let only one request start.
      if((listView.getLastVisiblePosition()+1)==totalItemCount && totalItemCount>0 && hasMore && loadfinish){
        loadfinish=false;
        // The footer is added once and takes no taps, so a tap on it opens nothing.
        if (listView.getFooterViewsCount() == 0) {
          listView.addFooterView(footer, null, false);
        }
        page++;
        executeAsyncTask("getDynamic");
      }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      Log.i("HomeFragment", "onScrollStateChanged(scrollState="+scrollState+")");
    }
  }
}
