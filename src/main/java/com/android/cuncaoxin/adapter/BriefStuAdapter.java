package com.android.cuncaoxin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.bean.StuBean;
import com.android.cuncaoxin.util.HttpUtil;

import java.util.List;

/** The student list: photo, name, number, sign-in count and today's signer. */
public class BriefStuAdapter extends BeanAdapter<StuBean> {

	public BriefStuAdapter(Context context, List<StuBean> list) {
		super(context, list, R.layout.item_brief_stu);
	}

	@Override
	protected void bind(View v, StuBean stu) {
		((TextView) v.findViewById(R.id.tv_name)).setText(stu.getName());
		((TextView) v.findViewById(R.id.tv_stu_no)).setText("学号：" + stu.getId());
		((TextView) v.findViewById(R.id.tv_attend)).setText("签到次数：" + stu.getSum());
		((TextView) v.findViewById(R.id.tv_comment)).setText(stu.getSigname());
		HttpUtil.setPicture(stu.getPhoto(), (ImageView) v.findViewById(R.id.iv_photo));
	}
}
