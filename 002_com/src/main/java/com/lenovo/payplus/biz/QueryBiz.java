/*
 * Polls the server for an order's payment status and reports the outcome through a
 * QueryResultBack. pollingQuery first releases any earlier poll. It then either starts a
 * PollingTimer at once, or for the QR path posts one to the main looper to start after 5000 ms.
 * Each tick pauses the timer and runs one query; the timer is cancelled on success and resumed on
 * error. When the timer finishes without a success, the last error status is reported. Both paths
 * share the timer, handler, runnable, isSuccess and orderState, which is why every new poll calls
 * release first.
 */
package com.lenovo.payplus.biz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.payplus.WeixinInstallChecker;
import com.lenovo.payplus.bean.QueryResultBean;
import com.lenovo.payplus.callback.QueryResultBack;
import com.lenovo.payplus.charge.Order;
import com.lenovo.payplus.uitils.LogUtil;
import com.lenovo.pop.http.PayManager;
import com.lenovo.pop.http.PollingTimer;
import com.lenovo.pop.http.RequestBuilder;
import com.lenovo.pop.http.Response;
import com.lenovo.pop.util.ResourceProxy2;

public enum QueryBiz {
	INIT;

	private PollingTimer pauseCount;
	private Handler mHandler;
	private Runnable mRunnable;

	/**
	 * A successful query sets this so onFinish skips the error report; onFinish and release clear
	 * it.
	 */
	public volatile boolean isSuccess;
	/**
	 * Holds the status from the latest failed query for onFinish to report; release resets it to
	 * 0.
	 */
	private int orderState = 0;

	/**
	 * 轮询查询支付状态
	 */
	public final void pollingQuery(final Activity activity, final Order request,boolean pArg,final QueryResultBack resultBack) {
		release();
		if(pArg){
			pollingQr(activity, request, resultBack);
		}else{
			pollingNormal(activity, request, resultBack);
		}

	}

	/**
	 * 查询支付结果
	 */
	private void queryPayResult(final Activity activity, final Order request,
			final QueryResultBack resultBack) {
		// Checks status once by transID. orderStatus 1 maps to the success string, 2 to the
		// query-error string, and any other value or a missing body to the failed string; every
		// error uses status 1.
		RequestBuilder
				.create(WeixinInstallChecker.queryUrl())
				.param("transID",
						request.result.transID)
				.responseKey("body")
				.enqueue(new PayManager<QueryResultBean>(QueryResultBean.class) {
							@Override
							public void onSuccess(Response response) {
								// If data is missing or of the wrong type, the error callback runs
								// so a paused poller resumes.
								if (response.data != null
										&& response.data  instanceof  QueryResultBean) {
									final QueryResultBean result = (QueryResultBean) response.data;
									if (result.body != null
											&& result.body.orderStatus == 1) {
										resultBack.onSuccess(
												request.getCpOrderId(),
												activity.getString(ResourceProxy2.getStringId(activity,
														"com_lenovo_lsf_pay_charge_success")));
									} else if (result.body != null
											&& result.body.orderStatus == 2) {
										resultBack.onError(
												request.getCpOrderId(),
												1,
												activity.getString(ResourceProxy2.getStringId(activity,
														"com_lenovo_lsf_charge_query_error")));
									} else {
										resultBack.onError(
												request.getCpOrderId(),
												1,
												activity.getString(ResourceProxy2.getStringId(activity,
														"com_lenovo_lsf_charge_failed")));
									}
								} else {
									resultBack.onError(request.getCpOrderId(),
											1, "");
								}
							}

							@Override
							public void onError(Response response) {
								// A transport failure logs its message, then reports status 1 with
								// an empty message.
								LogUtil.i("doPay", "---doPay onError----"
										+ response.message);
								resultBack.onError(request.getCpOrderId(),
										1, "");
							}
						});
	}

	private void pollingNormal(final Activity activity, final Order request,
			final QueryResultBack resultBack) {
		pauseCount = new PollingTimer(
				3,
				2000L, false) {
			/**
			 * 每个间隔查询一次，查询期间暂停计时
			 */
			public void onTick(int count) {
				// The timer is paused before the request goes out, and the query's callback later
				// cancels or resumes it.
				if (null != pauseCount) {
					pauseCount.pause();
				}
				queryPayResult(activity, request, new QueryResultBack() {
					@Override
					public void onSuccess(String cpOrderId, String message) {
						resultBack.onSuccess(cpOrderId, message);
						isSuccess = true;
						if (null != pauseCount) {
							pauseCount.cancel();
						}
					}

					@Override
					public void onError(String cpOrderId, int orderStatus,
							String message) {
						 // Each error overwrites orderState, so onFinish reports the most recent
						 // status.
						 orderState = orderStatus;  
						if (null != pauseCount) {
							pauseCount.resume();
						}
					}
				});

			}

			/**
			 * Callback fired when timer is finished
			 */
			public void onFinish() {
				// After a success, this branch clears the flag so the next poll starts false.
				// Otherwise the last error status reaches the caller with an empty message.
				if (!isSuccess) {
					resultBack.onError(request.getCpOrderId(),
							orderState, "");
				} else {
					isSuccess = false;
				}
			}
		};
		if (null != pauseCount) {
			pauseCount.start();
		}
	}

	/**
	 * 扫码查询支付状态，5秒后开始查询
	 */
	private void pollingQr(final Activity activity,final Order request,final QueryResultBack resultBack) {
			// Runs after release, so a new handler and runnable replace the cleared ones. release
			// can still remove the runnable if it has not yet started.
			mHandler = new Handler(Looper.getMainLooper());
			mRunnable = new Runnable() {
				@Override
				public void run() {
					// Uses the same tick and finish logic as pollingNormal, with arguments 60 and
					// 3000L instead of 3 and 2000L.
					pauseCount = new PollingTimer(
							60,
							3000L, false) {
						/**
						 * 每个间隔查询一次，查询期间暂停计时
						 */
						public void onTick(int count) {
							if (null != pauseCount) {
								pauseCount.pause();
							}
							
							queryPayResult(activity, request, new QueryResultBack() {
										@Override
										public void onSuccess(String cpOrderId, String message) {
											resultBack.onSuccess(cpOrderId, message);
											isSuccess = true;
											if (null != pauseCount) {
												pauseCount.cancel();
											}
										}

										@Override
										public void onError(String cpOrderId, int orderStatus,
												String message) {       
											 orderState = orderStatus;
											if (null != pauseCount) {
												pauseCount.resume();
											}
										}
									});

						}

						/**
						 * Callback fired when timer is
						 * finished
						 */
						public void onFinish() {
							if (!isSuccess) {
								resultBack.onError(request.getCpOrderId(),
										orderState, "");
							} else {
								isSuccess = false;
							}
						}
					};
					if (null != pauseCount) {
						pauseCount.start();
					}
				}
			};
			mHandler.postDelayed(mRunnable,
					5000L);

	}

	/**
	 * Cancels and drops any timer, removes a QR poll that has not started yet, and resets
	 * orderState. With nothing running, only orderState changes.
	 */
	public final void release() {
		if (pauseCount != null) {
			pauseCount.cancel();
			// isSuccess is cleared only when a timer existed.
			isSuccess = false;
			pauseCount = null;
		}
		if (null != mHandler && null != mRunnable) {
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
			mHandler = null;
		}
		orderState = 0;
	}

}
