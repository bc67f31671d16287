/*
 * Adds an integer index to Data, leaving lookup behaviour unchanged.
 */
package com.cytavel.magiccube.v2.data

class ScopeData(data: Any?, val index: Int): Data(data) {
}
