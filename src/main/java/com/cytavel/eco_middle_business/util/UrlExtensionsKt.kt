/*
 * Appends key=value pairs to a URL, starting with ? or & depending on whether it already has a
 * query; keys and values are added as given, without encoding.
 */
package com.cytavel.eco_middle_business.util

fun appendQueryParams(url: String, params:List<Pair<String,String>>):String{
    if (params.isEmpty()){
        return url
    }
    var prefix = when {
        url.contains("?") -> "&"
        else -> "?"
    }

    var result = url + prefix
    for (param in params){
        // The first key follows the prefix directly, and later keys get a leading &, so a?x=1 with
        // (y,2),(z,3) gives a?x=1&y=2&z=3.
        result += when (result.last()) {
            '?', '&' -> param.first
            else -> "&${param.first}"
        }
        result += "=${param.second}"
    }

    return result
}
