/*
 * Stand-in for SQLCipher's Cursor, which needs Android's native libraries and so does not run on
 * the JVM. Like the real one, it is an android.database.Cursor; the stand-in's SQLiteDatabase
 * returns it over the cursors of android.database.sqlite.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
