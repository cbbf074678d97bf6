/*
 * Sends a fixed set of game app events to the Facebook SDK through one shared AppEventsLogger.
 * initLogger must run first: until then the static logger is null and every log method returns
 * without doing anything. Each log method builds a Bundle of string parameters, logs one named
 * event, some with a numeric value to sum, and flushes at once instead of waiting for the SDK's
 * batching. The singleton carries no state of its own; the logger is static and shared by every
 * caller.
 */
package com.torrora.android.sdk.facebook.logging;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

public class FacebookEventLogger {
    private static FacebookEventLogger instance;
    /**
     * Stays null until initLogger, which is the only place it is assigned; a second initLogger
     * call replaces it.
     */
    private static AppEventsLogger logger = null;
    private static String logTag = "quickgame.FBLogEvents";

    private FacebookEventLogger() {
    }

    public static FacebookEventLogger getInstance() {
        if (instance == null) {
            instance = new FacebookEventLogger();
        }
        return instance;
    }

    /**
     * Auto-logging is set explicitly either way, but debug settings are only ever switched on
     * here, never turned off when isDebug is false.
     */
    public void initLogger(Activity activity, boolean isDebug, boolean enableAutoLogAppEvents) {
        Log.d(logTag, "initEventLogger");
        logger = AppEventsLogger.newLogger(activity);
        if (!enableAutoLogAppEvents) {
            FacebookSdk.setAutoLogAppEventsEnabled(false);
        } else {
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }
        if (isDebug) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    public void logRegistration(String registrationMethod) {
        if (logger != null) {
            Log.d(logTag, "logCompleteRegistrationEvent");
            Bundle params = new Bundle();
            params.putString("RegistrationMethod", registrationMethod);
            logger.logEvent("Complete Registration", params);
            // Flushing after every event sends it right away at the cost of a network request per
            // event.
            logger.flush();
        }
    }

    public void logSpendCredits(String contentId, String contentType, double creditAmount) {
        if (logger != null) {
            Log.d(logTag, "logSpendCreditsEvent");
            Bundle params = new Bundle();
            params.putString("ContentID", contentId);
            params.putString("ContentType", contentType);
            // creditAmount is passed as the event's value to sum, not as a Bundle parameter.
            logger.logEvent("Spend Credits", creditAmount, params);
            logger.flush();
        }
    }

    public void logTutorialComplete(boolean success) {
        if (logger != null) {
            Log.d(logTag, "logCompleteTutorialEvent");
            Bundle params = new Bundle();
            // AppEventsLogger takes only string and numeric values; a boolean would drop the event.
            params.putString("Success", String.valueOf(success));
            logger.logEvent("Complete Tutorial", params);
            Log.d(logTag, "logResult:");
            logger.flush();
        }
    }

    public void logLevelAchieved(String levelName) {
        if (logger != null) {
            Log.d(logTag, "logAchieveLevelEvent");
            Bundle params = new Bundle();
            params.putString("Level", levelName);
            logger.logEvent("Achieve Level", params);
            logger.flush();
        }
    }

    public void logPurchase(String contentId, String contentType, double price) {
        if (logger != null) {
            Log.d(logTag, "logPurchaseEvent");
            Bundle params = new Bundle();
            params.putString("ContentID", contentId);
            params.putString("ContentType", contentType);
            // price goes in as the value to sum; no currency is attached.
            logger.logEvent("Purchase", price, params);
            logger.flush();
        }
    }
}
