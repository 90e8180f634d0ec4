package tcy.log.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tcy.log.sdk.SdkContext;
import tcy.log.sdk.util.Logger;
import tcy.log.sdk.util.Utils;

/**
 * Shares one static SQLiteDatabase and one static lock across every instance, so all helpers in
 * the process read and write the same connection.
 */
final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * 持有对象锁
     */
    private static final Object lock = new Object();

    /**
     * 数据库实例对象
     */
    private static SQLiteDatabase database = null;

    /**
     * Helpers alive that share the database; the last one to be collected closes it.
     */
    private static int helpers = 0;

    /**
     * 构造函数
     */
    public DatabaseHelper() {
        // Bumping this version number makes SQLiteOpenHelper call onUpgrade, which drops every
        // table, so all stored logs, policy and constants are lost.
        this(SdkContext.getContext(), 2016060801);
    }

    /**
     * 构造函数
     *
     * @param context Android全局上下文对象
     * @param version 当前版本号
     */
    public DatabaseHelper(Context context, int version) {
        this(context, null, version);
    }

    /**
     * 构造函数
     *
     * @param context Android全局上下文对象
     * @param factory 游标工厂，创建执行SQL后返回的游标(默认是null)
     * @param version 当前版本号
     */
    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        // The file name is fixed, so every instance opens the same database file.
        super(context, "tcy_log_sdk_db", factory, version);
        synchronized (lock) {
            helpers++;
        }
    }

    /**
     * Errors while closing are only logged; callers never see them.
     */
    private void closeDatabase() {
        try {
            if (database != null && database.isOpen()) {
                database.close();
                Logger.log("关闭sqlite");
            }
        } catch (Exception ex) {
            Logger.log("关闭sqlite发生异常：%s", Utils.formatException(ex));
        }
    }

    /**
     * 创建表结构
     *
     * @param db Sqlite数据库对象
     */
    private void createTables(SQLiteDatabase db) {
        //创建日志表
        //类型，日志
        db.execSQL("create table log20160601(id Integer not null PRIMARY KEY AUTOINCREMENT, etype int, log blob)");

        //创建策略信息表
        //名称，值
        db.execSQL("create table policy(key varchar(128) primary key, value bigint)");

        //创建常量存储表
        //名称，值
        db.execSQL("create table constant(key varchar(64) primary key, value varchar(128))");
    }

    /**
     * 打开sqlite
     */
    private SQLiteDatabase openDatabase() {
        // Reopens lazily, under the static lock, when the shared handle is missing or was closed,
        // so a close from finalize of the last instance is recovered on the next call.
        synchronized (lock) {
            if (database == null || !database.isOpen()) {
                database = getWritableDatabase();
            }
            return database;
        }
    }

    /**
     * 删除表结构
     *
     * @param db Sqlite数据库对象
     */
    private void dropTables(SQLiteDatabase db) {
        // Drops both the plain "log" table and the current log20160601 table, so whichever of the
        // two exists is removed before createTables runs.
        db.execSQL("drop table if exists log");
        db.execSQL("drop table if exists log20160601");
        db.execSQL("drop table if exists policy");
        db.execSQL("drop table if exists constant");
    }

    /**
     * 查询表
     *
     * @param table   表名称
     * @param columns 查询列名称
     * @return 游标
     */
    public Cursor query(String table, String[] columns) {
        return query(table, columns, null, null, null);
    }

    /**
     * 查询表
     *
     * @param table   表名称
     * @param columns 查询列名称
     * @param orderBy 排序
     * @return 游标
     */
    public Cursor query(String table, String[] columns, String orderBy) {
        return query(table, columns, null, null, orderBy);
    }

    /**
     * 查询表
     *
     * @param table         表名称
     * @param columns       查询列名称
     * @param selection     where子句
     * @param selectionArgs where子句中需要追加的变量值
     * @param orderBy       排序
     * @return 游标
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        // Unlike insert, delete and replace, this read takes the lock only to open the database,
        // and the caller owns the returned cursor and must close it.
        return openDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy, null);
    }

    /**
     * 插入
     * @param table 表名称
     * @param values 数据内容
     */
    public synchronized void insert(String table, ContentValues values) {
        // Writes go through the static lock, so instances that share the connection run their
        // writes one at a time; the synchronized modifier adds only a per-instance monitor.
        synchronized (lock) {
            openDatabase().insert(table, null, values);
        }
    }

    /**
     * 删除
     * @param table 表名称
     * @param whereClause where子句
     * @param whereArgs where子句中需要追加的变量值
     */
    public void delete(String table, String whereClause, String[] whereArgs) {
        synchronized (lock) {
            openDatabase().delete(table, whereClause, whereArgs);
        }
    }

    /**
     * 替换(如果存在则覆盖,否则新增)
     * @param table 表名称
     * @param values 数据内容
     */
    public synchronized void replace(String table, ContentValues values){
        synchronized (lock) {
            // Follows SQLite REPLACE, which removes any row with the same primary key before
            // inserting, so the policy and constant tables keep one row per key.
            openDatabase().replace(table, null, values);
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        synchronized (lock) {
            if (--helpers == 0) {
                closeDatabase();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first lets onUpgrade reuse this method without "table already exists" failures.
        dropTables(db);
        createTables(db);
        Logger.log("执行了sqlite onCreate方法");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade throws away all existing data instead of migrating it.
        onCreate(db);
        Logger.log("执行了sqlite onUpgrade方法");
    }
}
