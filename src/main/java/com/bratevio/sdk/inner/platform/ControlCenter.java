/*
 * Runs the game SDK's client side as a single shared object. It starts AppsFlyer, the Facebook SDK
 * and a Google Play BillingClient from string resources. It routes login, logout, payment, role
 * entry, sharing and invites, and reports outcomes to a registered IListener. Startup runs init2,
 * then hasMissingConfig, then continueInit, which calls setupSdk and hands off to ControlUI;
 * isInitialized also needs UiState.status to differ from -1 and markInitDone to have run. A Google
 * payment goes from pay through two server calls to the billing flow, returns through
 * purchaseListener, is consumed, cached in PayInfoCache and verified with the server. The host
 * activity must forward onActivityResult so that Facebook and Google sign-in results arrive, and
 * most shared state sits in sessionData, the activity field and pendingOrderId.
 */
package com.bratevio.sdk.inner.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bratevio.sdk.inner.activity.ServiceActivity;
import com.bratevio.sdk.inner.activity.UserActivity;
import com.bratevio.sdk.inner.base.AppContext;
import com.bratevio.sdk.inner.base.EnterGameBean;
import com.bratevio.sdk.inner.base.GoogleUserInfo;
import com.bratevio.sdk.inner.base.PayInfo;
import com.bratevio.sdk.inner.base.PayInfoCache;
import com.bratevio.sdk.inner.base.PayResult;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.net.ApiResponse;
import com.bratevio.sdk.inner.service.GameService;
import com.bratevio.sdk.inner.service.ServerApiClient;
import com.bratevio.sdk.inner.ui.UiState;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.bratevio.sdk.inner.utils.ImageSaveUtils;
import com.bratevio.sdk.inner.utils.PermissionUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlCenter {
	 
	/**
	 * The single instance, created lazily in getInstance while holding lock; the constructor is
	 * private, so getInstance is the only way to obtain it.
	 */
	private static ControlCenter instance;
	private static Object lock = new Object();

	/**
	 * Number of back-to-back verifyPay attempts that verifyPayment and verifyRestoredPayment make
	 * before putting the order back into PayInfoCache as unverified.
	 */
	public final static int RETRY_TIMES = 5;

	 
	/**
	 * Holds the latest "msg" from the pay-state or order-creation response, or the Play services
	 * text; pay reports it with -300 when a step fails.
	 */
	private String lastErrorMsg = "錯誤";
	/**
	 * Set only by markInitDone, and isInitialized requires it together with UiState.status.
	 */
	private boolean initDone = false;

	/**
	 * Set by init2 from its Context argument, which must be an Activity or the cast there throws
	 * ClassCastException. Resources, intents, toasts and dialogs all go through this field, so
	 * init2 has to run before nearly every other method.
	 */
	Activity activity;
	private String packageName;

	/**
	 * Created in initFacebook. Facebook login, share and friend-finder callbacks are registered on
	 * it, and they fire only when onActivityResult passes results to it.
	 */
	CallbackManager callbackManager;
	ShareDialog shareDialog;

	/**
	 * Package-private so that InviteDialogCallback can read it when it reports an invite.
	 */
	String facebookAppId;
	private String appsFlyerKey;
	private String googleClientId;
	private String googlePayPublicKey;

	private AppEventsLogger eventsLogger;


	private GoogleSignInClient googleSignInClient;
	private GoogleSignInOptions googleSignInOptions;

	private BillingClient billingClient;
	/**
	 * Static so that InviteDialogCallback can reach it as ControlCenter.gameService; it is created
	 * in the private constructor.
	 */
	static GameService gameService;
	/**
	 * Becomes true only after the billing connection reports OK, and startGooglePurchase refuses
	 * with -600 while it is false.
	 */
	private boolean billingReady = false;

	/**
	 * Receives the outcome of launchBillingFlow. On OK, each purchase goes to consumePurchase,
	 * which links it to its order through pendingOrderId. A user cancel and any other response
	 * code both report -300; the second case uses the billing debug message as its text.
	 */
	private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
			if ( result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
				for (Purchase purchase: purchases) {
					PayInfoCache.getInstance().get(pendingOrderId);
					consumePurchase(purchase);
				}
			} else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				notifyResult(-300, "取消支付");
			} else {
				notifyResult(-300, result.getDebugMessage());
			}
		}
	};

	/**
	 * Order id of the Google purchase in flight, set in startGooglePurchase before the billing
	 * flow starts. consumePurchase looks up the cached PayInfo with it, so only the latest order
	 * started can be matched to a purchase.
	 */
	private String pendingOrderId = "";

	/**
	 * Per-session state: userInfo (non-null means logged in), the facebookLogin and googleLogin
	 * flags, the stored credentials, the current role and the device id.
	 */
	AppContext sessionData = new AppContext();
	/**
	 * Time of the previous pay call, used for the 10-second throttle; it starts at 0, so the first
	 * call always passes.
	 */
	private long lastOperateTime;

	/**
	 * Bound to the main looper at construction. runOnMainThread therefore always posts, and the
	 * runnable runs later even when the caller is already on the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Holds at most one entry, because addListener only adds while the list is empty.
	 */
	private List<IListener> listeners = new ArrayList<IListener>(1);

	private ControlCenter() {


		gameService = new GameService();
	}

	/**
	 * Every call synchronizes on lock, so two threads racing on the first call still get the same
	 * instance.
	 */
	public static ControlCenter getInstance() {
		synchronized (lock) {
			if (null == instance) {
				instance = new ControlCenter();
			}
		}

		return instance;
	}

	/**
	 * Returns the package name captured in init2, or null if init2 has not run yet.
	 */
	public String getPackageName2() {
		return packageName;
	}

	public void markInitDone() {
		initDone = true;
	}

	 

	public void handlePermissions(final String[] permissions) {
		 
	}

	 

	

	/**
	 * sessionData is assigned when the object is built and is not reassigned in this class.
	 * Readiness therefore comes down to UiState.status not being -1 and markInitDone having been
	 * called.
	 */
	public boolean isInitialized() {
		if (sessionData == null) {
			return false;
		}
		return (UiState.status != -1) && initDone;
	}

	/**
	 * False when no user is logged in or the user's phone number is null or empty.
	 */
	public boolean isPhoneBound() {
		if (sessionData == null || sessionData.userInfo == null) {
			return false;
		}
		return !TextUtils.isEmpty(sessionData.userInfo.getPhoneNumber());
	}

	/**
	 * Checks initialization first, then login, and shows a toast for whichever fails first. The
	 * UserActivity is then started from the caller's activity through a post to the main thread.
	 */
	public void openUserActivity(final Activity activity) {
		if (!isInitialized()) {
			showToast("未初始化！");
			return;
		}

		if (!isLoggedIn()) {
			showToast("請先登錄！");
			return;
		}

		runOnMainThread(
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(activity, UserActivity.class);
						activity.startActivity(intent);
					}
				}
		);

	}

	/**
	 * Same checks and same posting as openUserActivity, but it starts ServiceActivity.
	 */
	public void openServiceActivity(final Activity activity) {
		if (!isInitialized()) {
			showToast("未初始化！");
			return;
		}

		if (!isLoggedIn()) {
			showToast("請先登錄！");
			return;
		}

		runOnMainThread(
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(activity, ServiceActivity.class);
						activity.startActivity(intent);
					}
				}
		);

	}

	



	/**
	 * Entry point of startup: it records the activity and package name, then makes sure
	 * READ_EXTERNAL_STORAGE has been asked for. gameId is passed on as the clientId parameter of
	 * continueInit.
	 */
	public void init2(final Context activity, final String gameId, final String clientKey) {
		this.activity = (Activity) activity;

		this.packageName = this.activity.getPackageName();
		 
		String showLog = ImageSaveUtils.getMetaData(this.activity, "SHOW_LOG");
		if(showLog !=null    ) {
			Boolean.parseBoolean(showLog); 
		}
		 
		final String[] requiredPermissions = new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE
		};
		 
		// The granted, denied and already-held cases all do the same thing: load the config keys
		// and continue if none is empty. A refused permission therefore does not stop startup.
		if (PermissionUtils.checkPermission(this.activity, requiredPermissions)) {
			 if( hasMissingConfig()) return;
			continueInit(activity, gameId, clientKey);
		} else {
			PermissionUtils.requestPermissions(this.activity, requiredPermissions, new PermissionUtils.PermissionListener() {
				@Override
				public void onGranted() {
					 if( hasMissingConfig()) return;
					continueInit(activity, gameId, clientKey);
				}

				@Override
				public void onDenied() {
					 if( hasMissingConfig()) return;
					continueInit(activity, gameId, clientKey);
				}
			});
		}

	}
	  

	 
	/**
	 * Reads the four keys from string resources and stores them in fields. setupSdk and the login
	 * code read those fields, so this must run before continueInit. A key the app does not define
	 * reads as empty. Only the first empty key, in the order shown, is reported with -100.
	 */
	private boolean hasMissingConfig() {
		facebookAppId = activity.getResources().getText(activity.getResources().getIdentifier("facebook_app_id", "string", packageName), "").toString();
		appsFlyerKey = activity.getResources().getText(activity.getResources().getIdentifier("appsflyer_key", "string", packageName), "").toString();
		googleClientId = activity.getResources().getText(activity.getResources().getIdentifier("google_client_id", "string", packageName), "").toString();
		googlePayPublicKey = activity.getResources().getText(activity.getResources().getIdentifier("google_pay_public_key", "string", packageName), "").toString();
		// Each error message is the key name followed by the text of
		// com_bratevio_sdk_tip_not_null, for example "facebook_app_id" plus that tip.
		if (TextUtils.isEmpty(facebookAppId)) {
			notifyResult(-100, "facebook_app_id"+activity.getString(
					activity.getResources().
								getIdentifier("com_bratevio_sdk_tip_not_null", "string", packageName)));
			 
			return true;
		}
		if (TextUtils.isEmpty(appsFlyerKey)) {
			notifyResult(-100, "appsflyer_key"+activity.getString(
					activity.getResources().
								getIdentifier("com_bratevio_sdk_tip_not_null", "string", packageName)));
			 
			return true;
		}
		if (TextUtils.isEmpty(googleClientId)) {
			notifyResult(-100, "google_client_id"+activity.getString(
					activity.getResources().
								getIdentifier("com_bratevio_sdk_tip_not_null", "string", packageName)));
			return true;
		}
		if (TextUtils.isEmpty(googlePayPublicKey)) {
			notifyResult(-100, "google_pay_public_key"+activity.getString(
					activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_null", "string", packageName)));
			return true;
		}
		return false;
	}

	/**
	 * Records the Android id as device id, clears sdkTag, starts the outside SDKs and billing,
	 * then hands the session and keys to ControlUI.init unless startup is already complete. The
	 * activity parameter hides the field: the field supplies the device id and the parameter goes
	 * to ControlUI.
	 */
	public void continueInit(final Context activity, String clientId, String clientKey) {
		sessionData.deviceId = ImageSaveUtils.getAndroidId(this.activity);
		 
		sessionData.sdkTag = "";
		 
		setupSdk();
		 

		if (!isInitialized()) {
			ControlUI.getInstance().init(sessionData, activity,clientId, clientKey);
		}

	}

	/**
	 * Order matters here. AppsFlyer reads appsFlyerKey, Facebook creates callbackManager and
	 * eventsLogger, and the billing client is built with purchaseListener before connectBilling
	 * uses it.
	 */
	private void setupSdk() {

		initAppsFlyer();
		initFacebook();

		billingClient = BillingClient.newBuilder(activity)
				.setListener(purchaseListener)
				.enablePendingPurchases()
				.build();

		connectBilling();
		 
	}

	/**
	 * Throws if setupSdk has not built the client yet; it is public, so it can be called again to
	 * reconnect. On an OK setup it marks billing ready and consumes each acknowledged in-app
	 * purchase already owned. Each of those is verified through the restored-purchase path, and
	 * unacknowledged purchases are left alone.
	 */
	public void connectBilling() {
		if (billingClient == null) {
			throw new IllegalArgumentException("Please call init(); first!");
		}

		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){ //成功
					billingReady = true;
					LogUtil.d("Setup successful. Querying inventory.");
					Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP );
					List<Purchase> purchases = purchasesResult.getPurchasesList();

					if ( purchases != null) {
						for (int i = 0; i < purchases.size(); i++) {
							if (purchases.get(i).isAcknowledged()) {
								Purchase purchase = purchases.get(i);
								consumeRestoredPurchase(purchase);
							}
						}
					}
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				LogUtil.e("Billing service disconnected");
			}
		});
	}



	/**
	 * The conversion listener only logs what AppsFlyer sends. After start, the Android id is set
	 * as the AppsFlyer device id, and the AppsFlyer UID is stored in sessionData for later use.
	 */
	private void initAppsFlyer() {
		final AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(final Map<String, Object> conversionData) {
				for (String attrName : conversionData.keySet()) {
					Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
				}
			}

			@Override
			public void onConversionDataFail(String errorMessage) {
				Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> attributionData) {
				for (String attrName : attributionData.keySet()) {
					Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
				}
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
			}
		};

		AppsFlyerLib.getInstance().init(appsFlyerKey, conversionDataListener, activity);
		AppsFlyerLib.getInstance().start(this.activity);

		// set local id
		AppsFlyerLib.getInstance().setAndroidIdData(ImageSaveUtils.getAndroidId(this.activity));
		AppsFlyerLib.getInstance().setDebugLog(true);
		AppsFlyerLib.getInstance().sendPushNotificationData(this.activity);

		// init local data
		sessionData.appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
	}

	/**
	 * Must run before any notify* method that logs through eventsLogger, and before any Facebook
	 * login, since both need the objects created here.
	 */
	private void initFacebook() {
		callbackManager = CallbackManager.Factory.create();
		// facebook sdk log
		AppEventsLogger.activateApp(this.activity);
		eventsLogger = AppEventsLogger.newLogger(this.activity, facebookAppId);
		printKeyHash();
	}

	/**
	 * For each signing certificate of the app, logs the Base64 of its SHA-1 digest. A missing
	 * package or digest algorithm is logged and otherwise ignored.
	 */
	private void printKeyHash() {

		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

				Log.e("KeyHash", "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("Name not found:" + e.toString());
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e("No such an algorithm:" + e.toString());
		}
	}

	/**
	 * Login state depends only on sessionData.userInfo being set; doLogout sets it back to null.
	 */
	public boolean isLoggedIn() {
		 
		return sessionData.userInfo != null; 
	}

	/**
	 * Chooses the login route from the stored loginType. "visitor", "email" (with the stored
	 * credentials), "google" and "facebook" each log in again directly; any other value opens the
	 * main login dialog.
	 */
	public void login() {
		if (!isInitialized()) {
			notifyResult(-200, activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_init", "string", packageName)));
			return;
		}

		if (isLoggedIn()) {
			showToast("您已登錄！");
			 
			return;
		}

		String username = sessionData.credentials.getUsername();
		String password = sessionData.credentials.getPassword();

		String loginType = ImageSaveUtils.getString(activity, "loginType");
		// Restores the stored email-binding flag into the session before any login route runs.
		sessionData.isBindEmail = ImageSaveUtils.getBoolean(activity, "isBindEmail");
		switch (loginType) {
			case "visitor":
				ControlUI.getInstance().loginByVisitor();
				break;
			case "email":
				ControlUI.getInstance().loginByEmail(username, password);
				break;
			case "google":
				ControlUI.getInstance().loginByGoogle();
				break;
			case "facebook":
				ControlUI.getInstance().loginByFacebook();
				break;
			default:

				ControlUI.getInstance().showDialog(activity, ControlUI.DIALOG_TYPE.LOGIN_MAIN, "");
				break;

		}

	}

	// 注销
	public void logout() {
		// Checks startup and login state before doLogout. Once the session is cleared, the main
		// login dialog opens again so the player can sign in.
		if (!isInitialized()) {
			notifyResult(-200, activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_init", "string", packageName)));
			return;
		}

		if (!isLoggedIn()) {
			showToast("请先登錄！");
			return;
		}

		doLogout();
		ControlUI.getInstance().showDialog(activity, ControlUI.DIALOG_TYPE.LOGIN_MAIN, "");

	}

	/**
	 * Sets facebookLogin before the flow so that doLogout later knows to log out of Facebook. The
	 * result comes back through callbackManager only when onActivityResult is forwarded. On
	 * success, the Facebook user id and token go to ControlUI.onFacebookLogin. On cancel or error,
	 * the flag is cleared and -200 is reported; an authorization error also logs out of Facebook.
	 */
	public void loginWithFacebook() {
		sessionData.facebookLogin = true;

		LoginManager.getInstance().registerCallback( callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				AccessToken accessToken = loginResult.getAccessToken();
				String fbId = accessToken.getUserId();
				String token = accessToken.getToken();

				com.bratevio.sdk.inner.base.LoginResult sdkLoginResult = new com.bratevio.sdk.inner.base.LoginResult();
				sdkLoginResult.setFbId(fbId);
				sdkLoginResult.setAccessToken(token);

				ControlUI.getInstance().onFacebookLogin(fbId, token);
			}

			@Override
			public void onCancel() {
				sessionData.facebookLogin = false;

				notifyResult(-200, "facebook" + activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_login_cancel", "string", packageName)));
				LogUtil.e("登录取消");
			}

			@Override
			public void onError(FacebookException exception) {
				LogUtil.e("登录错误:" + exception);
				sessionData.facebookLogin = false;

				notifyResult(-200, "facebook" + activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_login_failed", "string", packageName))+exception );

				if (exception instanceof FacebookAuthorizationException) {
					LoginManager.getInstance().logOut();
				}
			}
		});

		LoginManager loginManager = LoginManager.getInstance();
		loginManager.setDefaultAudience(loginManager.getDefaultAudience());
		loginManager.setLoginBehavior(loginManager.getLoginBehavior());
		// Asks for the public profile, friend list and email read permissions in one login screen.
		loginManager.logInWithReadPermissions( this.activity, Arrays.asList("public_profile","user_friends", "email")); 


	}

	/**
	 * Stops with -200 when Play services are missing. Otherwise it sets googleLogin, requests
	 * email, id, profile and an ID token for googleClientId, and starts the sign-in screen with
	 * request code 3222. onActivityResult acts on that code only while googleLogin is true.
	 */
	public void loginWithGoogle() {
		if (!ImageSaveUtils.isGooglePlayServicesAvailable(activity)) {
			notifyResult(-200, "GooglePlay Service is not available");
			return;
		}
		sessionData.googleLogin = true;
		// Configure Google Sign In
		this.googleSignInOptions = new GoogleSignInOptions
				.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestId()
				.requestIdToken(googleClientId)
				.requestProfile()
				.build();

		this.googleSignInClient = GoogleSignIn.getClient(this.activity, googleSignInOptions);
		Intent signInIntent = this.googleSignInClient.getSignInIntent();
		this.activity.startActivityForResult(signInIntent, 3222);
	}

	/**
	 * Clears userInfo first, so isLoggedIn is false at once, then signs out of each provider whose
	 * flag is set. The Google sign-out is asynchronous and clears its flag only on completion,
	 * while notifyLogoutSuccess runs right away.
	 */
	public void doLogout() {
		if (!isLoggedIn()) {
			notifyResult(-400, activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_login", "string", packageName)));
			return;
		}

		// clear old userInfo;
		sessionData.userInfo = null;

		if (sessionData.facebookLogin) {
			LoginManager.getInstance().logOut();
			sessionData.facebookLogin = false;
		}

		if (sessionData.googleLogin) {
			// Google sign out
			this.googleSignInClient.signOut()
					.addOnCompleteListener(this.activity, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							LogUtil.e("google signOut:" + task);
							sessionData.googleLogin = false;
						}
					});

		}

		notifyLogoutSuccess();

	}

	/**
	 * Steps in order: the throttle, the startup and login checks, a required productId, the server
	 * pay-state query, server order creation, caching the PayInfo, then routing by pay type. Both
	 * server calls return their response directly, so pay waits on them. Every failure reports
	 * -300 except the throttle, which reports -600.
	 */
	public void pay(JSONObject payParams) {
		long currentTimeMillis = System.currentTimeMillis();

		// A call within 10000 ms of the previous one is rejected, yet the timestamp still moves
		// forward, so repeated taps keep extending the wait. For example, with calls at 0 s, 8 s
		// and 16 s, only the first goes through: the gaps are 8000 ms and 8000 ms.
		if (currentTimeMillis - lastOperateTime < 10000) {
			notifyResult(-600, uiUtils.getString("com_bratevio_sdk_tip_operate_often"));
			lastOperateTime = currentTimeMillis;
			return;
		}

		lastOperateTime = currentTimeMillis;

		if (!isInitialized()) {
			notifyResult(-300, uiUtils.getString("com_bratevio_sdk_tip_not_init"));
			return;
		}

		if (!isLoggedIn()) {
			notifyResult(-300, uiUtils.getString("com_bratevio_sdk_tip_not_login"));
			return;
		}

		String serverId = payParams.optString("serverId", "");
		String serverName = payParams.optString("serverName", "");
		String roleId = payParams.optString("roleId", "");
		String roleName = payParams.optString("roleName", "");
		String roleLevel = payParams.optString("roleLevel", "");
		// A missing price becomes "0", while the other fields default to an empty string.
		String payPrice = payParams.optString("price", "0");
		String productId = payParams.optString("productId", "");
		String productName = payParams.optString("productName", "");
		String currencyType = payParams.optString("currencyType", "");
		String notifyURL = payParams.optString("notifyURL", "");
		String extension = payParams.optString("extension", "");

		if (TextUtils.isEmpty(productId)) {
			notifyResult(-300, "productId" + uiUtils.getString("com_bratevio_sdk_tip_not_null"));
			return;
		}

		String uid = sessionData.userInfo.getUid();


		String realPayType = "";
		
		ApiResponse payStateResponse = new ServerApiClient().queryPayState( 
				uid, payPrice, serverId, serverName, roleId, roleName, roleLevel, productId, productName, currencyType, extension);

		// With no response or no result, payState stays 0 and the step fails with whatever
		// lastErrorMsg already held.
		int payState = 0;
		if (payStateResponse != null && payStateResponse.result != null) {
			payState = payStateResponse.result.optInt("code", 0);
			lastErrorMsg = payStateResponse.result.optString("msg", uiUtils.getString("com_bratevio_sdk_tip_paystate_failed"));
		}

	 
		// Only code 1 together with a non-empty data.payState continues. That value becomes the
		// pay type stored in PayInfo and chooses the route below.
		if (payState == 1) {
			realPayType = payStateResponse.data.optString("payState", "");
			if(  TextUtils.isEmpty(realPayType ) ){
				notifyResult(-300, lastErrorMsg);
				return;
			} 
		}else{
			notifyResult(-300, lastErrorMsg);
			return;
		}

		ApiResponse apiResponse = new ServerApiClient().createOrder( 
				uid, payPrice, serverId, serverName, roleId, roleName, roleLevel, productId, productName, currencyType, notifyURL, extension);

		int code = 0;
		if (apiResponse != null && apiResponse.result != null) {
			code = apiResponse.result.optInt("code", 0);
			lastErrorMsg = apiResponse.result.optString("msg", uiUtils.getString("com_bratevio_sdk_tip_order_failed"));
		}

		// A missing response or result leaves code at 0, so that case also ends in the -300
		// report.
		if (code == 1) {
			String orderId = apiResponse.data.optString("order_id", "");
			String pay_url = apiResponse.data.optString("pay_url", "");

			final PayInfo payInfo = new PayInfo();
			payInfo.setUid(uid);
			payInfo.setPrice(payPrice);
			payInfo.setCurrencyType(currencyType);
			payInfo.setProductId(productId);
			payInfo.setOrderId(orderId);
			// Both order fields hold the server's order_id.
			payInfo.setCpOrderId(orderId);
			payInfo.setPayType(realPayType);
			payInfo.setExtension(extension);

			// Cached before the purchase starts; consumePurchase later fetches it with
			// pendingOrderId, which startGooglePurchase sets to this same order id.
			PayInfoCache.getInstance().put(payInfo);

			// "1": Google Play billing, "2": pay through pay_url
			switch ( realPayType ) {
				case "1":
					startGooglePurchase( productId, orderId );
					break;
				case "2":
					ControlUI.getInstance().showWebPay( activity, payInfo, pay_url);
					break;

				// Any other pay type leaves the order cached and reports nothing to the listener.
				default:
					break;
			}

		}else {
			notifyResult(-300, lastErrorMsg);
		}

	}

	/**
	 * Only SUCCESS counts. A missing, disabled or out-of-date Play services install counts as
	 * unavailable.
	 */
	public static boolean isGooglePlayAvailable(final Context context) {
		final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		final int result = googleAPI.isGooglePlayServicesAvailable(context);
		return (result == ConnectionResult.SUCCESS);
	}

	/**
	 * Checks Play services and billingReady, stores orderId in pendingOrderId, consumes owned
	 * purchases that are already acknowledged, and then starts the product query and purchase
	 * screen.
	 */
	private void startGooglePurchase(String productId, String orderId) {
		if (!isGooglePlayAvailable(activity)) {
			lastErrorMsg = "google play services is not available in your device";
			notifyResult(-300, "google play services is not available in your device");
			LogUtil.e(lastErrorMsg);
			return;
		}

		if (!billingReady) { 
			notifyResult(-600, uiUtils.getString("com_bratevio_sdk_tip_google_init_failed"));
			return;
		}

		pendingOrderId = orderId;
		LogUtil.e("productId:" + productId);
		 
		// Consuming owned purchases first lets the same product be bought again, since Play
		// rejects a new purchase of an item that is still owned.
		restorePurchases();
		launchBillingFlow(productId,  orderId);

	}

	private void restorePurchases() {
		 
		Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
		List<Purchase> purchases = purchasesResult.getPurchasesList();
		if (purchases != null) {
			for (int i = 0; i < purchases.size(); i++) {
				if (purchases.get(i).isAcknowledged()) {
					consumeRestoredPurchase(purchases.get(i));
				}
			}
		}

	}

	public void launchBillingFlow( String product_id, String orderid) {
		List<String> skuList = new ArrayList<> ();
		skuList.add(product_id);

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

		billingClient.querySkuDetailsAsync(params.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult,
													 List<SkuDetails> skuDetailsList) {
						// Process the result.
						for (SkuDetails skuDetails : skuDetailsList) {
							String sku = skuDetails.getSku();

							if (product_id.equals(sku)) {
								BillingFlowParams flowParams = BillingFlowParams
										.newBuilder()
										.setSkuDetails(skuDetails)
										.setObfuscatedAccountId(orderid)
										.build();
								billingClient
										.launchBillingFlow(activity, flowParams);
							}
						}
					}
				});

	}
 

	/**
	 * Consuming makes the product buyable again. On OK, it builds callbackInfo from the raw
	 * purchase JSON and signature, fills in the cached PayInfo for pendingOrderId, marks it paid
	 * and saves the cache. Only then does verifyPayment run, so the order stays cached as paid
	 * until verification succeeds and removes it. A consume result other than OK is dropped
	 * without a report.
	 */
	private void consumePurchase(final Purchase purchase) {
		ConsumeParams consumeParams = ConsumeParams
				.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();
		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String outToken) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					LogUtil.e("Purchase finished: " + ", purchase: " + purchase);
					JSONObject callbackInfo = new JSONObject();
					try {
						if (purchase == null) {
							callbackInfo.put("inapp_purchase_data", "");
							callbackInfo.put("inapp_data_signature", "");
						} else {
							// The raw purchase string is nested as a JSON object, not a string; a
							// parse failure lands in the JSONException handler below.
							callbackInfo.put("inapp_purchase_data", new JSONObject(purchase.getOriginalJson()));
							callbackInfo.put("inapp_data_signature", purchase.getSignature());
						}
						callbackInfo.put("message", billingResult.getDebugMessage());
						Log.e("launchPurchaseFlow", "onIabPurchaseFinished: callbackInfo " + callbackInfo.toString());
						//获取商品未成功的cp订单号
						PayInfo payInfo = PayInfoCache.getInstance().get(pendingOrderId);
						payInfo.setCallbackInfo(callbackInfo);
						payInfo.setPurchaseData(purchase.getOriginalJson());
						payInfo.setSignature(purchase.getSignature());
						payInfo.setOrderId(pendingOrderId);
						//标记订单交易支付成功存池
						payInfo.setPaid(true);
						PayInfoCache.getInstance().put(payInfo);
						PayInfoCache.getInstance().save(getContext());
						if(payInfo != null ) {
							verifyPayment( payInfo  );
						}

					} catch (JSONException e) {
						logPaymentError("onIabPurchaseFinished json error " + e.toString());
						e.printStackTrace();
					}
				}
			}
		};
		billingClient.consumeAsync(consumeParams, listener);
	}

	
	/**
	 * Works like consumePurchase, but for purchases found when billing connects or before a new
	 * purchase. The PayInfo is found by the purchase's developer payload instead of
	 * pendingOrderId, and its order id is not overwritten. Verification goes through
	 * verifyRestoredPayment, which reports nothing to the listener.
	 */
	private void consumeRestoredPurchase(final Purchase purchase) {
		ConsumeParams consumeParams = ConsumeParams
				.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();
		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String outToken) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					LogUtil.e("Purchase finished: " + ", purchase: " + purchase);
					JSONObject callbackInfo = new JSONObject();
					try {
						if (purchase == null) {
							callbackInfo.put("inapp_purchase_data", "");
							callbackInfo.put("inapp_data_signature", "");
						} else { 
							callbackInfo.put("inapp_purchase_data", new JSONObject(purchase.getOriginalJson()));
							callbackInfo.put("inapp_data_signature", purchase.getSignature());
						}
						callbackInfo.put("message", billingResult.getDebugMessage());
						Log.e("launchPurchaseFlow", "onIabPurchaseFinished: callbackInfo " + callbackInfo.toString());
						//获取商品未成功的cp订单号
						PayInfo payInfo = PayInfoCache.getInstance().get( purchase.getDeveloperPayload() );
						LogUtil.e("payInfo: "+payInfo);
						payInfo.setCallbackInfo(callbackInfo);
						payInfo.setPurchaseData(purchase.getOriginalJson());
						payInfo.setSignature(purchase.getSignature()); 
						//标记订单交易支付成功存池
						payInfo.setPaid(true);
						PayInfoCache.getInstance().put(payInfo);
						PayInfoCache.getInstance().save(getContext());
						if(payInfo != null ) {
							verifyRestoredPayment( payInfo  );
						}
					} catch (JSONException e) {
						logPaymentError("onIabPurchaseFinished json error " + e.toString());
						e.printStackTrace();
					}
				}
			}
		};
		billingClient.consumeAsync(consumeParams, listener);
	}

	/**
	 * Writes the reason to the Android log under the PaymentTest tag.
	 */
	public static void logPaymentError(String reason) {
		 
		Log.e("PaymentTest", reason);

	}

	 


	// 支付验证，失败则重试5次
	void verifyPayment(final PayInfo payInfo) {

		// code and errorMsg carry over between attempts. An attempt that gets no result leaves the
		// previous values in place.
		int code = 0;
		String errorMsg = "";
		
		LogUtil.e("time:" + 0 + 5);
		// The attempts run one after another with no pause, all on the calling thread, and the
		// loop stops at the first code 1.
		for (int curr = 0; curr < RETRY_TIMES; curr++) {

			ApiResponse apiResponse = new ServerApiClient().verifyPay(payInfo);

			if (apiResponse != null && apiResponse.result != null) {
				code = apiResponse.result.optInt("code", 0);
				errorMsg = apiResponse.result.optString("msg", "verify failed");
			}

			// On success, the result is built from the cached order, with isSend taken from data.
			// The order is removed from the cache and the cache saved before the listener is told
			// on the main thread.
			if (code == 1) {

				final PayResult payResult = new PayResult();
				payResult.setUid(payInfo.getUid());
				payResult.setPrice(payInfo.getPrice());
				payResult.setProductId(payInfo.getProductId());
				payResult.setOrderId(payInfo.getOrderId());
				payResult.setPayType(payInfo.getPayType());
				payResult.setCurrencyType(payInfo.getCurrencyType());
				payResult.setExtension(payInfo.getExtension());
				if (apiResponse.data.optInt("isSend", 0 ) == 1) {
					payResult.setSend(true);
				}

				PayInfoCache.getInstance().remove(payInfo.getOrderId());
				PayInfoCache.getInstance().save(getContext());

				runOnMainThread(
						new Runnable() {
							@Override
							public void run() {
								notifyPaySuccess(payResult);
							}
						}
				);

				return;
			}

		}

		// 多次重试后都失败的情况
		final String finalErrorMsg = errorMsg;
		runOnMainThread(
				new Runnable() {
					@Override
					public void run() {
						notifyResult(-300, finalErrorMsg);
					}
				}
		);
		// Putting the order back and saving keeps the paid but unverified purchase in the cache.
		PayInfoCache.getInstance().put( payInfo );
		PayInfoCache.getInstance().save( getContext() );

	}


	
	
	/**
	 * Retries verification like verifyPayment but tells no listener. Success removes the order
	 * from PayInfoCache; after RETRY_TIMES failures the order is put back and the cache saved.
	 */
	private void verifyRestoredPayment( final PayInfo payInfo) {

		int code = 0;
		 
		LogUtil.e("time:" + 0 + 5);
		for (int curr = 0; curr < RETRY_TIMES; curr++) {

			ApiResponse apiResponse = new ServerApiClient().verifyPay(payInfo);

			if (apiResponse != null && apiResponse.result != null) {
				code = apiResponse.result.optInt("code", 0);
				apiResponse.result.optString("msg", "verify failed");
			}

			if (code == 1) { 
				PayInfoCache.getInstance().remove(payInfo.getOrderId());
				PayInfoCache.getInstance().save(getContext());
				runOnMainThread(
						new Runnable() {
							@Override
							public void run() {
							}
						}
				);

				return;
			}

		}

		// 多次重试后都失败的情况
		runOnMainThread(
				new Runnable() {
					@Override
					public void run() {
						 
					}
				}
		);
		PayInfoCache.getInstance().put( payInfo );
		PayInfoCache.getInstance().save( getContext() );

	}
	 

	/**
	 * type defaults to "5", which is the only type allowed without a login, and in that case the
	 * user id sent is empty. Both rejections report -500, and the role is stored in the session
	 * before GameService.enterGame sends it.
	 */
	public void enterGame(JSONObject roleInfo) {
		String type = roleInfo.optString("type", "5");
		if (!isInitialized()) {
			notifyResult(-500, activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_init", "string", packageName)));
			return;
		}

		if( !isLoggedIn()  &&  !"5".equals( type ) ){

			notifyResult(-500, activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_not_login", "string", packageName)));
			return;
		}

		String userId;
		if( !isLoggedIn()  &&   "5".equals( type ) ){
			userId = "";
		}else{
			userId = sessionData.userInfo.getUid() ;
		}
 
		String serverId = roleInfo.optString("serverId", "");
		String serverName = roleInfo.optString("serverName", "");
		String roleId = roleInfo.optString("roleId", "");
		String roleName = roleInfo.optString("roleName", "");
		String roleLevel = roleInfo.optString("roleLevel", "");
		String payLevel = roleInfo.optString("payLevel", "");
		String extension = roleInfo.optString("extension", "");


		 

		EnterGameBean enterGameBean = new EnterGameBean(
				userId,
				serverId,
				serverName,
				roleId,
				roleName,
				roleLevel,
				payLevel,
				extension
		);
		sessionData.role = enterGameBean;
		// Setting the type after the assignment still reaches sessionData.role, because both refer
		// to the same bean.
		enterGameBean.setType(type);
		 
		gameService.enterGame(enterGameBean);

	}
	 
	public void release() {
		 

	}

	public AppContext getSessionData() {
		return sessionData;
	}
 

	/**
	 * mainHandler is assigned when the object is built, so in practice the Handler branch is the
	 * one taken.
	 */
	public void runOnMainThread(Runnable runnable) {
		if (mainHandler != null) {
			mainHandler.post(runnable);
		}else if (activity != null) {
			activity.runOnUiThread(runnable);
		}
	}

	/**
	 * The instanceof test is false only when gameService is null, so this rebuilds the service in
	 * that case alone.
	 */
	public GameService getGameService() {

		if (!(gameService instanceof GameService)) {
			gameService = new GameService();
		}
		return gameService;
	}

	public Context getContext() {
		return activity;
	}

	/**
	 * Only the first non-null listener is kept; later calls change nothing.
	 */
	public void addListener(final IListener listener) {
		 

		if (listeners != null && listeners.size() == 0 && listener != null){
			listeners.add(listener);
		}
	}

	/**
	 * A null listener makes it return silently; an empty link or no SDK login reports onFailed.
	 * Without a valid Facebook token it first runs a Facebook login and shares from that login's
	 * success callback; with one, it shows the share dialog directly. A successful share tells the
	 * listener and reports the share through gameService.
	 */
	public void shareLink(final String link,
						  final FaceBookShareListener shareListener) {
		if( shareListener==null) return;
		if(TextUtils.isEmpty(link)){
			shareListener.onFailed("分享链接为空！");
			return;
		}
		if(  !isLoggedIn()){
			shareListener.onFailed("请登录后再分享");
			return;
		}
 
		// 判断token
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Looks only at the Facebook token. Being logged in to the SDK, checked above, does not
		// imply a valid Facebook token.
		final boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

		if (!isLoggedIn) {

			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					AccessToken accessToken = loginResult.getAccessToken();
					String userId = accessToken.getUserId();
					String token = accessToken.getToken();
					shareDialog = new ShareDialog(activity);
					shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							if(shareListener!=null )
							shareListener.onSuccess(result);
							gameService.reportShare();
						}

						@Override
						public void onCancel() {
							if(shareListener!=null )
							shareListener.onCancel();
						}

						@Override
						public void onError(FacebookException error) {
							if(shareListener!=null )
							shareListener.onError(error);
						}
					});
					// When the dialog cannot show link content, nothing appears and no listener
					// method is called.
					if (ShareDialog.canShow(ShareLinkContent.class)) {
						ShareLinkContent linkContent = new ShareLinkContent.Builder()
								.setContentUrl(Uri.parse(link))
								.build();
						shareDialog.show(linkContent);
					}
				}

				@Override
				public void onCancel() {
					// A cancelled or failed login here only clears facebookLogin; the share
					// listener is not told.
					sessionData.facebookLogin = false;
					LogUtil.e("登录取消");
				}

				@Override
				public void onError(FacebookException exception) {
					LogUtil.e("登录错误:" + exception);
					sessionData.facebookLogin = false;
					if (exception instanceof FacebookAuthorizationException) {
						LoginManager.getInstance().logOut();
					}
				}
			});
			LoginManager loginManager = LoginManager.getInstance();
			loginManager.setDefaultAudience(loginManager.getDefaultAudience());
			loginManager.setLoginBehavior(loginManager.getLoginBehavior());
			loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends", "email"));

		} else { //已登录
 
					shareDialog = new ShareDialog(activity);
					shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							if(shareListener!=null )
							shareListener.onSuccess(result);
							gameService.reportShare();
						}

						@Override
						public void onCancel() {
							if(shareListener!=null )
							shareListener.onCancel();
						}

						@Override
						public void onError(FacebookException error) {
							if(shareListener!=null )
							shareListener.onError(error);
						}
					});

					if (ShareDialog.canShow(ShareLinkContent.class)) {
						ShareLinkContent linkContent = new ShareLinkContent.Builder()
								.setContentUrl(Uri.parse(link))
								.build();
						shareDialog.show(linkContent);
					}
				 
		}

	}

	/**
	 * A null listener makes it return silently; no SDK login reports onFailed. Without a valid
	 * Facebook token, InviteLoginCallback logs in first and then opens the friend finder. With
	 * one, the dialog opens here, and a successful invite is reported with the current token and
	 * user id.
	 */
	public void inviteFriends(final String title, final String message,
							  final FaceBookInviteListener listener) {
		if(listener==null ) return;
		if(  !isLoggedIn()){
			listener.onFailed("请登录后再邀请");
			return;
		}
		// 判断token
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		final boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

		if (!isLoggedIn ) {
			LoginManager.getInstance().registerCallback(callbackManager, new InviteLoginCallback(this, listener, title, message));
			LoginManager loginManager = LoginManager.getInstance();
			loginManager.setDefaultAudience(loginManager.getDefaultAudience());
			loginManager.setLoginBehavior(loginManager.getLoginBehavior());
			loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends", "email"));

		} else {
			FriendFinderDialog friendFinderDialog = new FriendFinderDialog(activity);

			friendFinderDialog.registerCallback(
					callbackManager,
					new FacebookCallback<FriendFinderDialog.Result>() {
						@Override
						public void onSuccess(FriendFinderDialog.Result result) {
							  
							if(listener!=null )
							listener.onSuccess( result );

							// Uses the token captured before the dialog opened, the same one the
							// validity check above accepted.
							String userId = accessToken.getUserId();
							String token = accessToken.getToken();
							gameService.reportInvite( facebookAppId,  token,   title,  message,  userId );

						}

						@Override
						public void onCancel() {
							  
							if(listener!=null )
							listener.onCancel();
						}

						@Override
						public void onError(FacebookException error) {
							  
							if(listener!=null )
							listener.onError( error );
						}
					});

			friendFinderDialog.show();

		}

	}
 
 
	/**
	 * Forwards the event to AppsFlyer, but only once init2 has set the activity; before that the
	 * event is dropped.
	 */
	public void logEvent2(String eventName, Map<String, Object> eventValue) {
		if(this.activity!=null ){
			AppsFlyerLib.getInstance().logEvent(this.activity, eventName, eventValue); 
		}
	}

	public void shareToLine(String shareMsg) {
		if(  !isLoggedIn()){
			showToast("请登录后再邀请");
			return;
		}
		if(TextUtils.isEmpty(shareMsg)){
			showToast("邀请文本为空!");
			return;
		}
		
		try {
			Uri uri = Uri.parse("line://msg/" + "text" + "/" + Uri.encode(shareMsg));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/*
	 * Callback notification methods.
	 */
	public void notifyResult(int code, String msg) {
		// An empty or null message becomes the generic error string before the toast, the log and
		// the listener. Codes in this class: -100 config, -200 login, -300 payment, -400 logout,
		// -500 enterGame, -600 throttle or billing not ready.
		if(TextUtils.isEmpty(msg)) {
			msg = activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_error", "string", packageName));
		}
		showToast(msg);
		LogUtil.e(msg+";code:"+code);
		
		for (IListener listener : this.listeners) {
			listener.onResult(code, msg);
		}
	}

	public void notifyInitSuccess() {
		 
		// Refreshes the AppsFlyer UID, which may not be available yet when initAppsFlyer first
		// reads it.
		sessionData.appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(this.activity);
		showToast(activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_init_success", "string", packageName)));
		
		for (IListener listener : this.listeners) {
			listener.onInit();
		}
	}

	/**
	 * Logs a Facebook "Login" event and an AppsFlyer af_login with the session channel, and sets
	 * the AppsFlyer customer id to the user's uid. eventsLogger comes from initFacebook, so
	 * setupSdk must have run first.
	 */
	public void notifyLoginSuccess(final com.bratevio.sdk.inner.base.LoginResult result) {
		showToast(activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_login_success", "string", packageName)));
		LogUtil.e("登錄成功:" + result.toString());
		eventsLogger.logEvent("Login");

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_channel", sessionData.channel);
		eventValue.put("af_content_type", "category_a");

		AppsFlyerLib.getInstance().logEvent(activity, "af_login", eventValue);
		AppsFlyerLib.getInstance().setCustomerUserId(result.getUid());

		for (IListener listener : this.listeners) {
			listener.onLoginResult(result);
		}
	}

	public void notifyLogoutSuccess() {
		showToast(activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_logout_success", "string", packageName)));
		// Same dependency on eventsLogger as the login notice.
		eventsLogger.logEvent( "Logout");

		for (IListener listener : this.listeners) {
			listener.onLogout();
		}
	}

	

	/**
	 * The price string is parsed as a double and the currency type passed to Currency.getInstance.
	 * A non-numeric price throws NumberFormatException, and a code that is not ISO 4217 throws
	 * IllegalArgumentException. The AppsFlyer af_purchase event is sent only when the server
	 * flagged the order with isSend.
	 */
	public void notifyPaySuccess(final PayResult payResult) {
		showToast(activity.getString(activity.getResources().getIdentifier("com_bratevio_sdk_tip_pay_success", "string", packageName)));
		eventsLogger.logPurchase(
				BigDecimal.valueOf(Double.parseDouble(payResult.getPrice()))
				, Currency.getInstance(payResult.getCurrencyType()));

		LogUtil.e("isSend:"+payResult.isSend());
		if( payResult.isSend() ) {
			// PURCHASE
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", payResult.getPrice());
			eventValue.put("af_content_type", payResult.getPayType());
			eventValue.put("af_content_id", payResult.getProductId());
			eventValue.put("af_currency", payResult.getCurrencyType());

			AppsFlyerLib.getInstance().logEvent(activity, "af_purchase", eventValue);

		}
		
		for (IListener listener : this.listeners) {
			listener.onPayResult(payResult);
		}
	}

	public void notifySubmitExtraData() {
		// Passes the submit-extra-data notice straight to the listener.
		for (IListener listener : this.listeners) {
			listener.onSubmitExtraDataResult();
		}
	}

 
	public void onActivityResume() {
		LogUtil.d("onActivityResume");
		// Only clears the needRefresh flag; nothing else happens on resume.
		if (sessionData.needRefresh) {
			sessionData.needRefresh = false;
		}

	}

	/**
	 * The host activity must call this. Facebook results go to callbackManager first; a Google
	 * sign-in result is read only for request code 3222 while googleLogin is set.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

			if (callbackManager != null) {
				callbackManager.onActivityResult( requestCode, resultCode, data );
			}

			if (sessionData.googleLogin && requestCode == 3222 ) {
				
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			GoogleSignInAccount acct = result.getSignInAccount();
			// A failed result or a null account both go to onGoogleLoginFail.
			if (result.isSuccess() && acct != null) {

				onGoogleSignIn(acct);
				} else {
					onGoogleLoginFail();
				}
			}
	}

	/**
	 * Copies the account fields into a GoogleUserInfo and hands it to ControlUI.onGoogleLogin. The
	 * ID token is present because loginWithGoogle requested it for googleClientId.
	 */
	protected void onGoogleSignIn (GoogleSignInAccount  acct )
	{
 
		//get account details
		String displayName = acct.getDisplayName();
		String familyName = acct.getFamilyName();
		String givenName = acct.getGivenName();
		String email = acct.getEmail();
		String id = acct.getId();
		String idToken = acct.getIdToken();
		String serverAuthCode = acct.getServerAuthCode();
		Set<Scope> grantedScopes = acct.getGrantedScopes();
		Uri photoUrl = acct.getPhotoUrl();

		//put in bean
		GoogleUserInfo googleUserInfo = new GoogleUserInfo(displayName,
				familyName,
				givenName,
				email,
				id,
				idToken,
				serverAuthCode,
				grantedScopes,
				photoUrl);
		  
		ControlUI.getInstance().onGoogleLogin( googleUserInfo );

	}

	/**
	 * Clears googleLogin so that doLogout does not try a Google sign-out, then reports -200.
	 */
	private void onGoogleLoginFail() {
		sessionData.googleLogin = false;
		notifyResult(-200, "google login fail");
		LogUtil.e("google login fail");
	}

	public void deactivateApp() {
		// Pairs with AppEventsLogger.activateApp in initFacebook.
		AppEventsLogger.deactivateApp(activity);
	}


	 

	/**
	 * Does nothing before init2 sets the activity; otherwise the toast is posted to the main
	 * thread.
	 */
	public void showToast(final String message) {
		if (activity!= null) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Uses the caller's activity instead of the field, so it works before init2 as long as that
	 * activity is non-null.
	 */
	public void showToastOn(final Activity activity, final String message) {
		if (activity != null) {

			runOnMainThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			});

		}
	}

	 

}
