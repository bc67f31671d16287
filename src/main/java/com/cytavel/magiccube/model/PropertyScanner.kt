package com.cytavel.magiccube.model

import com.cytavel.magiccube.model.property.MapProperty
import com.cytavel.magiccube.model.property.StringProperty
import com.cytavel.magiccube.parser.BaseParser
import java.lang.reflect.Field
import kotlin.reflect.KClass

/**
 * Registers the annotated fields of this class and its superclasses under [parser], keyed by
 * their json name. Fields already registered for the parser are kept.
 */
fun KClass<*>.scanProperty(parser: BaseParser) {
    val fields = BaseParser.propertyMap.getOrPut(parser) { HashMap() }
    var clazz: Class<*>? = this.java
    while (clazz != null && clazz != Any::class.java) {
        clazz.declaredFields.forEach { field: Field ->
            if (field.isAnnotationPresent(StringProperty::class.java) || field.isAnnotationPresent(MapProperty::class.java)) {
                field.isAccessible = true
                fields.putIfAbsent(field.name, field)
            }
        }
        clazz = clazz.superclass
    }
}
