/*
 * Room generates SQL for each annotated method, working on the CallRecord and
 * CountryAreaCodeRecord tables. The Flowable queries re-emit whenever their table changes, the
 * Single looks up one call record, and the Completable writes use Room's default conflict rules.
 */
package unnamed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.jalmetro.call.entity.CallRecord;
import com.jalmetro.call.entity.CountryAreaCodeRecord;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * The app's database queries: call records and the country/area-code table.
 */
@Dao
public interface CallRecordDao {

    /**
     * Newest calls first, ordered by callTime descending.
     */
    @Query("SELECT * FROM CallRecord ORDER BY callTime DESC")
    Flowable<List<CallRecord>> getCallRecords();

    /** Fails with EmptyResultSetException when the number has no record. */
    @Query("SELECT * FROM CallRecord WHERE callNumber = :callNumber LIMIT 1")
    Single<CallRecord> getCallRecordByCallNumber(String callNumber);

    @Insert
    Completable insertCallRecord(CallRecord callRecord);

    @Update
    Completable update(CallRecord callRecord);

    @Query("SELECT * FROM CountryAreaCodeRecord")
    Flowable<List<CountryAreaCodeRecord>> getCountryAreaCodeRecords();

    /**
     * All the given records are inserted in one call.
     */
    @Insert
    Completable insertCountryRecord(CountryAreaCodeRecord... records);
}
