/*
 * Base for parsers that turn a JSON object into a model, with a shared reflective binder.
 * propertyCache holds, per parser instance, the model field names to fill and their PropertyModel
 * types. bindProperties walks such a map, looks up each field's hyphenated key in the JSON,
 * converts the string value by type and writes it into the model's field.
 */
package com.cytavel.magiccube.parser

import com.alibaba.fastjson.JSONObject
import com.cytavel.magiccube.model.PropertyModel
import com.cytavel.magiccube.model.PropertyModel.PropertyType.BooleanProperty
import com.cytavel.magiccube.model.PropertyModel.PropertyType.EnumProperty
import com.cytavel.magiccube.model.PropertyModel.PropertyType.IntProperty
import com.cytavel.magiccube.model.PropertyModel.PropertyType.MapProperty
import com.cytavel.magiccube.model.PropertyModel.PropertyType.StringProperty
import com.cytavel.magiccube.model.PropertyScanner
import java.lang.reflect.Field

abstract class PropertyParser<T> {

    abstract fun parse(json: JSONObject): T

    companion object PropertyParserCompanion{

        /**
         * Keyed by parser instance. A parser without an entry binds nothing in the subclasses
         * shown.
         */
        var propertyCache = HashMap<PropertyParser<*>, HashMap<String, PropertyModel>>()

    }

    /**
     * Fills model from ob for each entry of propMap. Keys absent from the JSON leave their fields
     * untouched.
     */
    fun bindProperties(
        model: Any,
        ob: JSONObject,
        propMap: HashMap<String, PropertyModel>
    ) {
        for (entry in propMap) {
            try {
                // Field names are camelCase, while JSON keys are looked up in the hyphenated form
                // that PropertyScanner.camelToHyphen produces.
                val key = PropertyScanner.camelToHyphen(entry.key)
                if (ob.containsKey(key)) {
                    val value = ob.getString(key)
                    // getDeclaredField finds only fields declared on the model's own class, not
                    // inherited ones, so an inherited name throws and is skipped.
                    val field = model.javaClass.getDeclaredField(entry.key)
                    field.isAccessible = true
                    when (entry.value.propertyType) {
                        StringProperty -> field.set(model, value)
                        IntProperty -> field.set(model, value.toInt())
                        BooleanProperty -> field.set(model, value.toBoolean())
                        EnumProperty -> {
                            var constantField: Field? = null
                            // Enum text becomes a constant name: "space-between" turns into
                            // "SPACE_BETWEEN". That static int field's value is stored.
                            var newValue = value.replace("-","_").uppercase()
                            entry.value.enumClass?.java?.let {
                                constantField = it.getDeclaredField(newValue)
                            }
                            field.set(model, constantField!!.getInt(entry.value.enumClass!!.java))
                        }
                        MapProperty -> {
                            // A value starting with "${" is kept as the raw string. Any other
                            // value is parsed as a JSON object into a HashMap.
                            if (value.startsWith("\${")) {
                                field.set(model, value)
                            } else {
                                val map = JSONObject.parseObject(value, HashMap::class.java)
                                field.set(model, map)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures are per entry: a bad key or conversion is printed and the loop goes on
                // with the next field.
                e.printStackTrace()
            }
        }
    }
}
