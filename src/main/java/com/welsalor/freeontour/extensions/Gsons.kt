package com.welsalor.freeontour.extensions

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.reflect.KClass

//extension function to get the type variable
inline fun <reified T : Any> Gson.fromJson(json: String): T
    = fromJson(json, object: TypeToken<T>() {}.type) //reified generics

//parses into the raw type T parameterized with [typeArgument]
inline fun <reified T : Any> Gson.fromJson(json: String, typeArgument: KClass<*>): T {
    // Builds T<typeArgument>, so fromJson<List<Item>>(json, Item::class) parses as a List of Item.
    // Without it, the elements would come back as generic maps.
    val parameterized = TypeToken.getParameterized(
        T::class.java, //base raw type
        typeArgument.java
    )

    return fromJson(json, parameterized.type) //explicitly state type of fromJson
}
