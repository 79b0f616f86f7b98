package com.evnotix.selene.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.adapter.MyViewPagerAdapter;
import com.evnotix.selene.utils.FontUtil;
import com.evnotix.selene.volley.BitmapCache;
import com.evnotix.selene.widget.photozoo.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ImgShowActivity extends BaseActivity 
{
  private ViewPager myViewPager;
  private TextView pageIndicator;
  private List<View> myViewList = new ArrayList<View>();
  private List<String> urls = new ArrayList<String>();
  private RequestQueue mQueue;
  private ImageLoader imageLoader;

  private void initBar()
  {
    mQueue=Volley.newRequestQueue(this);
    // Each screen instance gets its own Volley request queue, and BitmapCache backs the loader's
    // memory cache.
    imageLoader=new ImageLoader(mQueue,new BitmapCache());
    getTitleActionBar().setUpListener( new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        finish();
      }
    } );
    getTitleActionBar().setTitle( "预览" );
  }

  private void initView()
  {
    myViewPager = (ViewPager) findViewById( R.id.imgShow_viewPager );
    pageIndicator = (TextView) findViewById( R.id.imgShow_pageIndicator );
    FontUtil.toNumFont( this, pageIndicator );
    // The urls extra must be present, since its size is read right away. With an empty list the
    // counter reads 1/0 and no adapter is set.
    urls = (List<String>) getIntent().getSerializableExtra( "urls" );
    pageIndicator.setText( "1/" + urls.size() );

    myViewList.clear();
    if ( urls.size() >= 1 )
    {
      for (int i = 0; i < urls.size(); i++)
      {
        PhotoView pv = new PhotoView(ImgShowActivity.this);
        pv.setBackgroundColor( Color.BLACK );
        pv.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        myViewList.add( pv );
        // Remote images go through Volley, local files through the application's image loader
        if(urls.get(i).startsWith("http")){
          // Shows default_picture while loading and default_picture_fail if the request fails.
          ImageLoader.ImageListener listener = ImageLoader.getImageListener(pv, R.drawable.default_picture, R.drawable.default_picture_fail);
          imageLoader.get(urls.get(i), listener);
        }else{
          QwbApplication.getInstance().displayImage( "file://"+urls.get( i ), pv );
        }
        
      }
      MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter( myViewList );
      myViewPager.setAdapter( myViewPagerAdapter );

      myViewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener()
      {
        @Override
        public void onPageSelected( int position )
        {
          int count = myViewList.size();
          // Positions are zero-based, so with three images position 2 shows 3/3.
          pageIndicator.setText( (position % count + 1) + "/" + count );
        }

        @Override
        public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
        {
        }

        @Override
        public void onPageScrollStateChanged( int state )
        {
        }
      } );
    }
  }

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.img_show );
    initBar();
    initView();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Each pause drops the bitmaps the universal image loader holds in memory; Volley's
    // BitmapCache is not touched here.
    com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
    System.gc();
  }
  
}
