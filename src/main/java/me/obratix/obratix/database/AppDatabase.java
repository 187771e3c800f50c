/*
 * Declares a version-1 Room database over the RecommendedTrack entity with RecommendationDao as
 * its accessor; the static volatile instance and lock fields are shared by every caller.
 */
package me.obratix.obratix.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import dao.RecommendationDao;

import entities.RecommendedTrack;

@Database(entities = {RecommendedTrack.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
  public abstract RecommendationDao recommendationDao();

  public static volatile AppDatabase instance = null;
  public static final Object lock = new Object();
}
