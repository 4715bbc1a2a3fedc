/*
 * Moves rows between SQLite tables and DataSet XML in both directions. For XML going into the
 * database, parseRows first reads the whole document into one ContentValues per row. writeRows
 * then opens the database once, reads the target table's column names, drops keys that are not
 * columns, and inserts or replaces each row. For XML coming out, rows are read straight from a
 * cursor and written as escaped text. Parsing either succeeds for the whole document or gives
 * nothing, so a partly read document is never written.
 */
package MyUtil.Network;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import inventory.model.DBAdapter;

/*
 * SQLite 與 web service XML 的轉換
 * XML 為 .NET DataSet 格式：
 * <NewDataSet><Table><欄位>值</欄位>...</Table>...</NewDataSet>
 * 一個 Table 元素一筆資料，一個子元素一個欄位
 */
public class MyDBandXMLTransform {

	/**
	 * Inserts every row of the xml into the table, columns by element name; elements that are
	 * not columns of the table are left out. An empty or unreadable xml writes nothing.
	 */
	public static void ConvertXMLToDataBase(String xml, String table,
			Context context) {
		writeRows(parseRows(xml), table, context, false);
	}

	/**
	 * Each row replaces the stored row with the same key, or is added when there is none. An
	 * empty or unreadable xml changes nothing.
	 */
	public static void UpdateXMLToDataBase(String xml, String table,
			Context context) {
		writeRows(parseRows(xml), table, context, true);
	}

	// 將 cursor 的資料轉成 DataSet XML，null 值為空元素；cursor 不在此關閉
	public static String ConvertCursorToXML(Cursor cursor) {
		StringBuilder sb = new StringBuilder("<NewDataSet>");
		// moveToFirst returns false for an empty cursor, which gives just
		// <NewDataSet></NewDataSet>. It also rewinds a cursor that was already read.
		if (cursor.moveToFirst()) {
			String[] names = cursor.getColumnNames();
			do {
				sb.append("<Table>");
				for (int i = 0; i < names.length; i++) {
					// Every column is read with getString, so all values are written as text with
					// no type information.
					String value = cursor.getString(i);
					sb.append('<').append(names[i]).append('>')
							.append(value == null ? "" : escape(value))
							.append("</").append(names[i]).append('>');
				}
				sb.append("</Table>");
			} while (cursor.moveToNext());
		}
		return sb.append("</NewDataSet>").toString();
	}

	// 字串轉成 UTF-8 InputStream，給 XmlPullParser 使用
	public static InputStream getStringStream(String str) {
		return new ByteArrayInputStream((str == null ? "" : str)
				.getBytes(Charset.forName("UTF-8")));
	}

	// 解析 DataSet：根元素的子元素為一筆，其子元素為欄位；解析失敗時回傳空的清單
	private static List<ContentValues> parseRows(String xml) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null xml throws in the StringReader constructor, and the catch below turns that
			// into an empty list.
			parser.setInput(new StringReader(xml));
			ContentValues row = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Depth 1 is the root, 2 a row and 3 a field. In
					// <NewDataSet><Table><ID>7</ID></Table></NewDataSet>, <Table> starts a fresh
					// row and <ID> puts ID=7 into it. nextText leaves the parser on the field's
					// end tag at depth 3, which the END_TAG branch ignores.
					if (parser.getDepth() == 2)
						row = new ContentValues();
					else if (parser.getDepth() == 3)
						row.put(parser.getName(), parser.nextText());
				} else if (eventType == XmlPullParser.END_TAG
						&& parser.getDepth() == 2) {
					// A row is added only on its closing tag at depth 2.
					rows.add(row);
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing on failure discards the rows read before the error too, so callers see all
			// rows or none.
			rows.clear();
		}
		return rows;
	}

	// 寫入資料表，只保留資料表有的欄位；replace 為 true 時取代同主鍵的資料
	private static void writeRows(List<ContentValues> rows, String table,
			Context context, boolean replace) {
		if (rows.isEmpty())
			return;
		DBAdapter dbadp = new DBAdapter(context);
		dbadp.open();
		// LIMIT 0 returns no rows but still reports the table's column names, which are used as
		// the filter below.
		Cursor c = dbadp.getExcuteSql("SELECT * FROM " + table + " LIMIT 0");
		List<String> columns = Arrays.asList(c.getColumnNames());
		c.close();
		for (ContentValues row : rows) {
			ContentValues values = new ContentValues();
			// Keys must match column names exactly. A row with no matching key becomes an empty
			// ContentValues that is still passed to insertRow or replaceRow.
			for (String key : row.keySet()) {
				if (columns.contains(key))
					values.put(key, row.getAsString(key));
			}
			if (replace)
				dbadp.replaceRow(table, values);
			else
				dbadp.insertRow(table, values);
		}
		dbadp.close();
	}

	// XML 跳脫字元
	private static String escape(String text) {
		// & is replaced first; replacing it later would turn the & of &lt; into &amp;lt;.
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
