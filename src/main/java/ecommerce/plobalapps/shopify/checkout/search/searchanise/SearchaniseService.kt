/*
 * Builds Searchanise's filter text from the selected filter values. The output begins with '&' so
 * it can be appended to a search URL.
 */
package ecommerce.plobalapps.shopify.checkout.search.searchanise

import android.text.TextUtils
import java.net.URLEncoder
import privaza.android.baselib.model.FilterModel

/** Searchanise's filter syntax for the selected values: "&restrictBy[<id>]=<v1>|<v2>" per filter. */
object SearchaniseService {

    /**
     * Empty values fall back to their labels, blanks are dropped, and a filter left with no values
     * adds nothing. A null list gives "". Example: id "color" with Red and Blue gives
     * "&restrictBy%5Bcolor%5D=Red%7CBlue".
     */
    fun buildFilterQuery(filters: ArrayList<FilterModel>?): String {
        val query = StringBuilder()
        filters?.forEach { filter ->
            val values = filter.selectedValues
                ?.map { if (TextUtils.isEmpty(it.value)) it.label else it.value }
                ?.filter { !TextUtils.isEmpty(it) }
                ?: emptyList()
            if (values.isNotEmpty()) {
                query.append('&').append(URLEncoder.encode("restrictBy[" + filter.id + "]", "UTF-8"))
                    .append('=').append(URLEncoder.encode(values.joinToString("|"), "UTF-8"))
            }
        }
        return query.toString()
    }
}
