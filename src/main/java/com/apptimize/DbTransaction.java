package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

public class DbTransaction implements Listener {
    protected SQLiteDatabase db;
    final DbHelper helper;
    
    public DbTransaction(final DbHelper helper2) {
        super();
        this.helper = helper2;
        (this.db = helper2.getWritableDatabase()).beginTransaction();
    }
    
    @Override
    public void setSuccessful() {
        this.db.setTransactionSuccessful();
    }
    
    @Override
    public List<JSONObject> readAll() {
        return this.helper.readAll(this.db);
    }
    
    @Override
    public void end() {
        try {
            this.db.endTransaction();
        }
        finally {
            this.db = null;
        }
    }
    
    @Override
    public int count() {
        return this.helper.count(this.db);
    }
    
    @Override
    public JSONObject readFirst() {
        return DbHelper.access$500(this.helper, this.db);
    }
    
    @Override
    public String lookup(final String s) {
        return DbHelper.access$200(this.helper, this.db, s);
    }
}
