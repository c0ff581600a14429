/*
 * A ContentProvider over one SQLite database of thirteen tables, addressed by URIs whose matcher
 * codes 0–12 select a whole table and 13–25 select a single row by _id in the same tables (code
 * minus the table count). query, insert, update, delete and bulkInsert all resolve the code
 * through matchUri and then index TABLE_NAMES, so TABLE_NAMES, CONTENT_URIS and the matcher codes
 * must keep the same order. The user_ids table stores per-user ordered lists of ids; bulkInsert
 * code 1 writes both the list rows and the user records, and query code 1 joins them back through
 * buildJoinQuery. Writes announce themselves with ContentResolver.notifyChange so cursors
 * registered in query refresh.
 */
package com.valrara.chunyu.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.support.libs.utils.LogUtils;
import com.valrara.chunyu.config.AppConfig;
import com.valrara.chunyu.prefs.Prefs;
import com.valrara.chunyu.data.UserSession;

public final class DataProvider extends ContentProvider {
	
	private static final String TAG = "DataProvider";
	
	/**
	 * Created in onCreate; each operation opens the database through it on demand, so the file is
	 * first opened or upgraded by the first query or write.
	 */
	private DatabaseHelper dbHelper;

	
	/**
	 * Position equals the whole-table matcher code, and code minus length for row URIs, e.g.
	 * "question/5" matches 15 and 15 - 13 = 2 gives "question".
	 */
	private static final String[] TABLE_NAMES = { "user", "user_ids",
		"question", "forum_item", "banner",
		"feedback", "task",
        "ranking_info", "store", "message_notify",
		"video_list", "reply", "social_question"};
	
	/**
	 * Same order as TABLE_NAMES; insert and the insert fallback notify CONTENT_URIS[match] rather
	 * than the URI they were called with.
	 */
	public static final Uri [] CONTENT_URIS = {  ChunyuContract.User.CONTENT_URI, ChunyuContract.UserIds.CONTENT_URI,
		ChunyuContract.Question.CONTENT_URI, ChunyuContract.ForumItem.CONTENT_URI, ChunyuContract.Banner.CONTENT_URI,
		ChunyuContract.Feedback.CONTENT_URI, ChunyuContract.Task.CONTENT_URI,ChunyuContract.RankingInfo.CONTENT_URI,ChunyuContract.Store.CONTENT_URI,
        ChunyuContract.MessageNotify.CONTENT_URI,
		ChunyuContract.VideoList.CONTENT_URI,ChunyuContract.Reply.CONTENT_URI,ChunyuContract.SocialQuestion.CONTENT_URI};
	
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI("com.valrara.chunyu", "user", 0);
		URI_MATCHER.addURI("com.valrara.chunyu", "user_ids", 1);
		URI_MATCHER.addURI("com.valrara.chunyu", "question", 2);
		URI_MATCHER.addURI("com.valrara.chunyu", "forum_item", 3);
		URI_MATCHER.addURI("com.valrara.chunyu", "banner", 4); 
		URI_MATCHER.addURI("com.valrara.chunyu", "feedback", 5);
		URI_MATCHER.addURI("com.valrara.chunyu", "task", 6);
		URI_MATCHER.addURI("com.valrara.chunyu", "ranking_info", 7);
		URI_MATCHER.addURI("com.valrara.chunyu", "store", 8);
        URI_MATCHER.addURI("com.valrara.chunyu", "message_notify", 9);
        URI_MATCHER.addURI("com.valrara.chunyu", "video_list", 10);
        URI_MATCHER.addURI("com.valrara.chunyu", "reply", 11);
        URI_MATCHER.addURI("com.valrara.chunyu", "social_question", 12);
		URI_MATCHER.addURI("com.valrara.chunyu", "user" + "/*", 13);
		URI_MATCHER.addURI("com.valrara.chunyu", "user_ids" + "/*", 14);
		URI_MATCHER.addURI("com.valrara.chunyu", "question" + "/*", 15);
		URI_MATCHER.addURI("com.valrara.chunyu", "forum_item" + "/*", 16);
		URI_MATCHER.addURI("com.valrara.chunyu", "banner" + "/*", 17);
		URI_MATCHER.addURI("com.valrara.chunyu", "feedback" + "/*", 18);
		URI_MATCHER.addURI("com.valrara.chunyu", "task" + "/*", 19);
		URI_MATCHER.addURI("com.valrara.chunyu", "ranking_info" + "/*", 20);
		URI_MATCHER.addURI("com.valrara.chunyu", "store" + "/*", 21);
		URI_MATCHER.addURI("com.valrara.chunyu", "message_notify" + "/*", 22);
        URI_MATCHER.addURI("com.valrara.chunyu", "video_list" + "/*", 23);
        URI_MATCHER.addURI("com.valrara.chunyu", "reply" + "/*", 24);
        URI_MATCHER.addURI("com.valrara.chunyu", "social_question" + "/*", 25);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		// Returning true only reports success; no database work happens here.
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final int match = matchUri(uri);
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		// A null database or unknown URI skips SQL entirely and returns an empty MatrixCursor
		// whose columns are the projection, or just _id.
		if (db != null && match >= 0) {
			if (match < TABLE_NAMES.length) { // Matching multiple rows.
				try {
					switch (match) {
						// user_ids: selectionArgs[0] names the list type that buildJoinQuery uses
						// to pick the joined table, yet it is still bound as an ordinary argument,
						// so the selection must supply a placeholder for it.
						case 1:
							// 查看是否有参数
							if (selectionArgs == null) {
								cursor = db.query(TABLE_NAMES[match], projection, selection, selectionArgs, null, null, sortOrder);
							} else {
								// An unknown list type makes buildJoinQuery return null; rawQuery
								// then throws, the catch below logs it and the method returns
								// null.
								String queryStr = buildJoinQuery(TABLE_NAMES[match], projection, selection, selectionArgs, sortOrder);
								Log.d(TAG, "Query: [" + queryStr + "]" + selectionArgs);
								String[] args = selectionArgs;
								if (projection != null && projection.length > 0) {
									// The join with a projection binds the current user before the selection's arguments.
									args = new String[selectionArgs.length + 1];
									// Example: projection {"LEFT_JOIN"} and selectionArgs {"1"}
									// give args {currentUser, "1"}; without a projection the user
									// id is already written into the SQL text, so args stay
									// unchanged.
									args[0] = UserSession.getUserId() == null ? "0" : UserSession.getUserId();
									System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
								}
								cursor = db.rawQuery(queryStr, args);
							}
							break;
						default:
							cursor = db.query(TABLE_NAMES[match], projection, selection, selectionArgs, null, null, sortOrder);
							break;
					}
				} catch (Exception e) {
					// A failed query is only logged; cursor stays null and null is returned to the
					// caller.
					Log.e(TAG, "select from " + TABLE_NAMES[match] + " where " + selection + " " + selectionArgs + " failed: ", e);
				}
			} else { // Query data with special Uri, should add the last part to selection.
				// Example: ".../task/7" matches 19, 19 - 13 = 6 gives "task", and the selection
				// becomes "_id = ?" bound to "7".
				String tableName = TABLE_NAMES[match - TABLE_NAMES.length];
				String selection_final = selection;
				if (TextUtils.isEmpty(selection)) {
					selection_final = "_id" + " = ?";
				} else {
					selection_final += " AND " + "_id" + " = ?";
				}
				// The id is appended last because "_id = ?" is the last placeholder added to the
				// selection.
				String[] args_final = appendSelectionArg(selectionArgs, uri.getLastPathSegment());
				try {
					cursor = db.query(tableName, projection, selection_final, args_final, null, null, sortOrder);
				} catch (Exception e) {
					Log.d(TAG, "update " + tableName + " where " + selection_final + " " + selectionArgs + " failed: " + e);
				}
			}
			if (cursor != null) {
				// Registering the requested URI lets a later notifyChange on it, as the write
				// paths issue, mark this cursor stale.
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
			}
		} else {
			String[] columns = { "_id" };
			if (projection != null) {
				columns = projection;
			}
			cursor = new MatrixCursor(columns, 1);
		}
		return cursor;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int rows = 0;
		// An empty batch writes nothing and returns 0.
		if (values.length <= 0) {
			return rows;
		}
		final int match = matchUri(uri);
		// Row URIs and unknown URIs are refused; batches only target whole tables.
		if (match < 0 || match >= TABLE_NAMES.length) {
			return rows;
		}
		
		switch (match) {
		// user: upsert keyed on user_id, update first and insert only if no row changed; entries
		// without user_id are skipped and not counted. Any exception resets the count to 0 and,
		// without setTransactionSuccessful, endTransaction rolls the whole batch back.
		case 0: {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				for (ContentValues value : values) {
					String userId = value.getAsString("user_id");
					if (!TextUtils.isEmpty(userId)) {
						if (db.update(TABLE_NAMES[match], value, "user_id" + " =? ",
								new String[] { userId }) > 0 || db.insert(TABLE_NAMES[match], "_id", value) > 0) {
							++rows;
						}
					}
					// Lets threads waiting on the database run between rows without ending the
					// transaction.
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				rows = 0;
				Log.e(TAG, "bulkInsert " + TABLE_NAMES[match] + " failed: ", e);
			} finally {
				db.endTransaction();
			}
			if (rows > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		}
		// user_ids: list_type and category_type are read from the first element only and applied
		// to every row; the control keys are stripped so they are not stored as columns.
		case 1: {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int insertListNum = 0;
			String list_type = values[0].getAsString("list_type");
			String category_type = values[0].getAsString("category_type");
			// With no session the list is filed under user "0", matching the id used when
			// querying.
			String current_user = UserSession.getUserId() == null ? "0" : UserSession.getUserId();
			try {
				db.beginTransaction();
				values[0].remove("list_type");
				values[0].remove("category_type");
				// remove ids
				if (values[0].containsKey("first_page")) {
					values[0].remove("first_page");
					// The first page replaces this user's list for the type and category; later
					// pages add to it.
					db.delete(TABLE_NAMES[match], "list_type" +"=? AND "+ 
								"category_type" +"=? AND "+ 
								"user_id"+"=? ", new String[] { list_type, category_type, current_user });
				}
				// 如果是空列表,返回并通知ui层
				if (values.length == 1 && values[0].size() == 0) {
					// Example: one element holding only control keys is empty after stripping, so
					// nothing is written but both counters are 1 and both notifications below tell
					// observers the list is now empty.
					insertListNum = 1;
					rows = 1;
				} else {
					for (ContentValues value : values) {
						// update user
						String list_ids = value.getAsString("list_ids");
						value.remove("list_ids");
						if (upsertListRow(db, value, list_type)) {
							insertListNum++;
						}

						// The same ContentValues object is then rewritten in place as the list
						// row, so the caller's array is changed by this call.
						value.clear();
						value.put("list_ids", list_ids);
						value.put("user_id", current_user);
						value.put("list_type", list_type);
						value.put("category_type", category_type);

						// Keyed on all four columns, an id already in the list is updated in place
						// and keeps its _id, and thus its position under ORDER BY B._ID.
						if (db.update(TABLE_NAMES[match], value,
								"list_type" + " =? AND " 
								+ "category_type" +" =? AND "
								+ "list_ids" + " =? AND "
								+ "user_id" +" =? ",
								new String[] { list_type, category_type, list_ids, current_user }) > 0 || db.insert(TABLE_NAMES[match], "_id", value) > 0) {
							++rows;
						}
						db.yieldIfContendedSafely();
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				// Both counters are cleared because the transaction is rolled back, which
				// suppresses both notifications.
				rows = insertListNum = 0;
				Log.d(TAG, "bulkInsert " + TABLE_NAMES[match] + " failed: ", e);
			} finally {
				db.endTransaction();
			}

			if (rows > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
				// notify ui.通知UI层有无列表
			}
			if (insertListNum > 0) {

				// The member table changes too, so its URI (list_type "1" gives the User URI) is
				// notified as well.
				getContext().getContentResolver().notifyChange(uriForListType(list_type), null);
			}
			break;
		}
		// A first_page marker empties the whole table; the marker is removed before inserting so
		// it is not written as a column.
		case 3:
		case 5:
        case 7: 
		case 12:{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// remove ids
				if (values[0].containsKey("first_page")) {
					values[0].remove("first_page");
					db.delete(TABLE_NAMES[match], null, null);
				}
			} catch (Exception e) {
				Log.e(TAG, "delete from " + TABLE_NAMES[match] + " failed: ", e);
			}
			// The inherited bulkInsert calls insert once per element and counts the non-null
			// results; the default branch of insert does not notify, so one notification is sent
			// here.
			rows = super.bulkInsert(uri, values);
			if (rows > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		}
		// question: first_page clears only rows sharing the first element's test_type.
		case 2: {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// remove ids
				if (values[0].containsKey("first_page")) {
					String testType = values[0].getAsString("test_type");
					values[0].remove("first_page");
					db.delete(TABLE_NAMES[match], "test_type" +"=? " , new String[] { testType });
				}
			} catch (Exception e) {
				Log.e(TAG, "delete from " + TABLE_NAMES[match] + " failed: ", e);
			}
			rows = super.bulkInsert(uri, values);
			if (rows > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		}
		// banner: rows for the first element's place are always replaced, with no first_page
		// marker needed.
		case 4: {
			if (values == null) {
				break;
			}
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String place=values[0].getAsString("place");
				db.delete(TABLE_NAMES[match], "place"+"=?",new String[]{place});
			} catch (Exception e) {
				Log.d(TAG, "delete from " + TABLE_NAMES[match] + " failed: ", e);
			}
			rows = super.bulkInsert(uri, values);
			if (rows > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		}
		// task: the table is cleared unless the first element carries "update", then each row is
		// upserted by id. insertOrThrow makes an insert failure abort and roll back the batch,
		// clear included.
		case 6: {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				if(values[0].containsKey("update")){
					values[0].remove("update");
				}else{
					db.delete(TABLE_NAMES[match], null, null);
				}
				
				for(ContentValues v:values){
					if(db.update("task", v, "id"+"=?", new String[]{v.getAsString("id")})>0
							||db.insertOrThrow("task", "_id", v)>0){
						++rows;
					} 
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				rows = 0;
				Log.d(TAG, "delete from " + TABLE_NAMES[match] + " failed: ", e);
			}finally{
				db.endTransaction();
			}
			if (rows > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		}
		// store: every batch replaces the whole table.
		case 8: {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.delete(TABLE_NAMES[match], null, null);
				rows = super.bulkInsert(uri, values);
				if (rows > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// video_list: first_page clears only rows of the first element's type.
		case 10: {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// remove ids
				if (values[0].containsKey("first_page")) {
					String type = values[0].getAsString("type");
					values[0].remove("first_page");
					db.delete(TABLE_NAMES[match], "type" +"=? " , new String[] { type });
				}
			} catch (Exception e) {
				Log.e(TAG, "delete from " + TABLE_NAMES[match] + " failed: ", e);
			}
			rows = super.bulkInsert(uri, values);
			if (rows > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		}
		// reply: first_page clears only rows matching both the first element's type and video_id.
		case 11: {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {
				// remove ids
				if (values[0].containsKey("first_page")) {
					String type = values[0].getAsString("type");
					String videoId = values[0].getAsString("video_id");
					values[0].remove("first_page");
					db.delete(TABLE_NAMES[match], "type" +"=? AND " + "video_id" +"=? " , new String[] { type , videoId});
				}
			} catch (Exception e) {
				Log.e(TAG, "delete from " + TABLE_NAMES[match] + " failed: ", e);
			}
			rows = super.bulkInsert(uri, values);
			if (rows > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		}
		// message_notify rows go through insert, which notifies once per inserted row.
		case 9:
		default: {
			try {
				rows = super.bulkInsert(uri, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}
		
		return rows;
	}

	/**
	 * Only list type "1" has a member table; it inserts first and, if insertOrThrow throws,
	 * updates by user_id. Other numeric types do nothing and return true; a non-numeric type fails
	 * parseInt and returns false.
	 */
	private boolean upsertListRow(SQLiteDatabase db, ContentValues value, String list_type) {
		
		boolean ok = true;
		try {
			String name = "";
			switch (Integer.parseInt(list_type)) {
			case 1:
				name = "user";
				String userId = value.getAsString("user_id");
				try {   
					// 先插，插入成功则返回，表明该数据在table中不存在
					if (db.insertOrThrow(name, "_id", value) <= 0) {
						ok = false;
					}
				} catch (Exception e) {
					// 该数据在table中存在，更新
					if (db.update(name, value, "user_id" + "=?", new String[] { userId }) <= 0) {
						ok = false;
					}
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}

	/**
	 * Builds the list query for user_ids. selectionArgs[0] picks the joined table, and null is
	 * returned when it names no known list type. Without a projection, every column of A comes
	 * back plus B_ID, limited to the current user (or "0") and ordered by B._ID by default, which
	 * is list insertion order. With a projection, its entries are only scanned for the "LEFT_JOIN"
	 * marker, the selected columns are always B_ID and B_LIST_IDS, and the current user is the
	 * first bound argument.
	 */
	private String buildJoinQuery(String tableName, String[] projection, String selection, String[] selectionArgs, String orderBy) {
		String ret = null;
		String[] arr = joinTableForArgs(selectionArgs);
		if (arr != null && arr.length == 2) {
			if (projection == null || projection.length == 0) {
				ret = "SELECT A.*, " + " B._ID" + " AS " + "B_ID";
				ret += " FROM " + arr[0] + " AS " + "A, " + tableName + " AS " + "B";
				ret += " WHERE " + "B." + "list_ids" + "=" + "A." + arr[1];
				// The user id is written into the SQL text here rather than bound, so this form
				// adds no argument beyond the caller's.
				ret += " AND " + "B." + "user_id" + "=" + ((UserSession.getUserId() == null) ? "0" : UserSession.getUserId());
				if (!TextUtils.isEmpty(selection)) {
					ret += " AND (" + selection + ")";
				}
				if (TextUtils.isEmpty(orderBy)) {
					ret += " ORDER BY B._ID" + " ASC";
				} else {
					ret += " ORDER BY " + orderBy;
				}
			} else {
				boolean isLeftJoin = false;
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT ");
				for (String column : projection) {
					// The marker is only a flag; no projection entry becomes a selected column.
					if (!isLeftJoin && column.equals("LEFT_JOIN")) {
						isLeftJoin = true;
					}
				}
				sb.append(" B._ID" + " AS " + "B_ID");
				sb.append(", " + "B." + "list_ids" + " AS " + "B_LIST_IDS");
				sb.append(" FROM " + tableName);
				if (isLeftJoin) { // 有left join Table
					// The left join keeps list rows whose id has no matching member row, so B_ID
					// and B_LIST_IDS come back for them too; the inner join in the other branch
					// drops them.
					sb.append(" AS B LEFT JOIN " + arr[0] + " AS A ");
					sb.append("ON B." + "list_ids" + "=" + "A." + arr[1]);
					sb.append(" WHERE B." + "user_id" + "=?");
					if (!TextUtils.isEmpty(selection)) {
						sb.append(" AND (" + selection + ")");
					}
				} else {// 无left join Table
					sb.append(" AS B, " + arr[0] + " AS A ");
					sb.append("WHERE B." + "list_ids" + "=" + "A." + arr[1]);
					sb.append(" AND B." + "user_id" + "=?");
					if (!TextUtils.isEmpty(selection)) {
						sb.append(" AND (" + selection + ")");
					}
				}

				if (!TextUtils.isEmpty(orderBy)) {
					// A suffix starting with "limit" or "," is appended to the default ordering,
					// e.g. "limit 20" gives "ORDER BY B._ID ASC limit 20". An empty orderBy adds
					// no ORDER BY in this branch.
					if (orderBy.startsWith("limit") || orderBy.startsWith(",")) {
						sb.append(" ORDER BY B._ID" + " ASC ");
						sb.append(orderBy);
					} else {
						sb.append(" ORDER BY " + orderBy);
					}
				}
				ret = sb.toString();
			}
		}
		return ret;
	}

	/**
	 * join item 0: table, item1: foreign key
	 */
	private String[] joinTableForArgs(String[] selectionArgs) {
		String[] ret = null;
		try {
			String name = null;
			String key = null;
			// Null or empty selectionArgs, a non-numeric value or any number other than 1 all end
			// in null, because exceptions are swallowed and name stays null.
			switch (Integer.parseInt(selectionArgs[0])) {
			case 1:
				name = "user";
				key = "user_id";
				break;
			default:
				break;
			}

			if (name != null) {
				ret = new String[] { name, key };
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Content uri to notify for the given list type.
	 */
	private Uri uriForListType(String listType) {
		
		try {
			// Only list type "1" has a URI; every other value, including one that fails to parse,
			// returns null.
			switch (Integer.parseInt(listType)) {
			case 1:
				return ChunyuContract.User.CONTENT_URI;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final int match = matchUri(uri);
		if (match < 0 || match >= TABLE_NAMES.length) {
			return null;
		}

		Uri responseUri = null;
		
		boolean update_key_exists = false;
		
		String update_key = null;
		String update_key_value = null;
		// Two control keys ask for an update when insert fails: a boolean flag and the name of a
		// key column. Both are removed before inserting; the key column itself stays in values and
		// supplies update_key_value.
		if (values.containsKey("update_on_insert_failure")) {
			update_key_exists = values.getAsBoolean("update_on_insert_failure");
			values.remove("update_on_insert_failure");
			update_key = values.getAsString("update_on_insert_failure_key");
			update_key_value = values.getAsString(update_key);
			values.remove("update_on_insert_failure_key");
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			return null;
		}
		try {
			ContentResolver resolver = getContext().getContentResolver();
			switch (match) {
			case 0: {
				// user and message_notify notify their table URIs; other tables rely on bulkInsert
				// callers to notify.
				final long rowId = db.insert(TABLE_NAMES[match], "_id", values);
				if (rowId > 0) {
					resolver.notifyChange(CONTENT_URIS[match], null);
					return uri.buildUpon().appendPath(String.valueOf(rowId)).build();
				}
				break;
			}
			case 9: {
				long id = db.insert(TABLE_NAMES[match], "_id", values);
				if (id > 0) {
					resolver.notifyChange(CONTENT_URIS[match], null);
					return uri.buildUpon().appendPath(String.valueOf(id)).build();
				}
				break;
			}
			default: {
				final long rowId = db.insert(TABLE_NAMES[match], "_id", values);
				if (rowId > 0) {
					return uri.buildUpon().appendPath(String.valueOf(rowId)).build();
				}
				break;
			}
			}
		} catch (Exception e) {
			// When a fallback update is configured the insert error is not logged, since the
			// update below follows.
			if (!update_key_exists) {
				Log.e(TAG, "insert into " + TABLE_NAMES[match] + " failed: " + e);
			}
		}
		
		// Reached when insert returned no row id or threw. Example: a user_id key of "42" updates
		// where user_id = "42" and returns ".../user/42", a key value rather than a row id.
		if (update_key_exists && !TextUtils.isEmpty(update_key) && !TextUtils.isEmpty(update_key_value)) {
			try {
				final long rowId = db.update(TABLE_NAMES[match], values, update_key + "=?", new String[] { update_key_value });
				if (rowId > 0) {
					getContext().getContentResolver().notifyChange(CONTENT_URIS[match], null);
					responseUri = uri.buildUpon().appendPath(String.valueOf(update_key_value)).build();
				}
			} catch (Exception e1) {
				Log.e(TAG, "update " + TABLE_NAMES[match] + " failed: " + e1);
			}
		}
		
		return responseUri;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rows = 0;
		final int match = matchUri(uri);
		if (match < 0) {
			return rows;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db != null) {
			if (match < TABLE_NAMES.length) { 
				try {
					// Whole-table deletes notify the URI when at least one row was removed.
					rows = db.delete(TABLE_NAMES[match], selection, selectionArgs);
					if (rows > 0) {
						getContext().getContentResolver().notifyChange(uri, null);
					}
				} catch (Exception e) {
					Log.e(TAG, "delete from " + TABLE_NAMES[match] + " where " + selection + " " + selectionArgs + " failed: " + e);
				}
			} else {
				// delete with special Uri, should add the last part to selection.
				
				String tableName = TABLE_NAMES[match - TABLE_NAMES.length];
				// Row-URI deletes narrow the selection to the _id from the path and send no change
				// notification.
				String selection_final = selection;
				if (TextUtils.isEmpty(selection)) {
					selection_final = "_id" + " = ?";
				} else {
					selection_final += " AND " + "_id" + " = ?";
				}
				String[] args_final = appendSelectionArg(selectionArgs, uri.getLastPathSegment());
				try {
					rows = db.delete(tableName, selection_final, args_final);
				} catch (Exception e) {
					Log.e(TAG, "delete from " + tableName + " where " + selection_final + " " + selectionArgs + " failed: " + e);
				}
			}
		}
		return rows;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rows = 0;
		final int match = matchUri(uri);
		if (match < 0) {
			return rows;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db != null) {
			if (match < TABLE_NAMES.length) {
				try {
					rows = db.update(TABLE_NAMES[match], values, selection, selectionArgs);
					if (rows > 0) {
						ContentResolver resolver = getContext().getContentResolver();
						resolver.notifyChange(uri, null);
						// user_ids queries join the user table, so user changes are also announced
						// on the UserIds URI.
						if (match == 0) {
							resolver.notifyChange(ChunyuContract.UserIds.CONTENT_URI, null);
						}
					}
				} catch (Exception e) {
					Log.d(TAG, "update " + TABLE_NAMES[match] + " where " + selection + " " + selectionArgs + " failed: " + e);
				}
			} else {
				// update data with special Uri, should add the last part to selection.
				String tableName = TABLE_NAMES[match - TABLE_NAMES.length];
				// Row-URI updates narrow to the path's _id and send no change notification.
				String selection_final = selection;
				if (TextUtils.isEmpty(selection)) {
					selection_final = "_id" + " = ?";
				} else {
					selection_final += " AND " + "_id" + " = ?";
				}
				String[] args_final = appendSelectionArg(selectionArgs, uri.getLastPathSegment());
				try {
					rows = db.update(tableName, values, selection_final, args_final);
				} catch (Exception e) {
					Log.d(TAG, "update " + tableName + " where " + selection_final + " " + selectionArgs + " failed: " + e);
				}
			}
		}
		return rows;
	}
	
	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}
	
	private int matchUri(Uri uri) {
		try {
			final int match = URI_MATCHER.match(uri);
			// Valid codes are 0 to 25: table codes plus their row-URI twins.
			if (match >= 0 && match < TABLE_NAMES.length * 2) {
				return match;
			}
			Log.w(TAG, "Unknown URI: " + uri);
		} catch (Throwable t) {
			// Any Throwable from matching is logged and treated as an unknown URI.
			Log.w(TAG, "validateUrl failed", t);
		}
		return -1;
	}

	/**
	 * Example: {"a"} plus "7" gives {"a", "7"}; null or empty input gives {"7"}. The input array
	 * is left unchanged.
	 */
	private static String[] appendSelectionArg(String[] selectionArgs, String arg) {
		if (selectionArgs == null || selectionArgs.length == 0) {
			return new String[] { arg };
		}
		String[] result = new String[selectionArgs.length + 1];
		System.arraycopy(selectionArgs, 0, result, 0, selectionArgs.length);
		result[selectionArgs.length] = arg;
		return result;
	}
	
	private static final class DatabaseHelper extends SQLiteOpenHelper {
		private Context context;
		
		public DatabaseHelper(Context context) {
			// Version 2; raising it routes existing databases through onUpgrade.
			super(context, "tdd_chunyu.db", null, 2); 
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (AppConfig.debug) LogUtils.log(TAG, "Creating database ...");
			createAllTables(db);
		}

		@Override
		public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
			if (AppConfig.debug) LogUtils.log(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + " ...");
			// Version 1 databases gain the three tables added in version 2; fresh installs get
			// every table through onCreate.
			if(oldVersion < 2){
				ChunyuContract.VideoList.createTable(db);
				ChunyuContract.Reply.createTable(db);
				ChunyuContract.SocialQuestion.createTable(db);
			}
		}
		
		@Override
		public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion) {
			// Resets the two banner update timestamps to "0" and runs the same table creation as
			// onCreate; nothing is dropped here.
			resetAndRecreate(db);
		}
		
		public void resetAndRecreate(SQLiteDatabase db) {
			// clear local cache timestamp.
			Prefs.putString(context, "prefs_event_banner_image_update_time", "0");
			Prefs.putString(context, "prefs_main_banner_image_update_time", "0");
			createAllTables(db);
		}
		
		/**
		 * Order mirrors TABLE_NAMES.
		 */
		private void createAllTables(SQLiteDatabase db) {
			// User
			ChunyuContract.User.createTable(db);
			ChunyuContract.UserIds.createTable(db);
			ChunyuContract.Question.createTable(db);
			ChunyuContract.ForumItem.createTable(db);  
			ChunyuContract.Banner.createTable(db);
			ChunyuContract.Feedback.createTable(db);
			ChunyuContract.Task.createTable(db);
			ChunyuContract.RankingInfo.createTable(db);
			ChunyuContract.Store.createTable(db);
			ChunyuContract.MessageNotify.createTable(db);
			ChunyuContract.VideoList.createTable(db);
			ChunyuContract.Reply.createTable(db);
			ChunyuContract.SocialQuestion.createTable(db);
		}
	}
	
}
