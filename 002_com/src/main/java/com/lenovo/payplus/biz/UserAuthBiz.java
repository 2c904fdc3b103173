/*
 * Requests a user's authentication data for an auth name, using parameters built by
 * UserAuthRequest. The parsed UserAuthBean or the error response goes to the callback, which may
 * be null. doCheckRealName passes real-name checking to UserAuthManager's SDK check.
 */
package com.lenovo.payplus.biz;

import android.app.Activity;
import android.content.Context;

import com.lenovo.lsf.lenovoid.api.OnAuthVerifyListener;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.payplus.WeixinInstallChecker;
import com.lenovo.payplus.bean.UserAuthBean;
import com.lenovo.payplus.callback.UserInfoCallBack;
import com.lenovo.payplus.charge.UserAuthRequest;
import com.lenovo.payplus.uitils.LogUtil;
import com.lenovo.pop.http.PayManager;
import com.lenovo.pop.http.RequestBuilder;
import com.lenovo.pop.http.Response;

public enum UserAuthBiz {
	INIT;
	/**
	 * 获取用户认证信息
	 */
	public final void getUserAuth(final Activity activity,String authName, final UserInfoCallBack  userCallBack) {

		UserAuthRequest userAuthRequest = new UserAuthRequest();
		userAuthRequest.setAuthName(authName);

		RequestBuilder.create(WeixinInstallChecker.userAuthUrl())
        .params(userAuthRequest.build())
        .responseKey("body")
        .enqueue(new PayManager<UserAuthBean>(UserAuthBean.class) {
					@Override
					public void onSuccess(Response response) {

						// A reply without a UserAuthBean goes to onError like a transport failure;
						// a null callback only skips delivery.
						if (response.data != null && response.data instanceof UserAuthBean) {
							final UserAuthBean resultBean = (UserAuthBean) response.data;
							if (userCallBack != null) {
								userCallBack.onSuccess(response, resultBean);
							}
						}else{
							if (userCallBack != null) {
								userCallBack.onError(response);
							}
						}
						// This log runs after the callback, whichever branch was taken.
						LogUtil.i("getUserBalance", "getResult = " + response.data);

					}

					@Override
					public void onError(Response response) {
						LogUtil.i("getUserBalance", "---getUserBalance onError----");
						if (userCallBack != null) {
							userCallBack.onError(response);
						}
					}
				});
	}
	
	public final void doCheckRealName(final Context context, final  String authName, final OnAuthVerifyListener authListener) {
		LogUtil.i("initSdk", "-----UserAuthBiz--doCheckRealName-------start---");
		// The outcome arrives through authListener; the method itself returns nothing.
		UserAuthManager.getInstance().checkRealAuthBySDK(context, authName, 2, authListener);
	    
	}

}
