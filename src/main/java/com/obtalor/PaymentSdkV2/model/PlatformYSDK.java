/*
 * Connects the YSDKApi login and payment calls to the PlatformAdapter contract. onCreate starts
 * the SDK, reads offId and the force-login flag, and registers a login listener. pay looks up the
 * charge point's price and name, then either starts a login or goes straight to doPay. The
 * listener and pay share state through isloginSuc and ispay: when pay has to wait for a login it
 * sets ispay, and a later successful login with a non-empty pf runs doPay with the stored
 * callback. doPay fetches an order on a worker thread, then calls buyGoods on the UI thread and
 * maps its result onto callback code 100 for success or 101 for failure.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fxlib.util.android.FAJson;
import com.fxlib.util.android.FAToast;
import com.fxlib.util.android.FAUtil;
import com.obtalor.PaymentSdkV2.Log.CrashHandler;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class PlatformYSDK extends PlatformAdapter {
	private String goodsname;
	private String chargeIndex;
	private String goodsPrice;
	/**
	 * Order id from the order response; buyGoods gets it as both the ysdk and midas extension
	 * strings.
	 */
	private String ltOrderId;
	/**
	 * Read from the "ysdkkey" field of the order response and passed to buyGoods.
	 */
	private String msdkkey;
	/**
	 * Read from the SDK config file in onCreate and sent as "off_id" in each order request.
	 */
	private String offId;
	private String platIndex;
 
	  private String openid;
	  private String payToken;
	  private String pf;
	  private String pf_key;
	  private String nick_name;
	  private String accessToken;
	  public static String appname = "";
	  /**
	   * Static and set in onCreate, so loginYSDK can only build its dialog after onCreate has run.
	   */
	  public static Activity mActivity = null;
	  /**
	   * Set only by a login with flag 0 and a non-empty pf; cleared by every failed login and by
	   * pay flag 3100 or any unlisted pay flag.
	   */
	  private boolean isloginSuc = false;
	  /**
	   * Marks a payment that is waiting for a login; pay sets it, and doPay, a failed login and
	   * the dialog's cancel button clear it.
	   */
	  private boolean ispay = false;
	  private String mSessionId;
	  private String mSessionType;
	  private boolean isforcelogin = false;
	  /**
	   * Callback from the latest pay call; the login listener prefers it over the callback given
	   * to onCreate.
	   */
	  private PaymentCallback mPayCB = null;
	  public static void onCreateOfApplication(Context context)
	  {
	  }
	  
	  public static void attachBaseContextOfApplication(Context base){
	  }
	  
	  @Override
	public void onCreate(final PaymentCallback callback) {
			// The SDK must be started before the listener below is registered and before onResume
			// is forwarded at the end.
			YSDKApi.onCreate(getActivity());
		  	mActivity = getActivity();
		  	FAJson sdkConfig = new FAJson(getActivity(), "payment_res/joy_payment_ysdk.txt");
		  	offId = sdkConfig.optString("ysdkConfig.offId");
		  	
		  	// Force login needs two switches: the "forcelogin" default config must be "1" and
		  	// PaymentJoy.loginControl must be "1"; config "1" with loginControl "0" gives false.
		  	isforcelogin = getDefaultConfig(getActivity(), "forcelogin").equals("1");
		  	
		  	if (isforcelogin) {
		  		isforcelogin = PaymentJoy.loginControl.equals("1");
		  	}
		  	FALog.i("isforcelogin=" + isforcelogin);
	        YSDKApi.setUserListener(new UserListener() {

	            @Override
	            public void OnLoginNotify(UserLoginRet arg) {
	                FALog.d("OnLoginNotify: ret=" + arg.flag);

	                // prefer the pending payment callback, fall back to the one given at creation
	                PaymentCallback cb;
	                if (mPayCB == null) {
	                	cb = callback;
	                } else {
	                	cb = mPayCB;
	                }
	                // Any non-zero flag drops a pending payment, so a later successful login does
	                // not start it.
	                if (arg.flag != 0) {
	                	ispay = false;
	                }
	                switch (arg.flag) {
	                    case 0: {
	                        // Flag 0 carries no credentials; they are read from the stored login
	                        // record, whose return value tells which platform logged in.
	                        UserLoginRet ret = new UserLoginRet();
	                        int platform = YSDKApi.getLoginRecord(ret);

	                        FALog.d("platform: " + platform);

	                        payToken = ret.getPayToken();
	                        openid = ret.open_id;
	                        pf = ret.pf;
	                        pf_key = ret.pf_key;
	                        nick_name = ret.nick_name;
	                        
	                        // On WX the access token serves as payToken, on QQ the separate pay
	                        // token is kept; other platforms, such as guest, keep the values read
	                        // above.
	                        if (platform == ePlatform.WX.val) {
	                        	
	                        	mSessionId = "hy_gameid";
	        	                mSessionType = "wc_actoken";
	                        	
	                            payToken = ret.getAccessToken();
	                            accessToken = ret.getAccessToken();
	                            openid = ret.open_id;
	                            pf = ret.pf;
	                            pf_key = ret.pf_key;
	                        } else if (platform == ePlatform.QQ.val) {
	                        	
	                        	mSessionId = "openid";
	        	                mSessionType = "kp_actoken";
	        	                
	                            payToken = ret.getPayToken();
	                            accessToken = ret.getAccessToken();
	                            openid = ret.open_id;
	                            pf = ret.pf;
	                            pf_key = ret.pf_key;
	                        }
	                        
	                        
	                        FALog.d("openid: " + openid);
	                        FALog.d("pf: " + pf);
	                        FALog.d("nick_name: " + nick_name);
	                        
	                        // Any exception from building the JSON or from the bind call is
	                        // swallowed, so the login check below still runs.
	                        try {
	    	                	JSONObject jso = new JSONObject();
	    	                	jso.put("openid", openid);
	    	                	jso.put("payToken", payToken);
	    	                	jso.put("nick_name", nick_name);
	    	                	jso.put("pf", pf);
	    	                	jso.put("pf_key", pf_key);
	    						bindThirdLoginAccount(jso.toString(),"tencent");
	    	                } catch (Exception e) {}

	                        // A non-empty pf is what counts as logged in; with an empty pf,
	                        // isloginSuc keeps its old value and a pending payment is not started.
	                        if (!TextUtils.isEmpty(pf)) {
	                            isloginSuc = true;
	                        	
	                            if (ispay) {
	                            	doPay(cb);
	                            }
	                        }
	                        break;
	                    }
	                    // Each failure case clears isloginSuc and reports code 101 with a message;
	                    // all but 3100 also show a toast and report the message to
	                    // bindThirdLoginErrorMsg.
	                    case 1001:
	                    case 2002: {
	                    	isloginSuc = false;
	                    	try {
	    	                	JSONObject jso = new JSONObject();
	    						jso.put("msg", "用户取消登陆");
	    						bindThirdLoginErrorMsg(jso.toString(),"tencent");
	    	                } catch (Exception e) {}
	                    	FAToast.show(getActivity(), "用户取消登陆");
	                    	cb.onCallback(101, "用户取消登陆", null);
	                        break;
	                    }
	                    case 1002:
	                    case 2004: {
	                    	isloginSuc = false;
	                    	try {
	    	                	JSONObject jso = new JSONObject();
	    						jso.put("msg", "登录失败");
	    						bindThirdLoginErrorMsg(jso.toString(),"tencent");
	    	                } catch (Exception e) {}
	                    	FAToast.show(getActivity(), "登录失败");
	                    	cb.onCallback(101, "登录失败", null);
	                        break;
	                    }
	                    case 3100: {
	                    	isloginSuc = false;
	                    	cb.onCallback(101, "token无效", null);
	                        break;
	                    }
	                    case 2000: {
	                    	isloginSuc = false;
	                    	try {
	    	                	JSONObject jso = new JSONObject();
	    						jso.put("msg", "微信未安装");
	    						bindThirdLoginErrorMsg(jso.toString(),"tencent");
	    	                } catch (Exception e) {}
	                    	FAToast.show(getActivity(), "微信未安装");
	                    	cb.onCallback(101, "微信未安装", null);
	                        break;
	                    }
	                    case 2001: {
	                    	isloginSuc = false;
	                    	try {
	    	                	JSONObject jso = new JSONObject();
	    						jso.put("msg", "微信客户端不支持");
	    						bindThirdLoginErrorMsg(jso.toString(),"tencent");
	    	                } catch (Exception e) {}
	                    	FAToast.show(getActivity(), "微信客户端不支持");
	                    	cb.onCallback(101, "微信客户端不支持", null);
	                        break;
	                    }
	                    case 1003: {
	                    	isloginSuc = false;
	                    	FAToast.show(getActivity(), "网络错误");
	                    	cb.onCallback(101, "网络错误", null);
	                    	try {
	    	                	JSONObject jso = new JSONObject();
	    						jso.put("msg", "网络错误");
	    						bindThirdLoginErrorMsg(jso.toString(),"tencent");
	    	                } catch (Exception e) {}
	                        break;
	                    }
	                    default: {
	                    	isloginSuc = false;
	                    	try {
	    	                	JSONObject jso = new JSONObject();
	    						jso.put("msg", "登录失败");
	    						bindThirdLoginErrorMsg(jso.toString(),"tencent");
	    	                } catch (Exception e) {}
	                    	FAToast.show(getActivity(), "登录失败");
	                    	cb.onCallback(101, "登录失败", null);
	                        break;
	                    }
	                }
	            }

	            @Override
	            public void OnWakeupNotify(WakeupRet arg) {
	            }

	            @Override
	            public void OnRelationNotify(UserRelationRet arg) {
	            }
	        });

	        // Throwable is caught so a crash handler that fails to start does not stop onCreate
	        // before onResume is forwarded.
	        try {
	            CrashHandler crashHandler = CrashHandler.getInstance();
	            // 注册crashHandler
	            crashHandler.init(getActivity());
	        } catch (Throwable anException) {
	            anException.printStackTrace();
	        }
	          
	        YSDKApi.onResume(getActivity());
	    }

	 private Handler mHandler = null;
	 
		/**
		 * Created lazily on the main looper; message 1, which pay sends, opens the login dialog on
		 * the UI thread.
		 */
		private Handler getHandler() {
			if (mHandler == null) {
				mHandler = new Handler(Looper.getMainLooper()) {
					@Override
					public void dispatchMessage(Message msg) {
						super.dispatchMessage(msg);
						switch (msg.what) {
						case 1:
							FALog.i("ysdk start login");
							loginYSDK();
							break;
						default:
							break;
						}
					}
				};
			}
			return mHandler;
		}
		/**
		 * Shows a dialog with three choices, WX checked by default; the login button calls
		 * YSDKApi.login for the chosen platform, and the result arrives in OnLoginNotify.
		 */
		private void loginYSDK() {
			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
			float dp2px = dm.density;
			// 15 dp turned into pixels: at density 2.0 this gives 30 px.
			int padding = (int) (15f * dp2px);
			
			RadioGroup radioGroup = new RadioGroup(mActivity);
			radioGroup.setOrientation(RadioGroup.VERTICAL);

			RadioButton radioBtnWeixin = new RadioButton(mActivity);
			radioBtnWeixin.setPadding(padding, padding, padding, padding);
			radioBtnWeixin.setText("微信登录");

			RadioButton radioBtnQQ = new RadioButton(mActivity);
			radioBtnQQ.setText("QQ登录");
			radioBtnQQ.setPadding(padding, padding, padding, padding);

			RadioButton radioBtnGuest = new RadioButton(mActivity);
			radioBtnGuest.setText("游客登录");
			radioBtnGuest.setPadding(padding, padding, padding, padding);

			radioGroup.addView(radioBtnWeixin, new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
			radioGroup.addView(radioBtnQQ, new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
			radioGroup.addView(radioBtnGuest, new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));

			radioGroup.check(radioBtnWeixin.getId());

			AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
			dialog.setTitle("请选择登录方式：");
			// Not cancellable, so the user must press one of the two buttons.
			dialog.setCancelable(false);
			dialog.setView(radioGroup);
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dropping ispay here means a later login will not start the abandoned
					// payment; the caller receives code 102.
					ispay = false;
					if (mPayCB != null) {
						mPayCB.onCallback(102, "支付取消", null);
					}
				}
			});

			dialog.setPositiveButton("登录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (radioBtnWeixin.isChecked()) {
						YSDKApi.login(ePlatform.WX);
						FALog.i("微信登录");
					} else if (radioBtnQQ.isChecked()) {
						YSDKApi.login(ePlatform.QQ);
						FALog.i("QQ登录");
					} else {
						YSDKApi.login(ePlatform.Guest);
						FALog.i("游客登录");
					}
				}

			});
			dialog.show();
		}
	@Override
	protected void pay(PaymentCallback callback) {
		mPayCB = callback;
		 
		
		// The charge point index picks the config entry: index "3" reads "charges.chargePoint_3".
		chargeIndex = (String) getPaymentMap().get("CHARGE_POINT");
		JSONObject chargePoint = getPaymentConfig().optJSONObject("charges.chargePoint_" + chargeIndex);
		goodsPrice = chargePoint.optString("goodsPrice");
		platIndex = chargePoint.optString("platIndex");
		goodsname = chargePoint.optString("goodsName");
		
		// Checked before ispay is set, so an offline attempt leaves no payment pending.
		if (!FAUtil.isNetworkAvailable(getActivity())) {
			callback.onCallback(101, "网络不可用", null);
			return;
		}
		ispay = true;
		// Three paths: forced login without a session opens the dialog after 200 ms; an existing
		// session pays at once; otherwise a guest login runs and the payment waits for
		// OnLoginNotify.
		if (isforcelogin && !isloginSuc) {
			FALog.i("YSDKApi login");
			getHandler().sendEmptyMessageDelayed(1, 200);
		} else if (isloginSuc) {
			doPay(callback);
		} else {
			YSDKApi.login(ePlatform.Guest);
		}
 
	}
	
	private void doPay(final PaymentCallback callback) {
		// Cleared first so that another login notification cannot place a second order for the
		// same request.
		ispay = false;
		// 下订单
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("off_id", offId);
				params.put("sdk_version", "2");
				params.put("debug", "0");
				try {
					FALog.i("request:" + params);
					String response = getOrderinfo("http://pay.example/single_tencent/order", params);
					FALog.i("resp:" + response);
					JSONObject resObj = new JSONObject(response);
					// Status 1 means the order was created; any other status, a parse error or a
					// missing field reaches the same "order failed" callback with code 101.
					int status = resObj.getInt("status");
					if (1 == status) {
						ltOrderId = resObj.getJSONObject("data")
								.getString("orderId");
						msdkkey = resObj.getJSONObject("data").getString(
								"ysdkkey");
						// buyGoods is called on the UI thread, while the order request above runs
						// on the worker thread.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								boolean isCanChange = false;
								String zoneId = "1";// 游戏服务器分区id
								PayItem item = new PayItem();
								item.id = chargeIndex;
								item.name = goodsname;
								item.desc = goodsname;// 道具描述
								// The price is the float value times 10, truncated: "6" gives 60
								// and "0.99" gives 9.
								item.price = (int) (Float
										.parseFloat(goodsPrice) * 10);
								item.num = 1;
								// 获取图标数据
								int id = getActivity()
										.getResources()
										.getIdentifier(
												"ltsdk_demo_logo",
												"drawable",
												getActivity().getPackageName());
								Bitmap bmp = BitmapFactory
										.decodeResource(getActivity()
												.getResources(), id);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
								byte[] appResData = baos.toByteArray();
								String ysdkExt = ltOrderId;
								String midasExt = ltOrderId;
								YSDKApi.buyGoods(isCanChange, zoneId, item,
										msdkkey, appResData, midasExt, ysdkExt,
										new PayListener() {
											@Override
											public void OnPayNotify(PayRet ret) {
												FALog.i("ret=" + ret);
												// With ret 0, payState decides: state 0 reports 100
												// and states 1, -1 and 2 report 101.
												if (ret.ret == 0) {
													switch (ret.payState) {
													case 0:
														FALog.i("用户支付成功，支付金额"
																+ ret.realSaveNum
																+ ";使用渠道："
																+ ret.payChannel
																+ ";发货状态："
																+ ret.provideState
																+ ";业务类型："
																+ ret.extendInfo
																+ ";建议查询余额："
																+ ret.toString());
														callback.onCallback(100,
																"用户支付成功："
																		+ ret.toString(),
																null);
														break;
													case 1:
														FALog.i("用户取消支付："
																+ ret.toString());
														callback.onCallback(101,
																"用户取消支付："
																		+ ret.toString(),
																null);
														break;
													case -1:
														callback.onCallback(
																101,
																"用户支付结果未知，建议查询余额："
																		+ ret.toString(),
																null);
														break;
													case 2:
														callback.onCallback(101,
																"支付异常"
																		+ ret.toString(),
																null);
														break;
													}
												} else {
													FALog.e("OnPayNotify:"
															+ ret.flag);
													// With a non-zero ret, the flag decides; 3100 and
													// any unlisted flag also clear isloginSuc, so the
													// next pay logs in again, while -1, 4001 and 4002
													// keep the session.
													switch (ret.flag) {
													case -1:// -1参数错误
														callback.onCallback(101,
																"参数错误"
																		+ ret.toString(),
																null);
														break;
													case 4001:
														FALog.e("用户取消支付 ： "
																+ callback);
														callback.onCallback(101,
																"用户取消支付："
																		+ ret.toString(),
																null);
														break;
													case 4002:
														callback.onCallback(101,
																"参数错误"
																		+ ret.toString(),
																null);
														break;
													case 3100:
														isloginSuc = false;
														callback.onCallback(101,
																"登陆态过期，请重新登陆："
																		+ ret.toString(),
																null);
														break;
													default:
														isloginSuc = false;
														callback.onCallback(101,
																"支付异常"
																		+ ret.toString(),
																null);
														break;
													}
												}
											}
										});
							}
						});
					} else {
						callback.onCallback(101, "下订单失败", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onCallback(101, "下订单失败", null);
				}
			}
		}).start();
	}
    /**
     * The lifecycle overrides below pass each event to the matching YSDKApi call; onStart passes
     * nothing.
     */
    @Override
    public void onRestart() {
        YSDKApi.onRestart(getActivity());
    }

    @Override
    public void onResume() {
    	 FALog.i("YSDKApi onResume");
        YSDKApi.onResume(getActivity());
    }

    @Override
    public void onPause() {
        YSDKApi.onPause(getActivity());
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        YSDKApi.onStop(getActivity());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Passes intents that reach the activity, such as login results returned from another app,
        // to the SDK.
        YSDKApi.handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        YSDKApi.onDestroy(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }
}
