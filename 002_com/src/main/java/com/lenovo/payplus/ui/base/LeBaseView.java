/*
 * Wraps an inflated layout so it can be attached to and detached from a parent ViewGroup as a
 * unit. A subclass supplies initView, which runs only after contentView has been added to a
 * parent, so lookups through findView there see the attached hierarchy. parentView comes from a
 * constructor or from addToParent(ViewGroup). While parentView or contentView is null, remove and
 * the other addToParent overloads do nothing.
 */
package com.lenovo.payplus.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.lenovo.payplus.uitils.ResourceProxy;

public abstract  class LeBaseView {

	ViewGroup parentView;
	public Context mContext;
	public View contentView;
	/**
	 * Inflated with no root, so the layout's top-level layout attributes are not applied; addView
	 * later supplies default params or the ones passed in.
	 */
	public void setContentView(int res){
		 contentView = LayoutInflater.from(mContext).inflate(res, null);
	}
	
	public void setContentView(View v){
		 contentView = v;
	}
	
	public LeBaseView(Context context, ViewGroup vg) {
		super();
		this.parentView = vg;
		this.mContext = context;
	}
		
	public LeBaseView(Context context,ViewGroup vg,int layout){
		parentView = vg;
		mContext = context;
		contentView = LayoutInflater.from(mContext).inflate(layout, null);
	}

	/**
	 * Leaves parentView null, so of the attach methods only addToParent(ViewGroup) can attach this
	 * view.
	 */
	public LeBaseView(Context context, int layout) {
		mContext = context;
		contentView = LayoutInflater.from(mContext).inflate(layout, null);
	}
	
	/**
	 * Calling an addToParent again without remove adds a view that already has a parent, which
	 * ViewGroup rejects with an IllegalStateException. initView also runs again on each successful
	 * attach.
	 */
	public void addToParent() {
		if (parentView != null && contentView != null) {
			parentView.addView(contentView);
			// swallow clicks so they don't reach views underneath
			contentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			initView();

		}
	}
	
	public void addToParent(ViewGroup vg) {
		if (vg != null && contentView != null) {
			parentView = vg;
			this.parentView.addView(contentView);
			contentView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			initView();

		}
	}

	public void addToParent(ViewGroup.LayoutParams lp) {
		if (parentView != null && contentView != null) {
			parentView.addView(contentView, lp);
			contentView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			initView();

		}
	}

	public abstract void initView();

	public void remove() {
		if (parentView != null && contentView != null) {
			parentView.removeView(contentView);
			onRemove();

		}
	}

	public void onRemove() {

	}

	public View getContentView() {
		return contentView;
	}

	public Context getContext() {
		return mContext;
	}
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) contentView.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(String name) {
		return (T) contentView.findViewById(ResourceProxy.getId(mContext, name));
	}

}
