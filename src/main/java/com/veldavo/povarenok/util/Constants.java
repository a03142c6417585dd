/*
 * Holds the app-wide compile-time values: debug switches, base addresses and path segments for the
 * remote API, query-parameter and preference keys, integer request and notification codes, and
 * intent action strings. Endpoint segments are not full addresses; callers join them to a host
 * constant, as Data does with API_HOST + API_DESTINATIONS.
 */
package com.veldavo.povarenok.util;

import android.net.Uri;

public class Constants {
    /**
     * IS_DEBUG is the master switch: PRINT_LOG and DEBUG are derived from it, so with it false
     * both are false and the compiler can drop code guarded by them, while LOG_IN_FILE is set on
     * its own.
     */
    public static final boolean IS_DEBUG = false;
    public final static boolean PRINT_LOG = false || IS_DEBUG;
    public final static boolean LOG_IN_FILE = false;
    public final static boolean DEBUG = true && IS_DEBUG;
	/**
	 * The hosts that end in a slash take a segment by plain concatenation, e.g. API_HOST +
	 * API_KITCHENS gives the kitchens address with no extra separator needed.
	 */
	public static final String API_HOST_WEB = "http://app-api.example/app/";
	public static final String API_BASE_HOST_WEB = "http://www.recipes-site.example/app/";
	public static final String API_HOST = "http://app-api.example/api/";
	public static final String API_HOST_IMAGE = "http://www.recipes-site.example";
    public static final String API_HOST_CHECK_UPDATE = "http://app-api.example/api/";
    public static final String API_DESTINATIONS = "destinations";
	public static final String API_KITCHENS = "kitchens";
	public static final String API_CATEGORIES = "multicategories";
	public static final String API_CHANNELS = "channels";
    public static final String API_DISHES = "dishes";
    public static final String API_RECIPE_GET_INFO = "get-recipe-info";
	/**
	 * The values of these segments are the literal server paths, so renaming a constant is safe
	 * but editing its string changes which endpoint is called and, in Data, which cache key is
	 * read.
	 */
	public static final String API_RECIPES = "multirecipes";
	public static final String API_COOKBOOK = "get-kk-rubrics";
    public static final String API_INGREDIENT_LIST = "get-ingredients-list";

    //get-notification-list
    public static final String API_NEWS = "get-notification-list";

    public static final String API_COOKBOOK_RECIPES = "get-kk-recipes";
    public static final String API_COOKBOOK_CREATE = "add-kk-rubric";
    public static final String API_COOKBOOK_ADD = "add-kk-recipe";
    public static final String API_COOKBOOK_CHECK = "check-kk-recipe";
    public static final String API_COOKBOOK_DELETE = "delete-kk-recipe";
	public static final String API_RECIPES_CATEGORY = "category";
	public static final String API_RECIPES_DESTINATION = "destination";
	public static final String API_RECIPES_KITCHEN = "kitchen";
	public static final String API_RECIPE = "recipe";
    public static final String API_ADS_SETTINGS = "multireklama";
	public static final String API_SEARCH = "multisearch";
	public static final String API_PLATFORM = "platform";
    public static final String API_USER_INFO = "get-userinfo";
	public static final String LOGIN_REASON_KK = "kk";
	/**
	 * LOGIN_REASON looks like a parameter key and LOGIN_REASON_KK like one of its values; ORDER
	 * and its two ORDER_ values below are grouped the same way.
	 */
	public static final String LOGIN_REASON = "why";
	public static final String TOKEN = "token";
	public static final String API_TOKEN_PREFICS = "http://login.publisher.example/app/token/";
    public static final String API_LOGIN_FIRST_LAUNCH = "http://login.publisher.example/app/firstlaunch/";
	public static final String ORDER = "order";
	public final static String ORDER_RATING = "rating";
	public final static String ORDER_DATE = "date";
	public static final String API_HOST_DEBUG = "http://app-api.example/api/";
	/**
	 * The API_CHECK_ constants are keys and values for a launch request; for example, API_CHECK_OS
	 * goes with API_CHECK_OS_VALUE, and API_CHECK_SCREEN goes with either the phone or the tablet
	 * value.
	 */
	public static final String API_CHECK_UPDATE = "launch";
	public static final String API_CHECK_UPDATE_VERSION = "v";
    public static final String API_CHECK_OS = "os";
	public static final String API_CHECK_OS_VALUE = "android";
	public static final String API_CHECK_SCREEN = "screen";
	public static final String API_CHECK_SCREEN_PHONE = "smartphone";
	public static final String API_CHECK_SCREEN_TABLET = "tablet";
	public static final String API_CHECK_EMAIL = "email";
	public static final String API_CHECK_EMAIL_ID = "emailid";
	public static final String API_CHECK_UIT = "uit";
	public static final String API_SAVE_PUSH_TOKEN = "save-push-token";
    public static final String RUBRICK_NAME = "rubric";
    public static final String RUBRICK_ID = "rubric_id";
    public static final String APP_ID = "appid";

    // Codes for Intents
	public static final int LOGIN_REQUEST_CODE = 200;
	public static final int INVITE_REQUEST_CODE = 400;
	public static final int EMAIL_REQUEST_CODE = 500;
	public static final int RECIPE_REQUEST_CODE = 300;
    /**
     * Two distinct integer codes, so the two can be handled separately.
     */
    public static final int NOTIFICATION_TIMER_COUNTDOWN = 1;
    public static final int NOTIFICATION_TIMER_EXPIRED = 32;
	public static final String RECIPE_ID = "recipe_id";

	public static final String API_ID = "id";
    public static final String LIMIT = "limit";
    public static final String SKIP = "skip";
    public static final String FROM_ID = "fromId";

    public static final String START_TIME = "timer_start_time";
    public static final String ORIGINAL_TIME = "timer_original_time";

	public static final int MAX_SAVED_ITEMS = 10;
	/**
	 * Read as a SimpleDateFormat pattern, MMM is the short month name in the current locale and kk
	 * is the hour from 1 to 24, so midnight prints as 24 rather than 00.
	 */
	public static final String RECIPE_DATE_FORMAT = "MMM d, yyyy kk:mm:ss";

    public static final String DATA_ITEM_PATH = "/timer";
    /**
     * Uri.fromParts builds an opaque URI from the scheme "wear" and the scheme-specific part
     * DATA_ITEM_PATH, giving "wear:/timer"; changing DATA_ITEM_PATH changes this URI too.
     */
    public static final Uri URI_PATTERN_DATA_ITEMS = Uri.fromParts("wear", DATA_ITEM_PATH, null);

    /**
     * Intents are matched on the exact action string, so these values must stay identical wherever
     * they are sent and filtered.
     */
    public static final String ACTION_DELETE_ALARM = "ru.mediafort.povarenok.ACTION_DELETE";
    public static final String ACTION_SHOW_ALARM = "ru.mediafort.povarenok.ACTION_SHOW";
    public static final String ACTION_RESTART_ALARM = "ru.mediafort.povarenok.ACTION_RESTART";
}
