/*
 * Signs merchant requests and sends them to the payment server, then passes the asynchronous
 * replies to the caller's callbacks. The Builder collects mchId and appId into the client params,
 * stores the private key, and calls HttpClient.init on build. Each API method takes its request's
 * Params and posts them to HttpClient.server() plus a path, adding a "sign" entry computed by
 * Signer.sign with the private key. It then enqueues a PayManager typed to the expected response
 * bean. A response code of "100000" means success. pay also routes a successful order to a
 * launcher or to PayH5Activity according to the product code.
 */
package com.lenovo.payplussdk.api;

import android.app.Activity;
import android.text.TextUtils;

import com.lenovo.payplussdk.alipay.AliPayLauncher;
import com.lenovo.payplussdk.bean.BackBean;
import com.lenovo.payplussdk.bean.SzfRechargeBean;
import com.lenovo.payplussdk.bean.TradeBean;
import com.lenovo.payplussdk.core.HttpClient;
import com.lenovo.payplussdk.core.Logger;
import com.lenovo.payplussdk.core.Params;
import com.lenovo.payplussdk.core.PayManager;
import com.lenovo.payplussdk.core.RequestBuilder;
import com.lenovo.payplussdk.core.Response;
import com.lenovo.payplussdk.core.Signer;
import com.lenovo.payplussdk.request.PayRequest;
import com.lenovo.payplussdk.request.QueryRequest;
import com.lenovo.payplussdk.request.RescissionRequest;
import com.lenovo.payplussdk.launch.PayLauncher;

public class PayPlusClient {
	public static final String TAG = "payplusSDK";
	/**
	 * Request code that PayH5Activity passes to startActivityForResult.
	 */
	public static final int INTENT_CODE = 200;
	/**
	 * Set only through Builder.privateKey, and given to Signer.sign for every request.
	 */
	private String privateKey;
	/**
	 * Holds the mchId and appId that the Builder collected.
	 */
	private Params clentParams;
	
	public Params getClentParams() {
		return clentParams;
	}

	public void setClentParams(Params clentParams) {
		this.clentParams = clentParams;
	}

	/**
	 * 创建订单api
	 * 
	 * @param context
	 *            当前activity
	 * @param request
	 *            接口请求参数
	 * @param plusCallBack
	 *            回调接口
	 */
	public void pay(final Activity context, final PayRequest request,
			final PayPlusCallBack plusCallBack) {

		// The signature is computed over param before the "sign" entry is added to the builder,
		// since the argument is evaluated first.
		Params param = request.getParams();
		RequestBuilder builder = HttpClient
				.post(HttpClient.server() + "v1/pay/trade")
				.params(param);
		builder.addParam("sign",
						Signer.sign(param, privateKey))
				.build()
				.enqueue(new PayManager<TradeBean>(TradeBean.class) {

			@Override
			public void onSuccess(Response resData) {
				super.onSuccess(resData);
				// A missing or wrongly typed bean ends the call with no callback at all.
				if (resData.bean == null || !(resData.bean instanceof TradeBean)) {
					return;
				}
				final TradeBean tradeBean = (TradeBean) resData.bean;
				// Only code "100000" counts as a created order; any other code goes to the else
				// branch.
				if (TextUtils.equals(tradeBean.code, "100000")) {
					// ALI_MB, 支付宝手机网站支付
					// ALI_SC,支付宝客服端支付
					// ALI_DK_MB, 支付宝手机网站支付（大客户）
					// ALI_DK_SC,支付宝客服端支付（大客户）
					// ------------------------------------------------------------------------------------
					// WX_MB, 微信手机网站支付
					// WX_SC,微信客户端支付
					// WX_DK_MB, 微信手机网站支付（大客户）
					// WX_DK_SC,微信客户端支付（大客户）
					// ------------------------------------------------------------------------------------
					// SZF,电易付
					final String productCode = request.getProductCode();

					// The ALI_MB and ALI_SC blocks call no onSucess here. ALI_MB leaves reporting
					// to PayH5Activity, and ALI_SC leaves it to the launcher.
					if (TextUtils.equals(productCode, ProductCode.ALI_MB
							.getType())
							|| TextUtils.equals(productCode,
									ProductCode.ALI_SC.getType())) {
						// AliPayLauncher.INIT is a single shared instance, so each pay call
						// overwrites its callback and request fields.
						AliPayLauncher launcher = AliPayLauncher.INIT;
						launcher.callback = plusCallBack;
						launcher.request = request;
						String aliProductCode = request.getProductCode();
						Logger.trace();
						if (TextUtils.equals(aliProductCode, ProductCode.ALI_MB.getType())) {
							// The static callback must be set before the activity starts, because
							// PayH5Activity reports only through it.
							PayH5Activity.setPlusCallBack(launcher.callback);
							PayH5Activity.startActivity(context, launcher.request.getProductCode(),
									launcher.request.getOrderId(), tradeBean.data);
						}
						if (TextUtils.equals(aliProductCode, ProductCode.ALI_SC.getType())) {
							launcher.payByClient(tradeBean.data);
						}

					}
					// For the ALI_DK and WX codes, onSucess fires right after the hand-off, before
					// any payment result, and carries the server msg and data.
					if (TextUtils.equals(productCode, ProductCode.ALI_DK_MB
							.getType())
							|| TextUtils.equals(productCode,
									ProductCode.ALI_DK_SC.getType())) {
						AliPayLauncher launcher = AliPayLauncher.INIT;
						launcher.callback = plusCallBack;
						launcher.request = request;
						Logger.trace();
						String aliProductCode = request.getProductCode();
						if (TextUtils.equals(aliProductCode, ProductCode.ALI_DK_MB.getType())) {
							// payByWeb is called statically with the context, while ALI_DK_SC goes
							// through the shared launcher instance.
							AliPayLauncher.payByWeb(context, tradeBean.data);
						}
						if (TextUtils.equals(aliProductCode, ProductCode.ALI_DK_SC.getType())) {
							launcher.payByClient(tradeBean.data);
						}
						plusCallBack.onSucess(request.getOrderId(),
								tradeBean.msg, tradeBean.data);
					}

					if (TextUtils.equals(productCode, ProductCode.WX_MB
							.getType())
							|| TextUtils.equals(productCode,
									ProductCode.WX_SC.getType())) {

						// PayLauncher.INIT is also shared, and only its callback is set here
						// before start receives the request and trade data.
						PayLauncher launcher = PayLauncher.INIT;
						launcher.callback = plusCallBack;
						launcher.start(context, request, tradeBean.data);
						plusCallBack.onSucess(request.getOrderId(),
								tradeBean.msg, tradeBean.data);

					}
					if (TextUtils.equals(productCode, ProductCode.WX_DK_MB
							.getType())
							|| TextUtils.equals(productCode,
									ProductCode.WX_DK_SC.getType())) {

						// This block is the same as the WX_MB/WX_SC block above, with the same
						// calls in the same order.
						PayLauncher launcher = PayLauncher.INIT;
						launcher.callback = plusCallBack;
						launcher.start(context, request, tradeBean.data);
						plusCallBack.onSucess(request.getOrderId(),
								tradeBean.msg, tradeBean.data);
					}

					// SZF starts no launcher; the caller gets the trade data through onSucess and
					// finishes the payment itself.
					if (TextUtils.equals(productCode, ProductCode.SZF.getType())) {
						plusCallBack.onSucess(request.getOrderId(),
								tradeBean.msg, tradeBean.data);
					}

				} else {
					// A failure code with an empty msg produces no callback.
					if (!TextUtils.isEmpty(tradeBean.msg)) {
						new StringBuilder().append(tradeBean.msg).append(" : ").append(tradeBean.data);
						Logger.error();
						plusCallBack.onFailed(request.getOrderId(),
								tradeBean.msg, tradeBean.data);
					}
				}

			}

			@Override
			public void onError(Response resData) {
				// Network errors go to PayManager and are then reported to the caller as a failure.
				super.onError(resData);
				// A network failure is reported with the order id as the code, "network error" as
				// the message, and the raw response as the data.
				plusCallBack.onFailed(request.getOrderId(), "network error",
						resData.rawData);

			}
		});

	}

	/**
	 * 电易付充值面额查询
	 */
	public void szfRechargeUrl(String appId, String mchId, String nonceStr,
			final PayPlusCallBack plusCallBack) {

		// Builds its own params from the arguments, with signType fixed to "RSA2" and version to
		// "1.0", instead of taking a request object.
		Params params = new Params();
		params.add("appId", appId);
		params.add("mchId", mchId);
		params.add("nonceStr", nonceStr);
		params.add("signType", "RSA2");
		params.add("version", "1.0");
		RequestBuilder builder = HttpClient.post(HttpClient.server() + "v1/config/szf/recharge")
				.params(params);
		builder.addParam("sign",
						Signer.sign(params, privateKey)).build()
				.enqueue(new PayManager<SzfRechargeBean>(SzfRechargeBean.class) {

			@Override
			public void onSuccess(Response resData) {
				super.onSuccess(resData);
				Logger.error();
				if (resData.bean == null
						|| !(resData.bean instanceof SzfRechargeBean)) {
					return;
				}
				final SzfRechargeBean reChangeBean = (SzfRechargeBean) resData.bean;

				if (TextUtils.equals(reChangeBean.code, "100000")) {
					// On success the caller gets both the raw response text and the parsed list of
					// amounts.
					plusCallBack.onSzfRechange(resData.rawData,
							reChangeBean.rechargeBeans);
				} else {
					if (!TextUtils.isEmpty(reChangeBean.msg)) {
						new StringBuilder().append(reChangeBean.msg).append(" : ").append(resData.rawData);
						Logger.error();
						// Unlike pay, the failure callback here receives the server code as its
						// first argument, not an order id.
						plusCallBack.onFailed(reChangeBean.code,
								reChangeBean.msg, resData.rawData);
					}
				}

			}

			@Override
			public void onError(Response resData) {
				// Network errors reach only PayManager's handling; the caller's callback is not
				// called.
				super.onError(resData);

			}
		});

	}

	/**
	 * 查询订单 回调接口
	 * 
	 * @param queryRequest
	 *            查询订单参数
	 * @param queryCallBack
	 *            回调接口
	 */
	public void payQuery(QueryRequest queryRequest, final QueryCallBack queryCallBack) {

		// Whenever a BackBean is parsed, exactly one of onSucess or onFailed is called, with the
		// raw response as data.
		Params param = queryRequest.getParams();
		RequestBuilder builder = HttpClient
				.post(HttpClient.server() + "v1/pay/query")
				.params(param);
		builder.addParam("sign",
						Signer.sign(param, privateKey))
				.build()
				.enqueue(new PayManager<BackBean>(BackBean.class) {

			@Override
			public void onSuccess(Response resData) {
				super.onSuccess(resData);
				if (resData.bean == null
						|| !(resData.bean instanceof BackBean)) {
					return;
				}
				final BackBean backBean = (BackBean) resData.bean;
				if (TextUtils.equals(backBean.code, "100000")) {
					queryCallBack.onSucess(backBean.code, backBean.msg,
							resData.rawData);
				} else {
					queryCallBack.onFailed(backBean.code, backBean.msg,
							resData.rawData);
				}

			}

			@Override
			public void onError(Response resData) {
				// As in szfRechargeUrl, a network error calls no method on queryCallBack.
				super.onError(resData);

			}
		});

	}

	/**
	 * 撤销订单 cancel 接口
	 * 
	 * @param rescissionRequest
	 *            撤销订单参数
	 * @param callBack
	 *            回调接口
	 */
	public void rescission(RescissionRequest rescissionRequest, final RescissionCallBack callBack) {

		// Follows the same flow as payQuery, but posts to the rescission path and reports to a
		// RescissionCallBack.
		Params param = rescissionRequest.getParams();
		RequestBuilder builder = HttpClient
				.post(HttpClient.server() + "v1/pay/rescission")
				.params(param);
		builder.addParam("sign", Signer.sign(param, privateKey)).build()
				.enqueue(new PayManager<BackBean>(BackBean.class) {

			@Override
			public void onSuccess(Response resData) {
				super.onSuccess(resData);
				if (resData.bean == null
						|| !(resData.bean instanceof BackBean)) {
					return;
				}
				final BackBean backBean = (BackBean) resData.bean;
				if (TextUtils.equals(backBean.code, "100000")) {
					callBack.onSucess(backBean.code, backBean.msg,
							resData.rawData);
				} else {
					callBack.onFailed(backBean.code, backBean.msg,
							resData.rawData);
				}

			}

			@Override
			public void onError(Response resData) {
				super.onError(resData);

			}
		});

	}

	/**
	 * Builder
	 */
	public static class Builder {

		/**
		 * The Builder creates one client up front and fills it in, so each call to build returns
		 * that same instance.
		 */
		private PayPlusClient payPlusClient;
		private Params params;

		public Builder() {
			payPlusClient = new PayPlusClient();
			params = new Params();
		}

		/**
		 * 商户号
		 * 
		 * @param mchId
		 */
		public Builder mchId(final String mchId) {
			params.add("mchId", mchId);
			return this;
		}

		/**
		 * 开放应用ID
		 * 
		 * @param appId
		 */
		public Builder appId(final String appId) {
			params.add("appId", appId);
			return this;
		}

		/**
		 * RSA2密钥 请妥善保存好
		 * 
		 * @param privateKey
		 */
		public Builder privateKey(final String privateKey) {
			// Written straight into the client's private field, which the enclosing class lets
			// this nested class reach.
			payPlusClient.privateKey = privateKey;
			return this;
		}

		public PayPlusClient build() {
			payPlusClient.setClentParams(params);
			// HttpClient.init runs on every build call.
			HttpClient.init();
			return payPlusClient;
		}
	}

}
