/*
 * Holds the app's shared constants: action and request codes passed between components, bubble
 * size, type and layout values, SQLite schema strings, timing intervals, analytics category names
 * and help texts. They are static finals with no behavior. Changing a value changes it for every
 * user, and for the schema strings it changes the stored database layout.
 */
package com.ixtevan.bubbly.util;

public class Constants {

	public static final String APP_PACKAGE_NAME = "com.ixtevan.bubbly";

	public static final int KEY_APPS = 1;
	public static final int KEY_ACTIONS = 2;

	public static final String REQUEST_CODE = "requestCode";
	
	public static final String PREF_FILE_NAME = "bubbly_preferences";

	/**
	 * These action codes and ACTION_STOP_FOREGROUND through ACTION_STOP_ALL together take each
	 * value from 1 to 8 exactly once, so the single actionType extra built by
	 * CommonUtil.getProxyIntent can carry any of them without ambiguity; a new action needs an
	 * unused value.
	 */
	public static final int ACTION_TOGGLE_BUBBLE = 1;
	public static final int ACTION_EXPAND_GESTURE = 2;
	public static final int ACTION_COLLAPSE_GESTURE = 3;
	public static final int ACTION_TOGGLE_GESTURE = 8;

	public static final int BUBBLE_LARGE = 1;
	public static final int BUBBLE_MEDIUM = 2;
	public static final int BUBBLE_SMALL = 4;
	public static final int BUBBLE_ATOM = 6;

	/**
	 * Type codes 16 to 19 don't overlap the size codes 1, 2, 4 and 6 above.
	 */
	public static final int BUBBLE_TYPE_DEFAULT = 16;
	public static final int BUBBLE_TYPE_FOOTBALL = 17;
	public static final int BUBBLE_TYPE_BASKETBALL = 18;
	public static final int BUBBLE_TYPE_SOLID = 19;

	public static final int BUBBLE_LEFT_POS = 5;
	public static final int BUBBLE_RIGHT_POS = 95;
	public static final int BUBBLE_Y_POS = 92;

	public static final int ACTION_STOP_FOREGROUND = 4;
	public static final int ACTION_START_FOREGROUND = 5;
	public static final int ACTION_BUBBLE_PROPS = 6;
	public static final int ACTION_STOP_ALL = 7;
	public static final int NOTIFICATION_ID = 45;

	/**
	 * Sides use 1 to 4, with 0 kept for INVALID_SWIPE.
	 */
	public static final int SWIPE_POS_TOP = 1;
	public static final int SWIPE_POS_BOTTOM = 2;
	public static final int SWIPE_POS_LEFT = 3;
	public static final int SWIPE_POS_RIGHT = 4;
	public static final int INVALID_SWIPE = 0;

	public static final int BUBBLE_ANIM_DURATION = 200;
	public static final int WEIGHTAGE_HISTORY_LIMIT = 100;
	public static final float WEIGHTAGE_VALUE = 0.0014f; // 0.14%

	/**
	 * Evaluates to 4,800,000 ms, which is 80 minutes, as a float.
	 */
	public static final float BKP_INTERVAL_MS_75_DIV = 1000f * 60f * 80f; // m-- > s--
																			// > ms
	public static final int BKP_INTERVAL_1HR_MS = 60 * 60 * 1000;
	public static final int BKP_INTERVAL_1MIN_MS = 60 * 1000;
	public static final int UPDATE_FREQ_4S_MS = 4000;

	// Database Constants
	public static final int DATABASE_LOLLIPOP_VERSION = 2;
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "bubbly_db";
	public static final String APP_TABLE_NAME = "app_table";
	public static final String COL_ORDER = "app_order";
	public static final String COL_CURR_WEIGHTAGE = "curr_weightage";
	public static final String COL_PACKAGE_NAME = "package_name";
	public static final String COL_LAUNCH_COUNT = "launch_count";

	/**
	 * Builds "CREATE TABLE app_table (app_order INTEGER, curr_weightage INTEGER, launch_count
	 * INTEGER, package_name VARCHAR(32))"; SQLite does not enforce the 32-character length.
	 */
	public static final String APP_TABLE_CREATE_QUERY = "CREATE TABLE "
			+ APP_TABLE_NAME
			+ " ("
			+ COL_ORDER
			+ " INTEGER, "
			+ COL_CURR_WEIGHTAGE
			+ " INTEGER, "
			+ COL_LAUNCH_COUNT
			+ " INTEGER, "
			+ COL_PACKAGE_NAME
			+ " VARCHAR(32))";

	/**
	 * Adds launch_count with DEFAULT 0 so rows that existed before the column read 0; on a table
	 * created by APP_TABLE_CREATE_QUERY, which already has launch_count, SQLite rejects it as a
	 * duplicate column.
	 */
	public static final String APP_TABLE_ADD_COLUMN_QUERY = "ALTER TABLE " + APP_TABLE_NAME
			+ " ADD COLUMN " + COL_LAUNCH_COUNT + " INTEGER DEFAULT 0";

	/**
	 * IF EXISTS turns the drop into a no-op when the table is missing.
	 */
	public static final String APP_TABLE_DROP_QUERY = "DROP TABLE IF EXISTS " + APP_TABLE_NAME;

	public static final String MASTER_SETTINGS_TABLE_NAME = "master_settings";
	public static final String COL_SETTINGS_VALUE = "settings_value";
	/**
	 * A single-column table: "CREATE TABLE master_settings (settings_value VARCHAR(32))".
	 */
	public static final String MASTER_SETTINGS_TABLE_CREATE_QUERY = "CREATE TABLE "
			+ MASTER_SETTINGS_TABLE_NAME + " (" + COL_SETTINGS_VALUE + " VARCHAR(32))";

	public static final String MASTER_SETTINGS_TABLE_DROP_QUERY = "DROP TABLE IF EXISTS "
			+ MASTER_SETTINGS_TABLE_NAME;

	// Shape constants for bubble
	public static final String PENTAGON_COEFF = "$";
	public static final String HEARTINE_COEFF = ")";
	public static final String SQUARE_COEFF = "@";
	public static final String RHOMBUS_COEFF = "(";
	public static final String TRIANGLE_COEFF = "!";
	/**
	 * Whole-number percentages; CommonUtil.getPercentage(float, int) truncates, so 16 percent of
	 * 1080 gives 172.
	 */
	public static final int BUBBLE_PERCENT = 16;
	public static final int BUBBLE_LANDSCAPE_SPACING_PERCENT = 3;
	public static final int BUBBLE_PORTRAIT_SPACING_PERCENT = 4;
	public static final int STROKE_PERCENT = 5;
	public static final int TRASH_PERCENT = 16;
	public static final int EDGE_PERCENT = 8;
	public static final int SHADOW_PERCENT = 7;
	public static final int SWIPE_VIEW_PERCENT = 12;

	/**
	 * POP_UP_REQUEST, the SWIPE_*_REQUEST codes, HIDE_APPS_REQUEST, EDGE_APPS_REQUEST,
	 * GESTURE_MATCH_REQUEST and SHOW_MORE_APPS_REQUEST together use each value 1 to 8 once, so a
	 * result can be told apart by its code; new request codes need a value outside that range.
	 */
	public static final int POP_UP_REQUEST = 6;

	public static final int SWIPE_UP_REQUEST = 1;
	public static final int SWIPE_DOWN_REQUEST = 2;
	public static final int SWIPE_SIDE_REQUEST = 3;
	public static final int HIDE_APPS_REQUEST = 4;

	public static final String EMPTY_STR = "";

	public static final String DRAWABLE = "drawable";
	/**
	 * CommonUtil.packagePrefixRemover skips this many characters plus one, so 4 removes a
	 * five-character head such as "abcd.".
	 */
	public static final int PKG_PREFIX_LENGTH = 4;

	public static final String SPACE = " ";
	public static final String COLON_SPLITTER = ":";

	public static final int GESTURE_MATCH_REQUEST = 7;

	/**
	 * Alpha levels that run from opaque 1 down to 0.3.
	 */
	public static final float BUBBLE_TRANSPARENCY_SOLID = 1f;
	public static final float BUBBLE_TRANSPARENCY_TRANSLUCENT = 0.7f;
	public static final float BUBBLE_TRANSPARENCY_FROST = 0.5f;
	public static final float BUBBLE_TRANSPARENCY_GLASS = 0.3f;

	public static final int EDGE_APPS_LIMT = 5;
	public static final int EDGE_APPS_REQUEST = 5;
	public static final int SHOW_MORE_APPS_REQUEST = 8;

	public static final String FEEDBACK_MAILID = "feedback@mail.example";
	public static final String FEEDBACK_SUBJECT = "Feedback : Bubbly";

	/**
	 * Category names sent through CommonUtil.sendTrackerEvent; lockDevice reports under
	 * APP_SETTINGS.
	 */
	public static final String TRACKER_CATEGORY_APP_SETTINGS = "APP_SETTINGS";
	public static final String TRACKER_CATEGORY_MAP_UNKNOWN = "MAP_UNKNOWN";
	public static final String TRACKER_CATEGORY_EDGE_APP = "EDGE_APP";
	public static final String TRACKER_CATEGORY_MATCHED_APPS = "MATCHED_APPS";
	public static final String TRACKER_CATEGORY_SWIPE_VIEW = "SWIPE_VIEW";
	public static final String TRACKER_CATEGORY_SHOW_MORE = "SHOW_MORE";
	public static final String TRACKER_ACTION_OPEN_APP = "OPEN_APP";
	public static final String TRACKER_ACTION_PIN_APP = "PIN_APP";

	public static final String PLAY_APP_PUB_NAME = "SAMPLE+STUDIO";
	public static final String RECOMMEND_APP_TEXT = "Hi Buddy, have you ever come across an "
            + "app that lets you open any app from anywhere just with a gesture? "
            + "Here it is: Bubbly!: http://link.example/app \n Worth a try !!.";

    public static final String HELP_MOVE_BUBBLE = "Tap and hold on the bubble to move it";
    
    public static final String HELP_TAP_BUBBLE = "Tap on the Bubble";
    
    /**
     * The embedded \n and leading spaces split this text into two lines, with the second one
     * indented, when displayed.
     */
    public static final String HELP_DRAW_GESTURE = "Draw an alphabetical gesture to open the matching\n    apps or your own gesture below to configure";
    
    public static final String HELP_TAP_ICON = "Tap the app icon to launch the app";
    
    public static final String HELP_DOUBLE_TAP = "Double tap on bubble to lock your device";
    
    public static final String HELP_MOST_USED = "Most used apps are shown here";
    
    public static final String HELP_PIN_APP = "Click on a floating icon to tag";
    
    public static final String HELP_TAP_PIN = "Click here to tag an app to the drawn gesture";

    public static final String HELP_SWIPE_BUBBLE = "Swipe over bubble to launch your favourite apps.\nGo to Settings > Bubble Preferences to configure";
    
    public static final int HELP_POS_VERTICAL = 1;
    
    public static final int HELP_POS_HORIZONTAL = 2;

    /**
     * Raw action strings, because Intent defines no constants for them.
     */
    public static final String ACTION_QUICKBOOT_ON = "android.intent.action.QUICKBOOT_POWERON";
    public static final String ACTION_QUICKBOOT_OFF = "android.intent.action.QUICKBOOT_POWEROFF";
    
    public static final String NONE = "None";
    
    public static final int DELAY_5S_MS = 5000;
    /**
     * 86,400,000 ms, which still fits in int (maximum 2,147,483,647).
     */
    public static final int DAY_INTERVAL_MS = 60 * 60 * 1000 * 24;

}
