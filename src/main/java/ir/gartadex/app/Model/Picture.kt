/*
 * Gson model of one file's metadata: disk and file names, size, content type, title, description,
 * a field string, sort order, timestamps, path and extension.
 */
package ir.gartadex.app.Model

import com.google.gson.annotations.SerializedName

class Picture(
    @field:SerializedName("id") var id: Int,
    @field:SerializedName("disk_name") var diskName: String,
    @field:SerializedName("file_name") var fileName: String,
    @field:SerializedName("file_size") var fileSize: Int,
    @field:SerializedName("content_type") var contentType: String,
    @field:SerializedName(
        "title"
    ) var title: String,
    @field:SerializedName("description") var description: String,
    @field:SerializedName("field") var field: String,
    @field:SerializedName(
        "sort_order"
    ) var sortOrder: Int,
    @field:SerializedName("created_at") var createdAt: String,
    @field:SerializedName(
        "updated_at"
    ) var updatedAt: String,
    @field:SerializedName("path") var path: String,
    @field:SerializedName("extension") var extension: String
)
