package unnamed

import com.jalmetro.call.R

/**
 * The flag drawable of a country; every country shows the one placeholder.
 */
object CountryIconProvider {

    @JvmStatic
    fun obtainIconByCountryCode(iso: String): Int = R.drawable.ic_country
}
