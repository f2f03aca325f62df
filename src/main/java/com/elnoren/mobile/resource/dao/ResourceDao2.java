/*
 * Keeps Resource records in a SQLite table named "resource" behind one shared DAO instance, and
 * identifies each row by owner, cataId and key. Writes turn a Resource into ContentValues through
 * toValues, and reads turn cursor rows back into Resources through rowMapper. The _flag column
 * controls visibility: every read filters on _flag >= 0, saveWithFlag stores rows with -1, and
 * replaceAll deletes rows flagged 1 and turns rows flagged -1 into 0 before it applies an incoming
 * list. Database methods catch their own exceptions, print them, and return an empty, false, zero
 * or null result instead of throwing. Loops over many rows run inside one transaction.
 */
package com.elnoren.mobile.resource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.CRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 单例。<p/>
 */
public class ResourceDao2 extends BaseDao {

    /**
     * Holds the single instance, created on the first getInstance call and returned unchanged
     * after that.
     */
    private static ResourceDao2 INSTANCE = null;

    private ResourceDao2(Context context) {
        super(context);
    }

    public static ResourceDao2 getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ResourceDao2.class) {
                if (INSTANCE == null) {
                    // Keeps only the application context. Later calls return this same instance
                    // whatever context they pass.
                    INSTANCE = new ResourceDao2(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Reads each field by column name, so these names must stay in step with toValues. The
     * Resource's cfid maps to folderId and its order maps to resOrder. A null cursor yields null
     * instead of a Resource.
     */
    private final RowMapper<Resource> rowMapper = new CRowMapper<Resource>() {

        @Override
        public Resource mapRow(Cursor cursor) throws SQLiteException {
            if (cursor != null) {
                Resource resource = new Resource();
                resource.setOwner(getString(cursor, "owner"));
                resource.setUnitId(getString(cursor, "unitId"));
                resource.setCataid(getString(cursor, "cataId"));
                resource.setCataName(getString(cursor, "cataName"));
                resource.setKey(getString(cursor, "key"));
                resource.setCfid(getLong(cursor, "folderId"));
                resource.setContent(getString(cursor, "content"));
                resource.setOrder(getInt(cursor, "resOrder"));
                resource.setTopsign(getInt(cursor, "topSign"));
                resource.set_flag(getInt(cursor, "_flag"));
                return resource;
            }
            return null;
        }
    };

    /**
     * Writes the same ten columns that rowMapper reads. The Resource status is not stored;
     * replaceAll uses it only to decide whether a row is inserted.
     */
    private ContentValues toValues(Resource resource) {
        ContentValues values = new ContentValues();
        values.put("owner", resource.getOwner());
        values.put("unitId", resource.getUnitId());
        values.put("cataId", resource.getCataid());
        values.put("cataName", resource.getCataName());
        values.put("key", resource.getKey());
        values.put("folderId", resource.getCfid());
        values.put("content", resource.getContent());
        values.put("resOrder", resource.getOrder());
        values.put("topSign", resource.getTopsign());
        values.put("_flag", resource.get_flag());
        return values;
    }

    /**
     * Replaces all of an owner's rows. The deleteByOwner call runs before the transaction opens,
     * so its delete is not undone if the later inserts fail. Incoming rows with an empty cataId,
     * key or content are skipped without notice.
     */
    public void insertResources(String owner, List<Resource> resources) {
        try {
            deleteByOwner(owner);
            SQLiteDatabase db = dbHelper.getWritableDb();
            db.beginTransaction();
            try {

            for (Resource resource : resources) {
                if (!StringUtils2.isEmpty(resource.getCataid()) && !StringUtils2.isEmpty(resource.getKey()) && !StringUtils2.isEmpty(resource.getContent())) {
                    db.insert("resource", null, toValues(resource));
                }
            }

            db.setTransactionSuccessful();
            } finally {
            db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as a replace on (owner, cataId, key): the matching row is deleted first, then the new
     * one is inserted, with no transaction around the pair. A null owner returns false before the
     * database is touched. SQLiteDatabase.insert returns -1 on failure, so success is tested with
     * >= 0.
     */
    public boolean insert(Resource resource) {
        try {
            if (resource.getOwner() == null) {
                return false;
            }
            SQLiteDatabase db = dbHelper.getWritableDb();
            delete2(resource.getOwner(), resource.getCataid(), resource.getKey());
            return db.insert("resource", null, toValues(resource)) >= 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inserts every row as given. Unlike insertResources and replaceAll, it neither filters empty
     * fields nor deletes existing matches, so a repeated (owner, cataId, key) gives a second row.
     */
    public void insertAll(List<Resource> resources) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDb();
            db.beginTransaction();
            try {
            for (Resource resource : resources) {
                db.insert("resource", null, toValues(resource));
            }
            db.setTransactionSuccessful();
            } finally {
            db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 与{@link #insertResources(String, List)}不同，不会先删掉该owner的全部本地数据，
     * 而是逐条替换。
     */
    public void replaceAll(String owner, List<Resource> resources) {
        // The two owner-wide steps run first, so rows that saveWithFlag stored as -1 become
        // visible (0) and rows flagged 1 are dropped. After that, each incoming row replaces its
        // match. For example, with an incoming row of status 0, the stored match is deleted and
        // nothing is inserted, so the resource is removed. The per-row delete uses the resource's
        // own owner, not the owner parameter.
        try {
            SQLiteDatabase db = dbHelper.getWritableDb();
            db.beginTransaction();
            try {
            // 先删除正常数据中可以被删除的
            db.delete("resource", "owner = ? AND _flag = 1", new String[]{owner});
            // 标记临时删除的
            ContentValues values = new ContentValues();
            values.put("_flag", 0);
            db.update("resource", values, "owner = ? AND _flag = ?", new String[]{owner, "-1"});

            for (Resource resource : resources) {
                db.delete("resource", "owner = ? AND cataId = ? AND key = ?", new String[]{resource.getOwner(),
                        resource.getCataid(), resource.getKey()});

                // An insert needs a positive status and non-empty cataId, key and content.
                // Otherwise the delete above stands alone.
                if (resource.getStatus() > 0 && !StringUtils2.isEmpty(resource.getCataid()) && !StringUtils2.isEmpty(resource.getKey()) && !StringUtils2.isEmpty(resource.getContent())) {
                    db.insert("resource", null, toValues(resource));
                }
            }

            db.setTransactionSuccessful();
            } finally {
            db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only folderId and resOrder of the matching row. Returns true when at least one row
     * matched.
     */
    public boolean updateFolder(Resource resource) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDb();
            ContentValues values = new ContentValues();
            values.put("folderId", resource.getCfid());
            values.put("resOrder", resource.getOrder());
            return db.update("resource", values, "owner = ? AND cataId = ? AND key = ?",
                    new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Changes only the content column. Returns false when no row has this owner, cataId and key.
     */
    public boolean updateContent(Resource resource) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDb();
            ContentValues values = new ContentValues();
            values.put("content", resource.getContent());
            return db.update("resource", values, "owner = ? AND cataId = ? AND key = ?",
                    new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pins or unpins a row and also gives it a fresh resOrder from nextOrder. Because reads sort
     * by resOrder DESC, the row moves to the top of its folder. For example, a current maximum of
     * 7 gives the row 8.
     */
    public boolean updateTopSign(String owner, String cataId, String key, int topSign) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDb();
            int order = nextOrder();
            ContentValues values = new ContentValues();
            values.put("topSign", topSign);
            values.put("resOrder", order);
            return db.update("resource", values, "owner = ? AND cataId = ? AND key = ?",
                    new String[]{owner, cataId, key}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets an explicit resOrder for one row. Returns true when a row matched.
     */
    public boolean updateOrder(Resource resource, int order) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDb();
            ContentValues values = new ContentValues();
            values.put("resOrder", order);
            return db.update("resource", values, "owner = ? AND cataId = ? AND key = ?",
                    new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Applies each resource's own order inside one transaction. Resources with no matching row are
     * ignored, and the method reports no count.
     */
    public void updateOrders(List<Resource> resources) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDb();
            db.beginTransaction();
            try {
            for (Resource resource : resources) {
                ContentValues values = new ContentValues();
                values.put("resOrder", resource.getOrder());
                db.update("resource", values, "owner = ? AND cataId = ? AND key = ?",
                        new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()});
            }
            db.setTransactionSuccessful();
            } finally {
            db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the current highest resOrder by sorting the whole table descending and mapping the
     * first row, then adds one. The search covers every owner and every _flag value. An empty
     * table, or an error, gives 0. With stored orders 2, 5 and 3, the result is 6.
     */
    public int nextOrder() {
        Cursor cursor = null;
        int newOrder = 0;
        try {
            cursor = dbHelper.getReadableDb().query("resource", ResourceColumns.PROJECTION, null, null, null, null,
                    "resOrder DESC");
            if (cursor != null && cursor.moveToNext()) {
                Resource maxOrederResource = rowMapper.mapRow(cursor);
                newOrder = maxOrederResource.getOrder() + 1;
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return newOrder;
    }

    /**
     * Returns how many rows were deleted, or 0 if the delete throws.
     */
    public int deleteByOwner(String owner) {
        try {
            return dbHelper.getWritableDb().delete("resource", "owner = ?", new String[]{owner});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns true only when a row with exactly this owner, cataId and key was removed.
     */
    public boolean delete2(String owner, String cataId, String key) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDb();
            return db.delete("resource", "owner = ? AND cataId = ? AND key = ?", new String[]{owner, cataId, key}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stages rows as hidden: each one replaces its match with _flag -1, so reads skip it until
     * replaceAll turns -1 into 0.
     */
    public void saveWithFlag(List<Resource> resources) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDb();
            db.beginTransaction();
            try {
            for (Resource resource : resources) {
                db.delete("resource", "owner = ? AND cataId = ? AND key = ?", new String[]{resource.getOwner(),
                        resource.getCataid(), resource.getKey()});

                resource.set_flag(-1);
                db.insert("resource", null, toValues(resource));
                // Sets the caller's object to 0 after the insert. It does not restore the flag the
                // object had before the call.
                resource.set_flag(0);
            }
            db.setTransactionSuccessful();
            } finally {
            db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each listed row by its owner, cataId and key inside one transaction. Entries with no
     * match are skipped without effect.
     */
    public void deleteAll(List<Resource> resources) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDb();
            db.beginTransaction();
            try {
            for (Resource resource : resources) {
                db.delete("resource", "owner = ? AND cataId = ? AND key = ?",
                        new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()});
            }
            db.setTransactionSuccessful();
            } finally {
            db.endTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row of the owner in the given folder, passing the folder id as a string
     * argument. Returns true if any row was deleted.
     */
    public boolean deleteByFolder(String owner, long cfid) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDb();
            return db.delete("resource", "owner = ? AND folderId = ?", new String[]{owner, cfid + ""}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the owner's visible rows grouped by folderId ascending, with each folder sorted by
     * resOrder descending. On an error the list holds whatever rows were read before it, possibly
     * none.
     */
    public List<Resource> getByOwner(String owner) {
        Cursor cursor = null;
        List<Resource> resources = new ArrayList<>();
        try {
            cursor = dbHelper.getReadableDb().query("resource", ResourceColumns.PROJECTION,
                    "owner = ? AND _flag >= 0", new String[]{owner},
                    null, null, "folderId, resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                Resource resource = rowMapper.mapRow(cursor);
                resources.add(resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resources;
    }

    /**
     * Same as getByOwner, except rows whose folderId is 0 are left out.
     */
    public List<Resource> getNonRootByOwner(String owner) {
        Cursor cursor = null;
        List<Resource> resources = new ArrayList<>();
        try {
            cursor = dbHelper.getReadableDb().query("resource", ResourceColumns.PROJECTION,
                    "owner = ? AND folderId <> 0 AND _flag >= 0",
                    new String[]{owner}, null, null, "folderId, resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                Resource resource = rowMapper.mapRow(cursor);
                resources.add(resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resources;
    }

    /**
     * Returns the first visible match, or null when there is none or the query fails. Rows with
     * _flag -1 count as absent.
     */
    public Resource get(String owner, String cataId, String key) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDb().query("resource", ResourceColumns.PROJECTION,
                    "owner = ? AND cataId = ? AND key = ? AND _flag >= 0", new String[]{owner, cataId, key}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                return rowMapper.mapRow(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Lists the owner's visible rows in one cataId, in the same folder-then-order sequence as
     * getByOwner.
     */
    public List<Resource> getByOwnerAndCata(String owner, String cataId) {
        Cursor cursor = null;
        List<Resource> resources = new ArrayList<>();
        try {
            cursor = dbHelper.getReadableDb().query("resource", ResourceColumns.PROJECTION,
                    "owner = ? AND cataId = ? AND _flag >= 0", new String[]{owner, cataId}, null, null,
                    "folderId, resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                Resource resource = rowMapper.mapRow(cursor);
                resources.add(resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resources;
    }

    /**
     * Lists one folder's visible rows, sorted by resOrder descending only.
     */
    public List<Resource> getByFolder(String owner, long folder) {
        Cursor cursor = null;
        List<Resource> resources = new ArrayList<>();
        try {
            cursor = dbHelper.getReadableDb().query("resource", ResourceColumns.PROJECTION,
                    "owner = ? AND folderId = ? AND _flag >= 0"
                    , new String[]{owner, folder + ""}, null, null, "resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                Resource resource = rowMapper.mapRow(cursor);
                resources.add(resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resources;
    }

    /**
     * Reads only the key column, in the same folder-then-order sequence as getByOwnerAndCata.
     */
    public List<String> getKeys(String owner, String cataId) {
        List<String> keys = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDb().query("resource", new String[]{"key"},
                    "owner = ? AND cataId = ? AND _flag >= 0", new String[]{owner, cataId}, null, null,
                    "folderId, resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                keys.add(cursor.getString(cursor.getColumnIndex("key")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return keys;
    }

    /**
     * Tests for a row through the cursor count alone, without mapping it. Hidden rows (_flag < 0)
     * count as not existing.
     */
    public boolean exists(String owner, String cataId, String key) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDb().query("resource", ResourceColumns.PROJECTION,
                    "owner = ? AND cataId = ? AND key = ? AND _flag >= 0", new String[]{owner, cataId, key}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the input resources that already have a visible stored row for this owner with the
     * same cataId and key. Matches come back in input order.
     */
    public List<Resource> filterExisting(String owner, List<Resource> resources) {
        List<Resource> rList = new ArrayList<>();
        // An empty owner or an empty list returns an empty result without a query.
        if (StringUtils2.isEmpty(owner) || resources.isEmpty()) {
            return rList;
        }
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < resources.size(); i++) {
                Resource resource = resources.get(i);
                // 作为带引号并转义的SQL字符串字面量拼接
                if (i < resources.size() - 1) {
                    // Each key is quoted and escaped into a SQL literal, so keys a and b'c become
                    // 'a','b''c'. A null key becomes the literal 'null'.
                    sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(resource.getKey()))).append(",");
                } else {
                    sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(resource.getKey())));
                }
            }
            List<Resource> resources2 = new ArrayList<>();
            // The inner select narrows to the owner's visible rows, and the outer IN list filters
            // them by key. The owner travels as a bound argument, while the keys are inlined.
            String sql = "SELECT cataId, key FROM (SELECT cataId, key FROM resource WHERE owner = ? AND _flag >= 0) tb WHERE key IN ("
                    + sb.toString() + ")";

            cursor = dbHelper.getReadableDb().rawQuery(sql, new String[]{owner});
            while (cursor != null && cursor.moveToNext()) {
                Resource resource2 = new Resource();
                resource2.setCataid(cursor.getString(cursor.getColumnIndex("cataId")));
                resource2.setKey(cursor.getString(cursor.getColumnIndex("key")));
                resources2.add(resource2);
            }
            // The SQL matched on key only, so this loop also requires equal cataId. It compares
            // every input against every fetched row.
            for (Resource resource : resources) {
                for (Resource resource2 : resources2) {
                    if (StringUtils2.isEqual(resource.getCataid(), resource2.getCataid())
                            && StringUtils2.isEqual(resource.getKey(), resource2.getKey())) {
                        rList.add(resource);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rList;
    }

}
