/*
 * Holds one DBFlow property per login_info column and resolves a column name back to its property,
 * a lookup used both by the adapter's getProperty and by the content-provider converter's
 * fromName.
 */
package com.cytavel.dbbundle.storage;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class LoginInfoColumns {
  /**
   * Lets a content provider turn a path segment into a column property through the same lookup as
   * getProperty.
   */
  public static final BaseContentProvider.PropertyConverter propertyConverter = new BaseContentProvider.PropertyConverter() {

    @Override
    public IProperty fromName(String path) {
      return getProperty(path);
    }
  };

  /**
   * The column name is lower-case userid even though the Java field is userId.
   */
  public static final Property<String> userId = new Property<String>(LoginInfo.class, "userid");

  public static final Property<String> token = new Property<String>(LoginInfo.class, "token");

  public static final Property<String> key = new Property<String>(LoginInfo.class, "key");

  public static final Property<String> ticket = new Property<String>(LoginInfo.class, "ticket");

  public static final Property<String> userNewId = new Property<String>(LoginInfo.class, "userNewId");

  public static final IntProperty loginType = new IntProperty(LoginInfo.class, "loginType");

  /**
   * Order matches the table's column order in the creation and insert queries.
   */
  public static final IProperty[] getAllProperties() {
    return new IProperty[]{userId,token,key,ticket,userNewId,loginType};
  }

  public static BaseProperty getProperty(String columnName) {
    // Names are wrapped in backticks first, so token and its already backticked form both match;
    // matching is then exact and case-sensitive, so userId becomes a quoted userId and falls
    // through to the exception while userid succeeds.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
    case "`userid`": {
      return userId;
    }
    case "`token`": {
      return token;
    }
    case "`key`": {
      return key;
    }
    case "`ticket`": {
      return ticket;
    }
    case "`userNewId`": {
      return userNewId;
    }
    case "`loginType`": {
      return loginType;
    }
    default: {
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
    }
  }
}
