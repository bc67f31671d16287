/*
 * Holds a single compile-time string constant used as a scene tag.
 */
package com.cytavel.eco_middle_business.permission.location

object EcoLocationSceneTag {
    const val sceneTag = "EcoOneKeyCallPoliceActivity"
}
