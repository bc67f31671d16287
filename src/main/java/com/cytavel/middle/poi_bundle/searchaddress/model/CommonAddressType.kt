package com.cytavel.middle.poi_bundle.searchaddress.model

/** The kinds of common address: home, company and starred. */
enum class CommonAddressType { Home, Company, Star }
