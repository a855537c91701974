/*
 * Keeps a process-wide static map of a_2 instances keyed by string and removes at most one entry
 * whose field a equals the given table name. Among several matches it favours a key that starts
 * with dbUtils.a().b() followed by "#".
 */
package com.lidroid.xutils.b.a;

import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class a_2 {
    private static final HashMap<String, a_2> b = new HashMap<>();
    public String a;

    public static synchronized void a(DbUtils dbUtils, String tableName) {
        if (b.size() > 0) {
            String key = null;
            Iterator<Map.Entry<String, a_2>> iterator = b.entrySet().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Map.Entry<String, a_2> entry = iterator.next();
                a_2 value = entry.getValue();
                // Without a prefix match the loop runs to the end, so key holds the last match in
                // HashMap iteration order, which is unspecified; with no match at all, key stays
                // null and nothing is removed.
                if (value != null && value.a.equals(tableName)) {
                    key = entry.getKey();
                    // prefer the entry that belongs to this database ("<dbName>#...")
                    if (key.startsWith(new StringBuilder(String.valueOf(dbUtils.a().b())).append("#").toString())) {
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(key)) {
                b.remove(key);
            }
        }
    }
}
