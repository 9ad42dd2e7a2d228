/*
 * Turns incoming push data messages into system notifications, choosing the notification and the
 * screen it opens from a JSON type field. Most types build a notification directly through
 * sendNotification, with a pending intent to the splash screen that carries extras for browsers,
 * coupons or subscription. Type 7 instead fetches an article on a background thread and may
 * download its image into a cache folder through getFileFromURL. It then posts a custom-layout
 * notification on the main thread through buildNotification or buildNotificationLarge. Those two
 * builders rely on the mNotificationManager field that getArticles assigns just before calling
 * them, and each path bumps a stored counter so successive posts from that path get new ids.
 */
package com.evrorex.nox;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dci.evrorex.retrofit.EvrorexService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.newstand.model.GetArticle;
import com.newstand.utils.EvrorexApp;
import com.newstand.utils.SharedPreferenceUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

@SuppressWarnings("deprecation")
public class MyFirebaseListener extends FirebaseMessagingService {
	/**
	 * Assigned only in getArticles' result handler, right before buildNotification or
	 * buildNotificationLarge runs. Both builders read it, so calling them from anywhere else would
	 * find it null unless a type 7 article was handled earlier.
	 */
	private NotificationManager mNotificationManager;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);

		if (remoteMessage != null) {
			Map<String, String> map = remoteMessage
					.getData();

			String message=null;
			JSONObject payload = null;
			// Only the first value in the data map's iteration order is read, and its key is
			// ignored. That value must be a JSON object string with a type field. An empty map
			// skips everything.
			if (map.values().toArray() != null && map.values().toArray().length > 0) {
				message = (String) map.values().toArray()[0];

				try {
					// getString throws when a key is absent or the text is not JSON. So any
					// missing required field drops the message into the catch below, and nothing
					// is shown.
					payload = new JSONObject(message);
					String messageType = payload.getString("type");

					if (messageType != null) {
						switch (messageType) {
						case "1":
							String title = payload.getString("title");
							String body = payload.getString("message");
							Intent intent = new Intent(MyFirebaseListener.this,
									SplashActivity.class);
							// Types 1 and default use request code 0 with FLAG_ONE_SHOT and no
							// extras, so the pending intent opens the splash screen once and
							// cannot be sent again.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pendingIntent = PendingIntent.getActivity(
									this, 0, intent,
									PendingIntent.FLAG_ONE_SHOT);
							sendNotification(this, title, body, pendingIntent);

							break;

						case "5":
							String internalMessage = payload.getString("message");
							String internalTitle = payload.getString("title");
							String urlInternalBrowsing = payload.getString("url");
							Intent internalIntent = new Intent(MyFirebaseListener.this,
									SplashActivity.class);
							internalIntent.putExtra("openInternalBrowser", true);
							internalIntent.putExtra("url", urlInternalBrowsing);
							// A unique action makes this Intent differ from earlier ones under
							// Intent.filterEquals. Without it, the shared request code 0 and
							// FLAG_UPDATE_CURRENT would overwrite the url extra of a notification
							// still on screen.
							internalIntent.setAction(Long.toString(System.currentTimeMillis()));
							PendingIntent internalPendingIntent = PendingIntent.getActivity(
									this, 0, internalIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
							sendNotification(this, internalTitle, internalMessage,
									internalPendingIntent);
							break;

						case "6":
							String externalMessage = payload.getString("message");
							String externalTitle = payload.getString("title");
							String urlExternalBrowsing = payload.getString("url");
							Intent externalIntent = new Intent(MyFirebaseListener.this,
									SplashActivity.class);
							externalIntent.putExtra("openExternalBrowser", true);
							externalIntent.putExtra("url", urlExternalBrowsing);
							// Unique action for the same reason as in type 5.
							externalIntent.setAction(Long.toString(System.currentTimeMillis()));
							PendingIntent externalPendingIntent = PendingIntent
									.getActivity(this, 0, externalIntent,
											PendingIntent.FLAG_UPDATE_CURRENT);
							sendNotification(this, externalTitle, externalMessage,
									externalPendingIntent);

							break;

						case "7":
							// Type 7 requires issis, artid, image and msg. The image value may be
							// an empty string, which later selects the layout without a picture.
							String issueId = payload.getString("issis");
							String articleId = payload.getString("artid");
							String imageurl = payload.getString("image");
							String description = payload.getString("msg");

							// The keyword is optional. When it is absent, getString throws, the
							// trace is printed and this default label stays; getArticles then
							// shows the label as is.
							String keyword = "Newsstand Article";
							try {
								keyword = payload.getString("keyword");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The publication id comes from a string resource, not from the
							// payload.
							String publication = getString(R.string.magazine_id);
							// getArticles returns at once. The notification appears later, and
							// only if the article request succeeds.
							getArticles(MyFirebaseListener.this, publication,
									issueId, articleId, imageurl, keyword,
									description);
							break;

						case "4":
							String couponMsg = payload.getString("message");
							String couponTitle = payload.getString("title");
							String coupon = payload.getString("coupon");
							Intent couponIntent = new Intent(MyFirebaseListener.this,
									SplashActivity.class);
							couponIntent.putExtra("coupon", coupon);
							// Unique action keeps the coupon extra of each pending notification
							// separate.
							couponIntent.setAction(Long.toString(System.currentTimeMillis()));
							PendingIntent couponPendingIntent = PendingIntent.getActivity(
									this, 0, couponIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
							sendNotification(this, couponTitle, couponMsg,
									couponPendingIntent);
							break;

						case "3":
							String subscriptionMessage = payload
									.getString("message");
							String subscriptionTitle = payload
									.getString("title");
							Intent subscribeIntent = new Intent(MyFirebaseListener.this,
									SplashActivity.class);
							subscribeIntent.putExtra("showSubscribe", true);
							// Unique action keeps each subscription notification's pending intent
							// distinct.
							subscribeIntent.setAction(Long.toString(System.currentTimeMillis()));
							PendingIntent subscribePendingIntent = PendingIntent
									.getActivity(this, 0, subscribeIntent,
											PendingIntent.FLAG_UPDATE_CURRENT);
							sendNotification(this, subscriptionTitle,
									subscriptionMessage, subscribePendingIntent);
							break;

						default:
							// get returns the raw JSON value. For an unknown type, a title or
							// message that is not a string fails the cast and falls into the outer
							// catch, so no notification is shown.
							String defaultTitle = (String) payload.get("title");
							String defaultBody = (String) payload.get("message");
							Intent defaultIntent = new Intent(MyFirebaseListener.this,
									SplashActivity.class);
							defaultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent defaultPendingIntent = PendingIntent.getActivity(
									this, 0, defaultIntent,
									PendingIntent.FLAG_ONE_SHOT);
							sendNotification(this, defaultTitle, defaultBody, defaultPendingIntent);
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Runs the article request on the thread-pool executor, with publication, issue and article
	 * ids as params[0] to params[2]. On the main thread it then builds a notification that opens
	 * DetailedArticleActivity with the fetched article. A non-empty image URL starts a second
	 * background task that downloads the picture before the large notification is built. Otherwise
	 * a smaller layout with the app icon is posted at once.
	 */
	private void getArticles(final Context context, String publication,
			final String issueId, String articleId, final String image, String keyword, String message) {
		AsyncTask<String, Void, GetArticle> task = new AsyncTask<String, Void, GetArticle>() {
			@Override
			protected GetArticle doInBackground(String... params) {
				GetArticle getArticle = null;
				// The call runs synchronously because doInBackground is already off the main
				// thread. Any exception, and any response without a body, leaves getArticle null.
				Call<GetArticle> call = EvrorexService.getDetailedArticleServices()
						.getDetailedArticleShare(params[0], params[1], params[2]);
				try {
					Response<GetArticle> response = call.execute();
					getArticle = response.body();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return getArticle;
			}

		    @Override
			protected void onPostExecute(final GetArticle article) {
				super.onPostExecute(article);
				// A null article means the request failed, so no notification is posted at all.
				if (article != null) {
					mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Intent intent = new Intent(context, DetailedArticleActivity.class);
					intent.putExtra("article", article);
					intent.putExtra("position", 0);
					intent.putExtra("from", "shared_articles");
					intent.putExtra("isFromNotification", 1);
					// The timestamp action keeps each article notification's pending intent
					// distinct, so FLAG_UPDATE_CURRENT does not replace the article extra of an
					// earlier one.
					intent.setAction(System.currentTimeMillis() + "");
					final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

					// A null image and an empty image both take the no-picture branch.
					if (image != null && !image.isEmpty()) {
						AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
							@Override
							protected String doInBackground(String... params) {
								// Returns the cached file path, an empty string for a short
								// download, or null on error.
								return getFileFromURL(image);
							}

							@Override
							protected void onPostExecute(String value) {
								super.onPostExecute(value);
								// *****PutbigImage ON NOTIFICATION
								RemoteViews expandedView = new RemoteViews(
										context.getPackageName(),
										R.layout.notification_layout_article);
								expandedView.setTextViewText(R.id.notify_message, Html.fromHtml(message));

								expandedView.setTextColor(R.id.notify_message, Color.parseColor("#000000"));
								// The keyword line is left untouched when the keyword is null or
								// empty. The default label is shown as is; any other keyword, such
								// as Sports, follows a fixed label prefix inside a red font tag.
								if (!(keyword == null || keyword.equals(""))) {

									if (keyword.equalsIgnoreCase("Newsstand Article")) {
										expandedView.setTextViewText(R.id.mTxtEvrorexNews, Html.fromHtml(keyword));
									} else {
										expandedView.setTextViewText(R.id.mTxtEvrorexNews,
												(Html.fromHtml("Newsstand: " + "<font color='red'>"+ keyword + "</font>")));
									}
								}

								String screen = context.getResources().getString(R.string.screen_type);
								Bitmap myBitmap = null;
								if (screen.equalsIgnoreCase("1")) {
									myBitmap = BitmapFactory.decodeFile(value);
								} else {
									myBitmap = BitmapFactory.decodeFile(value);
								}

								expandedView.setImageViewBitmap(R.id.notify_imageView, myBitmap);
								expandedView.setTextViewText(R.id.datenotify, getDate("hh:mm a"));
								// If the download failed or the file does not decode, myBitmap is
								// null and nothing is posted, even though the article was fetched.
								if (myBitmap != null) {
									// Here the keyword fills the parameter named message and the
									// article text fills the one named title. So the keyword
									// becomes the content text and summary.
									buildNotificationLarge(context, contentIntent,
											expandedView, myBitmap, keyword, message);
								}
							}
						};
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);
					} else {
						final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout_wi);
						contentView.setTextViewText(R.id.notify_messagewi, Html.fromHtml(message));

						contentView.setTextColor(R.id.notify_messagewi, Color.parseColor("#000000"));

						if (!(keyword == null || keyword.equals(""))) {

							if (keyword.equalsIgnoreCase("Newsstand Article")) {
								contentView.setTextViewText(R.id.mTxtEvrorexNewswi, Html.fromHtml(keyword));
							} else {
								contentView.setTextViewText(R.id.mTxtEvrorexNewswi,
										(Html.fromHtml("Newsstand: " + "<font color='red'>"+ keyword + "</font>")));
							}
						}

						// The no-picture layout shows the bundled app icon in place of a
						// downloaded image.
						contentView.setImageViewResource(R.id.notify_imageViewwi, R.drawable.icon128);
						contentView.setTextViewText(R.id.datenotifywi, getDate("hh:mm a"));
						buildNotification(context, contentIntent, contentView);
					}
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, publication,
				issueId, articleId);
	}

	/**
	 * Posts the custom-layout notification on the channel named after the app, using
	 * mNotificationManager already set by getArticles. The id comes from the notifyId counter in
	 * the private notify preferences. For example, a stored 4 posts id 4 and stores 5, so the next
	 * article notification does not replace this one. commit writes synchronously.
	 */
	private void buildNotification(Context context,
			PendingIntent contentIntent, RemoteViews contentView) {
		String name = getString(R.string.app_name);
		Uri notificationSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		SharedPreferences prefs = getSharedPreferences("notify",
				Context.MODE_PRIVATE);
		int notiid = prefs.getInt("notifyId", 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context, name)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.splash_logo);
        }else {
            mBuilder.setSmallIcon(R.drawable.evrorex_logo_small);
        }
        mBuilder.setColor(0x3399FF);

		mBuilder.setContentIntent(contentIntent);
		mBuilder.setContent(contentView);
		mBuilder.setShowWhen(true);
		mBuilder.setSound(notificationSound);

		// Channels exist only from Android O. The channel id equals the one given to the builder
		// above, so the notification lands on this channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(name, name, NotificationManager.IMPORTANCE_DEFAULT);
			mNotificationManager.createNotificationChannel(mChannel);
		}
		mNotificationManager.notify(notiid, mBuilder.build());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("notifyId", notiid + 1);
		editor.commit();
	}

	/**
	 * Uses the same id counter and channel as buildNotification, plus a BigPictureStyle that shows
	 * myBitmap when expanded. The message parameter becomes the content text and the white summary
	 * text, and title becomes the white big-content title. Both are parsed as HTML.
	 */
	private void buildNotificationLarge(Context context,
			PendingIntent contentIntent, RemoteViews contentView,
			Bitmap myBitmap, String message, String title) {
		String name = getString(R.string.app_name);
		Uri notificationSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		SharedPreferences prefs = getSharedPreferences("notify",
				Context.MODE_PRIVATE);
		// Shares the notifyId counter with buildNotification, so article notifications with and
		// without pictures number in one sequence.
		int notiid = prefs.getInt("notifyId", 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context, name)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.splash_logo);
        }else {
            mBuilder.setSmallIcon(R.drawable.evrorex_logo_small);
        }
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setContent(contentView);
		mBuilder.setShowWhen(true);

		mBuilder.setContentText(Html.fromHtml(message));
		mBuilder.setColor(0x3399FF);
		mBuilder.setSound(notificationSound);
		mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(
				myBitmap).setBigContentTitle(
				Html.fromHtml("<font color='#FFFFFF'>" + title + "</font>"))
				.setSummaryText(
						Html.fromHtml("<font color='#FFFFFF'>" + message
								+ "</font>")));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(name, name, NotificationManager.IMPORTANCE_DEFAULT);
			mNotificationManager.createNotificationChannel(mChannel);
		}
		mNotificationManager.notify(notiid, mBuilder.build());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("notifyId", notiid + 1);
		editor.commit();
	}

	/**
	 * Builds a plain title-and-text notification for each type other than 7, with message as the
	 * title and desc as the body text. Its id counter is notifyID, kept through the shared
	 * preference helper and separate from the article builders' notifyId. It reads the stored id,
	 * posts with it, then stores the id plus one.
	 */
	@SuppressWarnings("deprecation")
	private void sendNotification(Context context, String message,
			String desc, PendingIntent contentIntent) {
		int notifyId = 0;
		Uri notificationSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		SharedPreferenceUtility pref = SharedPreferenceUtility.getInstance(context);
		notifyId = pref.getInt("notifyID");
		String name = getString(R.string.app_name);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, name)
				.setSmallIcon(R.drawable.evrorex_logo_small)
				.setContentTitle(message).setContentText(desc)
				.setAutoCancel(true).setSound(notificationSound)
				.setContentIntent(contentIntent);

		// Unlike the article builders, this looks the manager up itself, so it works without
		// mNotificationManager being set.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(name, name,
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(mChannel);
		}
		notificationManager.notify(notifyId, mBuilder.build());
		pref.putInt("notifyID", notifyId + 1);
	}

	/**
	 * Formats the current time with the given pattern in the default locale, then upper-cases it.
	 * With hh:mm a, seven minutes past three in the afternoon gives 03:07 PM.
	 */
	public static String getDate(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		return format.format(calendar.getTime()).toUpperCase();
	}

	/**
	 * Downloads the URL into a hidden images folder under the app root directory and returns the
	 * file's path. The method is synchronized, so downloads run one at a time across all callers
	 * and never write the same file at once. The file name is the last path segment after spaces
	 * become %20 and quotes are backslash-escaped; a URL ending in /img/a b.jpg gives a%20b.jpg. A
	 * later download with the same name overwrites the earlier file. Any exception returns null.
	 */
	public static  synchronized String getFileFromURL(String absoluteURL) {
		try {
			URL url = new URL(absoluteURL);
			HttpURLConnection conection = (HttpURLConnection) url.openConnection();
			conection.setDoInput(true);
			conection.connect();
			String imgPath = null;

			File cacheDir = new File(EvrorexApp.ROOT_DIRECTORY	+ "/.EvrorexImages");
			if ( (cacheDir != null) && (!cacheDir.exists()) ) {
				cacheDir.mkdirs();
			}

			String fileName;
			fileName = absoluteURL.replace(" ", "%20").replace("'", "\\'");
			int lastIndexOfSlash = fileName.lastIndexOf('/');
			fileName = fileName.substring(lastIndexOfSlash+1);

			File cacheFile = new File(cacheDir.getAbsolutePath() + "/"+ fileName);
			imgPath = cacheFile.getAbsolutePath();
			FileOutputStream fileOutput = new FileOutputStream(imgPath);

			InputStream inputStream = conection.getInputStream();
			int totalSize = conection.getContentLength();
			int downloadedSize = 0;

			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			// read returns -1 at end of stream. Each chunk is counted so the total can be checked
			// against the declared length.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
			}

			fileOutput.close();

			// An incomplete download yields an empty path; an unknown length (-1) counts as complete
			if (totalSize < 0 || downloadedSize == totalSize) {
				imgPath = cacheFile.getPath();
			} else {
				imgPath = "";
			}

			return imgPath;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
