/*
 * Holds app-wide constant values: names and keys for shared preferences, and labels for settings
 * and do-not-show items. It also holds integer codes for login state, bleeding strength, start-day
 * flags, sections, click kinds, day-event choices and notification types.
 */
package org.pelrirel.period28;

public class Consts {
	/**
	 * Only the string values matter to code that reads or stores with them; renaming a constant
	 * changes nothing at run time, while changing a value changes the name that is looked up.
	 */
	public static final String SHARED_PREFS_NAME_UTILS = "utils";
	public static final String SHARED_PREFS_NAME_PERIOD_APP_AVERAGES = "period_app_averages";
	public static final String SHARED_PREFS_NAME_DO_NOT_TO_SHOW = "do_not_show_prefs";
	public static final String SHARED_PREFS_NAME_USER_PROFILE_DATA = "user_profile_data";

	public static final String SHARED_PREFS_NAME_BUTTONS_TO_SHOW = "buttonsToShow";
	
	public static final String USER_ID_PREFS = "user_id";
	public static final String USER_ID_MD5_PREFS = "user_id_md5";
	public static final String USER_EMAIL_PREFS = "user_email";
	public static final String LANG_VALUE_PREFS = "language_value";
	public static final String LANG_VALUE_CODE_PREFS = "languageSelectedValueCode";
	public static final String IS_LOGGED = "is_logged";
	public static final String LAST_PAP_TEST_DATE_PREFS = "last_pap_smear_date";
	public static final String IS_PERIOD_NOTIFICATIONS_ENABLED_PREFS = "isMenstruationAlarmOn";
	public static final String IS_OVULATION_NOTIFICATIONS_ENABLED_PREFS = "isOvulationAlarmOn";
	public static final String PERIOD_NOTIFICATION_DAYS_BEFORE_PREFS = "notificationSelectedPeriodDays";
	public static final String OVULATION_NOTIFICATION_DAYS_BEFORE_PREFS = "notificationSelectedOvulationDays";
	public static final String REGISTRATION_ALERT_COUNTER_PREFS = "regAlertCounter";
	
	/**
	 * These bounds in days are declared long, so multiplying one by ONE_DAY_IN_MILLIS is done in
	 * long: 35 * 86,400,000 = 3,024,000,000, more than an int can hold.
	 */
	public static final long MIN_PERIOD_DURATION_DAYS = 21;
	public static final long MAX_PERIOD_DURATION_DAYS = 35;
	public static final double BLEEDING_RANGE = 1.6;
	
	public static final String BLOOD_DO_NOT_SHOW_SERVER = "blood";
	public static final String OVULATION_DO_NOT_SHOW_SERVER = "ovulation";
	public static final String CYTOLOGICAL_TEST_DO_NOT_SHOW_SERVER = "paptest";
	public static final String OVULTEST_DO_NOT_SHOW_SERVER = "ovultest";
	public static final String PREGTEST_DO_NOT_SHOW_SERVER = "pregtest";
	public static final String MOOD_DO_NOT_SHOW_SERVER = "mood";
	public static final String WEIGHT_DO_NOT_SHOW_SERVER = "weight";
	public static final String PILL_DO_NOT_SHOW_SERVER = "pill";
	public static final String SEX_DO_NOT_SHOW_SERVER = "sex";
	public static final String SYMPTOM_DO_NOT_SHOW_SERVER = "symptom";

	public static final String SETTINGS_PERIOD = "period";
	public static final String SETTINGS_OVULATION = "ovulation";
	public static final String SETTINGS_CYTO_SMEAR = "cytologicalSmear";
	public static final String SETTINGS_OVULATION_TEST = "ovulationTest";
	public static final String SETTINGS_PREGNANCY_TEST = "pregnancyTest";
	public static final String SETTINGS_MOOD = "mood";
	public static final String SETTINGS_WEIGHT = "weight";
	public static final String SETTINGS_PILL = "pill";
	public static final String SETTINGS_SEXUAL_CONTACTS = "sexualContacts";
	public static final String SETTINGS_SYMPTOMS = "symptoms";
	
	//New Day Indicators
	public static final int DAY_IS_START_DAY = 2;
	/**
	 * The start-day values share numbers for bleeding and ovulation, 2 for a start day and 1
	 * otherwise. Which one applies depends only on the Day field it is compared with, as in the
	 * calendar adapter's icon choice.
	 */
	public static final int DAY_IS_START_DAY_OVULATION = 2; 
	public static final int DAY_IS_NOT_START_DAY_OVULATION = 1; 
	public static final int DAY_IS_NOT_START_DAY = 1;
	
	//Global Ints
	public static final int NOT_LOGGED_VALUE = 0;
	/**
	 * Login states are 0 for not logged in, then 1 and 2 for the two logged-in kinds.
	 */
	public static final int LOGGED_ANONYMOUSLY = 1;
	public static final int LOGGED_USER = 2;
	
	//Bleeding Types
	public static final int BLEEDING_WEAK = 1;
	/**
	 * Bleeding strengths 1 to 4 are matched against Day.getBleeding in the calendar adapter; 0 or
	 * any other value gets no bleeding icon there.
	 */
	public static final int BLEEDING_NORMAL = 2;
	public static final int BLEEDING_HEAVY = 3;
	public static final int BLEEDING_SPOTTING = 4;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 fits in an int, but multiplying it by an int day count
	 * overflows beyond 24 days, since 25 days is 2,160,000,000.
	 */
	public static final int ONE_DAY_IN_MILLIS = 24*60*60*1000;
	
	public static final int MIN_BLEEDING_DURATION_DAYS = 3;
	public static final int MAX_BLEEDING_DURATION_DAYS = 7;

	/**
	 * Section codes are the distinct values 11 to 16, and none equals any of the smaller codes
	 * above.
	 */
	public static final int SECTION_BLEEDING = 11;
	public static final int SECTION_OTHERS = 12;
	public static final int SECTION_OVULATION = 13;
	public static final int SECTION_SYMPTOMS = 14;
	public static final int SECTION_EMOTION = 15;
	public static final int SECTION_NOTE = 16;
	
	public static final int ITS_FREE_FROM_USER_CLICK = 0;
	public static final int ITS_USER_CLICK = 1;
	public static final int ITS_BLANK_CLICK = 2;
	
	//Day Events
	public static final int KEEP_LOCAL_DATA = 3;
	public static final int LOAD_SERVER_DATA = 2;
	public static final int CHOOSE = 1;
	
	//NotificationType
	public static final int PERIOD_NOTIFICATION_CODE = 0;
	/**
	 * Notification codes run from 0 to 2, one per notification kind.
	 */
	public static final int OVULATION_NOTIFICATION_CODE = 1;
	public static final int PAP_SMEAR_NOTIFICATION_CODE = 2;

}
