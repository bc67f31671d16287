/*
 * Maps one model class onto one SQLite table through DBFlow's ModelAdapter, driven by the ImColumn
 * list passed in. Each column is either INTEGER or TEXT. Its getter feeds inserts and its setter
 * takes cursor values back. The first column in the list is the primary key, used by the creation
 * query, by exists and by the primary condition clause. Inserts and updates share one INSERT OR
 * REPLACE statement, so a row whose key already exists is overwritten.
 */
package com.cytavel.imbundle.db.table

import android.content.ContentValues
import android.database.Cursor
import com.raizlabs.android.dbflow.config.DatabaseDefinition
import com.raizlabs.android.dbflow.sql.language.ConditionGroup
import com.raizlabs.android.dbflow.sql.language.Method
import com.raizlabs.android.dbflow.sql.language.Select
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty
import com.raizlabs.android.dbflow.sql.language.property.IProperty
import com.raizlabs.android.dbflow.structure.ModelAdapter
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper

/** A column: its name, whether it holds whole numbers (else text), and how the model reads and writes it. */
class ImColumn<T>(val name: String, val integer: Boolean, val get: (T) -> Any?, val set: (T, Any?) -> Unit)

/** The IM tables' adapter: the first column is the key; values are bound as parameters. */
abstract class ImTableAdapter<T>(
    definition: DatabaseDefinition,
    private val table: String,
    private val modelClass: Class<T>,
    private val columns: List<ImColumn<T>>
) : ModelAdapter<T>(definition) {
    /**
     * One property per column, in the same order as columns, so properties[0] belongs to the key
     * column.
     */
    private val properties = columns.map { BaseProperty<Any?>(modelClass, it.name) }

    override fun getModelClass() = modelClass
    override fun getTableName() = table
    override fun getAllColumnProperties(): Array<IProperty> = properties.toTypedArray()
    /**
     * Matches on cursorKey, so an unknown column name gives null.
     */
    override fun getProperty(columnName: String): BaseProperty<*>? = properties.firstOrNull { it.cursorKey == columnName }

    /**
     * Any Number is widened to Long and any other non-null value is stored as its toString(). For
     * example, an Int readStatus of 1 goes in as 1L.
     */
    override fun bindToInsertValues(values: ContentValues, model: T) = columns.forEach {
        when (val v = it.get(model)) {
            null -> values.putNull(it.name)
            is Number -> values.put(it.name, v.toLong())
            else -> values.put(it.name, v.toString())
        }
    }

    /**
     * Updates bind the same full set of columns as inserts.
     */
    override fun bindToContentValues(values: ContentValues, model: T) = bindToInsertValues(values, model)

    /**
     * Statement parameters are 1-based, so column i goes to index start + i + 1. With start 0, the
     * third column binds to 3.
     */
    override fun bindToInsertStatement(statement: DatabaseStatement, model: T, start: Int) =
        columns.forEachIndexed { i, column ->
            when (val v = column.get(model)) {
                null -> statement.bindNull(start + i + 1)
                is Number -> statement.bindLong(start + i + 1, v.toLong())
                else -> statement.bindString(start + i + 1, v.toString())
            }
        }

    override fun bindToStatement(statement: DatabaseStatement, model: T) = bindToInsertStatement(statement, model, 0)

    /**
     * A column missing from the cursor (index -1) or holding SQL NULL is set to null. Integer
     * columns come back as Long even when the model field is an Int, so the setter must convert.
     */
    override fun loadFromCursor(cursor: Cursor, model: T) = columns.forEach {
        val index = cursor.getColumnIndex(it.name)
        it.set(model, when {
            index == -1 || cursor.isNull(index) -> null
            it.integer -> cursor.getLong(index)
            else -> cursor.getString(index)
        })
    }

    /**
     * True when at least one row carries the model's key value.
     */
    override fun exists(model: T, wrapper: DatabaseWrapper) =
        Select(Method.count()).from(modelClass).where(getPrimaryConditionClause(model)).count(wrapper) > 0

    override fun getPrimaryConditionClause(model: T): ConditionGroup =
        ConditionGroup.clause().and(properties[0].eq(columns[0].get(model)))

    /**
     * For example, columns msgId (text) and sentTime (integer) on table im_message give CREATE
     * TABLE IF NOT EXISTS `im_message`(`msgId` TEXT, `sentTime` INTEGER, PRIMARY KEY(`msgId`)).
     */
    override fun getCreationQuery() = "CREATE TABLE IF NOT EXISTS `$table`(" + columns.joinToString(", ") {
        "`${it.name}` ${if (it.integer) "INTEGER" else "TEXT"}"
    } + ", PRIMARY KEY(`${columns[0].name}`))"

    /**
     * One placeholder per column, in list order, matching the indexes that bindToInsertStatement
     * fills.
     */
    override fun getInsertStatementQuery() = "INSERT OR REPLACE INTO `$table`(" +
        columns.joinToString(",") { "`${it.name}`" } + ") VALUES (" + columns.joinToString(",") { "?" } + ")"

    override fun getCompiledStatementQuery() = getInsertStatementQuery()
}
