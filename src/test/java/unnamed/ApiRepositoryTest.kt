/*
 * Robolectric tests of the repository that ViewModelFactory hands out. Each one subscribes through
 * RxJava's test(), which records emissions and errors. awaitCount checks every 10 ms for up to 5 s
 * before the values are read.
 */
package unnamed

import com.jalmetro.call.entity.CallRecord
import com.jalmetro.call.entity.CountryAreaCodeRecord
import io.reactivex.observers.BaseTestConsumer.TestWaitStrategy
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The two database behaviours the screens rely on: the country list emits again after an insert
 * (splash), and an unknown number fails with Room's empty-result error (call record saving).
 */
@RunWith(RobolectricTestRunner::class)
class ApiRepositoryTest {

    private val repository =
        ViewModelFactory.getInstance(RuntimeEnvironment.getApplication()).getmRepository()

    @Test
    fun countryRecordsEmitAgainAfterInsert() {
        // The first emission is the table as it stands before anything is inserted.
        val records = repository.countryAreaCodeRecords.test()
        records.awaitCount(1, TestWaitStrategy.SLEEP_10MS, 5000)
        assertEquals(0, records.values()[0].size)

        val record = CountryAreaCodeRecord()
        record.id = 0
        record.iso = "GB"
        record.country_name = "United Kingdom"
        record.phone_code = 44
        repository.insertCountryRecord(record).blockingAwait()

        // The second emission comes from the insert, not from a new subscription.
        records.awaitCount(2, TestWaitStrategy.SLEEP_10MS, 5000)
        assertEquals("GB", records.values()[1].single().iso)
        // Disposing ends the subscription, so the observable stops emitting.
        records.dispose()
    }

    @Test
    fun unknownNumberFailsWithEmptyResult() {
        val query = repository.getCallRecordByCallNumber("+447911123456").test()
        query.awaitTerminalEvent(5, TimeUnit.SECONDS)
        // Room signals a Single query that finds no row with EmptyResultSetException, whose
        // message begins with this text.
        assertTrue(query.errors().single().message!!.startsWith("Query returned empty result set"))

        val callRecord = CallRecord()
        callRecord.callNumber = "+447911123456"
        callRecord.callCounts = 1
        repository.insertCallRecord(callRecord).blockingAwait()
        // A fresh query after the insert finds the stored row.
        assertEquals(1, repository.getCallRecordByCallNumber("+447911123456").blockingGet().callCounts)
    }
}
