package com.cytavel.recommend.ubt

/**
 * One recommended spot as tracked when spots are shown or stuck to: its place in the list and id.
 */
data class HLRecSpotUbt(val index: Int, val id: String)
