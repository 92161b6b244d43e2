/*
 * Room row for one category, keyed by id; sortOrder sets its list position.
 */
package com.melsario.reader.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey val id: Int,
    val nameHi: String,
    val nameEn: String,
    val slug: String,
    val sortOrder: Int,
)
