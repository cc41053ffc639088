/*
 * Logs a user in against a server on a background thread and keeps the result in preferences.
 * Login builds the URL from a stored or default server and sends a SOAP body with the escaped user
 * name, password and stored MAC. It then parses the JSON reply into UserParams and saves or clears
 * the credentials. Outcomes show as toasts through a main-looper handler, and the optional
 * OnRequestComplete listener gets the return code and user id. A missing MAC reschedules Login in
 * 30 s with the last name and password kept in fields.
 */
package com.talmefen.localboss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talmefen.localboss.domain.UserParams;
import com.talmefen.localboss.utils.DataService;
import com.talmefen.localboss.utils.PreferencesManager;
import com.prisavo.db.dao.GlobalDataParamsDAO;
import com.prisavo.db.domain.DataParams;
import com.prisavo.localboss.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class UserManager {


	/**
	 * Key in the global DataParams store whose value overrides the default login server.
	 */
	public final static String KEY_LOGIN_SERVER = "mainhosturl";

	public static final String LOGIN_USERNAME = "LOGIN_USERNAME";
	public static final String LOGIN_PWD = "LOGIN_PWD";
	/**
	 * Also read by PermissionHelper as its first choice for MacID.
	 */
	public static final String LOGIN_USERID = "LOGIN_USERID";
	
	
	/**
	 * Message codes for mHandler, each mapped to one toast.
	 */
	private static final int NETWORK_CONNECT_ERROR = 100;
	private static final int RESPONSE_CONTENT_ERROR = 101;
	private static final int LOGIN_SUCCESS = 102;
	private static final int LOGIN_FALSE = 103;
	private OnRequestComplete onComplete = null;
	
	Context mContext;

	private Handler mHandler;
	private String mUserName;
	private String mUserPwd;
	/**
	 * Retries with the fields Login last set, not fresh arguments, and repeats every 30 s while
	 * the MAC stays missing.
	 */
	Runnable getMacOrPermissionsError = new Runnable() {

		@Override
		public void run() {
			Login(mUserName, mUserPwd);
		}
	};

	public interface OnRequestComplete {
		/**
		 * 请求失败或返回内容无法解析时returnCode为-1, userId为null.
		 */
		public void onComplete(String returnCode, String userId);
	}

	public UserManager(Context context) {
		mContext = context;
		// Bound to the main looper so that toasts requested from Login's worker thread are shown
		// on the UI thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NETWORK_CONNECT_ERROR:
					Toast.makeText(mContext, R.string.net_connect_error, Toast.LENGTH_LONG).show();
					break;

				case RESPONSE_CONTENT_ERROR:
					Toast.makeText(mContext, R.string.response_content_error, Toast.LENGTH_LONG).show();
					break;
				case LOGIN_SUCCESS:
					Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_LONG).show();
					break;
				case LOGIN_FALSE:
					Toast.makeText(mContext, R.string.login_false, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 处理服务器返回的登录请求结果
	 */
	private void loginReauestContent(String loginState, String userName, String pwd, String userId) {
		// Only "1" stores the credentials, and "0" or the string "null" clears them to empty. Any
		// other code leaves stored values unchanged and shows no toast.
		if ("1".equals(loginState)) {
			mHandler.sendEmptyMessage(LOGIN_SUCCESS);
			PreferencesManager.writeString(mContext, LOGIN_USERNAME, userName);
			PreferencesManager.writeString(mContext, LOGIN_PWD, pwd);
			PreferencesManager.writeString(mContext, LOGIN_USERID, userId);
		} else if ("0".equals(loginState) || "null".equals(loginState)) {
			mHandler.sendEmptyMessage(LOGIN_FALSE);
			PreferencesManager.writeString(mContext, LOGIN_USERNAME, "");
			PreferencesManager.writeString(mContext, LOGIN_PWD, "");
			PreferencesManager.writeString(mContext, LOGIN_USERID, "");
		}
	}

	/**
	 * 登录请求.
	 * 
	 * @param userName
	 * @param userPwd
	 */
	public void Login(final String userName,final String userPwd) {
		
		Log.i("UserManager",  "Login userManager is "+this);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Set on the worker thread so the retry runnable can reuse them.
				mUserName = userName;
				mUserPwd = userPwd;
				UserParams params = null;
				String macId = PreferencesManager.getString(mContext, "TVATABOSSMACPREFERENCE", "");
				if (macId == null || "".equals(macId)) {
					Log.i("UserManager", "get mac error the MacTD is " + macId);
					mHandler.postDelayed(getMacOrPermissionsError, 30000L);
					return;

				}
				String url = getLoginUrl(mUserName, mUserPwd, macId);
				Log.i("UserManager", "the loginUrl is " + url);
				try {
					InputStream content = DataService.sendRequest(url, compGetServiceArgs(mUserName, mUserPwd, macId),
							null);

					// A null stream is treated as a connection failure.
					if (content == null) {
						mHandler.sendEmptyMessage(NETWORK_CONNECT_ERROR);
					} else {

						params = analyResponse(content);
						// The stream is closed here because analyResponse only reads it.
						IOUtils.closeQuietly(content);
						if (params == null) {
							mHandler.sendEmptyMessage(RESPONSE_CONTENT_ERROR);
						} else {
							loginReauestContent(params.getReturnCode(), mUserName, mUserPwd, params.getUserId());
							Log.i("UserManager", "request success params.getReturnCode()=" + params.getReturnCode()
									+ "||params.getUserId()=" + params.getUserId());
						}

					}
					Log.i("UserManager","login over will call onComplete, onComplete is " + onComplete+" >>UserManager is "+UserManager.this);
					// The listener runs on this worker thread, not the UI thread, and is skipped
					// if an exception is thrown above.
					if (onComplete != null) {
						if (params == null) {
							onComplete.onComplete("-1", null);
						} else {
							onComplete.onComplete(params.getReturnCode(), params.getUserId());
						}

					}
				} catch (Exception e) {
					// Exceptions are only printed: no toast is shown and the listener is not
					// called.
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 分析服务器以json方式返回的登录结果.
	 * 
	 * @param content
	 * @return 成功时返回该结果集，否则返回null.
	 */
	private UserParams analyResponse(InputStream content) {
		// Lines are joined without separators before parsing. Any read or JSON error, including a
		// missing "data" field for a code other than "0", returns null.
		UserParams params = new UserParams();
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(content));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			String returnContent = sb.toString();
			Log.i("UserManager", "the returnContent is " + returnContent);
			JSONObject jobjContent = new JSONObject(returnContent);
			String returnCode = jobjContent.optString("returncode", "");
			params.setReturnCode(returnCode);
			// A "0" code is a complete reply with an empty user id, and "data" is not read.
			if ("0".equals(returnCode)) {
				params.setUserId("");
				return params;
			}
			// getString turns the data value into text, which is parsed again; e.g. data
			// {"uid":"42"} gives user id "42", and a missing uid gives "".
			JSONObject jobjData = new JSONObject(jobjContent.getString("data"));
			String userId = jobjData.optString("uid", "");
			params.setUserId(userId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return params;
	}

	/**
	 * 获取登录请求的路由
	 */
	private String getLoginUrl(String userName, String userPwd, String macId) {
		// The template's {SERVER} placeholder is filled with the stored server if one exists, else
		// with the default resource.
		String loginUrlTem = mContext.getString(R.string.user_login_url_c);
		String server = mContext.getString(R.string.login_default_server_c);
		GlobalDataParamsDAO dataParamsDAO = GlobalDataParamsDAO.getGlobalDataParamsDAO(mContext);
		DataParams dp = dataParamsDAO.find(KEY_LOGIN_SERVER);
		if (dp != null) {
			server = dp.value;
			// Drops one trailing slash, e.g. "host/" becomes "host".
			if (server != null && server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
		}

		String url = loginUrlTem.replace("{SERVER}", server);
		return url;
	}
	
	public void setOnRequestCompleteListener(OnRequestComplete listener) {
		Log.i("UserManager",  "setOnRequestCompleteListener UserManager is "+this+">>listener is "+listener);
		onComplete = listener;
	}
	

	/**
	 * 组装 GetService webservice 请求参数
	 */
	private String compGetServiceArgs(String UserName, String UserPwd, String MacID) {
		String template = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><GetService xmlns=\"http://soap-service.example/\"><UserName>{UserName}</UserName><UserPwd>{UserPwd}</UserPwd><MacID>{MacID}</MacID></GetService></soap12:Body></soap12:Envelope>";
		// Null arguments become empty strings so that escapeXml and replace never see null.
		if(UserPwd==null) UserPwd="";
		if(MacID==null) MacID="";
		if(UserName==null) UserName="";
		return template.replace("{UserName}", escapeXml(UserName)).replace("{UserPwd}", escapeXml(UserPwd))
				.replace("{MacID}", escapeXml(MacID));
	}

	// 转义 XML 特殊字符, 防止参数改变请求结构
	private static String escapeXml(String value) {
		// The ampersand must be replaced first; done later, it would turn the "&lt;" made from "<"
		// into "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
