package com.android.cuncaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** A list of beans, each shown on one inflated item layout that bind() fills. */
abstract class BeanAdapter<T> extends BaseAdapter {

	private final Context context;
	private final List<T> list;
	private final int layout;

	BeanAdapter(Context context, List<T> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(layout, parent, false);
		bind(v, list.get(position));
		return v;
	}

	protected abstract void bind(View v, T bean);
}
