/*
 * Supplies the fixed click events for the photo-capture flow, each built from an action string, a
 * page string and the shared string "ecoexpress". Every property uses a getter, so each read
 * builds a fresh HitchClickEvent rather than handing out one shared instance.
 */
package com.cytavel.ocr.ubt.values

import com.cytavel.ocr.ubt.event.HitchClickEvent

object HitchClickUbtLogValues {
    val CLICK_OCR_TAKE_PHOTO_NEW get() = HitchClickEvent("take_photo", "photo_take", "ecoexpress")

    val CLICK_OCR_PICTURE_SELECT_NEW get() = HitchClickEvent("picture_select", "photo_take", "ecoexpress")

    val CLICK_GUIDE_PHOTO_CONFIRM_NEW get() = HitchClickEvent("photo_confirm", "photo_guide", "ecoexpress")

    /**
     * The same action string can appear on several pages, as apply_again does here and again under
     * photo_identify_fail, so only the second argument tells those clicks apart.
     */
    val CLICK_APPLY_AGAIN_NEW get() = HitchClickEvent("apply_again", "photo_confirm_sumbit", "ecoexpress")

    val CLICK_CONFIRM_PHOTO_CONFIRM_NEW get() = HitchClickEvent("photo_confirm", "photo_confirm_sumbit", "ecoexpress")

    val CLICK_ROTATE_PHOTO_NEW get() = HitchClickEvent("rotate_photo", "photo_confirm_sumbit", "ecoexpress")

    val CLICK_AMPLIFY_PHOTO_NEW get() = HitchClickEvent("amplify_photo", "photo_confirm_sumbit", "ecoexpress")

    val CLICK_OCR_FAILED_APPLY_AGAIN_NEW get() = HitchClickEvent("apply_again", "photo_identify_fail", "ecoexpress")

    val CLICK_OCR_FAILED_APPLY_CANCEL_NEW get() = HitchClickEvent("apply_cancel", "photo_identify_fail", "ecoexpress")

    val CLICK_OCR_FAILED_ROTATE_PHOTO_NEW get() = HitchClickEvent("rotate_photo", "photo_identify_fail", "ecoexpress")

    val CLICK_OCR_FAILED_AMPLIFY_PHOTO_NEW get() = HitchClickEvent("amplify_photo", "photo_identify_fail", "ecoexpress")

    val CLICK_OCR_FAILED_PHOTO_RULE_NEW get() = HitchClickEvent("photo_rule", "photo_identify_fail", "ecoexpress")

    /**
     * Carries the same page string as the confirm-screen clicks above.
     */
    val CLICK_OCR_IDENTIFY_RESULT_NEW get() = HitchClickEvent("OCR_identify_result", "photo_confirm_sumbit", "ecoexpress")
}
