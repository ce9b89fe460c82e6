/*
 * Holds the database name and version for the database that the repositories reach through
 * FlowManager.getDatabase(DbMigrations.class), along with the migrations that add columns to the
 * PoiRecord, LoginInfo and HitchLocationReport tables. Each nested migration extends DBFlow's
 * AlterTableMigration and queues ADD COLUMN statements in onPreMigrate. DBFlow then runs those
 * statements against the table class passed to the constructor. The columns are plain TEXT or
 * INTEGER, so rows that already exist hold null in each new column.
 */
package com.cytavel.dbbundle;

import com.cytavel.dbbundle.hitchlocation.HitchLocationReport;
import com.cytavel.dbbundle.model.poi.PoiRecord;
import com.cytavel.dbbundle.storage.LoginInfo;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public final class DbMigrations {
    /**
     * This must stay equal to the name that DbHelper hardcodes for its integrity check and file
     * deletion.
     */
    public static final String DATABASE_NAME = "mainNew";
    /**
     * DBFlow compares this with the version stored on the device and runs the migrations
     * registered for the versions in between. The column names added here must match the model
     * fields.
     */
    public static final int DATABASE_VERSION = 14;

    public static class UserIdMigration extends AlterTableMigration<PoiRecord> {
        public UserIdMigration(Class<PoiRecord> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "userId");
        }
    }

    public static class CityNameMigration extends AlterTableMigration<PoiRecord> {
        public CityNameMigration(Class<PoiRecord> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "cityName");
        }
    }

    public static class PoiIdMigration extends AlterTableMigration<PoiRecord> {
        public PoiIdMigration(Class<PoiRecord> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "poiId");
        }
    }

    public static class TicketMigration extends AlterTableMigration<LoginInfo> {
        public TicketMigration(Class<LoginInfo> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "ticket");
        }
    }

    public static class UserNewIdMigration extends AlterTableMigration<LoginInfo> {
        public UserNewIdMigration(Class<LoginInfo> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "userNewId");
        }
    }

    public static class AdInfoMigration extends AlterTableMigration<PoiRecord> {
        public AdInfoMigration(Class<PoiRecord> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // One migration adds three columns, and the statements run in the order they are
            // added.
            addColumn(SQLiteType.TEXT, "type");
            addColumn(SQLiteType.TEXT, "adName");
            addColumn(SQLiteType.INTEGER, "distance");
        }
    }

    public static class LoginTypeMigration extends AlterTableMigration<LoginInfo> {
        public LoginTypeMigration(Class<LoginInfo> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "loginType");
        }
    }

    public static class ProductTypeMigration extends AlterTableMigration<HitchLocationReport> {
        public ProductTypeMigration(Class<HitchLocationReport> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "productType");
        }
    }

}
