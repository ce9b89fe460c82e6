/*
 * Holds one typed DBFlow property for each server_info column, which the DAO uses to build where
 * clauses and the adapter uses for key conditions and binding. allColumns returns them in the
 * table's column order. fromColumnName maps a column name, quoted or not, back to its property and
 * rejects names from other tables.
 */
package com.cytavel.android.component.database.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class ServerInfoProperties {

  /**
   * Lets DBFlow's content provider support turn column names into properties through
   * fromColumnName.
   */
  public static final BaseContentProvider.PropertyConverter converter =
      new BaseContentProvider.PropertyConverter() {
        @Override public IProperty fromName(String columnName) {
          return fromColumnName(columnName);
        }
      };

  public static final Property<String> modulePackageName =
      new Property<String>(ServerInfo.class, "modulePackageName");

  public static final Property<String> tag =
      new Property<String>(ServerInfo.class, "tag");

  public static final Property<String> defaultServerUrl =
      new Property<String>(ServerInfo.class, "defaultServerUrl");

  public static final Property<String> apiServerUrl =
      new Property<String>(ServerInfo.class, "apiServerUrl");

  public static final Property<String> authServerUrl =
      new Property<String>(ServerInfo.class, "authServerUrl");

  public static final Property<String> tcpServer =
      new Property<String>(ServerInfo.class, "tcpServer");

  /**
   * An IntProperty, not a string property, so the port is compared and bound as a number.
   */
  public static final IntProperty tcpPort =
      new IntProperty(ServerInfo.class, "tcpPort");

  /**
   * Each call returns a new array, in the same order as the adapter's statement binding.
   */
  public static final IProperty[] allColumns() {
    return new IProperty[]{modulePackageName,tag,defaultServerUrl,apiServerUrl,authServerUrl,tcpServer,tcpPort};
  }

  public static BaseProperty fromColumnName(String columnName) {
    // Adds backticks when the name lacks them, so "tag" and "`tag`" both become "`tag`" and match
    // the cases below.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`modulePackageName`": {
        return modulePackageName;
      }
      case "`tag`": {
        return tag;
      }
      case "`defaultServerUrl`": {
        return defaultServerUrl;
      }
      case "`apiServerUrl`": {
        return apiServerUrl;
      }
      case "`authServerUrl`": {
        return authServerUrl;
      }
      case "`tcpServer`": {
        return tcpServer;
      }
      case "`tcpPort`": {
        return tcpPort;
      }
      default: {
        // Any name that is not one of the seven columns ends here, whether it belongs to another
        // table or is misspelled.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
