/*
 * Central store of app-wide values that the other classes read: server paths built on DOMAIN, POST
 * field names, intent extra keys, user-facing dialog and toast texts, Facebook permission defaults
 * and push registration fields. Most members are final constants, but USER_ID, VERSION,
 * CONNECTION_TIMEOUT and DEFAULT_FACEBOOK_PERMISSIONS are mutable statics shared by every caller.
 * FacebookController.getPermission replaces the permission list whenever it parses permissions
 * from a url, so later fallbacks see the last parsed list. getExternalLink is the only method; it
 * recognises and strips the outlink marker.
 */
package com.valvorix.zupi;

import java.util.Arrays;
import java.util.List;

public class Constant {

	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String APP_NAME = "ZUPI";

	public static final String DOMAIN = "http://www.app.example";

	/**
	 * Not final and starts at 0, so any class can change it at runtime and every reader sees the
	 * new value.
	 */
	public static int USER_ID = 0;
	public static String VERSION = "1.4.1.1";

	public static final String HOST_TEST = "test.app.example";
	public static final String HOST_RELEASE = "www.app.example";
	/**
	 * HOST is bound to the release host; HOST_TEST is the other host that can be selected here.
	 */
	public static final String HOST = HOST_RELEASE;

	/**
	 * Form field names sent with POST requests; the value under "type" selects the server action,
	 * e.g. HTTP_POST_PARAM_TYPE_LOCATION.
	 */
	public static final String HTTP_POST_PARAM_TYPE = "type";
	public static final String HTTP_POST_PARAM_VERSION = "version";
	public static final String HTTP_POST_PARAM_UUID = "uuid";
	public static final String HTTP_POST_PARAM_OS = "os";
	public static final String HTTP_POST_PARAM_OS_VERSION = "os_version";
	public static final String HTTP_POST_PARAM_MODEL = "device_name";

	public static final String HTTP_POST_PARAM_BUSINESS_NAME = "bus_name";
	public static final String HTTP_POST_PARAM_BUSINESS_ID = "bus_id";
	public static final String HTTP_POST_PARAM_TOKEN = "token";
	public static final String HTTP_POST_PARAM_CURRENTLAT = "currentLatitude";
	public static final String HTTP_POST_PARAM_CURRENTLONG = "currentLongtitude";
	public static final String HTTP_POST_PARAM_USER_ID = "usr_id";
	public static final String HTTP_POST_PARAM_PHOTO_AVATAR = "avatar";
	public static final String HTTP_POST_PARAM_PHOTO_COMMENT = "img_des";
	public static final String HTTP_POST_PARAM_PHOTO_EXTENSION = "extension";
	public static final String HTTP_POST_PARAM_DATA = "data";

	public static final String HTTP_POST_PARAM_TYPE_LOCATION = "send_location";

	public static final String URL_GOOGLE = "http://google.com.vn/";

	/**
	 * Every tab, page and API link below is built on DOMAIN, so changing DOMAIN moves all of them
	 * together.
	 */
	public static final String LINK_TAB1 = DOMAIN;
	public static final String LINK_TAB2 = DOMAIN + "/nearby";
	public static final String LINK_TAB3 = DOMAIN + "/search";
	public static final String LINK_TAB4 = DOMAIN + "/user/bookmarks";
	public static final String LINK_TAB5 = DOMAIN + "/more";

	/**
	 * GCM_REGISTER_URL points at this same endpoint, so requests to it differ only by their "type"
	 * field.
	 */
	public static final String LINK_SERVER_UPLOAD = DOMAIN + "/api/action";
	public static final String LINK_GET_PLUS_BUTTON_INFO = DOMAIN + "/api/startup";

	public static final String URL_SHOW_IMAGE = DOMAIN + "/business/show-image";

	public static final String URL_ABOUT = DOMAIN + "/user/about";

	/**
	 * URL_ABOUT_DETAIL and URL_ADD_USER_DETAIL resolve to the same path.
	 */
	public static final String URL_ABOUT_DETAIL = DOMAIN + "/user/about-detail";
	public static final String URL_ADD_USER_DETAIL = DOMAIN + "/user/about-detail";

	public static final String URL_ADD_BUSINESS = DOMAIN + "/business/add-business";

	/**
	 * Single-letter query parameter names used when building page urls.
	 */
	public static final String URL_PARAM_BUSINESS_NAME = "n";
	public static final String URL_PARAM_BUSINESS_ID = "u";
	public static final String URL_PARAM_USER_ID = "v";

	public static final String LOG_TAG = "Zupi";

	/**
	 * Keys for passing upload details between components; KEY_UPLOAD_FROM holds one of the two
	 * UPLOAD_FROM_* values below.
	 */
	public static final String KEY_AVATAR = "isAvatar";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_PATH_IMAGE = "pathImage";
	public static final String KEY_UPLOAD_FROM = "uploadFrom";
	public static final int UPLOAD_FROM_CAPTURE = 0;
	public static final int UPLOAD_FROM_PHOTO_ALBUM = 1;

	/**
	 * User-facing texts for dialogs and toasts, kept here so every screen shows the same wording.
	 */
	public static final String MESSAGE_HINT_BOOKMARK_OFFLINE = "Chọn và giữ để xóa đánh dấu";
	public static final String TITLE_BOOKMARK_OFFLINE = "Đánh dấu ngoại tuyến";
	public static final String MESSAGE_NO_BOOKMARK_OFFLINE = "Không có đánh dấu ngoại tuyến nào";

	public static final String MESSAGE_ALERT_DEL_ALL_BOOKMARK_OFFLINE = "Bạn có muốn xóa tất cả đánh dấu?";
	public static final String MESSAGE_ALERT_DEL_BOOKMARK_OFFLINE = "Bạn có muốn xóa đánh dấu đã chọn?";
	public static final String TITLE_ALERT_DEL_BOOKMARK_OFFLINE = "Xóa đánh dấu";

	public static final String EXIT_CONFIRM_MESSAGE = "Bạn có muốn thoát chương trình?";
	public static final String EXIT_CONFIRM_YES = "Có";
	public static final String EXIT_CONFIRM_NO = "Không";

	// Avatar
	public static final String AVATAR_CONFIRM_MESSAGE = "Bạn muốn dùng làm ảnh đại diện?";
	public static final String AVATAR_CONFIRM_YES = "Có";
	public static final String AVATAR_CONFIRM_NO = "Không";
	/**
	 * Request code that identifies the result of the image-capture activity.
	 */
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
	/**
	 * Avatar Image file save
	 */
	public static final String IMAGE_CAPTURE_NAME = "zelp_avatar.png";

	public static final String TITLE_NAME = "Zupi";

	public static final String TITLE_ERROR_NW_CONNECT = "Lỗi kết nối mạng";

	public static final String MESSAGE_ERROR_GPS_CONNECT = "GPS không được bật";

	public static final String TITLE_ERROR_GPS_CONNECT = "GPS";

	public static final String GPS_SETTING_ON = "Bật GPS";

	public static final String DETECT_NETWORK_FAIL = "Hiện tại không có mạng.\nBấm tiếp tục để sử dụng zupi ngoại tuyến";

	public static final String MESSAGE_UPLOAD_SUCCESS = "Thêm ảnh thành công.";
	public static final String MESSAGE_UPLOAD_FAIL = "Thêm ảnh thất bại.";

	public static final String UPLOAD_BUSINESS_PHOTO_SUCCESS = "Thêm ảnh thành công. Bấm OK để thêm thông tin cho ảnh ";

	public static final String GEOLOCATION_PROMPT_MESSAGE = "Để được hỗ trợ tốt hơn bạn cần chia sẻ vị trí hiện tại cho Zupi";
	public static final String GEOLOCATION_PROMPT_MESSAGE_GPS_OFF = "Bạn cần bật GPS để chia sẻ vị trí hiện tại cho Zupi và được hỗ trợ tốt hơn";
	public static final String GEOLOCATION_PROMPT_ALLOW = "Chia sẻ";
	public static final String GEOLOCATION_PROMPT_NOT_ALLOW = "Từ chối";

	/**
	 * getExternalLink looks for this marker in a url and removes it.
	 */
	public static final String EXTERNAL_URL_FLAG = "?openoutlink=1";

	public static int CONNECTION_TIMEOUT = 30000;
	/**
	 * Arrays.asList returns a fixed-size list, so getPermission copies it with addAll rather than
	 * adding to it, and assigns a new ArrayList when it replaces the defaults.
	 */
	public static List<String> DEFAULT_FACEBOOK_PERMISSIONS = Arrays.asList("email", "user_likes", "user_photos", "publish_stream");

	/**
	 * Push registration settings: the sender id is passed to the GCM service, and the other values
	 * name the fields of the token registration request.
	 */
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String GCM_REGISTER_URL = DOMAIN + "/api/action";
	public static final String GCM_PARAM_REGISTER_UUID = "uuid";
	public static final String GCM_PARAM_REGISTER_TYPE = "type";
	public static final String GCM_PARAM_VALUE_REGISTER_TYPE = "send_token_push";
	public static final String GCM_PARAM_REGISTER_TOKEN = "token_push";

	/**
	 * Get the real outlink url: the url without the outlink flag, or null if
	 * the url does not carry the flag.
	 */
	public static final String getExternalLink(String url) {
		String ret = null;
		// A null url and a url without the marker both return null, so null means "not an
		// outlink".
		if (url != null && url.contains(EXTERNAL_URL_FLAG)) {
			ret = url.replace(EXTERNAL_URL_FLAG, "");
		}
		return ret;
	}
}
