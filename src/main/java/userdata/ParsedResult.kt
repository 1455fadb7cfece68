package userdata

import model.ObjectData
import mutation.FieldMaskSet
import mutation.TransformEntry

/** Parsed write data: the data, its field mask (none for a plain set) and its transforms. */
data class ParsedResult(
    @JvmField val data: ObjectData,
    @JvmField val mask: FieldMaskSet?,
    @JvmField val transforms: List<TransformEntry>,
)
