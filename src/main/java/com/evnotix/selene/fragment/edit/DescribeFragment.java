package com.evnotix.selene.fragment.edit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotix.selene.R;
import com.evnotix.selene.activity.AddProductActivity;
import com.evnotix.selene.fragment.BaseFragment;

/**
 * 体验说明
 */
public class DescribeFragment extends BaseFragment {
    
    private View rootView;
    
    /** ImageView 返回图标 */
    private ImageView backImg;
    /** TextView 标题 */
    private TextView titleView;
    /** EditText 体验项目 */
    private EditText experienceProjectsView;
    /** EditText 小贴士 */
    private EditText tipsView;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is built only once and reused on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.describe_fragment, null);
            initView(rootView);
        }
        // A view can have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    
    private void initView(View v) {
        backImg = (ImageView) v.findViewById(R.id.images_back);
        backImg.setVisibility(View.VISIBLE);
        titleView = (TextView) v.findViewById(R.id.tv_title);
        experienceProjectsView = (EditText) v.findViewById(R.id.describeFragment_experienceProjects);
        tipsView = (EditText) v.findViewById(R.id.describeFragment_tips);
        titleView.setText("体验说明");
        backImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent data = new Intent(getActivity(), AddProductActivity.class);
                data.putExtra("experienceProjects", experienceProjectsView.getText().toString());
                data.putExtra("tips", tipsView.getText().toString());
                // Result code 3 tells the caller the extras are experienceProjects and tips.
                getActivity().setResult(AddProductActivity.RESULTCODE_DESCRIBE_OK, data);
                getActivity().finish();
            }
        });
        
    	 //判断是否是编辑，显示编辑文本框内容
        String experienceProjects;
        String tips;
		  // For an edit, the launching intent supplies the saved texts. For a new entry, both
		  // extras are absent and read as null.
		  experienceProjects  = getActivity()
	                 .getIntent().getStringExtra("experienceProjects");
		  tips  = getActivity()
	                 .getIntent().getStringExtra("tips");    
		  
		  experienceProjectsView.setText(experienceProjects);
		  tipsView.setText(tips);
    }
}
