/*
 * Records gameplay, dialog, ad, billing, rating and ranking events to Firebase Analytics through
 * static methods that turn string maps into Bundles. Every path uses one shared static
 * FirebaseAnalytics instance, so initialize must run before any event or user-info call. Public
 * methods feed one of three private sinks. logSingleEvent sends an empty bundle, logParamsEvent
 * sends a map exactly as built, and the two-argument logEvent first adds language, user status,
 * user id and step version. userInfo also writes the user's counters as analytics user properties,
 * and enum-typed arguments are logged by their constant names.
 */
package com.talsazo.unmillonen60sDemo.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talsazo.unmillonen60sDemo.JuegoDelMillonApplication;
import com.talsazo.unmillonen60sDemo.data.model.Question;
import com.talsazo.unmillonen60sDemo.data.model.Step;
import com.talsazo.unmillonen60sDemo.data.model.StepF;
import com.talsazo.unmillonen60sDemo.data.model.User;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {

	/**
	 * Event names and parameter keys. The string values, not the Java names, are what the
	 * analytics back end receives. Changing a value makes later events arrive under a different
	 * name from earlier ones. USER_ID is also one of the four common keys that logEvent adds to
	 * every event it handles.
	 */
	private static final String USER_INFO = "User_Info";
	private static final String USER_ID = "User_Id";
	private static final String USER_MONEY_WON = "User_Money_Won";
	private static final String USER_MONEY_PLAYED = "User_Money_Played";
	private static final String USER_STEPS_WON = "User_Steps_Won";
	private static final String USER_STEPS_PLAYED = "User_Steps_Played";
	private static final String USER_QUESTIONS_WON = "User_Questions_Won";
	private static final String USER_QUESTIONS_PLAYED = "User_Questions_Played";
	private static final String USER_DIAMONDS = "User_Diamonds";
	private static final String USER_NICK = "User_Nick";
	private static final String USER_QR = "User_QR";

	/**
	 * QUESTION_ID is shared by the attempt, passed and feedback events, so one question can be
	 * matched across them. QUESTION_TYPE is shared by the attempt and passed events.
	 */
	private static final String QUESTION_ATTEMPT = "Question_Attempt";
	private static final String QUESTION_NUM = "Question_Num";
	private static final String QUESTION_ID = "Question_Id";
	private static final String QUESTION_TYPE = "Question_Type";
	private static final String QUESTION_PASSED = "Question_Passed";
	private static final String QUESTION_MONEY_PLAYED = "Question_Money_Played";
	private static final String QUESTION_MONEY_WON = "Question_Money_Won";

	/**
	 * STEP_VERSION holds "v1" or "v2", chosen by JuegoDelMillonApplication.isStepsV2() at the
	 * moment an event is logged. logEvent attaches it to everything routed through it.
	 */
	private static final String STEP_ATTEMPT = "Step_Attempt";
	private static final String STEP_ID = "Step_Id";
	private static final String STEP_PASSED = "Step_Passed";
	private static final String STEP_MONEY_PLAYED = "Step_Money_Played";
	private static final String STEP_MONEY_WON = "Step_Money_Won";
	private static final String STEP_VERSION = "Step_Version";

	private static final String CLICK_SOUND = "Click_Sound";
	private static final String CLICK_SOUND_ENABLED = "Click_Sound_Enabled";

	/**
	 * SHOW_QUIZ_DIALOG_STOP_TIME_PARAM carries the question number that showQuizDialogStopTime
	 * receives, as decimal text.
	 */
	private static final String SHOW_QUIZ_DIALOG_STOP_TIME = "Show_Quiz_Dialog_Stop_Time";
	private static final String SHOW_QUIZ_DIALOG_STOP_TIME_PARAM = "Show_Quiz_Dialog_Stop_Time_Param";

	private static final String CLICK_QUIZ_DIALOG_STOP_TIME_YES = "Click_Quiz_Dialog_Stop_Time_Yes";
	private static final String SHOW_QUIZ_DIALOG_EXIT = "Show_Quiz_Dialog_Exit";
	private static final String CLICK_QUIZ_DIALOG_EXIT_YES = "Click_Quiz_Dialog_Exit_Yes";
	private static final String CLICK_MENU_HOME_ABOUT_ME = "Click_Menu_Home_About_Me";
	private static final String CLICK_MENU_HOME_FEEDBACK_APP = "Click_Menu_Home_Feedback_App";
	private static final String CLICK_MENU_HOME_HELP = "Click_Menu_Home_Help";
	private static final String CLICK_MENU_HOME_SHARE = "Click_Menu_Home_Share";
	private static final String CLICK_MENU_HOME_SHARE_DRAWER = "Click_Menu_Home_Share_Drawer";

	/**
	 * The feedback events carry an integer level and the caller's free-text message.
	 * FEEDBACK_QUESTION also carries the question id under QUESTION_ID.
	 */
	private static final String SHOW_QUIZ_DIALOG_FEEDBACK_QUESTION = "Show_Quiz_Dialog_Feedback_Question";
	private static final String FEEDBACK_QUESTION = "Feedback_Question";
	private static final String FEEDBACK_QUESTION_LEVEL = "Feedback_Question_Level";
	private static final String FEEDBACK_QUESTION_MESSAGE = "Feedback_Question_Message";
	private static final String SHOW_QUIZ_DIALOG_FEEDBACK_APP = "Show_Quiz_Dialog_Feedback_App";
	private static final String FEEDBACK_APP = "Feedback_App";
	private static final String FEEDBACK_APP_LEVEL = "Feedback_App_Level";
	private static final String FEEDBACK_APP_MESSAGE = "Feedback_App_Message";

	/**
	 * The two *_MESSAGE keys carry whatever error text the caller passes in, unchanged and
	 * untruncated by this class.
	 */
	private static final String INTERSTITIAL_STEP_SHOWN = "Interstitial_Step_Shown";
	private static final String INTERSTITIAL_STEP_NO_LOADED = "Interstitial_Step_No_Loaded";
	private static final String INTERSTITIAL_STEP_EXCEPTION = "Interstitial_Step_Exception";
	private static final String INTERSTITIAL_STEP_EXCEPTION_MESSAGE = "Interstitial_Step_Exception_Message";
	private static final String INTERSTITIAL_STEP_CLOSED = "Interstitial_Step_Closed";
	private static final String BANNER_EXCEPTION = "Banner_Exception";
	private static final String BANNER_EXCEPTION_MESSAGE = "Banner_Exception_Message";

	private static final String SHARE_QUESTION = "Share_Question";
	private static final String SHARE_QUESTION_WHATSAPP = "Share_Question_Whatsapp";
	private static final String RATING_SHOW = "Rating_Show";
	private static final String RATING_I_LIKE = "Rating_I_Like";
	private static final String RATING_COULD_IMPROVE = "Rating_Could_Improve";
	private static final String RATING_STORE_LAUNCHED = "Rating_Store_Launched";
	private static final String RATING_STORE_COMPLETED = "Rating_Store_Completed";
	private static final String RATING_LATER = "Rating_Later";
	private static final String RATING_EMOJI = "Rating_Emoji";
	private static final String RATING_EMOJI_NUM = "Rating_Emoji_Num";
	private static final String RATING_EMOJI_GO_TO_STORE = "Rating_Emoji_Go_To_Store";

	/**
	 * PRODUCT_ID is the single key used by all three product events. They differ only by event
	 * name.
	 */
	private static final String PRODUCT_PURCHASED = "Product_Purchased";
	private static final String PURCHASE_PRODUCT_DIAMONDS = "Purchase_Product_Diamonds";
	private static final String PRODUCT_ID = "Product_Id";
	private static final String PURCHASE_PRODUCT_DIAMONDS_NOT_INITIALIZED = "Purchase_Product_Diamonds_Not_Initialized";

	/**
	 * SHOW_DIALOG_BUY_DIAMONDS_ORIGIN takes an ORIGIN_SHOW_BUY_DIALOG constant name.
	 * BILLING_ERROR_CODE takes billingError's resultCode as decimal text.
	 */
	private static final String SHOW_DIALOG_BUY_DIAMONDS = "Show_Dialog_Buy_Diamonds";
	private static final String SHOW_DIALOG_BUY_DIAMONDS_ORIGIN = "Show_Dialog_Buy_Diamonds_Origin";
	private static final String CLICK_BUY_NO_ADS = "Click_Buy_No_Ads";
	private static final String BILLING_INITIALIZED = "Billing_Initialized";
	private static final String BILLING_ERROR = "Billing_Error";
	private static final String BILLING_ERROR_CODE = "Billing_Error_Code";
	private static final String BILLING_ERROR_NO_AVAILABLE = "Billing_Error_No_Available";
	private static final String BILLING_ERROR_INIT_DIALOG = "Billing_Error_Init_Dialog";
	private static final String NO_ADS_IS_ALREADY_BOUGHT = "No_Ads_Is_Already_Bought";
	private static final String INTERSTITIAL_STEP_NO_SHOWN_BOUGHT = "Interstitial_Step_No_Shown_Bought";
	private static final String INTERSTITIAL_STEP_NO_LOADED_BOUGHT = "Interstitial_Step_No_Loaded_Bought";

    /**
     * LANGUAGE_PARAM and USER_STATUS are common keys. logEvent adds them to every event it sends,
     * and userInfo, questionAttempt and stepAttempt add them by hand.
     */
    private static final String LANGUAGE_PARAM = "Language_Param";
	private static final String USER_STATUS = "User_Status";
	private static final String LANGUAGE_DIFFERENT = "Language_Different";
	private static final String LANGUAGE_DIFFERENT_APP = "Language_Different_App";
	private static final String LANGUAGE_DIFFERENT_CURRENT = "Language_Different_Current";
	private static final String LANGUAGE_NEW_USER = "Language_New_User";
	private static final String LANGUAGE_NEW_USER_PARAM = "Language_New_User_Param";

    /**
     * SHOW_QUIZ_DIALOG_BUY_ANSWER_NUM is used by both showQuizDialogBuyAnswer and
     * showQuizDialogBuyAnswerAccept, so the shown and accepted answers land in the same parameter.
     */
    private static final String CLICK_QUIZ_DIALOG_LOST_EXIT = "Click_Quiz_Dialog_Lost_Exit";
    private static final String CLICK_QUIZ_DIALOG_LOST_TRY_AGAIN = "Click_Quiz_Dialog_Lost_Try_Again";
    private static final String SHOW_QUIZ_DIALOG_BUY_ANSWER_CANCEL = "Show_Quiz_Dialog_Buy_Answer_Cancel";
    private static final String SHOW_QUIZ_DIALOG_BUY_ANSWER_ACCEPT = "Show_Quiz_Dialog_Buy_Answer_Accept";
    private static final String SHOW_QUIZ_DIALOG_BUY_ANSWER_NUM = "Show_Quiz_Dialog_Buy_Answer_Num";
    private static final String SHOW_QUIZ_DIALOG_BUY_ANSWER_CORRECT = "Show_Quiz_Dialog_Buy_Answer_Correct";
    private static final String SHOW_QUIZ_DIALOG_BUY_ANSWER = "Show_Quiz_Dialog_Buy_Answer";
    private static final String SHOW_QUIZ_DIALOG_BUY_ANSWER_BUT_0_DIAMONDS = "Show_Quiz_Dialog_Buy_Answer_But_0_Diamonds";
	private static final String USER_WITH_NEGATIVE_DIAMONDS = "User_With_Negative_Diamonds";
	private static final String USER_WITH_NEGATIVE_DIAMONDS_NUM = "User_With_Negative_Diamonds_Num";
    /**
     * Every rewarded-video event goes through logEvent, so even those with no parameters of their
     * own carry the four common params. This differs from the other no-parameter events here,
     * which use logSingleEvent and send an empty bundle.
     */
    private static final String REWARDED_VIDEO_LOADED = "Rewarded_Video_Loaded";
    private static final String REWARDED_VIDEO = "Rewarded_Video";
    private static final String REWARDED_VIDEO_LEFT_APPLICATION = "Rewarded_Video_Left_Application";
    private static final String REWARDED_VIDEO_FAILED = "Rewarded_Video_Failed";
    private static final String REWARDED_VIDEO_FAILED_CODE = "Rewarded_Video_Failed_Code";
    private static final String REWARDED_VIDEO_FAILED_TO_SHOW = "Rewarded_Video_Failed_To_Show";
    private static final String REWARDED_VIDEO_FAILED_TO_SHOW_CODE = "Rewarded_Video_Failed_To_Show_Code";
    private static final String REWARDED_VIDEO_SHOW_ORIGIN = "Rewarded_Video_Show_Origin";
    private static final String REWARDED_VIDEO_SHOW = "Rewarded_Video_Show";
    private static final String REWARDED_VIDEO_ALREADY_LOADED = "Rewarded_Video_Already_Loaded";
    private static final String REWARDED_VIDEO_LOAD = "Rewarded_Video_Load";

	/**
	 * All four buy-more-time outcomes log the one event QUIZ_DIALOG_BUY_MORE_TIME. They are told
	 * apart by QUIZ_DIALOG_BUY_MORE_TIME_TYPE, whose value is one of the four *_TYPE_* strings.
	 * The Java names lack the Show_ prefix that the string values carry, so search by value when
	 * matching reports.
	 */
	private static final String QUIZ_DIALOG_BUY_MORE_TIME = "Show_Quiz_Dialog_Buy_More_Time";
	private static final String QUIZ_DIALOG_BUY_MORE_TIME_TYPE = "Show_Quiz_Dialog_Buy_More_Time_Type";
	private static final String QUIZ_DIALOG_BUY_MORE_TIME_TYPE_CANCEL = "Show_Quiz_Dialog_Buy_More_Time_Type_Cancel";
	private static final String QUIZ_DIALOG_BUY_MORE_TIME_TYPE_BUT_0_DIAMONDS = "Show_Quiz_Dialog_Buy_More_Time_Type_But_0_Diamonds";
	private static final String QUIZ_DIALOG_BUY_MORE_TIME_TYPE_SHOW = "Show_Quiz_Dialog_Buy_More_Time_Type_Show";
	private static final String QUIZ_DIALOG_BUY_MORE_TIME_TYPE_ACCEPT = "Show_Quiz_Dialog_Buy_More_Time_Type_Accept";
	private static final String QUIZ_DIALOG_BUY_MORE_TIME_SHOW_SECONDS = "Show_Quiz_Dialog_Buy_More_Time_Show_Seconds";
	private static final String QUIZ_DIALOG_BUY_MORE_TIME_ACCEPT_SECONDS = "Show_Quiz_Dialog_Buy_More_Time_Accept_Seconds";

	/**
	 * User property names, written only by setFirebaseUserProperties. They are lowercase snake
	 * case, unlike the event keys, and describe the user as a whole rather than travelling with a
	 * single event.
	 */
	private static final String PROPERTY_DEVICE_ID = "device_id";
	private static final String PROPERTY_QUESTIONS_LANGUAGE = "questions_language";
	private static final String PROPERTY_INSTALL_VERSION = "install_version";
	private static final String PROPERTY_STEPS_VERSION = "steps_version";
	private static final String PROPERTY_USER_STATUS = "user_status";
	private static final String PROPERTY_NUM_DIAMONDS = "num_diamonds";
	private static final String PROPERTY_STEPS_WON = "steps_won";
	private static final String PROPERTY_STEPS_PLAYED = "steps_played";
	private static final String PROPERTY_QUESTIONS_WON = "questions_won";
	private static final String PROPERTY_QUESTIONS_PLAYED = "questions_played";

	/**
	 * PARAM_RANKING_TYPE holds a RANKING_SELECTED constant name such as "GENERAL". The other
	 * PARAM_RANKING_* keys belong to rankingClickItem and rankingEditNick.
	 */
	private static final String RANKING_LAYOUT_SHOWN = "Ranking_Layout_Shown";
	private static final String PARAM_RANKING_TYPE = "Param_Ranking_Type";
	private static final String RANKING_HOME_BUTTON = "Ranking_Home_Button";
	private static final String RANKING_GET = "Ranking_Get";
	private static final String RANKING_GET_ERROR = "Ranking_Get_Error";
	private static final String PARAM_RANKING_USER_ID = "Param_Ranking_User_Id";
	private static final String PARAM_RANKING_IS_LOCAL = "Param_Ranking_Is_Local";
	private static final String PARAM_RANKING_POSITION = "Param_Ranking_Position";
	private static final String RANKING_CLICK_ITEM = "Ranking_Click_Item";
	private static final String PARAM_RANKING_EDIT_NICK_OLD = "Param_Ranking_Edit_Nick_Old";
	private static final String PARAM_RANKING_EDIT_NICK_NEW = "Param_Ranking_Edit_Nick_New";
	private static final String RANKING_EDIT_NICK = "Ranking_Edit_Nick";

	/**
	 * The wall dialog events have no parameters of their own. They go through the one-argument
	 * logEvent, so each still carries the four common params.
	 */
	private static final String WALL_DIALOG_SHOW = "Wall_Dialog_Show";
	private static final String WALL_DIALOG_ACCEPT = "Wall_Dialog_Accept";
	private static final String WALL_DIALOG_LATER = "Wall_Dialog_Later";
	private static final String WALL_DIALOG_CANCELLED = "Wall_Dialog_Cancelled";
	private static final String WALL_DIALOG_IS_INSTALLED = "Wall_Dialog_Is_Installed";
	private static final String WALL_CLICK_TO_INSTALL = "Wall_Click_To_Install";



	/**
	 * Shared analytics client, null until initialize assigns it. logSingleEvent, logParamsEvent
	 * and setFirebaseUserProperties call it directly, so any event or user-info method called
	 * before initialize throws NullPointerException.
	 */
	private static FirebaseAnalytics firebaseAnalytics;

	public static void startActivity(Activity activity) {
	}

	public static void stopActivity(Activity activity) {
	}

	public static void initialize(Application application) {
		// Taking the Application context rather than an Activity keeps the stored client
		// independent of any screen's lifecycle. Calling initialize again just reassigns the
		// field.
		firebaseAnalytics = FirebaseAnalytics.getInstance(application);
	}

	/**
	 * Sends a snapshot of the user's counters through logParamsEvent, so exactly these ten keys go
	 * out. USER_ID comes from user.id rather than the global JuegoDelMillonApplication.USER_ID,
	 * and no STEP_VERSION is attached. It then writes the same figures as user properties. user
	 * must be non-null, or the first field read throws.
	 */
	public static void userInfo(User user) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(USER_ID, String.valueOf(user.id));
		params.put(USER_MONEY_WON, String.valueOf(user.money_won));
		params.put(USER_MONEY_PLAYED, String.valueOf(user.money_played));
		params.put(USER_STEPS_WON, String.valueOf(user.steps_won));
		params.put(USER_STEPS_PLAYED, String.valueOf(user.steps_played));
		params.put(USER_QUESTIONS_WON, String.valueOf(user.questions_won));
		params.put(USER_QUESTIONS_PLAYED, String.valueOf(user.questions_played));
		params.put(USER_DIAMONDS, String.valueOf(user.diamonds));
		params.put(LANGUAGE_PARAM, JuegoDelMillonApplication.LANGUAGE);
		params.put(USER_STATUS, JuegoDelMillonApplication.USER_STATUS);
		logParamsEvent(USER_INFO, params);

		//Firebase
		setFirebaseUserProperties(user);
	}

	/**
	 * Sets the analytics user id to user.id and one property per figure, each converted with
	 * String.valueOf. For example, diamonds 25 becomes "25". PROPERTY_DEVICE_ID is always the
	 * fixed text "NOT_COLLECTED". PROPERTY_STEPS_VERSION is "v2" or "v1" from isStepsV2(),
	 * matching the STEP_VERSION param value.
	 */
	private static void setFirebaseUserProperties(User user) {
		firebaseAnalytics.setUserId(String.valueOf(user.id));
		firebaseAnalytics.setUserProperty(PROPERTY_DEVICE_ID, "NOT_COLLECTED");
		firebaseAnalytics.setUserProperty(PROPERTY_QUESTIONS_LANGUAGE, JuegoDelMillonApplication.LANGUAGE);
		firebaseAnalytics.setUserProperty(PROPERTY_INSTALL_VERSION, String.valueOf(user.installVersion));
		firebaseAnalytics.setUserProperty(PROPERTY_STEPS_VERSION, JuegoDelMillonApplication.isStepsV2() ? "v2" : "v1");
		firebaseAnalytics.setUserProperty(PROPERTY_USER_STATUS, JuegoDelMillonApplication.USER_STATUS);
		firebaseAnalytics.setUserProperty(PROPERTY_NUM_DIAMONDS, String.valueOf(user.diamonds));
		firebaseAnalytics.setUserProperty(PROPERTY_STEPS_WON, String.valueOf(user.steps_won));
		firebaseAnalytics.setUserProperty(PROPERTY_STEPS_PLAYED, String.valueOf(user.steps_played));
		firebaseAnalytics.setUserProperty(PROPERTY_QUESTIONS_WON, String.valueOf(user.questions_won));
		firebaseAnalytics.setUserProperty(PROPERTY_QUESTIONS_PLAYED, String.valueOf(user.questions_played));
	}

	/**
	 * Adds the same four common params that logEvent would add, then calls logParamsEvent
	 * directly, so the bundle ends up identical to a logEvent call. If the common set in logEvent
	 * changes, this method and stepAttempt must be changed to match.
	 */
	public static void questionAttempt(Question question, int moneyPlayed, int questionNum) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(QUESTION_ID, String.valueOf(question.id));
		params.put(QUESTION_TYPE, String.valueOf(question.type));
		params.put(QUESTION_MONEY_PLAYED, String.valueOf(moneyPlayed));
		params.put(QUESTION_NUM, String.valueOf(questionNum));
		params.put(LANGUAGE_PARAM, JuegoDelMillonApplication.LANGUAGE);
		params.put(USER_STATUS, JuegoDelMillonApplication.USER_STATUS);
		params.put(USER_ID, String.valueOf(JuegoDelMillonApplication.USER_ID));
		params.put(STEP_VERSION, JuegoDelMillonApplication.isStepsV2() ? "v2" : "v1");
 		logParamsEvent(QUESTION_ATTEMPT, params);
	}

	public static void questionAttemptEnd() {
	}

	/**
	 * Routed through logEvent, so the common params are added after these three. moneyWon is
	 * logged as decimal text, for example 500 becomes "500".
	 */
	public static void questionPassed(Question question, int moneyWon) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(QUESTION_ID, String.valueOf(question.id));
		params.put(QUESTION_TYPE, String.valueOf(question.type));
		params.put(QUESTION_MONEY_WON, String.valueOf(moneyWon));
		logEvent(QUESTION_PASSED, params);

	}

	/**
	 * The step id gets "_v2" appended when isStepsV2() is true. For example, step 7 logs "7_v2"
	 * under v2 and "7" under v1, so attempts at equal ids from the two step sets stay distinct.
	 * Money played is not passed in but derived from step.level through StepF.getMoneyLevel. The
	 * common params are filled by hand as in questionAttempt.
	 */
	public static void stepAttempt(Step step) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(STEP_ID, String.valueOf(step.id) + (JuegoDelMillonApplication.isStepsV2() ? "_v2" : ""));
		params.put(STEP_MONEY_PLAYED, String.valueOf(StepF.getMoneyLevel(step.level)));
		params.put(LANGUAGE_PARAM, JuegoDelMillonApplication.LANGUAGE);
		params.put(USER_STATUS, JuegoDelMillonApplication.USER_STATUS);
		params.put(USER_ID, String.valueOf(JuegoDelMillonApplication.USER_ID));
		params.put(STEP_VERSION, JuegoDelMillonApplication.isStepsV2() ? "v2" : "v1");
		logParamsEvent(STEP_ATTEMPT, params);
	}

	public static void stepAttemptEnd() {
	}

	/**
	 * Applies the same "_v2" suffix rule as stepAttempt, so a step's attempt and pass events share
	 * one STEP_ID value. Unlike stepAttempt, it goes through logEvent.
	 */
	public static void stepPassed(Step step, int moneyWon) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(STEP_ID, String.valueOf(step.id) + (JuegoDelMillonApplication.isStepsV2() ? "_v2" : ""));
		params.put(STEP_MONEY_WON, String.valueOf(moneyWon));
		logEvent(STEP_PASSED, params);
	}

	/**
	 * String.valueOf on a boolean yields "true" or "false", which is what CLICK_SOUND_ENABLED
	 * carries.
	 */
	public static void clickSound(boolean soundEnabled) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(CLICK_SOUND_ENABLED, String.valueOf(soundEnabled));
		logEvent(CLICK_SOUND, params);
	}

	/**
	 * question_num is logged as decimal text, and logEvent adds the common params.
	 */
	public static void showQuizDialogStopTime(int question_num) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(SHOW_QUIZ_DIALOG_STOP_TIME_PARAM, String.valueOf(question_num));
		logEvent(SHOW_QUIZ_DIALOG_STOP_TIME, params);
	}

	/**
	 * logSingleEvent sends an empty bundle, so this and every other method wrapping it carry none
	 * of the common params.
	 */
	public static void clickQuizDialogStopTimeYes() {
		logSingleEvent(CLICK_QUIZ_DIALOG_STOP_TIME_YES);
	}

	public static void showQuizDialogExit() {
		logSingleEvent(SHOW_QUIZ_DIALOG_EXIT);
	}

	public static void clickQuizDialogExitYes() {
		logSingleEvent(CLICK_QUIZ_DIALOG_EXIT_YES);
	}

	public static void clickMenuHomeAboutMe() {
		logSingleEvent(CLICK_MENU_HOME_ABOUT_ME);
	}

	public static void clickMenuHomeFeedbackApp() {
		logSingleEvent(CLICK_MENU_HOME_FEEDBACK_APP);
	}

	public static void clickMenuHomeHelp() {
		logSingleEvent(CLICK_MENU_HOME_HELP);
	}

	public static void clickMenuHomeShare() {
		logSingleEvent(CLICK_MENU_HOME_SHARE);
	}

	public static void clickMenuHomeShareDrawer() {
		logSingleEvent(CLICK_MENU_HOME_SHARE_DRAWER);
	}

	/**
	 * Only the question id is logged here, not its type. A null question throws before anything is
	 * sent.
	 */
	public static void showQuizDialogFeedbackQuestion(Question question) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(QUESTION_ID, String.valueOf(question.id));
		logEvent(SHOW_QUIZ_DIALOG_FEEDBACK_QUESTION, params);
	}

	/**
	 * feedbackMessage goes into the map unchanged. A null message reaches the bundle as a null
	 * string value rather than being dropped.
	 */
	public static void feedbackQuestion(Question question, int feedbackLevel, String feedbackMessage) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(QUESTION_ID, String.valueOf(question.id));
		params.put(FEEDBACK_QUESTION_LEVEL, String.valueOf(feedbackLevel));
		params.put(FEEDBACK_QUESTION_MESSAGE, feedbackMessage);
		logEvent(FEEDBACK_QUESTION, params);
	}

	/**
	 * The same pattern as feedbackQuestion without a question id. The level is decimal text and
	 * the message is passed through as given.
	 */
	public static void feedbackApp(int feedbackLevel, String feedbackMessage) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(FEEDBACK_APP_LEVEL, String.valueOf(feedbackLevel));
		params.put(FEEDBACK_APP_MESSAGE, feedbackMessage);
		logEvent(FEEDBACK_APP, params);
	}

	public static void interstitialStepShown() {
		logSingleEvent(INTERSTITIAL_STEP_SHOWN);
	}

	public static void interstitialStepNoLoaded() {
		logSingleEvent(INTERSTITIAL_STEP_NO_LOADED);
	}

	/**
	 * errorMessage is logged as given. A null value is stored in the bundle as a null string.
	 */
	public static void interstitialStepException(String errorMessage) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(INTERSTITIAL_STEP_EXCEPTION_MESSAGE, errorMessage);
		logEvent(INTERSTITIAL_STEP_EXCEPTION, params);
	}

	public static void interstitialStepClosed() {
		logSingleEvent(INTERSTITIAL_STEP_CLOSED);
	}

	/**
	 * The same pattern as interstitialStepException, under the banner event and key.
	 */
	public static void bannerException(String errorMessage) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(BANNER_EXCEPTION_MESSAGE, errorMessage);
		logEvent(BANNER_EXCEPTION, params);
	}

	public static void shareQuestion() {
		logSingleEvent(SHARE_QUESTION);
	}

	public static void shareQuestionWhatsapp() {
		logSingleEvent(SHARE_QUESTION_WHATSAPP);
	}

	public static void ratingShow() {
		logSingleEvent(RATING_SHOW);
	}

	public static void ratingILike() {
		logSingleEvent(RATING_I_LIKE);
	}

	public static void ratingCouldImprove() {
		logSingleEvent(RATING_COULD_IMPROVE);
	}

	public static void ratingStoreLaunched() {
		logSingleEvent(RATING_STORE_LAUNCHED);
	}

	public static void ratingStoreCompleted() {
		logSingleEvent(RATING_STORE_COMPLETED);
	}

	public static void ratingLater() {
		logSingleEvent(RATING_LATER);
	}

	/**
	 * numberOfStars is logged as decimal text under RATING_EMOJI_NUM, for example 4 becomes "4".
	 */
	public static void ratingEmoji(int numberOfStars) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(RATING_EMOJI_NUM, String.valueOf(numberOfStars));
		logEvent(RATING_EMOJI, params);
	}

	public static void ratingEmojiGoToStore() {
		logSingleEvent(RATING_EMOJI_GO_TO_STORE);
	}

	/**
	 * All three product methods put productId under PRODUCT_ID and pass through logEvent, so one
	 * id can be followed across the three event names.
	 */
	public static void productPurchased(String productId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PRODUCT_ID, productId);
		logEvent(PRODUCT_PURCHASED, params);
	}

	public static void purchaseProductDiamonds(String productId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PRODUCT_ID, productId);
		logEvent(PURCHASE_PRODUCT_DIAMONDS, params);
	}

	public static void purchaseProductDiamondsNotInitialized(String productId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PRODUCT_ID, productId);
		logEvent(PURCHASE_PRODUCT_DIAMONDS_NOT_INITIALIZED, params);
	}

	/**
	 * Logs the enum constant's name(), for example RANDOM_0_DIAMONDS becomes "RANDOM_0_DIAMONDS".
	 * Renaming a constant changes the logged value, and a null origin throws before logging.
	 */
	public static void showDialogBuyDiamonds(ORIGIN_SHOW_BUY_DIALOG originShowBuyDialog) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(SHOW_DIALOG_BUY_DIAMONDS_ORIGIN, originShowBuyDialog.name());
		logEvent(SHOW_DIALOG_BUY_DIAMONDS, params);
	}

	public static void clickBuyNoAds() {
		logSingleEvent(CLICK_BUY_NO_ADS);
	}

	public static void billingInitialized() {
		logSingleEvent(BILLING_INITIALIZED);
	}

	/**
	 * resultCode is logged as decimal text, with the common params added by logEvent.
	 */
	public static void billingError(int resultCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(BILLING_ERROR_CODE, String.valueOf(resultCode));
		logEvent(BILLING_ERROR, params);
	}

	public static void billingErrorNoAvailable() {
		logSingleEvent(BILLING_ERROR_NO_AVAILABLE);
	}

	public static void billingErrorInitDialog() {
		logSingleEvent(BILLING_ERROR_INIT_DIALOG);
	}

	public static void noAdsIsAlreadyBought() {
		logSingleEvent(NO_ADS_IS_ALREADY_BOUGHT);
	}

	public static void interstitialStepNoShownBought() {
		logSingleEvent(INTERSTITIAL_STEP_NO_SHOWN_BOUGHT);
	}

	public static void interstitialStepNoLoadedBought() {
		logSingleEvent(INTERSTITIAL_STEP_NO_LOADED_BOUGHT);
	}

	/**
	 * Sent through logParamsEvent, so only these two language values go out. Neither
	 * LANGUAGE_PARAM nor the other common params are added.
	 */
	public static void languageDifferent(String currentStoredLanguage, String currentLanguage) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(LANGUAGE_DIFFERENT_APP, currentStoredLanguage);
		params.put(LANGUAGE_DIFFERENT_CURRENT, currentLanguage);
		logParamsEvent(LANGUAGE_DIFFERENT, params);
	}

	/**
	 * Like languageDifferent, this bypasses logEvent, so the bundle holds only systemLanguage.
	 */
	public static void languageNewUser(String systemLanguage) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(LANGUAGE_NEW_USER_PARAM, systemLanguage);
		logParamsEvent(LANGUAGE_NEW_USER, params);
	}

    public static void clickQuizDialogLostExit() {
        logSingleEvent(CLICK_QUIZ_DIALOG_LOST_EXIT);
    }

    public static void clickQuizDialogLostTryAgain() {
        logSingleEvent(CLICK_QUIZ_DIALOG_LOST_TRY_AGAIN);
    }

    public static void showQuizDialogBuyAnswerCancel() {
        logSingleEvent(SHOW_QUIZ_DIALOG_BUY_ANSWER_CANCEL);
    }

    /**
     * selectedAnswer uses the same key as showQuizDialogBuyAnswer, so shown and accepted answers
     * can be compared. isCorrectAnswer is logged as "true" or "false".
     */
    public static void showQuizDialogBuyAnswerAccept(int selectedAnswer, boolean isCorrectAnswer) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(SHOW_QUIZ_DIALOG_BUY_ANSWER_NUM, String.valueOf(selectedAnswer));
        params.put(SHOW_QUIZ_DIALOG_BUY_ANSWER_CORRECT, String.valueOf(isCorrectAnswer));
        logEvent(SHOW_QUIZ_DIALOG_BUY_ANSWER_ACCEPT, params);
    }

    /**
     * Logs the selected answer index as decimal text, plus the common params from logEvent.
     */
    public static void showQuizDialogBuyAnswer(int selectedAnswer) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(SHOW_QUIZ_DIALOG_BUY_ANSWER_NUM, String.valueOf(selectedAnswer));
        logEvent(SHOW_QUIZ_DIALOG_BUY_ANSWER, params);
    }

    public static void showQuizDialogBuyAnswerBut0Diamonds() {
        logSingleEvent(SHOW_QUIZ_DIALOG_BUY_ANSWER_BUT_0_DIAMONDS);
    }

	/**
	 * Sent through logParamsEvent with no common params. diamondsNum is logged as given, for
	 * example -3 becomes "-3".
	 */
	public static void userWithNegativeDiamonds(int diamondsNum) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(USER_WITH_NEGATIVE_DIAMONDS_NUM, String.valueOf(diamondsNum));
		logParamsEvent(USER_WITH_NEGATIVE_DIAMONDS, params);
	}

    /**
     * The one-argument logEvent passes null, so the common params are the only ones sent. This
     * differs from logSingleEvent, which would send none.
     */
    public static void rewardedVideoLoaded() {
        logEvent(REWARDED_VIDEO_LOADED);
    }

    public static void rewardedVideo() {
        logEvent(REWARDED_VIDEO);
    }

    public static void rewardedVideoLeftApplication() {
        logEvent(REWARDED_VIDEO_LEFT_APPLICATION);
    }

    /**
     * errorCode is logged as decimal text under its own key, separate from the failed-to-show
     * code.
     */
    public static void rewardedVideoFailed(int errorCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(REWARDED_VIDEO_FAILED_CODE, String.valueOf(errorCode));
        logEvent(REWARDED_VIDEO_FAILED, params);
    }

    public static void rewardedVideoFailedToShow(int errorCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(REWARDED_VIDEO_FAILED_TO_SHOW_CODE, String.valueOf(errorCode));
        logEvent(REWARDED_VIDEO_FAILED_TO_SHOW, params);
    }

    /**
     * Logs the ORIGIN_REWARDED_VIDEO_SHOW constant's name(), for example HOME_BUY_DIALOG becomes
     * "HOME_BUY_DIALOG".
     */
    public static void rewardedVideoShow(ORIGIN_REWARDED_VIDEO_SHOW originRewardedVideoShow) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(REWARDED_VIDEO_SHOW_ORIGIN, originRewardedVideoShow.name());
        logEvent(REWARDED_VIDEO_SHOW, params);
    }

    public static void rewardedVideoAlreadyLoaded() {
        logEvent(REWARDED_VIDEO_ALREADY_LOADED);
    }

    public static void rewardedVideoLoad() {
        logEvent(REWARDED_VIDEO_LOAD);
    }

	/**
	 * Passing null lets the two-argument logEvent create the map itself. This is how events with
	 * no parameters of their own still get the common params.
	 */
	private static void logEvent(String event) {
        logEvent(event, null);
	}

	/**
	 * The type param holds the literal string QUIZ_DIALOG_BUY_MORE_TIME_TYPE_SHOW, and seconds
	 * goes under the SHOW_SECONDS key as decimal text.
	 */
	public static void quizDialogBuyMoreTimeShow(int seconds) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(QUIZ_DIALOG_BUY_MORE_TIME_TYPE, QUIZ_DIALOG_BUY_MORE_TIME_TYPE_SHOW);
		params.put(QUIZ_DIALOG_BUY_MORE_TIME_SHOW_SECONDS, String.valueOf(seconds));
		logEvent(QUIZ_DIALOG_BUY_MORE_TIME, params);
	}


	/**
	 * Only the type param is set. The common params come from logEvent.
	 */
	public static void quizDialogBuyMoreTimeBut0Diamonds() {
		Map<String, String> params = new HashMap<String, String>();
		params.put(QUIZ_DIALOG_BUY_MORE_TIME_TYPE, QUIZ_DIALOG_BUY_MORE_TIME_TYPE_BUT_0_DIAMONDS);
		logEvent(QUIZ_DIALOG_BUY_MORE_TIME, params);
	}

	/**
	 * Only the type param is set, marking the cancel outcome of the shared event.
	 */
	public static void quizDialogBuyMoreTimeCancel() {
		Map<String, String> params = new HashMap<String, String>();
		params.put(QUIZ_DIALOG_BUY_MORE_TIME_TYPE, QUIZ_DIALOG_BUY_MORE_TIME_TYPE_CANCEL);
		logEvent(QUIZ_DIALOG_BUY_MORE_TIME, params);
	}

	/**
	 * Seconds goes under the ACCEPT_SECONDS key rather than SHOW_SECONDS, so offered and accepted
	 * durations stay in separate params.
	 */
	public static void quizDialogBuyMoreTimeAccept(int seconds) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(QUIZ_DIALOG_BUY_MORE_TIME_TYPE, QUIZ_DIALOG_BUY_MORE_TIME_TYPE_ACCEPT);
		params.put(QUIZ_DIALOG_BUY_MORE_TIME_ACCEPT_SECONDS, String.valueOf(seconds));
		logEvent(QUIZ_DIALOG_BUY_MORE_TIME, params);
	}

	// Adds the common language, status, user and step version params before logging
	private static void logEvent(String event, Map<String, String> params) {
		// A null map is replaced rather than rejected. A non-null map is modified in place, so the
		// caller's map gains the common entries. The common keys are put after the caller's
		// entries and overwrite any with the same name. For example, a caller-set USER_ID would be
		// replaced by JuegoDelMillonApplication.USER_ID.
		if (params == null) params = new HashMap<>();
		params.put(LANGUAGE_PARAM, JuegoDelMillonApplication.LANGUAGE);
		params.put(USER_STATUS, JuegoDelMillonApplication.USER_STATUS);
		params.put(USER_ID, String.valueOf(JuegoDelMillonApplication.USER_ID));
		// isStepsV2() is read when the event fires, so the version reflects the state at that
		// moment, not at initialization.
		params.put(STEP_VERSION, JuegoDelMillonApplication.isStepsV2() ? "v2" : "v1");

		logParamsEvent(event, params);

	}

	/**
	 * A fresh empty Bundle is sent every time, so these events carry no parameters at all.
	 */
	private static void logSingleEvent(String event) {
		firebaseAnalytics.logEvent(event, new Bundle());
	}

	private static void logParamsEvent(String event, Map<String, String> params) {
		// The map is sent exactly as built, with no common keys added. mapToBundle copes with a
		// null map.
		firebaseAnalytics.logEvent(event, mapToBundle(params));
	}

	/**
	 * Copies each entry with putString. A null map yields an empty Bundle, and HashMap iteration
	 * order does not matter because the bundle is keyed.
	 */
	private static Bundle mapToBundle(Map<String, String> params) {
		Bundle bundle = new Bundle();

		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				bundle.putString(entry.getKey(), entry.getValue());
			}
		}

		return bundle;
	}

	// Ranking

	public static void rankingLayoutShownStart() {
		// An empty map produces the same empty bundle as logSingleEvent, so this event carries no
		// common params.
		logParamsEvent(RANKING_LAYOUT_SHOWN, new HashMap<String, String>());
	}

	public static void rankingLayoutShownEnd() {
	}

	/**
	 * Logs the RANKING_SELECTED constant name, for example YOUR_MONEY becomes "YOUR_MONEY".
	 * rankingGet and rankingGetError use the same key and conversion.
	 */
	public static void rankingHomeButton(RANKING_SELECTED rankingSelected) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_RANKING_TYPE, rankingSelected.name());
		logEvent(RANKING_HOME_BUTTON, params);
	}

	public static void rankingGet(RANKING_SELECTED rankingSelected) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_RANKING_TYPE, rankingSelected.name());
		logEvent(RANKING_GET, params);
	}

	public static void rankingGetError(RANKING_SELECTED rankingSelected) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_RANKING_TYPE, rankingSelected.name());
		logEvent(RANKING_GET_ERROR, params);
	}

	/**
	 * userId is logged under PARAM_RANKING_USER_ID, while logEvent separately adds USER_ID from
	 * JuegoDelMillonApplication.USER_ID, so both ids sit in one bundle. isLocal becomes "true" or
	 * "false", and position becomes decimal text.
	 */
	public static void rankingClickItem(long userId, boolean isLocal, int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_RANKING_USER_ID, String.valueOf(userId));
		params.put(PARAM_RANKING_IS_LOCAL, String.valueOf(isLocal));
		params.put(PARAM_RANKING_POSITION, String.valueOf(position));
		logEvent(RANKING_CLICK_ITEM, params);
	}

	/**
	 * Both nicks are logged as given, so null values pass through as null strings.
	 */
	public static void rankingEditNick(String nick_old, String nick_new) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_RANKING_EDIT_NICK_OLD, nick_old);
		params.put(PARAM_RANKING_EDIT_NICK_NEW, nick_new);
		logEvent(RANKING_EDIT_NICK, params);
	}

	/**
	 * The one-argument logEvent adds the four common params, as it does for each wall dialog
	 * method below.
	 */
	public static void wallDialogShow() {
		logEvent(WALL_DIALOG_SHOW);
	}

	public static void wallDialogAccept() {
		logEvent(WALL_DIALOG_ACCEPT);
	}

	public static void wallDialogLater() {
		logEvent(WALL_DIALOG_LATER);
	}

	public static void wallDialogCancelled() {
		logEvent(WALL_DIALOG_CANCELLED);
	}

	public static void wallDialogIsInstalled() {
		logEvent(WALL_DIALOG_IS_INSTALLED);
	}

	public static void wallClickToInstall() {
		logEvent(WALL_CLICK_TO_INSTALL);
	}

	/**
	 * showDialogBuyDiamonds logs these names verbatim through name(), so renaming a constant
	 * changes the reported origin value.
	 */
	public enum ORIGIN_SHOW_BUY_DIALOG {
		BUY_BUTTON,
		VIDEO_BUTTON,
		RANDOM_0_DIAMONDS
	}

	/**
	 * rewardedVideoShow logs these names verbatim through name() under REWARDED_VIDEO_SHOW_ORIGIN.
	 */
	public enum ORIGIN_REWARDED_VIDEO_SHOW {
		QUIZ_NEXT_DIALOG,
		HOME_BUY_DIALOG
	}

	/**
	 * The ranking methods log these names verbatim under PARAM_RANKING_TYPE.
	 */
	public enum RANKING_SELECTED {
		YOUR_MONEY,
		YOUR_GAMES,
		GENERAL
	}

}
