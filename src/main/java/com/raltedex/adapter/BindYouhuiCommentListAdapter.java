/*
 * Shows a list of YouhuiComment rows, each with an optional title, the comment content, the user
 * name after a member label, and the creation time.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raltedex.entity.YouhuiComment;
import com.raltedex.o2o.cqcsdz.R;
import com.raltedex.utils.PullToRefreshListView;

import java.util.List;

public class BindYouhuiCommentListAdapter extends ArrayAdapter<YouhuiComment>{

	private Activity activity;
	public BindYouhuiCommentListAdapter(Activity activity,List<YouhuiComment> youhuiCommentList,PullToRefreshListView list){
		super(activity,0,youhuiCommentList);
		this.activity = activity;
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		View rowView = convertView;
		if(rowView ==null){
			rowView = activity.getLayoutInflater().inflate(R.layout.youhui_comment_item, null);
		}
		
		YouhuiComment youhuiComment = getItem(position);
		
		TextView youhuiTitle = (TextView) rowView.findViewById(R.id.youhui_title);
		youhuiTitle.setText(youhuiComment.getYouhui_title());
		// Visibility is set in both branches because a recycled row may still carry the previous
		// comment's state. A null or empty title hides the view.
		if(youhuiComment.getYouhui_title()!=null && !"".equals(youhuiComment.getYouhui_title())){
			youhuiTitle.setVisibility(View.VISIBLE);
		}
		else{
			youhuiTitle.setVisibility(View.GONE);
		}
		
		TextView dp_content = (TextView) rowView.findViewById(R.id.dp_content);
		dp_content.setText(youhuiComment.getContent());
		
		
		TextView dp_user_name = (TextView) rowView.findViewById(R.id.dp_user_name);
		// String concatenation turns a null user name into "会员:null".
		dp_user_name.setText("会员:"+youhuiComment.getUser_name());
		
		
		TextView dp_time = (TextView) rowView.findViewById(R.id.dp_time);
		dp_time.setText(youhuiComment.getCreate_time_format());
		
		return rowView;
	}
	
}
