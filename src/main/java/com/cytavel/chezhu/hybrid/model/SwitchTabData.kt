/*
 * Holds one integer payload that defaults to 1 when omitted.
 */
package com.cytavel.chezhu.hybrid.model

class SwitchTabData(var data: Int = 1)
