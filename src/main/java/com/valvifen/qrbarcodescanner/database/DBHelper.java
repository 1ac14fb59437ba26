/*
 * Stores scan results in one SQLite table and reads them back as QRModel objects. onCreate builds
 * a table with a column for each field of every supported scan kind. Every text column except
 * format defaults to an empty string, and content is marked UNIQUE. Each insert method fills only
 * the columns for its kind, plus content, raw value, date and format; the other columns keep their
 * defaults. getData returns all rows with the query's last row first, and the delete methods
 * remove rows by exact content match. Raising DATABASE_VERSION drops and recreates the table,
 * which discards stored scans.
 */
package com.valvifen.qrbarcodescanner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valvifen.qrbarcodescanner.bean.QRModel;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper
{

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
	 * empties the table.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "QRScan_Result";
	private static final String TABLE_NAME = "QRInfo";

	private static final String KEY_ID = "id";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_RAW_VALUE = "rawvalue";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_ADDRESS_INFO = "addressInfo";
	private static final String KEY_NAME = "name";

	private static final String KEY_BODY = "body";
	private static final String KEY_SUBJECT = "subject";

	private static final String KEY_NUMBER = "number";
	private static final String KEY_MESG = "mesg";

	private static final String KEY_SSID = "ssid";
	private static final String KEY_PWD = "pwd";
	private static final String KEY_ENC = "enc";
	private static final String KEY_TITLE = "title";

	private static final String KEY_URL = "url";

	private static final String KEY_LAT = "lat";
	private static final String KEY_LANG = "lang";

	private static final String KEY_DATE = "date";
	private static final String KEY_FORMAT = "format";

	public DBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Because content is UNIQUE, a second row with the same content is refused. date and
		// format have no default, so they stay null when an insert leaves them out. getData reads
		// title, but no insert method here writes it, so it always reads back as ''.
		String CREATE_QR_INFO_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CONTENT + " TEXT UNIQUE," + KEY_RAW_VALUE
				+ " TEXT NOT NULL DEFAULT ''," + KEY_ADDRESS + " TEXT NOT NULL DEFAULT ''," + KEY_ADDRESS_INFO + " TEXT NOT NULL DEFAULT ''," + KEY_NAME + " TEXT NOT NULL DEFAULT ''," + KEY_BODY
				+ " TEXT NOT NULL DEFAULT ''," + KEY_SUBJECT + " TEXT NOT NULL DEFAULT ''," + KEY_NUMBER + " TEXT NOT NULL DEFAULT ''," + KEY_MESG + " TEXT NOT NULL DEFAULT ''," + KEY_SSID
				+ " TEXT NOT NULL DEFAULT ''," + KEY_ENC + " TEXT NOT NULL DEFAULT ''," + KEY_PWD + " TEXT NOT NULL DEFAULT ''," + KEY_TITLE + " TEXT NOT NULL DEFAULT ''," + KEY_URL
				+ " TEXT NOT NULL DEFAULT ''," + KEY_LAT + " TEXT NOT NULL DEFAULT ''," + KEY_LANG + " TEXT NOT NULL DEFAULT ''," + KEY_DATE + " INTEGER," + KEY_FORMAT + " TEXT" + ")";
		db.execSQL(CREATE_QR_INFO_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// All stored rows are dropped before onCreate rebuilds the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Stores a scan that has only content, raw value, format and date; every other text column
	 * takes its '' default.
	 */
	public boolean insertQRSacnResult(String qr_content, String qr_raw,String qr_format, long qr_date)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		// i starts at 1 only as a placeholder. db.insert replaces it with the new row id, or with
		// -1 when the row is rejected, for example for a duplicate content.
		long i=1;
		contentValues.put(KEY_CONTENT, qr_content);
		contentValues.put(KEY_RAW_VALUE, qr_raw);
		contentValues.put(KEY_DATE, qr_date);
		contentValues.put(KEY_FORMAT,qr_format);

	
				try 
				{
					// SQLiteDatabase.insert reports a constraint conflict by returning -1 rather
					// than throwing. A duplicate content therefore lands in the "failed" branch,
					// not in the catch.
					i = db.insert(TABLE_NAME, null, contentValues);
					if (i > -1)
					{
						Log.e("database", "Inserterd");
					}
					else
					{

						Log.e("database", "failed");
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}		
			
		

		// The result is true on every path, so callers cannot learn from it whether the row was
		// stored; only the log shows that.
		return true;
	}

	/**
	 * Email scan: adds address, body and subject to the common columns. If a row with the same
	 * content already exists, this insert is refused, so DeleteIFExist has to run first for the
	 * newer scan to be kept.
	 */
	public boolean insertEmail(String qr_content,String qr_raw, String qr_address, String qr_body,String qr_subject, String qr_format, long qr_date)
	{

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues contentValues = new ContentValues();
		long i =1;

		contentValues.put(KEY_CONTENT, qr_content);
		contentValues.put(KEY_RAW_VALUE, qr_raw);
		contentValues.put(KEY_ADDRESS, qr_address);
		contentValues.put(KEY_BODY, qr_body);
		contentValues.put(KEY_SUBJECT, qr_subject);
		contentValues.put(KEY_DATE, qr_date);
		contentValues.put(KEY_FORMAT, qr_format);

			try 
			{
				i = db.insert(TABLE_NAME, null, contentValues);
				if (i > -1) {
					Log.e("database", "Inserterd");
				}
				else {

					Log.e("database", "failed");
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		
		

		return true;

	}

	/**
	 * Contact scan: fills name, addressInfo, address, number and url. Several of these columns are
	 * shared with other kinds (number is also filled by insertSms and insertPhone), so the format
	 * column is what tells the kinds apart when reading back.
	 */
	public boolean insertContactInfo(String qr_content, String qr_raw,String qr_name, String qr_addInfo, String qr_address, String qr_number,String qr_url, String qr_format,long qr_date) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues contentValues = new ContentValues();
		long i =1;

		contentValues.put(KEY_CONTENT, qr_content);
		contentValues.put(KEY_RAW_VALUE, qr_raw);
		contentValues.put(KEY_NAME, qr_name);
		contentValues.put(KEY_ADDRESS_INFO, qr_addInfo);
		contentValues.put(KEY_ADDRESS, qr_address);
		contentValues.put(KEY_NUMBER, qr_number);
		contentValues.put(KEY_URL, qr_url);
		contentValues.put(KEY_DATE, qr_date);
		contentValues.put(KEY_FORMAT, qr_format);

		

			try 
			{
				i = db.insert(TABLE_NAME, null, contentValues);
				if (i > -1) {
					Log.e("database", "Inserterd");
				}
				else {

					Log.e("database", "failed");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		
		return true;
	}

	/**
	 * SMS scan: qr_mesg goes to mesg and qr_number to number.
	 */
	public boolean insertSms(String qr_content,String qr_raw, String qr_mesg, String qr_number,String qr_format, long qr_date)
	{

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues contentValues = new ContentValues();
		long i = 1;
		contentValues.put(KEY_CONTENT, qr_content);
		contentValues.put(KEY_RAW_VALUE, qr_raw);
		contentValues.put(KEY_MESG, qr_mesg);
		contentValues.put(KEY_NUMBER, qr_number);
		contentValues.put(KEY_DATE, qr_date);
		contentValues.put(KEY_FORMAT, qr_format);

		
			try 
			{
				i = db.insert(TABLE_NAME, null, contentValues);
				if (i > -1)
				{
					Log.e("database", "Inserterd");
				}
				else 
				{

					Log.e("database", "failed");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		

		return true;
	}

	/**
	 * Wi-Fi scan: stores qr_ssid, qr_pwd and qr_enc in the ssid, pwd and enc columns.
	 */
	public boolean insertWIFI(String qr_content, String qr_raw,String qr_ssid, String qr_pwd, String qr_enc, String qr_format,long qr_date) 
	{

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues contentValues = new ContentValues();
		long i =1;
		contentValues.put(KEY_CONTENT, qr_content);
		contentValues.put(KEY_RAW_VALUE, qr_raw);
		contentValues.put(KEY_SSID, qr_ssid);
		contentValues.put(KEY_PWD, qr_pwd);
		contentValues.put(KEY_ENC, qr_enc);
		contentValues.put(KEY_DATE, qr_date);
		contentValues.put(KEY_FORMAT, qr_format);

		

			try
			{

				i = db.insert(TABLE_NAME, null, contentValues);
				if (i > -1) 
				{
					Log.e("database", "Inserterd");
				} 
				else 
				{
					Log.e("database", "failed");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		

		return true;
	}

	/**
	 * Phone scan: beyond the common columns it fills only number.
	 */
	public boolean insertPhone(String qr_content, String qr_raw,String qr_number, String qr_format, long qr_date)
	{

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues contentValues = new ContentValues();
		long i = 1;
		contentValues.put(KEY_CONTENT, qr_content);
		contentValues.put(KEY_RAW_VALUE, qr_raw);
		contentValues.put(KEY_NUMBER, qr_number);
		contentValues.put(KEY_DATE, qr_date);
		contentValues.put(KEY_FORMAT, qr_format);

	
			try 
			{
				i = db.insert(TABLE_NAME, null, contentValues);
				if (i > -1)
				{
					Log.e("database", "Inserterd");
				}
				else 
				{

					Log.e("database", "failed");
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		

		return true;
	}

	/**
	 * Location scan: qr_lat and qr_lang are stored as text in lat and lang, so no numeric check or
	 * range applies here.
	 */
	public boolean insertGeoLocation(String qr_content, String qr_raw,String qr_lat, String qr_lang, String qr_format, long qr_date)
	{

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues contentValues = new ContentValues();
		long i = 1;
		contentValues.put(KEY_CONTENT, qr_content);
		contentValues.put(KEY_RAW_VALUE, qr_raw);
		contentValues.put(KEY_LAT, qr_lat);
		contentValues.put(KEY_LANG, qr_lang);
		contentValues.put(KEY_DATE, qr_date);
		contentValues.put(KEY_FORMAT, qr_format);

		
			try 
			{
				i = db.insert(TABLE_NAME, null, contentValues);
				if (i > -1)
				{
					Log.e("database", "Inserterd");
				}
				else 
				{

					Log.e("database", "failed");
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		

		return true;
	}

	/**
	 * URL scan: the link goes to url, the same column that insertContactInfo fills.
	 */
	public boolean insertURL(String qr_content, String qr_raw,String qr_url, String qr_format, long qr_date) 
	{

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues contentValues = new ContentValues();
		long i = 1;
		contentValues.put(KEY_CONTENT, qr_content);
		contentValues.put(KEY_RAW_VALUE, qr_raw);
		contentValues.put(KEY_URL, qr_url);
		contentValues.put(KEY_DATE, qr_date);
		contentValues.put(KEY_FORMAT, qr_format);

		try
		{
			i = db.insert(TABLE_NAME, null, contentValues);
			if (i > -1) {
				Log.e("database", "Inserterd");
			}
			else
			{
				Log.e("database", "failed");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return true;
	}

	/**
	 * Deletes every row but keeps the table and its schema.
	 */
	public void ClearData() {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Removes rows whose content equals the argument exactly. Because content is UNIQUE, a
	 * non-null argument matches at most one row.
	 */
	public void deleteRecord(String DataToBeDeleted) {
		SQLiteDatabase dbDeleteData = this.getWritableDatabase();

		dbDeleteData.delete(TABLE_NAME, KEY_CONTENT + "=?", new String[] { DataToBeDeleted });

	}

	// Delete if data exist
	public void DeleteIFExist(String qr_content, SQLiteDatabase db) {
		// a null content never matches a row
		if (qr_content == null) {
			return;
		}
		// Works on the db passed in rather than opening its own, so it runs within whatever the
		// caller has open. The delete runs only when the lookup finds a match.
		String selectQuery = "select * from " + TABLE_NAME + " where "
				+ KEY_CONTENT + "=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { qr_content });

		if (cursor != null && cursor.getCount() > 0) {
			db.delete(TABLE_NAME, KEY_CONTENT + "=?",
					new String[] { qr_content });
		}
		cursor.close();
	}

	public ArrayList<QRModel> getData() {
		ArrayList<QRModel> arrQR = new ArrayList<QRModel>();
		QRModel objModel;
		try
		{
			String selectQuery = "select * from " + TABLE_NAME;
			SQLiteDatabase db = this.getReadableDatabase();
			// The query has no ORDER BY. Walking the cursor from its last row back to its first
			// reverses the order the query returns.
			Cursor cur = db.rawQuery(selectQuery, null);
			if (cur.getCount() > 0) {
				cur.moveToLast();

				// Calling moveToPrevious on the first row moves the cursor before it, which ends
				// the loop. For example, with 3 rows the loop reads positions 2, 1 and 0, then
				// stops.
				while (!cur.isBeforeFirst()) {
					objModel = new QRModel();

					objModel.setQr_content(cur.getString(cur.getColumnIndex(KEY_CONTENT)));
					objModel.setQr_raw_value(cur.getString(cur.getColumnIndex(KEY_RAW_VALUE)));
					objModel.setName(cur.getString(cur.getColumnIndex(KEY_NAME)));
					objModel.setAddress(cur.getString(cur.getColumnIndex(KEY_ADDRESS)));
					objModel.setAddressInfo(cur.getString(cur.getColumnIndex(KEY_ADDRESS_INFO)));
					objModel.setBody(cur.getString(cur.getColumnIndex(KEY_BODY)));
					objModel.setEnc(cur.getString(cur.getColumnIndex(KEY_ENC)));
					objModel.setLang(cur.getString(cur.getColumnIndex(KEY_LANG)));
					objModel.setLat(cur.getString(cur.getColumnIndex(KEY_LAT)));
					objModel.setMesg(cur.getString(cur.getColumnIndex(KEY_MESG)));
					objModel.setNumber(cur.getString(cur.getColumnIndex(KEY_NUMBER)));
					objModel.setPwd(cur.getString(cur.getColumnIndex(KEY_PWD)));
					objModel.setSsid(cur.getString(cur.getColumnIndex(KEY_SSID)));
					objModel.setSubject(cur.getString(cur.getColumnIndex(KEY_SUBJECT)));
					objModel.setTitle(cur.getString(cur.getColumnIndex(KEY_TITLE)));
					objModel.setUrl(cur.getString(cur.getColumnIndex(KEY_URL)));
					objModel.setQr_format(cur.getString(cur.getColumnIndex(KEY_FORMAT)));
					objModel.setQr_date(cur.getLong(cur.getColumnIndex(KEY_DATE)));
					arrQR.add(objModel);

					cur.moveToPrevious();
				}

			}
			cur.close();
		}
		catch(Exception e) 
		{
			// Any exception stops the reading. The rows gathered so far are still returned, so an
			// error yields a partial or empty list rather than a thrown error.
			e.printStackTrace();
		}
		return arrQR;

	}
}
