/*
 * Wraps a template id as a Parcelable data class and lists the known template id constants. The
 * item view type is the id's hashCode, so equal ids always share a type.
 */
package com.cytavel.ads.template.type

import android.os.Parcel
import android.os.Parcelable

data class TemplateType( var templateId:String):Parcelable{

    /**
     * A null string read from the parcel becomes the literal text "null" through the string
     * template.
     */
    constructor(source:Parcel) : this("${source.readString()}")

    fun getItemViewType(): Int {
       return parseItemViewType(templateId)
    }

    companion object{
        const val TEMP_DSL = "temp_style"
        const val TEMP_DSL_ACTIVITY = "temp_activity"
        const val TEMP_IMAGE = "temp_img"
        /**
         * TEMP_PICTURE is an alias of TEMP_IMAGE, so both yield the same item view type.
         */
        const val TEMP_PICTURE = TEMP_IMAGE//开屏图片
        const val TEMP_IMG_TEXT = "temp_img_text"
        const val TEMP_COMPASS = "temp_compass"
        const val TEMP_VIDEO = "temp_video"
        const val TEMP_TEXT = "temp_text"
        const val TEMP_AI = "temp_ai"
        const val TEMP_GIF = "temp_gif"
        const val TEMP_WEB = "temp_web"//web模板
        const val TEMP_LOTTIE = "temp_gif_json"//lottie动画模板

        /**
         * Distinct ids can collide on hashCode and then share a view type.
         */
        fun parseItemViewType(templateId: String): Int {
          return templateId.hashCode()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<TemplateType> {
            override fun createFromParcel(source: Parcel): TemplateType = TemplateType(source)
            override fun newArray(size: Int): Array<TemplateType?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int  = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(templateId)


}
