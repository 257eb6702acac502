/*
 * Declares the Room database holding the CallRecord and CountryAreaCodeRecord tables, at schema
 * version 1. Changing either entity needs a higher version and a migration.
 */
package unnamed;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.jalmetro.call.entity.CallRecord;
import com.jalmetro.call.entity.CountryAreaCodeRecord;

/**
 * The app's Room database.
 */
@Database(entities = {CallRecord.class, CountryAreaCodeRecord.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract CallRecordDao callRecordDao();
}
