/* Part of the plain stand-in for the app's backend server (the real one can't be had): its data, kept in memory as tables of records (maps) and files (bytes). */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Integer> nextIds = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    /** The table's live list of records, created empty when missing. */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Next id of a table: 1, 2, 3 ... */
    public synchronized int nextId(String table) {
        int id = nextIds.getOrDefault(table, 0) + 1;
        nextIds.put(table, id);
        return id;
    }

    /** Adds the record, giving it the next "id" when it has none; returns it. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        if (!row.containsKey("id")) {
            row.put("id", nextId(table));
        }
        table(table).add(row);
        return row;
    }

    /** First record whose field equals value (compared as text, so 5 matches "5"), or null. */
    public synchronized Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (same(row.get(field), value)) {
                return row;
            }
        }
        return null;
    }

    public synchronized List<Map<String, Object>> findAll(String table, String field, Object value) {
        return where(table, row -> same(row.get(field), value));
    }

    public synchronized List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (test.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    /** Removes the matching records; returns how many went. */
    public synchronized int delete(String table, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> rows = table(table);
        int before = rows.size();
        rows.removeIf(test);
        return before - rows.size();
    }

    public synchronized void putFile(String key, byte[] bytes) {
        files.put(key, bytes);
    }

    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    /** A record from key, value, key, value ... */
    public static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    public static boolean same(Object a, Object b) {
        return a == null ? b == null : b != null && String.valueOf(a).equals(String.valueOf(b));
    }
}
