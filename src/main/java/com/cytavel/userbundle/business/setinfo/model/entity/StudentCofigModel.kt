package com.cytavel.userbundle.business.setinfo.model.entity

/** The student-certification entry: shown when title, font colour and value are all set. */
class StudentCofigModel {
    var title: String? = null
    var fontColor: String? = null
    var showValue: String? = null
    var url: String? = null
}
