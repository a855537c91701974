/*
 * Reads the login, linked-card, certification and version flags that other screens stored in
 * SharedPreferences. It always reads them through pref, which turns a null context or a missing
 * value into an empty string, so the equals checks never see null. handleLoginTimeout inspects a
 * server response and, on the timeout code, clears the session and routes the user to login.
 * fetchLinkCardInfo builds a 5003 request on the caller's thread and sends it on a new thread. It
 * stores the result via saveLinkCard and only then posts the raw response to the caller's Handler.
 * The rest are pure string formatters and validators built on the DATE and DATE_TIME patterns and
 * the check-digit constants.
 */
package com.zentadex.xmgjj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zentadex.xmgjj.view.LoginActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用通用工具：登录会话、联名卡、实名认证、版本等状态（读登录/查询时存入 SharedPreferences 的值），
 * 登录超时应答的统一处理，以及金额、日期、姓名、证件号、卡号的显示格式和证件号、手机号校验。
 * 同一功能在调用处有多个名字的，别名只转调一个实现。
 */
public class AppUtils {

	/** 服务器表示会话超时（SessionId 缺失或失效）的 ResCode */
	private static final String RES_CODE_SESSION_TIMEOUT = "014";
	/** 查询联名卡的交易码 */
	private static final String TRS_CODE_LINK_CARD = "5003";
	/** fetchLinkCardInfo 把 5003 应答交给调用者 Handler 时的 what */
	private static final int WHAT_LINK_CARD = 13;
	/** 会话超时时发出的广播（AccountFragment 收到后把按钮改回“登录”） */
	private static final String ACTION_RE_LOGIN = "ACTION_RE_LOGIN";

	// SharedPreferences 中的键（由 LoginActivity / FaceCheckActivity / 5003 应答 / UserCertificateActivity 写入）
	private static final String KEY_SESSION_ID = "sessionId";
	private static final String KEY_IS_LINK = "is_link";
	private static final String KEY_IS_HAVE_LINK = "is_have_link";
	private static final String KEY_LINK_CARD = "linkCard";
	private static final String KEY_LINK_CARD_NAME = "linkCardName";
	private static final String KEY_BANK_NAME = "bankName";
	private static final String KEY_BANK_CODE = "bankCode";
	private static final String KEY_CUST_ACCT = "custAcct";
	private static final String KEY_IS_CERTIFICATE = "is_certificate";
	private static final String KEY_IS_WEAK_PWD = "IS_WEAK_PWD";
	private static final String KEY_IS_HAVE_NEW_VERSION = "IS_HAVE_NEW_VERSION";

	/** 日期开头：yyyyMMdd 或 yyyy-MM-dd（分隔符也可为 / 或 .） */
	private static final Pattern DATE = Pattern.compile("^(\\d{4})[-/.]?(\\d{2})[-/.]?(\\d{2})");
	/** 日期加时间：yyyyMMddHHmm[ss] 或 yyyy-MM-dd HH:mm[:ss] */
	private static final Pattern DATE_TIME = Pattern.compile(
			"^(\\d{4})[-/.]?(\\d{2})[-/.]?(\\d{2})[ T]?(\\d{2}):?(\\d{2})(?::?(\\d{2}))?");

	/** 18 位身份证前 17 位的加权因子（GB 11643，ISO 7064 MOD 11-2） */
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和模 11 的余数对应的校验码 */
	private static final String ID_CHECK_CODES = "10X98765432";

	private AppUtils() {
	}

	// ================= 登录会话 =================

	/** 已登录：登录时存入的 sessionId 非空（退出、注销、超时和每次启动都会把它清空） */
	public static boolean hasValidSession(Context context) {
		return !TextUtils.isEmpty(pref(context, KEY_SESSION_ID));
	}

	/** 同 hasValidSession */
	public static boolean isLoggedIn(Context context) {
		return hasValidSession(context);
	}

	/**
	 * 检查服务器应答是否为会话超时（ResCode "014"）。是则清空 sessionId、发出 ACTION_RE_LOGIN 广播、
	 * 提示“操作超时,请重新登录!”、打开 LoginActivity 并关闭 activity，返回 true；否则什么都不做，返回 false。
	 */
	public static boolean handleLoginTimeout(String response, Context context, Activity activity) {
		if (!RES_CODE_SESSION_TIMEOUT.equals(JsonParser.getResCode(response))) {
			return false;
		}
		// The activity is preferred as context, so LoginActivity starts in its task. With no
		// context at all the response is still reported as a timeout but nothing else happens.
		Context ctx = activity != null ? activity : context;
		if (ctx == null) {
			return true;
		}
		new SharedPreferencesUtil(ctx).putString(KEY_SESSION_ID, "");
		ctx.sendBroadcast(new Intent(ACTION_RE_LOGIN));
		Toast.makeText(ctx, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
		Intent intent = new Intent(ctx, LoginActivity.class);
		// Android refuses to start an activity from a non-activity context without
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
		// The activity is finished only after the login screen has been launched from it.
		if (activity != null) {
			activity.finish();
		}
		return true;
	}

	/** 同 handleLoginTimeout */
	public static boolean checkResponse(String response, Context context, Activity activity) {
		return handleLoginTimeout(response, context, activity);
	}

	/**
	 * 登录应答的 weakpw 为 "0"（弱密码，存为 IS_WEAK_PWD）时返回 true。
	 * 注意名称与含义相反：AccountFragment 在返回 true 时弹出弱密码提示，返回 false 时才打开页面。
	 */
	public static boolean isPasswordStrong(Context context) {
		return "0".equals(pref(context, KEY_IS_WEAK_PWD));
	}

	// ================= 联名卡 =================

	/** 联名卡已查询成功：5003 应答为 "000" 时存入的 is_link 为 "1" */
	public static boolean isLinked(Context context) {
		return "1".equals(pref(context, KEY_IS_LINK));
	}

	/** 同 isLinked */
	public static boolean isLinkCardQueried(Context context) {
		return isLinked(context);
	}

	/**
	 * 本人已绑定联名卡（is_have_link 为 "1" 且存有卡号）时返回 true；否则提示“请先绑定联名卡”并返回 false。
	 */
	public static boolean checkLinkCardBound(Context context) {
		// Both the flag and a non-empty card number are required; if either is missing, the toast
		// is shown.
		if ("1".equals(pref(context, KEY_IS_HAVE_LINK))
				&& !TextUtils.isEmpty(pref(context, KEY_LINK_CARD))) {
			return true;
		}
		if (context != null) {
			Toast.makeText(context, "请先绑定联名卡", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * 在新线程发送 5003 联名卡查询（BODY：bankCode、custAcct，取自登录时存的值）。
	 * 应答存入 is_link / is_have_link / linkCard / linkCardName / bankName（同 LoginActivity 的处理），
	 * 然后以 what = 13、obj = 应答文本发给 handler。
	 */
	public static void fetchLinkCardInfo(Context context, final Handler handler) {
		// The prefs wrapper and the request string are built on the calling thread; only the
		// network call and the saving run on the worker thread.
		final SharedPreferencesUtil prefs = new SharedPreferencesUtil(context);
		HashMap<String, String> header = ApiParams.buildHeader();
		header.put("TrsCode", TRS_CODE_LINK_CARD);
		HashMap<String, String> body = new HashMap<String, String>();
		body.put(KEY_BANK_CODE, prefs.getString(KEY_BANK_CODE));
		body.put(KEY_CUST_ACCT, prefs.getString(KEY_CUST_ACCT));
		final String request = JsonUtil.buildRequest(header, body);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = new NetworkClient().sendRequest(request, TRS_CODE_LINK_CARD);
				// A null response becomes an empty string, so saveLinkCard and the Handler always
				// receive a non-null string.
				if (response == null) {
					response = "";
				}
				// Saving happens before the message is posted, so a handler reading the prefs on
				// what 13 sees the new values.
				saveLinkCard(prefs, response);
				if (handler != null) {
					// The message is handled on the thread that owns the handler's Looper, not on
					// this worker thread.
					Message msg = handler.obtainMessage(WHAT_LINK_CARD, response);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private static void saveLinkCard(SharedPreferencesUtil prefs, String response) {
		// Only a "000" response whose body parses as JSON stores card data. Any other code, or a
		// JSONException, falls through and resets all five keys to "0" or empty, so a failed query
		// never leaves old card data behind.
		if ("000".equals(JsonParser.getResCode(response))) {
			try {
				JSONObject body = new JSONObject(JsonParser.extractBody(response));
				String linkCard = body.optString(KEY_LINK_CARD);
				prefs.putString(KEY_IS_LINK, "1");
				// optString gives "" for a missing key. A card value of two characters or fewer,
				// such as "" or "12", counts as no card and stores "0".
				prefs.putString(KEY_IS_HAVE_LINK, linkCard.length() > 2 ? "1" : "0");
				prefs.putString(KEY_LINK_CARD, linkCard);
				prefs.putString(KEY_LINK_CARD_NAME, body.optString(KEY_LINK_CARD_NAME));
				prefs.putString(KEY_BANK_NAME, body.optString(KEY_BANK_NAME));
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		prefs.putString(KEY_IS_LINK, "0");
		prefs.putString(KEY_IS_HAVE_LINK, "0");
		prefs.putString(KEY_LINK_CARD, "");
		prefs.putString(KEY_LINK_CARD_NAME, "");
		prefs.putString(KEY_BANK_NAME, "");
	}

	// ================= 实名认证、版本 =================

	/** 已实名认证：is_certificate 为 "1"（登录应答的 smFlag，或认证成功后写入） */
	public static boolean isCertified(Context context) {
		return "1".equals(pref(context, KEY_IS_CERTIFICATE));
	}

	/** 同 isCertified */
	public static boolean isCertificated(Context context) {
		return isCertified(context);
	}

	/** 版本检查发现新版本时存入的 IS_HAVE_NEW_VERSION 为 "1" */
	public static boolean hasNewVersion(Context context) {
		return "1".equals(pref(context, KEY_IS_HAVE_NEW_VERSION));
	}

	/** 字节数换算为兆字节，保留两位小数，如 5767168 → "5.50" */
	public static String bytesToMegabytes(long bytes) {
		// Locale.US keeps a dot as the decimal separator whatever the device language.
		return String.format(Locale.US, "%.2f", bytes / (1024.0 * 1024.0));
	}

	// ================= 金额 =================

	/**
	 * 金额显示为千分位、两位小数，如 "1200" → "1,200.00"。可读回自己的输出（先去掉逗号），
	 * 开头的 "+" 保留；null 或空白返回 ""，不是数字的原样返回。
	 */
	public static String formatMoney(String amount) {
		if (amount == null) {
			return "";
		}
		// Trimming and comma removal happen before the empty check, so input made only of commas
		// or spaces gives "".
		String text = amount.trim().replace(",", "");
		if (text.length() == 0) {
			return "";
		}
		String sign = "";
		if (text.startsWith("+")) {
			sign = "+";
			text = text.substring(1);
		}
		try {
			DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
			// HALF_UP turns 0.005 into 0.01 and 2.345 into 2.35. Formatting a BigDecimal keeps the
			// decimal digits exact, with no binary floating-point drift.
			format.setRoundingMode(RoundingMode.HALF_UP);
			return sign + format.format(new BigDecimal(text));
		} catch (NumberFormatException e) {
			// The untrimmed original comes back, so "abc " stays "abc ". A leading minus is parsed
			// by BigDecimal itself, e.g. "-5" → "-5.00".
			return amount;
		}
	}

	/** 同 formatMoney */
	public static String formatAmount(String amount) {
		return formatMoney(amount);
	}

	// ================= 日期 =================

	/** 今天，yyyy-MM-dd */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** yyyyMMdd（或 yyyy-MM-dd）→ yyyy年MM月dd日；null 返回 ""，其他格式原样返回 */
	public static String formatDateChinese(String date) {
		if (date == null) {
			return "";
		}
		// The ^ anchor with find matches only at the start and ignores anything after, so
		// "2019-03-15 10:00" gives 2019年03月15日. Separators may be mixed or absent, so "2019-0315"
		// also matches.
		Matcher m = DATE.matcher(date.trim());
		if (m.find()) {
			return m.group(1) + "年" + m.group(2) + "月" + m.group(3) + "日";
		}
		return date;
	}

	/** 同 formatDateChinese */
	public static String formatDate(String date) {
		return formatDateChinese(date);
	}

	/** yyyyMMdd → yyyy-MM-dd；null 返回 ""，其他格式原样返回 */
	public static String formatDateDashed(String date) {
		if (date == null) {
			return "";
		}
		// Same prefix match, so "2019/03/15" also becomes "2019-03-15".
		Matcher m = DATE.matcher(date.trim());
		if (m.find()) {
			return m.group(1) + "-" + m.group(2) + "-" + m.group(3);
		}
		return date;
	}

	/** 去掉日期中的 "-"，如 2019-03-15 → 20190315 */
	public static String removeDashes(String date) {
		// Only hyphens are removed, so "2019/03/15" comes back unchanged.
		return date == null ? "" : date.replace("-", "");
	}

	/**
	 * yyyyMMddHHmmss（或 yyyy-MM-dd HH:mm:ss，秒可省）→ yyyy年MM月dd日 HH:mm:ss；
	 * 只有日期的按 formatDateChinese；null 返回 ""，其他格式原样返回，不抛异常。
	 */
	public static String formatDateTimeChinese(String dateTime) {
		if (dateTime == null) {
			return "";
		}
		// Example: "20190315103000" → "2019年03月15日 10:30:00". "201903151030" has no seconds group
		// and gives "2019年03月15日 10:30". "20190315" is too short for the time part and falls back
		// to the date-only format.
		Matcher m = DATE_TIME.matcher(dateTime.trim());
		if (m.find()) {
			String text = m.group(1) + "年" + m.group(2) + "月" + m.group(3) + "日 " + m.group(4) + ":" + m.group(5);
			return m.group(6) != null ? text + ":" + m.group(6) : text;
		}
		return formatDateChinese(dateTime);
	}

	/** 同 formatDateTimeChinese */
	public static String formatDateTimeSafe(String dateTime) {
		return formatDateTimeChinese(dateTime);
	}

	// ================= 脱敏显示 =================

	/** 姓名脱敏：两字留姓，如 "张三" → "张*"；三字以上留首尾，如 "欧阳娜娜" → "欧**娜"；null 返回 "" */
	public static String maskName(String name) {
		if (name == null) {
			return "";
		}
		return TextFormatter.maskName(name);
	}

	/** 同 maskName */
	public static String formatName(String name) {
		return maskName(name);
	}

	/** 证件号脱敏：留前 4 位和后 4 位，如 "350203199001011234" → "3502**********1234"；null 返回 "" */
	public static String maskIdCard(String idNo) {
		return maskMiddle(idNo);
	}

	/** 同 maskIdCard */
	public static String maskIdNo(String idNo) {
		return maskIdCard(idNo);
	}

	/** 同 maskIdCard */
	public static String formatIdNo(String idNo) {
		return maskIdCard(idNo);
	}

	/** 卡号、账号脱敏：留前 4 位和后 4 位，如 "6222021234567890" → "6222********7890"；null 返回 "" */
	public static String maskAccountNumber(String accountNo) {
		return maskMiddle(accountNo);
	}

	/** 同 maskAccountNumber */
	public static String formatCardNo(String cardNo) {
		return maskAccountNumber(cardNo);
	}

	/** 长于 8 位留前 4 后 4；3 到 8 位留首尾各 1 位；更短原样；中间每位换成 "*" */
	private static String maskMiddle(String value) {
		// Examples: "123456789" has 9 characters, so 4 are kept at each end → "1234*6789". "12345"
		// keeps 1 at each end → "1***5". "12" is returned as is. The value is trimmed before
		// counting, so surrounding spaces never become stars.
		if (value == null) {
			return "";
		}
		String text = value.trim();
		int length = text.length();
		int keep;
		if (length > 8) {
			keep = 4;
		} else if (length > 2) {
			keep = 1;
		} else {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.substring(0, keep));
		for (int i = keep; i < length - keep; i++) {
			sb.append('*');
		}
		return sb.append(text.substring(length - keep)).toString();
	}

	// ================= 校验 =================

	/**
	 * 居民身份证号校验。18 位：首位非 0，第 7-14 位为有效且不晚于今天的出生日期，末位为按
	 * ISO 7064 MOD 11-2 算出的校验码（X 大小写均可）。15 位（一代证）：全数字，第 7-12 位为 19yyMMdd 的有效日期。
	 */
	public static boolean isValidIdCard(String idNo) {
		if (idNo == null) {
			return false;
		}
		// Upper-casing lets a lowercase x check digit pass the pattern and compare equal to the
		// character from ID_CHECK_CODES.
		String id = idNo.toUpperCase(Locale.US);
		if (id.matches("[1-9]\\d{14}")) {
			// For 15 digits, positions 7-12 hold a two-digit year, so "19" is prefixed to form a
			// full yyyyMMdd for isValidBirthDate.
			return isValidBirthDate("19" + id.substring(6, 12));
		}
		if (!id.matches("[1-9]\\d{16}[0-9X]")) {
			return false;
		}
		if (!isValidBirthDate(id.substring(6, 14))) {
			return false;
		}
		// Each of the first 17 digits is multiplied by its weight and the products are summed. The
		// remainder mod 11 (0-10) indexes ID_CHECK_CODES, and that character must equal the 18th.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return ID_CHECK_CODES.charAt(sum % 11) == id.charAt(17);
	}

	/** yyyyMMdd 是 1900 年以后、不晚于今天的真实日期 */
	private static boolean isValidBirthDate(String yyyyMMdd) {
		// Callers pass only digits already matched by a pattern, so parseInt cannot fail here.
		int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
		int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
		int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
		if (year < 1900 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields, and the first of the month is set so
		// getActualMaximum gives that month's real length. For example, 19000229 fails because
		// February 1900 has 28 days, while 20000229 passes.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		// Both strings are eight digits in year-month-day order, so a plain string comparison
		// orders them as dates; today itself is accepted.
		return yyyyMMdd.compareTo(today) <= 0;
	}

	/** 大陆手机号：11 位数字，1 开头，第二位 3-9 */
	public static boolean isValidPhoneNumber(String phone) {
		// matches covers the whole string, so surrounding spaces or a country prefix fail.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	// ================= 其他 =================

	/** 按中文拼音顺序就地排序并返回同一列表（仍可继续 add） */
	public static List<String> sortByChineseCollator(List<String> list) {
		if (list != null) {
			// The Locale.CHINA Collator orders by Chinese collation rules rather than UTF-16 code
			// values. A null list comes back as null.
			Collections.sort(list, Collator.getInstance(Locale.CHINA));
		}
		return list;
	}

	private static String pref(Context context, String key) {
		if (context == null) {
			return "";
		}
		String value = new SharedPreferencesUtil(context).getString(key);
		return value == null ? "" : value;
	}
}
