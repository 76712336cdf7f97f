/*
 * Base for fragments hosted by BatteryTestActivity, giving them a context, the host activity, a
 * fragment manager, a bundle and helpers that swap fragments in the layout_fragment_contanier
 * container. onAttach sets the context and host, and onActivityCreated sets the fragment manager,
 * so the navigation helpers work only after the host activity is created. Subclasses build their
 * view in onCreateFragmentView; its result is kept in mContentView and released in onDestroy. The
 * data-listener callbacks do nothing by default, and doInBackground returns null, so subclasses
 * override only the ones they use.
 */
package com.renvenix.batterytest.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.framework.common.ActivityPageManager;
import com.renvenix.framework.network.async.OnDataListener;
import com.renvenix.framework.network.http.HttpException;
import com.renvenix.framework.utils.NLog;

/**
 * 基础Fragment，所有的fragment都应该继承BaseFragment
 * 
 */
@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment implements OnDataListener {

	protected View mContentView;

	public Context mContext;
	/**
	 * The cast throws ClassCastException if the host activity is not a BatteryTestActivity.
	 */
	public BatteryTestActivity batteryTestActivity;
	protected FragmentManager fragmentManager;
	/**
	 * Arguments delivered by the navigation helpers through setBundle, in place of Fragment
	 * arguments.
	 */
	protected Bundle bundle;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		batteryTestActivity = (BatteryTestActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public abstract View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mContentView = onCreateFragmentView(inflater, container, savedInstanceState);
		return mContentView;
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onDestroyView() {
		super.onDestroyView();
		if (!isBaseActivity()) {
		}
	}

    /**
     * 释放视图引用
     */
	public void onDestroy() {
		super.onDestroy();

		// Hands the view tree to ActivityPageManager.unbindReferences before dropping the field.
		// After this mContentView is null, so later code must not rely on it.
		ActivityPageManager.unbindReferences(mContentView);
		mContentView = null;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * Fragment跳转
	 * 
	 * @param className
	 *            需要加载的Fragment完整名称
	 */
	public void replaceFragment(String className) {
		// Passes an empty bundle rather than null, so the target's getBundle is non-null. Through
		// the two-argument overload, the change also goes on the back stack.
		replaceFragment(className, new Bundle());
	}

	/**
	 * Fragment跳转，并添加到返回栈
	 * 
	 * @param className
	 *            需要加载的Fragment完整名称
	 */
	public void replaceFragment(String className, Bundle bundle) {
		replaceFragment(className, bundle, true);
	}

	/**
	 * Fragment跳转
	 * 
	 * @param className
	 *            需要加载的Fragment完整名称
	 * @param needBackStack
	 *            是否添加到返回栈
	 */
	public void replaceFragment(String className, Bundle bundle, boolean needBackStack) {
		// Looks up by tag, which is the class name at every commit, so an existing instance is
		// reused with the new bundle. fragmentManager is null until onActivityCreated, so calling
		// this earlier throws NullPointerException.
		Fragment fragment = fragmentManager.findFragmentByTag(className);
		NLog.i("BaseFragment", "Fragment Tag="+className);
		if (null == fragment) {
			fragment = Fragment.instantiate(mContext, className);
			NLog.i("BaseFragment", "Fragment is not find");
		} else {
			NLog.i("BaseFragment", "Fragment is  find");
		}
		((BaseFragment) fragment).setBundle(bundle);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.layout_fragment_contanier, fragment, className);
		if (needBackStack) {
			fragmentTransaction.addToBackStack(className);
		}
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * 当前Fragment移出堆栈 另一个Fragment加入堆栈
	 * 
	 * @param className
	 *            需要加载的Fragment完整名称
	 */
	public void deleteAndAddFragment(String className, Bundle bundle) {
		deleteAndAddFragment(className, bundle, false);
	}

	/**
	 * 当前Fragment移出堆栈 另一个Fragment加入堆栈
	 * 
	 * @param className
	 *            需要加载的Fragment完整名称
	 * @param needBackStack
	 *            是否添加到返回栈
	 */
	public void deleteAndAddFragment(String className, Bundle bundle, boolean needBackStack) {
		Fragment fragment = fragmentManager.findFragmentByTag(className);
		
		if (null == fragment) {
			fragment = Fragment.instantiate(mContext, className);
		} else {
			// Unlike replaceFragment, an existing instance is detached and a fresh one created, so
			// none of the old instance's fields carry over. For example, calling this with the
			// current fragment's own class shows a new copy of it.
			fragmentManager.beginTransaction().detach(fragment).commitAllowingStateLoss();
			fragment = Fragment.instantiate(mContext, className);
		}
		
		((BaseFragment) fragment).setBundle(bundle);
		
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.layout_fragment_contanier, fragment, className);
		if (needBackStack) {
			fragmentTransaction.addToBackStack(className);
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Always adds to the back stack and uses plain commit. That commit throws
	 * IllegalStateException if called after the host saved its state, unlike the variants that use
	 * commitAllowingStateLoss.
	 */
	public void replaceFragment(String className, Bundle bundle, int mode) {
		Fragment fragment = fragmentManager.findFragmentByTag(className);
		if (null == fragment) {
			fragment = Fragment.instantiate(mContext, className);
		}
		((BaseFragment) fragment).setBundle(bundle);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.layout_fragment_contanier, fragment, className);
		fragmentTransaction.addToBackStack(className);
		fragmentTransaction.commit();
	}

	public void replaceFragment(String className, int mode) {
		replaceFragment(className, new Bundle(), mode);
	}
	
	/**
	 * Forwards the flag to the four-argument overload, where it decides whether the change goes on
	 * the back stack.
	 */
	public void replaceFragment(String className, int mode,boolean b) {
		replaceFragment(className, new Bundle(), mode, b);
	}

	public void addFragment(String className) {
		addFragment(className, new Bundle());
	}

	public void addFragment(String className, Bundle bundle) {
		// Always creates a new instance, even if one with this tag exists, and replaces whatever
		// is in the container.
		Fragment fragment = Fragment.instantiate(mContext, className);
		((BaseFragment) fragment).setBundle(bundle);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.layout_fragment_contanier, fragment, className);
		fragmentTransaction.addToBackStack(className);
		fragmentTransaction.commit();
	}

	/**
	 * 回退
	 */
	public void popBackStack() {
		if (fragmentManager != null) {
			try {
				// Pops synchronously; an empty back stack just returns false. Exceptions, such as
				// popping after state was saved, are printed and swallowed.
				fragmentManager.popBackStackImmediate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void replaceFragment(String className, Bundle bundle, int mode,boolean isAnimator) {
		Fragment fragment = fragmentManager.findFragmentByTag(className);
		if (null == fragment) {
			fragment = Fragment.instantiate(mContext, className);
		}
		((BaseFragment) fragment).setBundle(bundle);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.layout_fragment_contanier, fragment, className);
		// The flag only controls the back-stack entry; no animation is set on the transaction.
		if (isAnimator) {
			fragmentTransaction.addToBackStack(className);
		}
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// This is the activity's manager, not a child manager, so every helper swaps fragments in
		// the activity's container rather than inside this fragment.
		fragmentManager = getActivity().getFragmentManager();
	}

	private boolean isBaseActivity() {
		if (getActivity() instanceof BaseActivity) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onSuccess(int requestId, Object result) {
	}

	@Override
	public void onFailure(int requestId, int errorCode, Object msg) {
	}

	@Override
	public Object doInBackground(int requestId) throws HttpException {
		return null;
	}
}
