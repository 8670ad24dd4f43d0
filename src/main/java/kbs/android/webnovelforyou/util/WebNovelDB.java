/*
 * Runs SQL against a SQLiteDatabase passed in through SetDatabase, which must come first, since db
 * starts as null. It creates and edits the MyWebNovel table and only reads the WebNovelForYou
 * table. The reads list rows, search name or author by substring, and filter by genre and by an
 * update-day label. Every query returns an open cursor that the caller must close. Writes swallow
 * every exception, so a failed create, insert or delete gives no sign.
 */
package kbs.android.webnovelforyou.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WebNovelDB {
	SQLiteDatabase db = null;

	public void SetDatabase(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * IF NOT EXISTS lets this run on every start without error; SEQ, an integer primary key, is
	 * filled in automatically because the insert leaves it out.
	 */
	public void createMyWebNovelTable() {
		try {
			db
					.execSQL("CREATE TABLE IF NOT EXISTS MyWebNovel ("
							+ "SEQ integer primary key, "
							+ "NOVEL_NAME varchar(100), "
							+ "NOVEL_URL varchar(200), "
							+ "SITE_NAME varchar(100), "
							+ "IMAGE_URL varchar(200), "
							+ "AUTHOR varchar(100), "
							+ "GENRE varchar(100), " + "UPDATE_DATE varchar(100)" + ");");
		} catch (Exception e) {

		}
	}

	public void insertMyWebNovel(String novelName, String novelUrl,
			String siteName, String imageUrl, String author, String genre, String update) {

		try {
			// Values are bound to the placeholders in column order; the table has no unique
			// constraint, so the same URL can be inserted twice, and deleteMyWebNovel then removes
			// every row with it.
			db.execSQL("INSERT INTO MyWebNovel(NOVEL_NAME, NOVEL_URL, SITE_NAME, IMAGE_URL, AUTHOR, GENRE, UPDATE_DATE) " + "values(?, ?, ?, ?, ?, ?, ?);",
					new Object[] { novelName, novelUrl, siteName, imageUrl, author, genre, update });
		} catch (Exception e) {

		}

	}

	public Cursor getMytWebNovelListAll() {
		return db.query("MyWebNovel", null, null, null, null, null, null);
	}

	public Cursor getMyWebNovelSearchResult(String keyword) {
		// The keyword is wrapped in % for a substring match in either column, e.g. "abc" becomes
		// "%abc%"; the rows come back in no stated order.
		return db.query("MyWebNovel", null, "NOVEL_NAME like ? OR AUTHOR like ?",
				new String[] { "%" + keyword + "%", "%" + keyword + "%" }, null, null,
				null);
	}

	public void deleteMyWebNovel(String novelUrl) {
		try {
			db.execSQL("DELETE FROM MyWebNovel WHERE NOVEL_URL=?;",
					new Object[] { novelUrl });
		} catch (Exception e) {

		}
	}
	
	public void deleteMyWebNovelBySeq(int seq) {
		try {
			// seq is an int, so only digits reach the SQL; SQLite applies the column's integer
			// affinity to the quoted text, so '5' matches SEQ 5.
			db.execSQL("DELETE FROM MyWebNovel WHERE SEQ='" + seq
					+ "';");
		} catch (Exception e) {

		}
	}
	
	public Cursor getWebNovelListAll() {
		return db.query("WebNovelForYou", null, null, null, null, null,
				"NOVEL_NAME");
	}

	/**
	 * Runs the same query as getWebNovelListAll, sorted by name.
	 */
	public Cursor getTitleWebNovelListAll() {
		return db.query("WebNovelForYou", null, null, null, null, null,
				"NOVEL_NAME");
	}
	
	public Cursor getAuthorWebNovelListAll() {
		return db.query("WebNovelForYou", null, null, null, null, null,
				"AUTHOR");
	}
	

	public Cursor getTitleSearchResult(String keyword) {
		return db.query("WebNovelForYou", null, "NOVEL_NAME like ?",
				new String[] { "%" + keyword + "%" }, null, null, "NOVEL_NAME");
	}
	
	public Cursor GetAuthorSearchResult(String keyword) {
		return db.query("WebNovelForYou", null, "AUTHOR like ?",
				new String[] { "%" + keyword + "%" }, null, null, "AUTHOR");
	}

	public Cursor getAllSearchResult(String keyword) {
		return db.query("WebNovelForYou", null, "NOVEL_NAME like ? OR AUTHOR like ?",
				new String[] { "%" + keyword + "%", "%" + keyword + "%" }, null, null,
				null);
	}

	/**
	 * The value "전체" drops the day filter. Otherwise the day label is a substring match, so a row
	 * whose UPDATE_DATE lists several days matches each of them. String.valueOf turns a null genre
	 * into the text "null".
	 */
	public Cursor getDayWebNovelList(String genre, String updateDate) {
		if (updateDate.equals("전체")) {
			return db.query("WebNovelForYou", null, "GENRE = ?",
					new String[] { String.valueOf(genre) }, null, null, "NOVEL_NAME");
		} else
			return db.query("WebNovelForYou", null, "GENRE = ? AND UPDATE_DATE like ?",
					new String[] { String.valueOf(genre), "%" + updateDate + "%" },
					null, null, "NOVEL_NAME");
	}

	public Cursor getDayWebNovelListAll(String updateDate) {
		if (updateDate.equals("전체")) {
			return db
					.query("WebNovelForYou", null, null, null, null, null,
							"NOVEL_NAME");
		} else
			return db.query("WebNovelForYou", null, "UPDATE_DATE like ?",
					new String[] { "%" + updateDate + "%" }, null, null, "NOVEL_NAME");
	}

	public Cursor getDayWebNovelListSearch(String genre, String keyword) {
		return db.query("WebNovelForYou", null,
				"GENRE = ? AND (NOVEL_NAME like ? OR AUTHOR like ?)",
				new String[] { String.valueOf(genre), "%" + keyword + "%", "%" + keyword + "%" }, null, null,
				"NOVEL_NAME");
	}

	public Cursor getDayWebNovelListAllSearch(String keyword) {
		return db.query("WebNovelForYou", null, "NOVEL_NAME like ? OR AUTHOR like ?",
				new String[] { "%" + keyword + "%", "%" + keyword + "%" }, null, null,
				"NOVEL_NAME");
	}

	/**
	 * LIMIT 1 OFFSET n returns the row at zero-based position n among today's matches sorted by
	 * name, e.g. currentCount 2 gives the third. An offset at or past the match count gives an
	 * empty cursor.
	 */
	public Cursor getTodayWebNovelTop1(String updateDate ,int currentCount) {
		
		return db.rawQuery("SELECT * FROM WebNovelForYou WHERE UPDATE_DATE LIKE ?"
						+ " ORDER BY NOVEL_NAME LIMIT 1 OFFSET "+currentCount,
						new String[] { "%" + updateDate + "%" });
	}
	
	/**
	 * Uses the same filter as getTodayWebNovelTop1, so its row count bounds the offsets that
	 * return a row; this query has no ordering.
	 */
	public Cursor getTodayWebNovel(String updateDate) {
		
		return db.rawQuery("SELECT * FROM WebNovelForYou WHERE UPDATE_DATE LIKE ?",
						new String[] { "%" + updateDate + "%" });
	}
}
