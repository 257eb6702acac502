package unnamed

import com.jalmetro.call.entity.CountryAreaCodeRecord
import com.jalmetro.call.entity.CountryCode

/**
 * Turns the stored country records into the dial pad's countries, sorted by name.
 */
object CountryCodeParser {

    @JvmStatic
    fun parsingCountryCode(records: List<CountryAreaCodeRecord>): List<CountryCode> =
        records.map { record ->
            val name = record.country_name ?: ""
            CountryCode(
                record.iso,
                name,
                CountryIconProvider.obtainIconByCountryCode(record.iso ?: ""),
                record.phone_code,
                name.firstOrNull()?.uppercaseChar() ?: '#'
            )
        }.sortedBy { it.countryName }
}
