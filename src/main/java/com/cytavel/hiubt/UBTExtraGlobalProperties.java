/*
 * A plain String-to-String map type, used for global extra properties on HiUbtManager and
 * UbtConfig.
 */
package com.cytavel.hiubt;

import java.util.HashMap;

public class UBTExtraGlobalProperties extends HashMap<String, String> { }
