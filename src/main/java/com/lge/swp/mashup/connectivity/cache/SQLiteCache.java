/*
 * Stores cache entries in an SQLite database. One master table holds a row per path with
 * last-accessed and last-modified times, and a data table holds the content as sequence-numbered
 * blob rows tied to that row by a cascading foreign key. put deletes any existing row, inserts a
 * fresh one with zero times and returns a stream that writes blocks and sets last-modified when it
 * closes with the expected length. get stamps last-accessed and returns a stream that reads the
 * blocks back in sequence order. Names become paths by alias replacement and optional removal of
 * the first regex match, and a timestamp of 0 means the path is absent.
 */
package com.lge.swp.mashup.connectivity.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteCache extends AbstractCache implements Iterable<ICache.ICacheEntry> {
    protected static final String MASTER_TABLE_NAME = "cache_files";

    protected static final String MASTER_FIELD_FILE_NAME = "file_name";

    protected static final String MASTER_FIELD_LAST_MODIFIED = "last_modified";

    protected static final String MASTER_FIELD_LAST_ACCESSED = "last_accessed";

    /**
     * Matches the master row for one path; used both to clear a path before rewriting it and to
     * discard a stream whose length check fails.
     */
    protected static final String DELETE_MASTER_WHERE = MASTER_FIELD_FILE_NAME + "=?";

    protected static final String DATA_TABLE_NAME = "cache_data";

    protected static final String DATA_INDEX_NAME = "cache_data_idx";

    protected static final String DATA_FIELD_ID = "_ID";

    protected static final String DATA_FIELD_FILE_NAME = "file_name";

    protected static final String DATA_FIELD_SEQUENCE = "block_seq";

    protected static final String DATA_FIELD_DATA = "block_data";

    /**
     * Blocks are read back ordered by sequence, which restores the order they were written in.
     */
    protected static final String SELECT_RAW_DATA = "select " + DATA_FIELD_DATA + " from " + DATA_TABLE_NAME
            + " where " + DATA_FIELD_FILE_NAME + "=? order by " + DATA_FIELD_SEQUENCE;

    /**
     * A new master row starts with both times 0, so getTimestamp reports it as absent until its
     * writing stream closes successfully.
     */
    protected static final String INSERT_FILE = "insert into " + MASTER_TABLE_NAME + " (" + MASTER_FIELD_FILE_NAME
            + ", " + MASTER_FIELD_LAST_ACCESSED + ", " + MASTER_FIELD_LAST_MODIFIED + ") values(?,0,0)";

    protected static final String UPDATE_ACCESS = "update " + MASTER_TABLE_NAME + " set " + MASTER_FIELD_LAST_ACCESSED
            + "=? " + " where " + MASTER_FIELD_FILE_NAME + "=?";

    protected static final String UPDATE_MODIFIED = "update " + MASTER_TABLE_NAME + " set " + MASTER_FIELD_LAST_MODIFIED
            + "=? " + " where " + MASTER_FIELD_FILE_NAME + "=?";

    protected static final String INSERT_RAW_DATA = "insert into " + DATA_TABLE_NAME + "(" + DATA_FIELD_FILE_NAME
            + ", " + DATA_FIELD_SEQUENCE + "," + DATA_FIELD_DATA + ") values (?,?,?)";

    protected static final String SELECT_TIMESTAMP_SELECTION = MASTER_FIELD_FILE_NAME + "=?";

    protected static final String[] SELECT_TIMESTAMP_FIELDS = { MASTER_FIELD_LAST_MODIFIED };

    private static final String[] SELECT_NAME_FIELDS = { MASTER_FIELD_FILE_NAME };

    protected static final String TAG = "SQLiteCache";

    /**
     * Raising this makes the helper run onUpgrade, which drops and recreates every table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Size of the block gathered from single-byte writes before it is inserted as one row.
     */
    private static final int OUTPUT_STREAM_BUFFER_SIZE = 4096;

    protected final SQLiteDatabase mDatabase;

    /**
     * The three shared compiled statements are each used inside a block synchronized on that
     * statement, since binding and executing are separate calls.
     */
    private final SQLiteStatement mInsertFileStatement;

    private final SQLiteStatement mUpdateAccessStatement;

    private final SQLiteStatement mUpdateModifiedStatement;

    protected final Pattern mPattern;

    public SQLiteCache(Context ctx, String db) {
        this(ctx, db, null);
    }

    /**
     * Foreign keys are enabled on this connection so that deleting a master row cascades to its
     * data blocks; the shared statements are compiled once here and freed in close.
     */
    public SQLiteCache(Context ctx, String db, String re) {
        super(false);
        mPattern = (re != null) ? Pattern.compile(re) : null;
        DBOpenHelper helper = getDBOpenHelper(ctx, db);
        mDatabase = helper.getWritableDatabase();
        mDatabase.setForeignKeyConstraintsEnabled(true);
        mUpdateAccessStatement = mDatabase.compileStatement(UPDATE_ACCESS);
        mInsertFileStatement = mDatabase.compileStatement(INSERT_FILE);
        mUpdateModifiedStatement = mDatabase.compileStatement(UPDATE_MODIFIED);
    }

    @Override
    public ICacheEntry getCacheEntry(String name) throws IOException {
        // A timestamp of 0 is treated as absence, which also hides a path whose write has not
        // closed yet.
        String path = getPath(name);
        long ts = getTimestampImpl(path);
        return ts != 0 ? new SQLiteCacheEntryTS(name, path, ts) : null;
    }

    @Override
    public long getTimestamp(String name) {
        return getTimestampImpl(getPath(name));
    }

    /**
     * Returns last_modified of the first matching row, or 0 when there is no row or no cursor.
     */
    private long getTimestampImpl(String path) {
        Cursor cursor = mDatabase.query(MASTER_TABLE_NAME, SELECT_TIMESTAMP_FIELDS, SELECT_TIMESTAMP_SELECTION,
                new String[] { path }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    @Override
    public InputStream get(String name) {
        return getImpl(getPath(name));
    }

    /**
     * The access time update runs even when no row exists; the block query then returns an empty
     * cursor, so a missing path yields a stream whose first read returns -1 rather than null.
     */
    private InputStream getImpl(String path) {
        synchronized (mUpdateAccessStatement) {
            mUpdateAccessStatement.clearBindings();
            mUpdateAccessStatement.bindLong(1, System.currentTimeMillis());
            mUpdateAccessStatement.bindString(2, path);
            mUpdateAccessStatement.execute();
        }
        Cursor cursor = mDatabase.rawQuery(SELECT_RAW_DATA, new String[] { path });
        return (cursor != null) ? new CursorInputStream(cursor) : null;
    }

    @Override
    public OutputStream put(String name, long timestamp, long size) {
        return putImpl(getPath(name), timestamp, size);
    }

    /**
     * Deleting the old master row first removes its blocks through the cascade, so a rewrite never
     * mixes old and new blocks; a failed insert, reported as -1, returns null.
     */
    private OutputStream putImpl(String path, long timestamp, long size) {
        mDatabase.delete(MASTER_TABLE_NAME, DELETE_MASTER_WHERE, new String[] { path });

        boolean inserted = true;
        synchronized (mInsertFileStatement) {
            mInsertFileStatement.clearBindings();
            mInsertFileStatement.bindString(1, path);
            if (mInsertFileStatement.executeInsert() == -1)
                inserted = false;
        }
        return inserted ? new CacheDataOutputStream(mDatabase, path, timestamp, size) : null;
    }

    @Override
    public boolean remove(String name) {
        // TODO: support erase
        return false;
    }

    @Override
    public void close() {
        // The database is closed in the finally block even if closing one of the statements
        // throws.
        try {
            mUpdateModifiedStatement.close();
            mInsertFileStatement.close();
            mUpdateAccessStatement.close();
        } finally {
            mDatabase.close();
        }
    }

    @Override
    public String getName() {
        return "SQLiteCache";
    }

    /**
     * @see java.lang.Iterable#iterator()
     */
    @Override
    public Iterator<ICacheEntry> iterator() {
        return new SQLiteCacheIterator();
    }

    /**
     * Runs when a write stream closes with the expected length; storing the timestamp in
     * last_modified is what makes the path visible to getTimestamp and getCacheEntry.
     */
    protected void onOutputStreamClosed(String key, long timestamp) {
        synchronized (mUpdateModifiedStatement) {
            mUpdateModifiedStatement.clearBindings();
            mUpdateModifiedStatement.bindLong(1, timestamp);
            mUpdateModifiedStatement.bindString(2, key);
            mUpdateModifiedStatement.execute();
        }
    }

    protected DBOpenHelper getDBOpenHelper(Context ctx, String db) {
        return new DBOpenHelper(ctx, db);
    }

    /**
     * A name with no pattern or no match comes back unchanged after alias replacement; example:
     * pattern "^/cache" turns "/cache/a.png" into "/a.png".
     */
    protected String getPath(String name) {
        if (name != null) {
            name = replaceAlias(name);
            if (mPattern != null) {
                Matcher m = mPattern.matcher(name);
                if (m.find()) {
                    name = m.replaceFirst("");
                }
            }
        }
        return name;
    }

    /**
     * Names are collected eagerly, so an iterator works on a snapshot taken when it is created;
     * only names accepted by match are kept.
     */
    private ArrayList<String> getFileNames() {
        ArrayList<String> names = new ArrayList<String>();
        Cursor cursor = mDatabase.query(MASTER_TABLE_NAME, SELECT_NAME_FIELDS, null, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (match(name, false))
                        names.add(name);
                }
            } finally {
                cursor.close();
            }
        }
        return names;
    }

    /**
     * Creates the schema on first open; onUpgrade rebuilds it and discards all cached content.
     */
    protected static class DBOpenHelper extends SQLiteOpenHelper {
        private static final String MASTER_TABLE_CREATE = "CREATE TABLE " + MASTER_TABLE_NAME + " ("
                + MASTER_FIELD_FILE_NAME + " TEXT PRIMARY KEY, " + MASTER_FIELD_LAST_ACCESSED + " INTEGER "
                + " NOT NULL, " + MASTER_FIELD_LAST_MODIFIED + " INTEGER " + " NOT NULL" + ")";

        private static final String DATA_TABLE_CREATE = "CREATE TABLE " + DATA_TABLE_NAME + " (" + DATA_FIELD_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DATA_FIELD_FILE_NAME + " TEXT " + " NOT NULL, "
                + DATA_FIELD_SEQUENCE + " INTEGER " + " NOT NULL, " + DATA_FIELD_DATA + " BLOB " + " NOT NULL,  "
                + "FOREIGN KEY(" + DATA_FIELD_FILE_NAME + ") REFERENCES " + MASTER_TABLE_NAME + "("
                + MASTER_FIELD_FILE_NAME + ") ON DELETE CASCADE" + ")";

        /**
         * Indexes file name and sequence together, which serves the ordered block query.
         */
        private static final String DATA_INDEX_CREATE = " CREATE INDEX " + DATA_INDEX_NAME + " ON " + DATA_TABLE_NAME
                + "(" + DATA_FIELD_FILE_NAME + "," + DATA_FIELD_SEQUENCE + ")";

        protected DBOpenHelper(Context context, String db) {
            super(context, db, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(MASTER_TABLE_CREATE);
            db.execSQL(DATA_TABLE_CREATE);
            db.execSQL(DATA_INDEX_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP INDEX " + DATA_INDEX_NAME + ";");
            db.execSQL("DROP TABLE " + DATA_TABLE_NAME + ";");
            db.execSQL("DROP TABLE " + MASTER_TABLE_NAME + ";");
            db.execSQL(MASTER_TABLE_CREATE);
            db.execSQL(DATA_TABLE_CREATE);
            db.execSQL(DATA_INDEX_CREATE);
        }
    }

    /**
     * Writes content as numbered blob rows: single bytes are gathered into a 4096-byte block,
     * while array writes first flush that block and then insert their slice as a block of its own.
     * Example: 5000 single-byte writes insert a 4096-byte block when the 4097th byte arrives and a
     * 904-byte block on close.
     */
    protected class CacheDataOutputStream extends OutputStream {
        private final String mKey;

        private final SQLiteStatement mStatement;

        private long mTimestamp;

        private final long mLength;

        private int mSequence = 0;

        private byte[] mBuffer = null;

        private int mIndex = 0;

        /**
         * Running total of bytes inserted, checked against the announced length on close.
         */
        private long mCount = 0;

        CacheDataOutputStream(SQLiteDatabase db, String key, long timestamp, long length) {
            mKey = key;
            mStatement = db.compileStatement(INSERT_RAW_DATA);
            mTimestamp = timestamp;
            mLength = length;
        }

        @Override
        public synchronized void write(int oneByte) throws IOException {
            // The block is allocated lazily and again after each flush, which drops it; a full
            // block is inserted before the next byte is stored.
            if (mBuffer == null) {
                mBuffer = new byte[OUTPUT_STREAM_BUFFER_SIZE];
                mIndex = 0;
            } else if (mIndex == mBuffer.length) {
                insert(mBuffer, 0, mIndex);
                mIndex = 0;
            }
            mBuffer[mIndex++] = (byte) (oneByte & 0xFF);
        }

        @Override
        public synchronized void write(byte[] buffer, int offset, int count) throws IOException {
            // Pending single bytes are flushed first so block order matches write order; a
            // zero-length write still inserts an empty block, which the reader skips.
            flush();
            insert(buffer, offset, count);
        }

        @Override
        public synchronized void flush() throws IOException {
            if (mBuffer != null && mIndex > 0) {
                insert(mBuffer, 0, mIndex);
                mBuffer = null;
                mIndex = 0;
            }
        }

        @Override
        public synchronized void close() throws IOException {
            // The per-stream statement is closed after the final flush; a length mismatch deletes
            // the master row and, through the cascade, every block, while -1 accepts any length.
            flush();
            mStatement.close();
            if (mLength != -1L && mLength != mCount) {
                Log.w(TAG, "Invalid chunk size " + mCount + ", but expected " + mLength);
                mDatabase.delete(MASTER_TABLE_NAME, DELETE_MASTER_WHERE, new String[] { mKey });
            } else {
                onOutputStreamClosed(mKey, mTimestamp);
            }
        }

        private long insert(byte[] buffer, int offset, int count) throws IOException {
            byte[] data;
            long rowId;
            mCount += count;
            mStatement.clearBindings();
            data = getBlobBuffer(buffer, offset, count);
            mStatement.bindString(1, mKey);
            // The sequence rises by one per block and is the order used when reading.
            mStatement.bindLong(2, mSequence++);
            mStatement.bindBlob(3, data);
            rowId = mStatement.executeInsert();
            return rowId;
        }

        private byte[] getBlobBuffer(byte[] buffer, int offset, int count) {
            // Copies only when the slice is not the whole array, since the blob is bound as an
            // entire array.
            if (offset != 0 || buffer.length != count) {
                byte[] temp = new byte[count];
                System.arraycopy(buffer, offset, temp, 0, count);
                buffer = temp;
            }
            return buffer;
        }
    }

    /**
     * Reports the timestamp captured at lookup instead of querying again.
     */
    class SQLiteCacheEntryTS extends SQLiteCacheEntry {
        final long mTimestamp;

        SQLiteCacheEntryTS(String name, String path, long ts) {
            super(name, path);
            mTimestamp = ts;
        }

        /**
         * @see com.lge.swp.mashup.connectivity.cache.ICache.ICacheEntry#
         *      getTimestamp()
         */
        @Override
        public long getTimestamp() throws IOException {
            return mTimestamp;
        }
    }

    /**
     * Every call goes through the stored path: timestamps are queried fresh, reads stamp
     * last_accessed, and updates rewrite the path from scratch.
     */
    class SQLiteCacheEntry extends AbstractCacheEntry {
        final String mPath;

        SQLiteCacheEntry(String name, String path) {
            super(name);
            mPath = path;
        }

        /**
         * @see com.lge.swp.mashup.connectivity.cache.ICache.ICacheEntry#
         *      getTimestamp()
         */
        @Override
        public long getTimestamp() throws IOException {
            return getTimestampImpl(mPath);
        }

        /**
         * @see com.lge.swp.mashup.connectivity.cache.ICache.ICacheEntry#
         *      getInputStream()
         */
        @Override
        public InputStream getInputStream() {
            return getImpl(mPath);
        }

        /**
         * @see com.lge.swp.mashup.connectivity.cache.ICache.ICacheEntry#update
         *      (long, long)
         */
        @Override
        public OutputStream update(long timestamp, long size) throws IOException {
            return putImpl(mPath, timestamp, size);
        }
    }

    private class SQLiteCacheIterator implements Iterator<ICacheEntry> {
        private ArrayList<String> mNames;

        private int mIndex = 0;

        SQLiteCacheIterator() {
            mNames = getFileNames();
        }

        /**
         * @see java.util.Iterator#hasNext()
         */
        @Override
        public boolean hasNext() {
            return mIndex < mNames.size();
        }

        /**
         * @see java.util.Iterator#next()
         */
        @Override
        public ICacheEntry next() {
            // The stored name is already a path as kept in the table, so it is used as is without
            // getPath.
            String name = mNames.get(mIndex++);
            String path = name;
            return new SQLiteCacheEntry(name, path);
        }

        /**
         * @see java.util.Iterator#remove()
         */
        @Override
        public void remove() {
            // TODO: remove entry
        }

    }

    /**
     * Presents the blob rows of a cursor as one continuous byte sequence; closing the stream
     * closes the cursor.
     */
    static class CursorInputStream extends InputStream implements ICachedInputStream {

        private final Cursor mCursor;

        private byte[] mBuffer;

        private int mIndex = 0;

        CursorInputStream(Cursor c) {
            mCursor = c;
        }

        @Override
        public int read() throws IOException {
            if (prepareBuffer()) {
                return mBuffer[mIndex++] & 0xFF;
            } else {
                return -1;
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int remains;
            int av;
            int i;
            // Copies from the current block and moves on when it runs out, so one call can span
            // blocks; example: blocks of 3 and 4 bytes and a request for 5 copy 3 then 2 and
            // return 5. Fewer bytes come back only at the end of the data, and -1 only when
            // nothing remains at the start, even for length 0.
            if (prepareBuffer()) {
                for (i = 0; i < length;) {
                    // fill the buffer
                    remains = length - i;
                    av = available();
                    if (av > 0) {
                        if (av >= remains)
                            av = remains;
                        System.arraycopy(mBuffer, mIndex, buffer, offset + i, av);
                        mIndex += av;
                        i += av;
                    }
                    if (!prepareBuffer()) {
                        // EOF
                        break;
                    }
                }
                return i;
            } else {
                return -1;
            }
        }

        /**
         * @see java.io.InputStream#available()
         */
        @Override
        public int available() {
            // Counts only what is left in the current block, not in the whole entry.
            return (mBuffer == null) ? 0 : mBuffer.length - mIndex;
        }

        /**
         * @see java.io.InputStream#close()
         */
        @Override
        public void close() throws IOException {
            mCursor.close();
        }

        /**
         * @see java.io.InputStream#markSupported()
         */
        @Override
        public boolean markSupported() {
            return false;
        }

        /**
         * Loops past empty blocks until one with data is loaded or the cursor is exhausted.
         */
        private boolean prepareBuffer() {
            while (available() == 0) {
                if (!mCursor.moveToNext()) {
                    return false;
                }
                mBuffer = mCursor.getBlob(0);
                mIndex = 0;
            }
            return true;
        }
    }
}
