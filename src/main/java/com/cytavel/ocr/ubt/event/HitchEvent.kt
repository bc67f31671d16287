/*
 * Empty open base class that the click, exposure and page event classes extend.
 */
package com.cytavel.ocr.ubt.event

open class HitchEvent {

}
