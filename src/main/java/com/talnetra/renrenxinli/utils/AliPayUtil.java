/*
 * Builds an Alipay mobile payment request from a Product, signs it with RSA and runs the SDK
 * payment on a background thread. pay forwards to payByApi, which calls getNewOrderInfo for the
 * quoted key=value order string. It then appends the URL-encoded signature and the sign type, and
 * posts the SDK's result string to the caller's Handler with the given what code.
 */
package com.talnetra.renrenxinli.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.android.Product;
import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;

import me.joesupper.core.util.StringUtils;

public final class AliPayUtil {
	/*
	 * 支付宝参数
	 */
	public static final class AlipayProduct {
		// 商户PID
		public static final String PID = "YOUR_ALIPAY_PARTNER_ID";
		// 商户私钥
		public static final String PRIVATE = "YOUR_RSA_PRIVATE_KEY";
		// 支付宝公钥
		public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoSMGkS/47pCOOy2uUphuu1yhbaWn6RFtCT1cOoreticuRGPaYm1k+L+eSCMpDdmddiM8ZAKA5d+CI7AwLdozROQBsA/rP/WRJ7nA9f67W99XtwULTdUEheYBRbXwFjZkd0rAYcAYGX0mYgmRr5FCVcEE8A/oVG2BnDPXlHT8rCQIDAQAB";

	}

	/**
	 * 提交支付
	 * 
	 * @param activity
	 *            当前页面
	 * @param product
	 *            支付订单信息
	 * @param mHandler
	 *            回调Handler
	 * @param what
	 *            回调码
	 */
	public static void pay(Activity activity, Product product, Handler mHandler, int what,final String pid) {
		payByApi(activity, product, mHandler, what,pid);
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public static void payByApi(final Activity activity, Product product, final Handler mHandler, final int what,
			final String pid) {

		// 完整的符合支付宝参数规范的订单信息
		try {

			// Signing covers exactly the order string; the sign and sign_type pairs are appended
			// afterwards, so they are not part of the signed text.
			String info = getNewOrderInfo(product,pid);
			String sign = SignUtils.sign(info, AlipayProduct.PRIVATE);
			sign = URLEncoder.encode(sign, "UTF-8");
			info += "&sign=\"" + sign + "\"&" + getSignType();

			final String orderInfo = info;
			
			Log.i("ExternalPartner", "start payByApi");
			// PayTask.pay runs on a new thread; the result reaches the caller only as a Message on
			// mHandler, with obj holding the raw result string.
			new Thread() {
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(activity);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(orderInfo);

					Message msg = new Message();
					msg.what = what;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}.start();

		} catch (Exception e) {
			// If building or signing fails, the error is only logged and no message is sent, so
			// the handler never hears back.
			Log.d("debug", e.toString());
		}
	}

	/**
	 * 生成订单信息 支付宝合作者身份ID
	 * 
	 * @return
	 */
	private static String getNewOrderInfo(Product product,final String PID) {
		Log.d("test", "return url: " + product.getReturn_url());
		Log.d("test", "notify url: " + product.getNotify_url());
		StringBuilder sb = new StringBuilder();

		// Each pair is written as key="value" and joined by &. For example, pid P1 and trade
		// number T9 start the string as partner="P1"&out_trade_no="T9". The same pid also fills
		// seller_id.
		sb.append("partner=\"");
		sb.append(PID);
		sb.append("\"");

		/**
		 * 商户订单号
		 */
		sb.append("&out_trade_no=\"");
		sb.append(product.getTradeNo());
		sb.append("\"");

		/**
		 * 商品的标题/交易标题/订单标题/订单关键字等。
		 */
		sb.append("&subject=\"");
		sb.append(product.getSubject());
		sb.append("\"");

		/**
		 * 对交易或商品的描述。
		 */
		sb.append("&body=\"");
		sb.append(product.getBody());
		sb.append("\"");

		/**
		 * 商品的总金额。
		 */
		sb.append("&total_fee=\"");
		sb.append(product.getPrice());
		sb.append("\"");

		/**
		 * 客户端的异步通知url
		 */
		sb.append("&notify_url=\"");
		// URLs are URL-encoded so that characters like & or quotes inside them cannot break the
		// quoted pair format.
		sb.append(URLEncoder.encode(product.getNotify_url()));
		sb.append("\"");

		/**
		 * 接口名称，固定值。
		 */
		sb.append("&service=\"mobile.securitypay.pay");
		sb.append("\"");

		/**
		 * 参数编码，固定值。
		 */
		sb.append("&_input_charset=\"UTF-8");
		sb.append("\"");

		/**
		 * 支付完成后的返回地址，为空时使用默认地址。
		 */
		sb.append("&return_url=\"");
		String ru = product.getReturn_url();
		// An empty or missing return URL is replaced by a fixed default before encoding.
		if (StringUtils.isEmpty(ru)) {
			ru = "http://m.alipay.com";
		}
		sb.append(URLEncoder.encode(ru));
		sb.append("\"");

		/**
		 * 支付类型。
		 */
		sb.append("&payment_type=\"1");
		sb.append("\"");

		/**
		 * 签约合作者身份ID
		 */
		sb.append("&seller_id=\"");
		sb.append(PID);
		sb.append("\"");

		/**
		 * 超时关闭订单时间
		 */
		sb.append("&it_b_pay=\"1m");
		sb.append("\"");

		return new String(sb);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	private static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
