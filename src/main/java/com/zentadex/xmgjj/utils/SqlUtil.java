/*
 * Keeps the code dictionary in one SQLite table. saveWorkBooks replaces all rows in one
 * transaction. Every query goes through entries(), which loads all rows of one dictType in seqno
 * order and turns null columns into "". lookup() scans those rows in memory and takes the first
 * match, so a duplicate code or name resolves to the row with the lowest seqno. saveWorkBooks and
 * entries() are synchronized on the helper and close the database when done, so two threads
 * sharing one instance never overlap an open and a close.
 */
package com.zentadex.xmgjj.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zentadex.xmgjj.entity.RecordFields;
import com.zentadex.xmgjj.entity.WorkBook;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据字典（SQLite）。每行一个字典项：dictType（字典类型）、code（码值）、name（名称）、seqno（序号）。
 * 启动时 9009 应答的 dictEntry 经 saveWorkBooks 整体写入；之后各页面在同一 dictType 内
 * 按名称查码值、按码值查名称，或按 seqno 顺序取名称列表（下拉框选项）。
 * 查不到时返回 ""（列表为空列表），不返回 null。各查询方法的参数顺序都是（码值或名称, dictType）。
 * 每次操作打开数据库，结束即关闭，所以可以随用随建。
 */
public class SqlUtil extends SQLiteOpenHelper {

	private static final String TAG = "SqlUtil";
	private static final String DB_NAME = "xmgjj_dict.db";
	/**
	 * Raising DB_VERSION makes onUpgrade drop the table, leaving the dictionary empty until the
	 * next saveWorkBooks.
	 */
	private static final int DB_VERSION = 1;

	private static final String TABLE = "dict_entry";
	private static final String COL_TYPE = "dictType";
	private static final String COL_CODE = "code";
	private static final String COL_NAME = "name";
	private static final String COL_SEQNO = "seqno";

	/** 行数组下标 */
	private static final int TYPE = 0, CODE = 1, NAME = 2, SEQNO = 3;

	/** 同一类型内的顺序：seqno 按数字，其次按文本，最后按写入顺序 */
	private static final String ORDER = "CAST(" + COL_SEQNO + " AS INTEGER), " + COL_SEQNO + ", _id";

	public SqlUtil(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_TYPE + " TEXT, " + COL_CODE + " TEXT, " + COL_NAME + " TEXT, "
				+ COL_SEQNO + " TEXT)");
		// The dictType index serves the per-type query that every lookup runs.
		db.execSQL("CREATE INDEX idx_" + TABLE + "_type ON " + TABLE + " (" + COL_TYPE + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing is migrated; the table is recreated empty and refilled by the next
		// saveWorkBooks.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * 用 9009 应答的字典项整体替换本地字典。records 为 null 时本地字典不动。
	 * totalNum 是服务器给出的条数，只用于与实际条数核对并记日志。
	 */
	public synchronized void saveWorkBooks(List<WorkBook> records, String totalNum) {
		if (records == null) {
			return;
		}
		// A count mismatch is only logged, and the records are still saved. Example: 120 records
		// with totalNum " 120 " match after trimming; 119 records would log a warning.
		if (totalNum != null && !String.valueOf(records.size()).equals(totalNum.trim())) {
			Log.w(TAG, "dictEntry size " + records.size() + " differs from totalNum " + totalNum);
		}
		List<String[]> rows = new ArrayList<String[]>();
		for (WorkBook item : records) {
			// Null items are skipped rather than stored as empty rows.
			if (item != null) {
				rows.add(new String[] { item.getDictType(), item.getCode(), item.getName(), item.getSeqno() });
			}
		}
		SQLiteDatabase db = getWritableDatabase();
		try {
			// The delete and the inserts share one transaction. If anything throws before
			// setTransactionSuccessful, endTransaction rolls back and the previous dictionary
			// stays. An empty list therefore clears the dictionary.
			db.beginTransaction();
			try {
				db.delete(TABLE, null, null);
				for (String[] row : rows) {
					ContentValues values = new ContentValues();
					values.put(COL_TYPE, row[TYPE]);
					values.put(COL_CODE, row[CODE]);
					values.put(COL_NAME, row[NAME]);
					values.put(COL_SEQNO, row[SEQNO]);
					db.insert(TABLE, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			// Closing here and in entries() means each call opens the database afresh; no
			// connection stays open between calls.
			close();
		}
	}

	/** 按码值查名称：dictType 内 code 对应的 name，查不到返回 "" */
	public String queryNameByCode(String code, String dictType) {
		// Example: with a row (dictType SEX, code 1, name Male), queryNameByCode("1", "SEX") gives
		// Male and queryNameByCode("9", "SEX") gives "".
		return lookup(CODE, code, NAME, dictType);
	}

	/** 按名称查码值：dictType 内 name 对应的 code，查不到返回 "" */
	public String queryCodeByName(String name, String dictType) {
		return lookup(NAME, name, CODE, dictType);
	}

	/** dictType 内全部名称，按 seqno 排序；返回新的可修改列表 */
	public ArrayList<String> queryNamesByType(String dictType) {
		ArrayList<String> names = new ArrayList<String>();
		for (String[] row : entries(dictType)) {
			names.add(row[NAME]);
		}
		return names;
	}

	/**
	 * dictType 内全部字典项，按 seqno 排序。每项 getCode() 为码值、getAmount() 为名称
	 * （title 存 seqno，remark 存 dictType）。
	 */
	public ArrayList<RecordFields> queryEntriesByType(String dictType) {
		ArrayList<RecordFields> items = new ArrayList<RecordFields>();
		for (String[] row : entries(dictType)) {
			RecordFields item = new RecordFields();
			item.setCode(row[CODE]);
			// The name goes into the amount field, so callers must read getAmount() to get the
			// display text.
			item.setAmount(row[NAME]);
			item.setTitle(row[SEQNO]);
			item.setRemark(row[TYPE]);
			items.add(item);
		}
		return items;
	}

	/** dictType 内第一条（按 seqno）keyColumn 等于 key 的行的 resultColumn；查不到返回 "" */
	private String lookup(int keyColumn, String key, int resultColumn, String dictType) {
		// A null key returns "" without opening the database. An empty key can still match rows
		// whose column was null, because entries() stores null as "".
		if (key == null) {
			return "";
		}
		for (String[] row : entries(dictType)) {
			// The match is exact and case-sensitive, so surrounding spaces prevent a match.
			if (key.equals(row[keyColumn])) {
				return row[resultColumn];
			}
		}
		return "";
	}

	/** dictType 的全部行（各列 null 记为 ""），按 seqno 排序 */
	private synchronized List<String[]> entries(String dictType) {
		List<String[]> rows = new ArrayList<String[]>();
		// A null dictType gives an empty list without opening the database.
		if (dictType == null) {
			return rows;
		}
		SQLiteDatabase db = getReadableDatabase();
		try {
			// Sorting on the integer cast first puts seqno 9 before 10, which text order would
			// reverse. Equal cast values fall back to text order and then to insertion id.
			Cursor cursor = db.query(TABLE, new String[] { COL_TYPE, COL_CODE, COL_NAME, COL_SEQNO },
					COL_TYPE + " = ?", new String[] { dictType }, null, null, ORDER);
			try {
				while (cursor.moveToNext()) {
					// Columns are read by position, in the projection order above, which matches
					// the TYPE, CODE, NAME and SEQNO indices.
					rows.add(nz(new String[] { cursor.getString(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3) }));
				}
			} finally {
				cursor.close();
			}
		} finally {
			close();
		}
		return rows;
	}

	private static String[] nz(String[] row) {
		// Returns a copy, so the input array is unchanged and every element of the result is
		// non-null.
		String[] copy = new String[row.length];
		for (int i = 0; i < row.length; i++) {
			copy[i] = row[i] == null ? "" : row[i];
		}
		return copy;
	}

	// ---- 调用处使用的其他名称，均为上面方法的别名 ----

	/** 同 queryNameByCode(code, dictType) */
	public String getNameByCode(String code, String dictType) {
		// This and every alias below pass their arguments straight through, keeping the (value,
		// dictType) order.
		return queryNameByCode(code, dictType);
	}

	/** 同 queryNameByCode(code, dictType) */
	public String getCodeName(String code, String dictType) {
		return queryNameByCode(code, dictType);
	}

	/** 同 queryNameByCode(code, dictType) */
	public String getDictName(String code, String dictType) {
		return queryNameByCode(code, dictType);
	}

	/** 同 queryNameByCode(code, dictType) */
	public String getDictValue(String code, String dictType) {
		return queryNameByCode(code, dictType);
	}

	/** 同 queryNameByCode(code, dictType) */
	public String queryName(String code, String dictType) {
		return queryNameByCode(code, dictType);
	}

	/** 同 queryCodeByName(name, dictType) */
	public String getCodeByName(String name, String dictType) {
		return queryCodeByName(name, dictType);
	}

	/** 同 queryCodeByName(name, dictType) */
	public String getCode(String name, String dictType) {
		return queryCodeByName(name, dictType);
	}

	/** 同 queryCodeByName(name, dictType) */
	public String getDictCode(String name, String dictType) {
		return queryCodeByName(name, dictType);
	}

	/** 同 queryCodeByName(name, dictType)，如 queryValue("承诺书展示时间", "KEEPTIME") */
	public String queryValue(String name, String dictType) {
		return queryCodeByName(name, dictType);
	}

	/** 同 queryNamesByType(dictType) */
	public ArrayList<String> getNameList(String dictType) {
		return queryNamesByType(dictType);
	}

	/** 同 queryNamesByType(dictType) */
	public ArrayList<String> getNames(String dictType) {
		return queryNamesByType(dictType);
	}

	/** 同 queryNamesByType(dictType) */
	public ArrayList<String> getDictNames(String dictType) {
		return queryNamesByType(dictType);
	}

	/** 同 queryNamesByType(dictType) */
	public ArrayList<String> queryList(String dictType) {
		return queryNamesByType(dictType);
	}
}
