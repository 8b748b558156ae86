// Stand-in for an internal of the Getui push SDK (com.igexin.push, which no registry serves): a database task.
// Whoever runs one sets d to the database and calls a().
package com.igexin.push.b;

import android.database.sqlite.SQLiteDatabase;

public abstract class d {
    public SQLiteDatabase d;

    public abstract void a();
}
