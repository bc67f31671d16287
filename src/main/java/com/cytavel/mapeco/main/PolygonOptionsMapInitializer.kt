/*
 * Maps keys to area records in a hash map created on first use.
 */
package com.cytavel.mapeco.main

import com.cytavel.mapeco.main.data.AreaInfoModel

private val mPolygonOptionsMap : HashMap<String, AreaInfoModel>by lazy { hashMapOf<String, AreaInfoModel>() }
