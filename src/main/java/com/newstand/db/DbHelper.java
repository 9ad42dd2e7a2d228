/*
 * Keeps a local SQLite copy of the signed-in user, the user's purchases and subscriptions, and
 * each magazine's issue list. open() must run before any other query method, as they all go
 * through the db field it sets. Each save method replaces the matching rows rather than merging
 * them, the two list saves doing so inside a transaction. The getters read those rows back as
 * model objects or string arrays.
 */
package com.newstand.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newstand.model.Issues;
import com.newstand.model.UserDetails;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Column order is shared by the CREATE TABLE and the SELECT in getMagazineIssue, whose cursor
     * indices 0 to 6 rely on it.
     */
    private static final String[] ISSUE_COLUMNS = {"editionId", "editionName", "editionPriceIdentifier",
            "editionPrice", "cover", "description", "publishDate"};
    private SQLiteDatabase db;

    public DbHelper(Context context) {
        // onCreate runs only when the evrorex.db file does not yet exist at version 1.
        super(context, "evrorex.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (userID TEXT, country_Code TEXT)");
        db.execSQL("CREATE TABLE purchase (magId TEXT, issueId TEXT)");
        db.execSQL("CREATE TABLE subscription (magId TEXT, startDate TEXT, endDate TEXT)");
        // The join yields magId TEXT, editionId TEXT, editionName TEXT and so on up to
        // publishDate, and the trailing TEXT types that last column.
        db.execSQL("CREATE TABLE issue (magId TEXT, " + String.join(" TEXT, ", ISSUE_COLUMNS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns this so callers can chain new DbHelper(context).open().
     */
    public DbHelper open() {
        db = getWritableDatabase();
        return this;
    }

    // null when nobody is signed in
    public UserDetails getUserDetails() {
        try (Cursor c = db.rawQuery("SELECT userID, country_Code FROM user", null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            UserDetails user = new UserDetails();
            user.setUserID(c.getString(0));
            user.setCountry_Code(c.getString(1));
            return user;
        }
    }

    public void saveUserDetails(UserDetails user) {
        ContentValues values = new ContentValues();
        values.put("userID", user.getUserID());
        values.put("country_Code", user.getCountry_Code());
        // Deleting every row before the insert keeps at most one user row, so getUserDetails reads
        // the latest sign-in.
        db.delete("user", null, null);
        db.insert("user", null, values);
    }

    // subscriptions: {magazineId, startDate, endDate} each, all of the user's
    public void saveUserPurchases(String magId, List<String> issueIds, List<String[]> subscriptions) {
        // Without setTransactionSuccessful, endTransaction in the finally block rolls everything
        // back, so an exception leaves the old purchases and subscriptions in place.
        db.beginTransaction();
        try {
            // Only this magazine's purchase rows are replaced; other magazines' rows stay.
            db.delete("purchase", "magId=?", new String[]{magId});
            for (String issueId : issueIds) {
                ContentValues values = new ContentValues();
                values.put("magId", magId);
                values.put("issueId", issueId);
                db.insert("purchase", null, values);
            }
            // Subscription rows of every magazine are dropped before the new ones go in.
            db.delete("subscription", null, null);
            for (String[] subscription : subscriptions) {
                ContentValues values = new ContentValues();
                values.put("magId", subscription[0]);
                values.put("startDate", subscription[1]);
                values.put("endDate", subscription[2]);
                db.insert("subscription", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<String> getPurchasedIssue(String magId) {
        ArrayList<String> issueIds = new ArrayList<>();
        // Returns an empty list when the magazine has no purchase rows.
        try (Cursor c = db.rawQuery("SELECT issueId FROM purchase WHERE magId=?", new String[]{magId})) {
            while (c.moveToNext()) {
                issueIds.add(c.getString(0));
            }
        }
        return issueIds;
    }

    // {startDate, endDate} of each of the magazine's subscriptions
    public ArrayList<String[]> getSubscriptions(String magId) {
        ArrayList<String[]> subscriptions = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT startDate, endDate FROM subscription WHERE magId=?",
                new String[]{magId})) {
            while (c.moveToNext()) {
                subscriptions.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        return subscriptions;
    }

    public void saveMagazineIssues(String magId, List<Issues> issues) {
        db.beginTransaction();
        try {
            // The magazine's old issue rows go before the new ones are written, in the same
            // transaction.
            db.delete("issue", "magId=?", new String[]{magId});
            for (Issues issue : issues) {
                ContentValues values = new ContentValues();
                values.put("magId", magId);
                values.put("editionId", issue.getEditionId());
                values.put("editionName", issue.getEditionName());
                values.put("editionPriceIdentifier", issue.getEditionPriceIdentifier());
                values.put("editionPrice", issue.getEditionPrice());
                values.put("cover", issue.getCover());
                values.put("description", issue.getDescription());
                values.put("publishDate", issue.getPublishDate());
                db.insert("issue", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // the magazine's issues from offset on, of that year ("" = every year), newest first
    public ArrayList<Issues> getMagazineIssue(String magId, String offset, String year) {
        ArrayList<Issues> issues = new ArrayList<>();
        // SQLite needs a LIMIT before OFFSET, and -1 there means no limit. With year "2019" the
        // pattern is "2019%", matching dates that start with it, while "" gives "%". Ordering
        // compares publishDate as text, and offset "10" skips the first ten rows of that order.
        try (Cursor c = db.rawQuery("SELECT " + String.join(", ", ISSUE_COLUMNS) + " FROM issue"
                        + " WHERE magId=? AND publishDate LIKE ? ORDER BY publishDate DESC LIMIT -1 OFFSET ?",
                new String[]{magId, year + "%", offset})) {
            while (c.moveToNext()) {
                Issues issue = new Issues();
                issue.setEditionId(c.getString(0));
                issue.setEditionName(c.getString(1));
                issue.setEditionPriceIdentifier(c.getString(2));
                issue.setEditionPrice(c.getString(3));
                issue.setCover(c.getString(4));
                issue.setDescription(c.getString(5));
                issue.setPublishDate(c.getString(6));
                issues.add(issue);
            }
        }
        return issues;
    }
}
