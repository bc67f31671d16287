/*
 * Integer state codes for the load and parse stages of a report session. Each stage has a start, a
 * failed and an end code: failed is start + 8 and end is start + 9. Each nested stage starts 10
 * above the one before it, so all of them stay inside their block's range of 100 or 500.
 */
package com.cytavel.magiccube.v2.reports

object Codes {

    const val LOAD_START_CODE = 100
    const val LOAD_FAILED_CODE = 198
    const val LOAD_END_CODE = 199

    /**
     * Derived chain: step start is 110, failed 118, end 119. Net start 120 is built from step
     * start, so changing LOAD_STEP_START_CODE also shifts 120, 128 and 129.
     */
    const val LOAD_STEP_START_CODE = LOAD_START_CODE + 10
    const val LOAD_STEP_FAILED_CODE = LOAD_STEP_START_CODE + 8
    const val LOAD_STEP_END_CODE = LOAD_STEP_FAILED_CODE + 1

    const val LOAD_NET_START_CODE = LOAD_STEP_START_CODE + 10
    const val LOAD_NET_FAILED_CODE = LOAD_NET_START_CODE + 8
    const val LOAD_NET_END_CODE = LOAD_NET_FAILED_CODE + 1


    const val PARSE_START_CODE = 500
    const val PARSE_FAILED_CODE = 598
    const val PARSE_END_CODE = 599

    const val PARSE_VM_START_CODE = PARSE_START_CODE + 10
    const val PARSE_VM_FAILED_CODE = PARSE_VM_START_CODE + 8
    const val PARSE_VM_END_CODE = PARSE_VM_FAILED_CODE + 1

    /**
     * Node (520/528/529) and view (530/538/539) follow from the VM start of 510. All of them stay
     * below PARSE_FAILED_CODE 598.
     */
    const val PARSE_NODE_START_CODE = PARSE_VM_START_CODE + 10
    const val PARSE_NODE_FAILED_CODE = PARSE_NODE_START_CODE + 8
    const val PARSE_NODE_END_CODE = PARSE_NODE_FAILED_CODE + 1

    const val PARSE_VIEW_START_CODE = PARSE_NODE_START_CODE + 10
    const val PARSE_VIEW_FAILED_CODE = PARSE_VIEW_START_CODE + 8
    const val PARSE_VIEW_END_CODE = PARSE_VIEW_FAILED_CODE + 1
}
