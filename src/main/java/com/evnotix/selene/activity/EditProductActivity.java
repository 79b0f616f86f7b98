/*
 * Opens an editing screen that shows one of five fragments, chosen by the type extra, in a single
 * content container. The transaction is begun when the activity object is created and committed at
 * most once in initView.
 */
package com.evnotix.selene.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evnotix.selene.R;
import com.evnotix.selene.fragment.edit.AddressFragment;
import com.evnotix.selene.fragment.edit.DescribeFragment;
import com.evnotix.selene.fragment.edit.PhotoFragment;
import com.evnotix.selene.fragment.edit.StokenFragment;
import com.evnotix.selene.fragment.edit.TitleFragment;

public class EditProductActivity extends BaseActivity
{
  public static String TYPE_PHOTO="photo";
  public static String TYPE_TITLE="title";
  public static String TYPE_ADDRESS="address";
  public static String TYPE_DESCRIBE="Describe";
  public static String TYPE_STOKEN="stoken";
  @SuppressLint("CommitTransaction")
  FragmentTransaction _trans = getSupportFragmentManager().beginTransaction();
  private void initView()
  {
    // Matching is exact and case-sensitive, so the describe type must be passed as Describe with a
    // capital D.
    String type = getIntent().getStringExtra("type");
    if(TYPE_PHOTO.equals(type)){
      _trans.replace( R.id.editProduct_contentLayout, new PhotoFragment() );
      _trans.commit();
    }else if(TYPE_TITLE.equals( type )){
      _trans.replace( R.id.editProduct_contentLayout, new TitleFragment() );
      _trans.commit();
    }else if(TYPE_ADDRESS.equals( type )){
      _trans.replace( R.id.editProduct_contentLayout, new AddressFragment() );
      _trans.commit();
    }else if(TYPE_DESCRIBE.equals( type )){
      _trans.replace( R.id.editProduct_contentLayout, new DescribeFragment() );
      _trans.commit();
    }else if(TYPE_STOKEN.equals( type )){
      _trans.replace( R.id.editProduct_contentLayout, new StokenFragment() );
      _trans.commit();
    }
  }
  
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView(R.layout.edit_product);
    initView();
  }
  
}
