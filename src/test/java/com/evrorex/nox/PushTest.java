/*
 * Drives the message listener directly with JSON payloads and uses Robolectric's notification
 * shadows to check what each payload posts and where tapping it leads. Notifications get ids 0, 1,
 * 2 and so on in the order they are posted, which is how the taps find them. The article cases
 * fetch the cover and the article from the per-test server, so they wait for posting. Each test
 * gets a fresh listener because JUnit builds a new instance per test method.
 */
package com.evrorex.nox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.newstand.utils.EvrorexApp;
import com.newstand.utils.SharedPreferenceUtility;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {
    private final MyFirebaseListener listener = Robolectric.setupService(MyFirebaseListener.class);
    private final NotificationManager notifications =
            (NotificationManager) listener.getSystemService(Context.NOTIFICATION_SERVICE);

    private void receive(String payload) {
        Bundle data = new Bundle();
        // Payloads are written with single quotes to avoid escaping, then turned into JSON double
        // quotes here. The listener reads the JSON from the payload key.
        data.putString("payload", payload.replace('\'', '"'));
        listener.onMessageReceived(new RemoteMessage(data));
    }

    private int posted() {
        return shadowOf(notifications).getAllNotifications().size();
    }

    // the notification posted with that id, checked, and the intent that tapping it starts
    private Intent tap(int id, String title, String message) {
        Notification n = shadowOf(notifications).getNotification(id);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(message, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's PendingIntent is not fired. Its saved intent is returned so that the
        // test can start the target itself.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private SplashActivity open(Intent tap) {
        // Every tap checked here must lead to SplashActivity, which then acts on the payload the
        // intent carries.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
    }

    @Test
    public void tokenRefreshStoresTheToken() {
        MyFirebaseInstanceIDService service = Robolectric.setupService(MyFirebaseInstanceIDService.class);
        service.onTokenRefresh();
        // The refreshed token must be stored under the fcm_token preference key.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                SharedPreferenceUtility.getInstance(service).getString("fcm_token", null));
    }

    @Test
    public void eachMessageTypeNotifiesAndItsTapOpensWhatItCarries() {
        receive("{'type':'1','title':'News','message':'New issue out'}");
        // Type 9 is not a known type, yet it still posts, and its tap opens the same shop as types
        // 1 and 3.
        receive("{'type':'9','title':'Hello','message':'Unknown type'}");
        receive("{'type':'3','title':'Subscribe','message':'Save 20%'}");
        for (int id = 0; id < 3; id++) {
            // Ids 0 to 2 match the three receives in order. Each tap opens the splash screen,
            // which then starts the shop for magazine 3612.
            Intent shop = shadowOf(open(tap(id, new String[]{"News", "Hello", "Subscribe"}[id],
                    new String[]{"New issue out", "Unknown type", "Save 20%"}[id]))).getNextStartedActivity();
            assertEquals(SpecialIssueActivity.class.getName(), shop.getComponent().getClassName());
            assertEquals("3612", shop.getStringExtra("magazineId"));
        }

        receive("{'type':'4','title':'Coupon','message':'For you','coupon':'NOX10'}");
        SplashActivity coupon = open(tap(3, "Coupon", "For you"));
        // The coupon field of a type 4 payload is shown on the splash screen after its label text.
        assertEquals("Your coupon code: NOX10", text(coupon.findViewById(R.id.splash_coupon)));

        receive("{'type':'5','title':'Inside','message':'Look','url':'https://example.org/in'}");
        WebView web = open(tap(4, "Inside", "Look")).findViewById(R.id.splash_webview);
        // Type 5 loads its url inside the splash screen's WebView, while type 6 below hands its
        // url to an outside ACTION_VIEW activity.
        assertEquals("https://example.org/in", shadowOf(web).getLastLoadedUrl());

        receive("{'type':'6','title':'Outside','message':'Go','url':'https://example.org/out'}");
        Intent browser = shadowOf(open(tap(5, "Outside", "Go"))).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/out", browser.getDataString());
    }

    @Test
    public void badPayloadsPostNothing() {
        receive("not json");
        receive("{'type':'1','title':'No message'}");
        // Type 6 needs a url, so without one it is dropped like unparseable text or a payload
        // missing its message.
        receive("{'type':'6','title':'No url','message':'Go'}");
        assertEquals(0, posted());
    }

    @Test
    public void articleNotificationOpensTheArticle() throws Exception {
        String article = "{'type':'7','issis':'100','artid':'5','msg':'Read it','keyword':'Science','image':'%s'}";
        // The image url points at the test server's cover file, so posting only happens after a
        // background download.
        receive(String.format(article, api + "covers/cover.png"));
        waitFor(() -> posted() == 1);
        Notification big = shadowOf(notifications).getNotification(0);
        // With an image, the article layout is used, the bitmap is attached as the big picture,
        // and the file is cached under the app's root directory.
        assertEquals(R.layout.notification_layout_article, big.contentView.getLayoutId());
        String channel = listener.getString(R.string.app_name);
        assertEquals(channel, big.getChannelId());
        assertEquals(4, ((Bitmap) big.extras.get(Notification.EXTRA_PICTURE)).getWidth());  // the cover's
        assertTrue(new File(EvrorexApp.ROOT_DIRECTORY, ".EvrorexImages/cover.png").isFile());
        // The content intent opens DetailedArticleActivity directly rather than through the splash
        // screen, showing what the server holds for article 5.
        DetailedArticleActivity screen = Robolectric.buildActivity(DetailedArticleActivity.class,
                shadowOf(big.contentIntent).getSavedIntent()).setup().get();
        assertEquals("Northern Lights", text(screen.findViewById(R.id.article_title)));
        assertEquals("The aurora came early this year.", text(screen.findViewById(R.id.article_body)));

        // An empty image still posts, but with the other layout and the same channel.
        receive(String.format(article, ""));
        waitFor(() -> posted() == 2);
        assertEquals(R.layout.notification_layout_wi,
                shadowOf(notifications).getNotification(1).contentView.getLayoutId());
        assertEquals(channel, shadowOf(notifications).getNotification(1).getChannelId());

        receive(String.format(article, "").replace("'5'", "'404'"));
        // An absence cannot be awaited, so settle gives the background work its time before the
        // count shows that article id 404 posted nothing.
        settle();
        assertEquals(2, posted());
    }
}
