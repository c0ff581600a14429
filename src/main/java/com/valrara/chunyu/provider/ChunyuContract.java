/*
 * Defines the app's local database schema: a root content URI plus nested classes, each giving one
 * table's content URI, its column-name constants and a createTable method that runs CREATE TABLE
 * IF NOT EXISTS on the SQLiteDatabase it is given. Each nested class implements BaseColumns, so
 * its _ID constant names the "_id INTEGER PRIMARY KEY" column that every createTable declares
 * first. Callers such as SystemMessageReceiver fill ContentValues with these constants and insert
 * through the matching URI, so a constant and the SQL in createTable must keep the same spelling.
 * The User, Task, Banner and Store tables also get a unique index, and any error from creating it
 * is swallowed so createTable can run more than once.
 */
package com.valrara.chunyu.provider;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * <p/>
 * Note: 数据库合约类
 */
public class ChunyuContract {

	public static final Uri CONTENT_URI = Uri.parse("content://com.valrara.chunyu");

	/**
	 * <p/>
	 * Note: 消息通知
	 */
	public static final class MessageNotify implements BaseColumns {

		/**
		 * The appended segment is spelled the same as the table name used in createTable below.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(ChunyuContract.CONTENT_URI, "message_notify");

		/**
		 * 消息id
		 */
		public static final String MESSAGE_ID = "message_id";

		/**
		 * 消息的细分类型
		 */
		public static final String TYPE_ID = "type_id";

		/**
		 * 消息类型
		 */
		public static final String SYSTEM_TYPE = "system_type";
		/**
		 * 消息更新时间
		 */
		public static final String UPDATE_TIME = "update_time";

		/**
		 * 消息文字内容
		 */
		public static final String TEXT_CONTENT = "text_content";

		/**
		 * 是否为新消息
		 */
		public static final String IS_NEW = "is_new";

		/**
		 * 图片链接
		 */
		public static final String IMAGE_CONTENT = "image_content";

		/**
		 * 消息内容
		 */
		public static final String CONTENT = "content";

		/**
		 * 扩展字段
		 */
		public static final String DATA = "data";

		/**
		 * 用户id
		 */
		public static final String USERID = "userId";

		/**
		 * 建表语句
		 */
		public static final void createTable(SQLiteDatabase db) {
			// Integer columns default to 0, so a row inserted without is_new or update_time stores
			// 0 there. message_id is written as a literal with the same value as MESSAGE_ID, and
			// the link column has no constant in this class. type_id and userId are TEXT, so
			// SQLite's text affinity stores the integer 0 that SystemMessageReceiver puts into
			// type_id as the text '0'.
			db.execSQL("CREATE TABLE if NOT EXISTS message_notify (" + "_id INTEGER PRIMARY KEY, " + "message_id"
					+ " INTEGER DEFAULT 0, " + SYSTEM_TYPE + " INTEGER DEFAULT 0, " + UPDATE_TIME + " INTEGER DEFAULT 0, "
					+ TEXT_CONTENT + " TEXT, " + IMAGE_CONTENT + " TEXT, "
					+ TYPE_ID + " TEXT, " 
					+ USERID + " TEXT, "
					+ IS_NEW + " INTEGER DEFAULT 0, " + CONTENT + " TEXT, "
					+ "link" + " TEXT, " + DATA + " TEXT )" );
		}
	}

	/**
	 * 用户信息表
	 * 
	 */
	public static final class User implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(ChunyuContract.CONTENT_URI, "user");

		/**
		 * The user's id as text, kept apart from the _id row key; the unique index made in
		 * createTable is on this column.
		 */
		public static final String USER_ID = "user_id";
		
		public static final String NICK_NAME = "nick_name";
		public static final String CARD = "card";
		public static final String PHONE = "phone";
		public static final String AGE = "age";
		public static final String HEAD_ICON = "head_icon";
		public static final String SEX = "sex";
		public static final String TOKEN = "token";
		public static final String IM_TOKEN = "im_token";
		
		public static final String CREATE_TIME = "create_time";
		public static final String BIRTHDAY = "birthday";

		public static final void createTable(SQLiteDatabase db) {
			// age, sex, create_time and birthday are integers defaulting to 0; every other column
			// is TEXT.
			db.execSQL("CREATE TABLE if NOT EXISTS user (" + "_id INTEGER PRIMARY KEY, " + 
					USER_ID + " TEXT, "
					+ NICK_NAME +" TEXT, "
					+ CARD +" TEXT, "
					+ PHONE + " TEXT, " 
					+ AGE +" INTEGER DEFAULT 0, "
					+ HEAD_ICON + " TEXT, " 
					+ SEX + " INTEGER DEFAULT 0, "
					+ CREATE_TIME +" INTEGER DEFAULT 0, "
					+ BIRTHDAY + " INTEGER DEFAULT 0, " 
					+ TOKEN + " TEXT, " 
					+ IM_TOKEN + " TEXT )");
			// This CREATE UNIQUE INDEX has no IF NOT EXISTS, so it throws when the index already
			// exists or when rows already share a user_id. The empty catch lets createTable run
			// again on an existing table; in the duplicate case the table stays without the index.
			// Once the index exists, inserting a second row with the same user_id fails with a
			// constraint error.
			try {
				db.execSQL("CREATE UNIQUE INDEX User_id ON user (user_id)");
			} catch (Exception e) {
			}
		}
		
	}

	/**
	 * 回复表
	 * 
	 */
	public static final class Reply implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(ChunyuContract.CONTENT_URI, "reply");

		public static final String REPLY_ID = "reply_id";
		public static final String VIDEO_ID = "video_id";
		public static final String USER_ID = "user_id";
		public static final String USER_NAME = "user_name";
		public static final String REPLY_CONTENT = "reply_content";
		/**
		 * Constant and column names differ here: REPLY_TYPE is the column type and REPLY_DATE is
		 * created_at, so queries should be built from the constants.
		 */
		public static final String REPLY_TYPE = "type";
		public static final String REPLY_DATE = "created_at";
		public static final String FLOOR = "floor";
		public static final String HEADER_URL = "header_url";

		public static final void createTable(SQLiteDatabase db) {
			// No unique index is made for reply, so the same reply_id can be stored in several
			// rows; created_at is TEXT, not an integer time.
			db.execSQL("CREATE TABLE if NOT EXISTS reply (" + "_id INTEGER PRIMARY KEY, " + 
		REPLY_ID + " TEXT, " + VIDEO_ID + " TEXT, " + USER_ID + " TEXT, " + FLOOR + " TEXT, " + USER_NAME + " TEXT, " + HEADER_URL+ " TEXT, " + REPLY_CONTENT + " TEXT, "+
					  REPLY_TYPE + " INTEGER DEFAULT 0, " +REPLY_DATE + " TEXT)");
		}

	}

	/**
	 * 任务表
	 * 
	 */
	public static final class Task implements BaseColumns {

		/**
		 * The segment task matches the table name in createTable and in the Mission_id index.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(ChunyuContract.CONTENT_URI,"task");
		
		/**
		 * Column id, an INTEGER distinct from the _id row key; the unique index Mission_id is on
		 * it.
		 */
		public static final String TASK_ID = "id";
		public static final String CURRENT_TIMES = "current_times";
		public static final String MAX_TIMES = "max_times";
		public static final String STATUS = "status";
		public static final String NAME = "name";
		public static final String POINTS = "points";
		public static final String TYPE = "type";
		
		public static final void createTable(SQLiteDatabase db) {
			// status, points and type are integers defaulting to 0, as are the two counters; only
			// name is TEXT.
			db.execSQL("CREATE TABLE if NOT EXISTS task (" + "_id INTEGER PRIMARY KEY, " + 
					TASK_ID + " INTEGER DEFAULT 0, " + CURRENT_TIMES + " INTEGER DEFAULT 0, " + MAX_TIMES+ 
					" INTEGER DEFAULT 0, " + STATUS + " INTEGER DEFAULT 0, " + NAME + " TEXT, " + 
					POINTS + " INTEGER DEFAULT 0, "+ TYPE + " INTEGER DEFAULT 0)");
			// android.database.SQLException is the parent of SQLiteException, so the error for an
			// index that already exists is caught and repeated calls go through; other runtime
			// exceptions still propagate.
			try {
				db.execSQL("CREATE UNIQUE INDEX Mission_id ON task (id)");
			} catch (SQLException se) {
			}

		}

	}
	/**
	 * 积分排行表
	 * 
	 */
	public static final class RankingInfo implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(ChunyuContract.CONTENT_URI,"ranking_info");
		
		public static final String RANKING = "ranking";
		public static final String CURRENT_TIMES = "current_times";
		public static final String NAME = "name";
		public static final String HEADURL = "head_url";
		public static final String POINTS = "points";
		public static final String TYPE = "type";
		
		public static final void createTable(SQLiteDatabase db) {
			// ranking_info has no unique index, so rows are not deduplicated by ranking or name.
			db.execSQL("CREATE TABLE if NOT EXISTS ranking_info (" + "_id INTEGER PRIMARY KEY, " 
			+ RANKING + " INTEGER DEFAULT 0, " + CURRENT_TIMES + " INTEGER DEFAULT 0, " + NAME + " TEXT, "
					+ HEADURL + " TEXT, " + POINTS + " INTEGER DEFAULT 0, " + TYPE + " INTEGER DEFAULT 0)");
		}
		
	}

	/**
	 * <p/>
	 * Note: 问答列表
	 */
	public static final class SocialQuestion implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(ChunyuContract.CONTENT_URI, "social_question");

		/**
		 * 用户id
		 */
		public static final String USER_ID = "user_id";

		/**
		 * 回复
		 */
		public static final String ANSWER = "answer";
		
		/**
		 * 列表类型
		 */
		public static final String LIST_TYPE = "list_type";

		/**
		 * 提问时间
		 */
		public static final String QUESTION_TIME = "question_time";

		/**
		 * 回复时间
		 */
		public static final String ANSWER_TIME = "answer_time";

		/**
		 * 分类类型
		 */
		public static final String CATEGORY_TYPE = "category_type";

		/**
		 * 话题图片
		 */
		public static final String TOPIC_IMAGE = "topic_image";

		/**
		 * 创建时间
		 */
		public static final String CREATED_AT = "created_at";
		/**
		 * 问题ID
		 */
		public static final String QUESTION_ID = "question_id";
		/**
		 * 问题内容
		 */
		public static final String QUESTION = "question";

		/**
		 * 建表语句
		 */
		public static final void createTable(SQLiteDatabase db) {
			// Every column except _id is TEXT, including question_id and the times, so comparisons
			// and ORDER BY on them work on strings, where '10' sorts before '9'.
			db.execSQL(
					"CREATE TABLE if NOT EXISTS social_question (" + 
					"_id INTEGER PRIMARY KEY, " + 
							USER_ID + " TEXT, " + 
							ANSWER + " TEXT, " + 
							LIST_TYPE + " TEXT, " + 
							QUESTION_TIME + " TEXT, " + 
							ANSWER_TIME + " TEXT, " + 
							CATEGORY_TYPE + " TEXT, " + 
							TOPIC_IMAGE + " TEXT," + 
							CREATED_AT +" TEXT," + 
							QUESTION_ID +" TEXT," + 
							QUESTION + " TEXT )"
					);
		}
	}
	
	/**
	 * <p/>
	 * Note: 列表id表
	 */
	public static final class UserIds implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(ChunyuContract.CONTENT_URI, "user_ids");

		/**
		 * 用户id
		 */
		public static final String USER_ID = "user_id";

		/**
		 * 分类类型
		 */
		public static final String CATEGORY_TYPE = "category_type";
		
		/**
		 * 列表ID
		 */
		public static final String LIST_IDS = "list_ids";
		/**
		 * 列表分类
		 */
		public static final String LIST_TYPE = "list_type";
		
		/**
		 * 建表语句
		 */
		public static final void createTable(SQLiteDatabase db) {
			// All four data columns are TEXT, and list_ids is a single text value per row.
			db.execSQL("CREATE TABLE if NOT EXISTS user_ids (" + "_id INTEGER PRIMARY KEY, " 
						+ LIST_TYPE + " TEXT, "
						+ USER_ID + " TEXT, "
					+ CATEGORY_TYPE + " TEXT, " + LIST_IDS + " TEXT )");
		}
	}

	/**视频列表表
	 * 
	 */
	public static final class VideoList implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(ChunyuContract.CONTENT_URI, "video_list");

		public static final String VIDEO_ID = "video_id";
		public static final String CATEGORY_ID = "category_id";
		public static final String TYPE = "type";
		public static final String ORIGINAL = "original";
		public static final String TITLE = "title";
		public static final String LIKE_SIZE = "like_size";
		public static final String VIDEO_URL = "video_url";
		public static final String VIDEO_LENGTH = "video_length";
		public static final String RECOMMEND = "recommend";
		public static final String URL = "url";
		public static final String VIEW_NUMBER= "view_number";
		public static final String STATUS= "status";
		public static final String USER_ID= "user_id";
		public static final String CREATED_AT= "created_at";

		public static final void createTable(SQLiteDatabase db) {
			// video_id, type and original are integers defaulting to 0, while counts such as
			// like_size and view_number are TEXT. No unique index is made, so the same video_id
			// can appear in several rows.
			db.execSQL("CREATE TABLE if NOT EXISTS video_list (" + 
					"_id INTEGER PRIMARY KEY, " + 
					VIDEO_ID + " INTEGER DEFAULT 0, " +
					CATEGORY_ID + " TEXT, " +
					TYPE + " INTEGER DEFAULT 0, " +
					ORIGINAL + " INTEGER DEFAULT 0, " +
					TITLE + " TEXT, " +
					LIKE_SIZE + " TEXT, " +
					VIDEO_URL + " TEXT, " +
					VIDEO_LENGTH + " TEXT, " +
					RECOMMEND + " TEXT, " +
					URL + " TEXT, " +
					VIEW_NUMBER + " TEXT, " +
					STATUS + " TEXT, " +
					USER_ID + " TEXT, " +
					CREATED_AT + " TEXT)");
					
		}
	}
	
	
	/**banner表
	 * 
	 */
	public static final class Banner implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(ChunyuContract.CONTENT_URI, "banner");

		public static final String BANNER_ID = "banner_id";
		public static final String TOPIC_ID = "topic_id";
		public static final String PLACE = "place";
		public static final String TITLE = "title";
		public static final String OTHER = "other";
		/**
		 * IMAGE_URL names the column image, not image_url.
		 */
		public static final String IMAGE_URL = "image";
		public static final String TYPE = "type";
		public static final String DATA = "data";
		public static final String URL = "url";

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS banner (" + 
					"_id INTEGER PRIMARY KEY, " + 
					BANNER_ID + " INTEGER DEFAULT 0, " +
					TOPIC_ID + " INTEGER DEFAULT 0, " +
					PLACE + " TEXT, " +
					TITLE + " TEXT, " +
					URL + " TEXT, " +
					IMAGE_URL + " TEXT, " +
					TYPE + " INTEGER DEFAULT 0, " +
					DATA + " TEXT, " +
					OTHER + " TEXT )");
			try {
				// Same pattern as User: the unique index on banner_id has no IF NOT EXISTS, so its
				// error on a repeated call, or on rows with duplicate banner_ids, is swallowed.
				db.execSQL("CREATE UNIQUE INDEX Banner_id ON banner (banner_id)");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 问题表
	 */
	public static final class Question implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(ChunyuContract.CONTENT_URI, "question");

		/** 问题id */
		public static final String QUESTION_ID = "question_id";
		/**问题标题*/
		public static final String QUESTION_TITLE = "title";
		/**是否必填*/
		public static final String QUESTION_REQUIRED = "required";
		/** 答案类型 */
		public static final String QUESTION_ANSWER_TYPE = "answer_type";
		/** 选项1ID */
		public static final String QUESTION_ANSWER1_ID = "answer_id1";
		/** 选项2ID */
		public static final String QUESTION_ANSWER2_ID = "answer_id2";
		/** 选项3ID */
		public static final String QUESTION_ANSWER3_ID = "answer_id3";
		/** 选项4ID */
		public static final String QUESTION_ANSWER4_ID = "answer_id4";
		/** 选项1内容 */
		public static final String QUESTION_ANSWER1_CONTENT = "answer_content1";
		/** 选项2内容 */
		public static final String QUESTION_ANSWER2_CONTENT = "answer_content2";
		/** 选项3内容 */
		public static final String QUESTION_ANSWER3_CONTENT = "answer_content3";
		/** 选项4内容 */
		public static final String QUESTION_ANSWER4_CONTENT = "answer_content4";
		/**测试类型*/
		public static final String TEST_TYPE = "test_type";
		/**创建时间*/
		public static final String CREATED_AT = "created_at";
		/** 建表语句 */
		public static final void createTable(SQLiteDatabase db) {
			// Each question row holds at most four options as fixed answer_id and answer_content
			// column pairs; question_id is the only INTEGER column besides _id.
			db.execSQL(
					"CREATE TABLE if NOT EXISTS question (" + 
					"_id INTEGER PRIMARY KEY, " +
					QUESTION_ID + " INTEGER DEFAULT 0, " +
					QUESTION_TITLE + " TEXT, " +
					QUESTION_REQUIRED + " TEXT, " +
					QUESTION_ANSWER_TYPE + " TEXT, " +
					QUESTION_ANSWER1_ID + " TEXT, " +
					QUESTION_ANSWER2_ID + " TEXT, " +
					QUESTION_ANSWER3_ID + " TEXT, " +
					QUESTION_ANSWER4_ID + " TEXT, " +
					QUESTION_ANSWER1_CONTENT + " TEXT, " +
					QUESTION_ANSWER2_CONTENT + " TEXT, " +
					QUESTION_ANSWER3_CONTENT + " TEXT, " +
					QUESTION_ANSWER4_CONTENT + " TEXT, " +
					TEST_TYPE + " TEXT, " +
					CREATED_AT + " TEXT)"
							);
		}
	}
	
	/**
	 *   反馈表
	 */
	public static final class Feedback implements BaseColumns {
		
		public static final Uri CONTENT_URI = Uri.withAppendedPath(ChunyuContract.CONTENT_URI, "feedback");
		
		/** 反馈id */
		public static final String FEEDBACK_ID = "feedback_id";
		/** 用户id */
		public static final String USER_ID = "user_id";
		/** 问题描述 */
		public static final String PROBLEM = "problem";
		/** 问题截图 */
		public static final String PROBLEM_IMG = "problem_img";
		/** 回复内容 */
		public static final String ANSWER = "answer";
		/** 回复截图 */
		public static final String ANSWER_IMG = "answer_img";
		/** 回复状态 */
		public static final String STATUS = "status";
		/** 回复时间 */
		public static final String REPLY_AT = "reply_at";
		/** 反馈时间 */
		public static final String CREATED_AT = "created_at";
		/** 建表语句 */
		public static final void  createTable(SQLiteDatabase db) {
			// Here user_id is INTEGER DEFAULT 0, while the user, reply, social_question, user_ids
			// and video_list tables keep user_id as TEXT.
			db.execSQL(
					"CREATE TABLE if NOT EXISTS feedback (" + 
					"_id INTEGER PRIMARY KEY, " +
					FEEDBACK_ID + " INTEGER DEFAULT 0, " +
					USER_ID + " INTEGER DEFAULT 0, " +
					PROBLEM + " TEXT, " +
					PROBLEM_IMG + " TEXT, " +
					ANSWER + " TEXT, " +
					ANSWER_IMG + " TEXT, " + 
					STATUS + " TEXT, " +
					REPLY_AT + " TEXT, " +
					CREATED_AT + " TEXT)"
							);
		}
		
	}
	
	/**论坛表
	 * 
	 */
	public static final class ForumItem implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(ChunyuContract.CONTENT_URI, "forum_item");

		public static final String FORUM_ID = "forum_id";
		public static final String TYPE = "type";
		public static final String TITLE = "title";
		public static final String CONTENT = "content";
		public static final String WEB_URL = "web_url";
		public static final String URL = "url";
		public static final String VIEW_NUMBER = "view_number";
		public static final String LIKE_NUMBER = "like_number";
		public static final String CATEGORY_ID = "category_id";
		public static final String CREATED_AT = "created_at";

		public static final void createTable(SQLiteDatabase db) {
			// category_id defaults to 1, the only non-zero default in this contract, so a forum
			// row inserted without a category gets 1.
			db.execSQL("CREATE TABLE if NOT EXISTS forum_item (" + 
					"_id INTEGER PRIMARY KEY, " +
					FORUM_ID + " INTEGER DEFAULT 0, " +
					TYPE + " INTEGER DEFAULT 0, " +
					TITLE + " TEXT, " +
					CONTENT + " TEXT, " +
					WEB_URL + " TEXT, " +
					URL + " TEXT, " +
					VIEW_NUMBER + " TEXT, " +
					LIKE_NUMBER + " TEXT, " +
					CATEGORY_ID + " INTEGER DEFAULT 1, " +
					CREATED_AT + " TEXT)"
							);
		}
	}
	 
	
	/**
	 * <p/>
	 * Note: 门店表
	 */
	public static final class Store implements BaseColumns {

		public static final Uri CONTENT_URI = Uri.withAppendedPath(ChunyuContract.CONTENT_URI, "store");

		public static final String STORE_ID = "store_id";

		public static final String NAME = "name";
		public static final String PROVINCE = "province";
		public static final String PROVINCE_ID = "province_id";
		public static final String CITY = "city";
		public static final String CITY_ID = "city_id";
		public static final String AREA = "area";
		public static final String AREA_ID = "area_id";
		/**
		 * 建表语句
		 */
		public static final void createTable(SQLiteDatabase db) {
			// store_id is TEXT while the province, city and area ids are integers defaulting to 0.
			db.execSQL("CREATE TABLE if NOT EXISTS store (" 
					+ "_id INTEGER PRIMARY KEY, "
					+ STORE_ID + " TEXT, " + PROVINCE + " TEXT, " + PROVINCE_ID + " INTEGER DEFAULT 0, "
					+ CITY + " TEXT, " + CITY_ID + " INTEGER DEFAULT 0, " + AREA + " TEXT, "
					+ AREA_ID + " INTEGER DEFAULT 0, " + NAME + " TEXT )");
			try {
				// The index is named store_id, like its column; SQLite keeps index and column
				// names apart. As in the other tables, the error from a repeated call is
				// swallowed.
				db.execSQL("CREATE UNIQUE INDEX " + STORE_ID + " ON store (" + STORE_ID + ")");
			} catch (Exception e) {
			}
		}
	}
	
}
