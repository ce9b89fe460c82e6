package com.cytavel.ads.exposure.cache

import com.google.gson.reflect.TypeToken

/**
 * Class to obtain generic type of (String, String) [LinkedHashMap] implicitly.
 */
class MapTypeToken : TypeToken<LinkedHashMap<String, String>>()
