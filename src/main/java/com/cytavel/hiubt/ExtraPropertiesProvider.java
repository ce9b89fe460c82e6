/*
 * Supplies a map of extra string properties on request, registered through
 * HiUbtManager.setPropertiesProvider.
 */
package com.cytavel.hiubt;

import java.util.HashMap;

public interface ExtraPropertiesProvider {

    HashMap<String, String> getProperties();

}
