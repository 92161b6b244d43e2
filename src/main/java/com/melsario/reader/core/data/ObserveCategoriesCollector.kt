/*
 * Wraps a downstream collector, copying each category entity field by field into a Category model
 * and emitting the mapped list.
 */
package com.melsario.reader.core.data

import com.melsario.reader.core.database.CategoryEntity
import com.melsario.reader.core.model.Category
import kotlinx.coroutines.flow.FlowCollector

class ObserveCategoriesCollector(
    private val downstream: FlowCollector<List<Category>>,
) : FlowCollector<List<CategoryEntity>> {

    override suspend fun emit(value: List<CategoryEntity>) {
        // List order is kept as received, and no sorting by sortOrder happens here.
        downstream.emit(
            value.map { e ->
                Category(
                    id = e.id,
                    nameHi = e.nameHi,
                    nameEn = e.nameEn,
                    slug = e.slug,
                    sortOrder = e.sortOrder,
                )
            },
        )
    }
}
