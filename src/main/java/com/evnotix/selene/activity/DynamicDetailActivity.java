/*
 * Fetches the detail of one share post in the background, using postId and productId taken from
 * the launching intent, and toggles the loading indicator around the request. onCreate reads the
 * ids first, then starts the getDynamicDetail task, and the result is parsed with Gson when the
 * server reports success.
 */
package com.evnotix.selene.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.SharePostInfo;

public class DynamicDetailActivity extends BaseActivity
{
  private static final String GETDYNAMICDETAIL="getDynamicDetail";
  private long postId;
  private long productId;
  private void initView()
  {
    // postId arrives as a string extra and is parsed to a long; a missing or non-numeric value
    // throws here, before any request starts.
    postId = Long.valueOf(getIntent().getStringExtra("postId"));
    productId = getIntent().getLongExtra("productId", 0);
  }
  
  private void setData()
  {
    executeAsyncTask(GETDYNAMICDETAIL);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate( savedInstanceState );
    initView();
    setData();
  }
  
  @Override
  public void onAsyncTaskEnd(String tag, String task, Object[] data, Object result)
  {
    super.onAsyncTaskEnd( tag, task, data, result );
    showLoading(false);
    if(GETDYNAMICDETAIL.equals( task )){
      ExtJsonForm ejf = (ExtJsonForm) result;
      if ( ejf.isSuccess() )
      {
        Gson gson=new Gson();
        SharePostInfo postInfo=gson.fromJson(ejf.getData(), SharePostInfo.class);
      }
    }
  }
  
  @Override
  public Object onAsyncTaskInBackground( String task, Object[] data )throws Exception
  {
    if(GETDYNAMICDETAIL.equals( task )){
      return interfaceService.getDynamicDetail(getApplicationContext(), null,productId, postId);
    }
    return super.onAsyncTaskInBackground( task, data );
  }
  
  @Override
  public void onAsyncTaskStart( String task, Object[] data )
  {
    super.onAsyncTaskStart( task, data );
    showLoading(true);
  }
  
}
