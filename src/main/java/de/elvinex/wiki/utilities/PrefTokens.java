/*
 * String keys under which the app stores settings and remembered values. App uses REMEMBER as the
 * name of a private preference file for the rating state, and reads the admin path keys from the
 * default shared preferences. Each string must stay unchanged, or values already stored on a
 * device are no longer found.
 */
package de.elvinex.wiki.utilities;

public class PrefTokens
{
	/**
	 * A preference file name passed to getSharedPreferences, not a key inside a file.
	 */
	public static final String REMEMBER = "saved";
	public static final String REMEMBER_LASTVERSIONDIALOG = "time_update_dialog";
	public static final String REMEMBER_RATING_LAST = "time_rating";
	public static final String REMEMBER_RATING_ASK = "rating_ask";

	public static final String REMEMBER_LASTSYNCHRO = "time_account_synchro";

	public static final String TRACKING_FIRST_SEEN = "tracking_seen_first";
	public static final String TRACKING_SEEN_COUNT = "tracking_seen_count";
	public static final String TRACKING_HELP_CLICKS = "tracking_help_clicks";
	public static final String TRACKING_PREMIUM_ERROR = "tracking_error_premium";
	public static final String TRACKING_LAST_PREMIUM_ERROR = "tracking_error_premium_time";

	// Settings
	public static final String SETTINGS_APP_THEME = "theme";
	public static final String SETTINGS_APP_UPDATE = "update_app_search";
	public static final String SETTINGS_OFFLINE_UPDATE = "update_offline_auto";

	public static final String SETTINGS_APP_FORMULA = "formula_katex";

	public static final String SETTINGS_OFFLINE_TYPE = "offline_type";
	public static final String SETTINGS_OFFLINE_TYPE_AUTO = "auto";
	public static final String SETTINGS_OFFLINE_TYPE_NEVER = "never";
	public static final String SETTINGS_OFFLINE_TYPE_ALWAYS = "always";

	public static final String SETTINGS_REMEMBER_OFFLINE_LASTUPDATE = "time_offline_update";
	public static final String SETTINGS_REMEMBER_OFFLINE_STATUS = "offline_status";

	//	Admin settings
	public static final String SETTINGS_ADMIN_PATH_MATH = "path_math";
	public static final String SETTINGS_ADMIN_PATH_GERMAN = "path_german";
	public static final String SETTINGS_ADMIN_PATH_PHYSICS = "path_physics";
	public static final String SETTINGS_ADMIN_PATH_LICENSE = "path_license";
	public static final String SETTINGS_ADMIN_PATH_OVERWRITE = "path_overwrite";
}
