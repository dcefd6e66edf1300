/*
 * Reads a validation error body, an object mapping field names to arrays of messages, into
 * ValidationError.errors. Any field whose value is not an array is skipped.
 */
package com.welsalor.freeontour.network.type_adapters

import com.welsalor.freeontour.network.model.ValidationError
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class ValidationErrorTypeAdapter(private val gson: Gson) : TypeAdapter<ValidationError>() {

    override fun write(out: JsonWriter?, value: ValidationError?) {
        gson.toJson(value, ValidationError::class.java, out)
    }

    override fun read(reader: JsonReader): ValidationError {
        val validationError = ValidationError(HashMap())
        reader.beginObject()
        while (reader.hasNext()) {
            val fieldName: String = reader.nextName()
            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                try {
                    // Gson reads the whole array at once, and JSON nulls inside it stay as null
                    // entries. A field repeated in the body keeps its last array.
                    validationError.errors[fieldName] = gson.fromJson<Array<String?>>(reader, Array<String>::class.java)
                } catch(e: Exception) {
                    reader.skipValue()
                }
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return validationError
    }
}
