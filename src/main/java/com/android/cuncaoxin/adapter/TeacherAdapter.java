package com.android.cuncaoxin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cuncaoshuo.R;
import com.android.cuncaoxin.bean.TeacherBean;
import com.android.cuncaoxin.util.HttpUtil;

import java.util.List;

/** The teacher list: photo, name, signature and phone. */
public class TeacherAdapter extends BeanAdapter<TeacherBean> {

	public TeacherAdapter(Context context, List<TeacherBean> list) {
		super(context, list, R.layout.item_brief_teacher);
	}

	@Override
	protected void bind(View v, TeacherBean teacher) {
		((TextView) v.findViewById(R.id.tv_name)).setText(teacher.getName());
		((TextView) v.findViewById(R.id.signature)).setText(teacher.getSignature());
		((TextView) v.findViewById(R.id.tv_phone)).setText(teacher.getTel());
		HttpUtil.setPicture(teacher.getPhoto(), (ImageView) v.findViewById(R.id.iv_photo));
	}
}
