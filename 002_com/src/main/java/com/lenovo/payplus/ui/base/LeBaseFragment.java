/*
 * Subclasses call contentViewTag and paramsSerializable before commit, which replaces whatever is
 * in the container with this fragment under tag. When the view is created, the stored layout is
 * inflated, then initView and applyTheme run on it. findView looks up ids by name within that
 * view. remove takes the fragment out and always calls onRemove.
 */
package com.lenovo.payplus.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.payplus.uitils.ResourceProxy;

import java.io.Serializable;

/**
 * A cashier screen: its layout and tag, its arguments, and committing it into a container of the
 * host Activity. initView runs once the layout is inflated.
 */
public abstract class LeBaseFragment extends Fragment {
	private int layout;
	private String tag;
	protected View contentView;

	public void contentViewTag(int layout, String tag) {
		this.layout = layout;
		this.tag = tag;
	}

	public void paramsSerializable(String key, Serializable value) {
		// Reuses existing arguments, so repeated calls add keys instead of replacing earlier ones.
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		args.putSerializable(key, value);
		setArguments(args);
	}

	public void commit(Context context, int containerId) {
		((Activity) context).getFragmentManager().beginTransaction().replace(containerId, this, tag).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// layout must already be set by contentViewTag. attachToRoot is false because the
		// framework adds the returned view itself.
		contentView = inflater.inflate(layout, container, false);
		initView();
		applyTheme();
		return contentView;
	}

	public View findView(String name) {
		return contentView.findViewById(ResourceProxy.getId(getActivity(), name));
	}

	public abstract void initView();

	public abstract void applyTheme();

	/**
	 * Called when the screen is taken out of its host.
	 */
	public void onRemove() {
	}

	/**
	 * True when the screen has handled the back key itself.
	 */
	public boolean onBackPressed() {
		return false;
	}

	public void remove(Activity activity) {
		// No transaction is made for a finishing Activity or a fragment that isn't added, but
		// onRemove still runs. commitAllowingStateLoss lets the removal go through even after the
		// state is saved.
		if (activity != null && !activity.isFinishing() && isAdded()) {
			activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
		onRemove();
	}
}
