/*
 * Keeps ranked high scores in one SQLite table, with rows grouped by speed_id and ranked by seq_id
 * from 1 (best) to 10. Callers must call open before any query and close afterwards. The inner
 * helper creates the table and seeds ten rows for each speed from 1 to 6; both a version change
 * and resetHighScores drop the table and seed it again. isHighScore and insert share one query
 * that finds stored scores below the new one; insert then shifts the lower ranks down one place
 * and trims anything past rank 10.
 */
package com.lanrirex.mathdefenselibrary.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MathDefenseDB {

    // Database constants
    private static final String DATABASE_NAME = "mathdefense";
    private static final String DATABASE_TABLE = "highscores";
    /**
     * Raising this makes onUpgrade run reset, which discards every stored score.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * seq_id is the rank within one speed_id.
     */
    private static final String DATABASE_CREATE =
            "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
                    + "name_tx text not null, speed_id tinyint not null, score_am int not null, seq_id tinyint not null );";


    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    // Handle for the context set in the constructor
    private final Context mContext;

    public MathDefenseDB(Context context) {
        mContext = context;
    }

    /**
     * Builds a new helper on each call; the first getWritableDatabase creates the file and runs
     * onCreate.
     */
    public MathDefenseDB open() throws SQLException {
        mDbHelper = new DatabaseHelper(mContext);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Must follow open, because open is the only place that sets both fields.
     */
    public void close() {
        mDb.close();
        mDbHelper.close();
    }

    public void resetHighScores() {
        mDbHelper.reset(mDbHelper.getWritableDatabase());
    }

    /**
     * Strictly lower scores only: if the lowest stored score is 1000, a score of 1000 returns
     * false and a score of 1001 returns true.
     */
    public boolean isHighScore(int speed, int score) {
        Cursor cur = mDb.query(DATABASE_TABLE, new String[] { "seq_id" }, "speed_id=" + speed + " AND score_am < " + score, null, null, null, "score_am DESC");
        int cnt = cur.getCount();
        cur.close();
        return (cnt > 0);
    }

    /**
     * Takes the rank of the highest stored score that is below the new one. Against the seeded
     * 10000..1000, a score of 7500 finds 7000 at rank 4; ranks 4 and below move down one, the new
     * row takes rank 4, and the row pushed to rank 11 is deleted.
     */
    public void insert(String name, int speed, int score) {
        Cursor cur = mDb.query(DATABASE_TABLE, new String[] { "seq_id" }, "speed_id=" + speed + " AND score_am < " + score, null, null, null, "score_am DESC");
        // If no stored score is lower, nothing is written.
        if( (cur != null) && (cur.getCount() > 0) && (cur.moveToNext()) ) {
            int seq = cur.getInt(0);
            createSpace(speed, seq);
            ContentValues initialValues = new ContentValues();
            initialValues.put("name_tx", name);
            initialValues.put("seq_id", seq);
            initialValues.put("speed_id", speed);
            initialValues.put("score_am", score);
            mDb.insert(DATABASE_TABLE, null, initialValues);
            deleteExtra();
        }
        cur.close();

    }

    public void createSpace(int speed, int seq) {
        mDb.execSQL("UPDATE " + DATABASE_TABLE + " SET seq_id=seq_id+1 WHERE speed_id=" + speed + " AND seq_id>=" + seq);
    }

    /**
     * Trims rows ranked past 10 for every speed, not just the one that was inserted.
     */
    public void deleteExtra() {
        mDb.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE seq_id > 10");
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor listHighscores(int speed) {
        return mDb.query(DATABASE_TABLE, new String[] { "seq_id", "name_tx", "score_am" }, "speed_id=" + speed, null, null, null, "seq_id ASC");
    }

    private class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
            // Seeds speeds 1 to 6, each with ten rows ranked 1 to 10 whose scores fall from 10000
            // to 1000 in steps of 1000.
            for(int i = 1; i < 7; i++) {
                db.execSQL("INSERT INTO " + DATABASE_TABLE + " (name_tx, speed_id, score_am, seq_id) VALUES ('Larry'," + i + ", 10000,1)");
                db.execSQL("INSERT INTO " + DATABASE_TABLE + " (name_tx, speed_id, score_am, seq_id) VALUES ('Gary'," + i + ", 9000,2)");
                db.execSQL("INSERT INTO " + DATABASE_TABLE + " (name_tx, speed_id, score_am, seq_id) VALUES ('Mary'," + i + ", 8000,3)");
                db.execSQL("INSERT INTO " + DATABASE_TABLE + " (name_tx, speed_id, score_am, seq_id) VALUES ('Harry'," + i + ", 7000,4)");
                db.execSQL("INSERT INTO " + DATABASE_TABLE + " (name_tx, speed_id, score_am, seq_id) VALUES ('Barry'," + i + ", 6000,5)");
                db.execSQL("INSERT INTO " + DATABASE_TABLE + " (name_tx, speed_id, score_am, seq_id) VALUES ('Jerry'," + i + ", 5000,6)");
                db.execSQL("INSERT INTO " + DATABASE_TABLE + " (name_tx, speed_id, score_am, seq_id) VALUES ('Cary'," + i + ", 4000,7)");
                db.execSQL("INSERT INTO " + DATABASE_TABLE + " (name_tx, speed_id, score_am, seq_id) VALUES ('Perry'," + i + ", 3000,8)");
                db.execSQL("INSERT INTO " + DATABASE_TABLE + " (name_tx, speed_id, score_am, seq_id) VALUES ('Terry'," + i + ", 2000,9)");
                db.execSQL("INSERT INTO " + DATABASE_TABLE + " (name_tx, speed_id, score_am, seq_id) VALUES ('Cherry'," + i + ", 1000,10)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            reset(db);
        }

        public void reset(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }
}
