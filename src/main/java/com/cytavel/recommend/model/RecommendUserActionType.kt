package com.cytavel.recommend.model

/**
 * What the user last did that moved the pick-up point.
 */
enum class RecommendUserActionType {
    DEFAULT,
    LOCATION,
    SELECT_POI,
    USER_DRAG
}
