package com.torrora.android.sdk.facebook.logging;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.facebook.internal.FacebookInitProvider;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookEventLoggerTest {
    /** AppEventsLogger, with the debug flags initLogger sets, logs each event it is given. */
    private static List<String> createdEvents() {
        // Turns each "Created app event" log into its event name, e.g. a message holding
        // "_eventName":"Purchase" gives "Purchase".
        return ShadowLog.getLogs().stream()
                .filter(log -> log.msg.contains("Created app event"))
                .map(log -> log.msg.replaceAll(".*\"_eventName\":\"([^\"]+)\".*", "$1"))
                .collect(Collectors.toList());
    }

    @Test
    public void eventsReachAppEventsLoggerOnlyAfterInit() {
        // The activity is up before the system starts the manifest's FacebookInitProvider, so the
        // SDK's own automatic activation event does not come in between.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The provider is started only after the activity, following the ordering the comment
        // above explains.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.torrora.android.sdk.FacebookInitProvider");
        FacebookEventLogger events = FacebookEventLogger.getInstance();
        // Logged before initLogger; the expected list holds only one Purchase, so this call must
        // not reach AppEventsLogger.
        events.logPurchase("gem", "pack", 0.99);

        events.initLogger(activity, true, false);
        events.logPurchase("gem", "pack", 0.99);
        events.logSpendCredits("sword", "item", 50);
        events.logRegistration("email");
        events.logTutorialComplete(true);
        events.logLevelAchieved("10");

        // The five events logged after init, in the order they were called.
        assertEquals(List.of("Purchase", "Spend Credits", "Complete Registration", "Complete Tutorial", "Achieve Level"),
                createdEvents());
    }
}
