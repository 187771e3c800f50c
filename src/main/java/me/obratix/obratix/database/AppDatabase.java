package me.obratix.obratix.database;

import app.coroutines.w_2;

import kk.CacheDao;

import sb.DatabaseLock;

public abstract class AppDatabase extends w_2 {
  public abstract CacheDao cacheDao();

  /**
   * volatile, so every thread sees the latest instance as soon as it is assigned.
   */
  public static volatile AppDatabase instance = null;
  public static final DatabaseLock lock = new DatabaseLock(11);
}
