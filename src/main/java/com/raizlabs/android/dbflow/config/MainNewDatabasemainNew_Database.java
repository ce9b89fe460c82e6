/*
 * Describes the persistent DBFlow database mainNew at schema version 14, holding nineteen model
 * classes. The constructor works in three phases: it tells the holder that each model class
 * belongs to this database, registers schema migrations keyed by the version that introduces them,
 * and then fills the model list, the table-name map and the adapter map for the same classes. The
 * overrides fix the database's name, version and settings. Foreign keys, backups and consistency
 * checks are all off.
 */
package com.raizlabs.android.dbflow.config;

import com.cytavel.dbbundle.DbMigrations;
import com.cytavel.dbbundle.model.MiscAdapter;
import com.cytavel.dbbundle.model.MiscRecord;
import com.cytavel.dbbundle.model.bus.BusSearchHistory;
import com.cytavel.dbbundle.model.bus.BusSearchHistoryAdapter;
import com.cytavel.dbbundle.electricridehistory.ElectricRideHistory;
import com.cytavel.dbbundle.electricridehistory.ElectricRideHistoryAdapter;
import com.cytavel.dbbundle.model.hellobi.CytavelHistory;
import com.cytavel.dbbundle.model.hellobi.CytavelHistoryAdapter;
import com.cytavel.dbbundle.hitchlocation.HitchLocationReport;
import com.cytavel.dbbundle.hitchlocation.HitchLocationReportAdapter;
import com.cytavel.dbbundle.model.ride.BikeNavigationHistory;
import com.cytavel.dbbundle.model.ride.BikeNavigationHistoryAdapter;
import com.cytavel.dbbundle.model.ride.RideHistoryNew;
import com.cytavel.dbbundle.model.ride.RideHistoryNewAdapter;
import com.cytavel.dbbundle.model.poi.PoiRecord;
import com.cytavel.dbbundle.model.search.SearchHisAdapter;
import com.cytavel.dbbundle.model.server.ServerInfoRecord;
import com.cytavel.dbbundle.model.server.ServerInfoRecordAdapter;
import com.cytavel.dbbundle.model.user.AliRidecardHistory;
import com.cytavel.dbbundle.storage.AliRidecardHistoryAdapter;
import com.cytavel.dbbundle.model.user.BadCreditHistory;
import com.cytavel.dbbundle.storage.BadCreditHistoryAdapter;
import com.cytavel.dbbundle.model.user.CreditHistory;
import com.cytavel.dbbundle.storage.CreditHistoryAdapter;
import com.cytavel.dbbundle.model.user.HelloRidecardHistory;
import com.cytavel.dbbundle.storage.HelloRidecardHistoryAdapter;
import com.cytavel.dbbundle.storage.HelloTimescardHistory;
import com.cytavel.dbbundle.storage.HelloTimescardHistoryAdapter;
import com.cytavel.dbbundle.storage.LoginAccount;
import com.cytavel.dbbundle.storage.LoginAccountAdapter;
import com.cytavel.dbbundle.storage.LoginInfo;
import com.cytavel.dbbundle.storage.LoginInfoAdapter;
import com.cytavel.dbbundle.storage.RedPacketHistory;
import com.cytavel.dbbundle.storage.RedPacketHistoryAdapter;
import com.cytavel.dbbundle.storage.SearchHistoryInfo;
import com.cytavel.dbbundle.storage.SearchHistoryInfoAdapter;
import com.cytavel.dbbundle.storage.Uinfo;
import com.cytavel.dbbundle.storage.UinfoAdapter;
import com.raizlabs.android.dbflow.sql.migration.Migration;

import java.util.ArrayList;
import java.util.List;

public final class MainNewDatabasemainNew_Database extends DatabaseDefinition {

  /**
   * Each model class needs an entry in the holder and in all three maps below. A class left out of
   * one of them is not found when it is looked up by that key. Adding a table therefore takes one
   * putDatabaseForTable line plus a models, modelTableNames and modelAdapters line.
   */
  public MainNewDatabasemainNew_Database(DatabaseHolder holder) {
    holder.putDatabaseForTable(LoginInfo.class, this);
    holder.putDatabaseForTable(BusSearchHistory.class, this);
    holder.putDatabaseForTable(SearchHistoryInfo.class, this);
    holder.putDatabaseForTable(HitchLocationReport.class, this);
    holder.putDatabaseForTable(ElectricRideHistory.class, this);
    holder.putDatabaseForTable(ServerInfoRecord.class, this);
    holder.putDatabaseForTable(BadCreditHistory.class, this);
    holder.putDatabaseForTable(CytavelHistory.class, this);
    holder.putDatabaseForTable(RideHistoryNew.class, this);
    holder.putDatabaseForTable(PoiRecord.class, this);
    holder.putDatabaseForTable(HelloTimescardHistory.class, this);
    holder.putDatabaseForTable(MiscRecord.class, this);
    holder.putDatabaseForTable(BikeNavigationHistory.class, this);
    holder.putDatabaseForTable(LoginAccount.class, this);
    holder.putDatabaseForTable(AliRidecardHistory.class, this);
    holder.putDatabaseForTable(RedPacketHistory.class, this);
    holder.putDatabaseForTable(CreditHistory.class, this);
    holder.putDatabaseForTable(Uinfo.class, this);
    holder.putDatabaseForTable(HelloRidecardHistory.class, this);
    {
      // The list is stored in migrationMap before it is filled, which works because the map keeps
      // the same list object. DBFlow runs the migrations whose key lies above the old version, up
      // to the new one, in key order. Upgrading from 3 to 14 runs all eight entries here, while
      // upgrading from 9 to 14 runs only those at 12, 13 and 14.
      List<Migration> migrations = new ArrayList<Migration>();
      migrationMap.put(4, migrations);
      migrations.add(new DbMigrations.UserIdMigration(PoiRecord.class));
    }
    {
      List<Migration> migrations = new ArrayList<Migration>();
      migrationMap.put(5, migrations);
      migrations.add(new DbMigrations.CityNameMigration(PoiRecord.class));
    }
    {
      // No migrations are registered for versions 6, 10 and 11, so crossing those versions runs
      // nothing from this map.
      List<Migration> migrations = new ArrayList<Migration>();
      migrationMap.put(7, migrations);
      migrations.add(new DbMigrations.PoiIdMigration(PoiRecord.class));
    }
    {
      // From here on, the migrations also target LoginInfo and HitchLocationReport, not only
      // PoiRecord.
      List<Migration> migrations = new ArrayList<Migration>();
      migrationMap.put(8, migrations);
      migrations.add(new DbMigrations.TicketMigration(LoginInfo.class));
    }
    {
      List<Migration> migrations = new ArrayList<Migration>();
      migrationMap.put(9, migrations);
      migrations.add(new DbMigrations.AdInfoMigration(PoiRecord.class));
    }
    {
      List<Migration> migrations = new ArrayList<Migration>();
      migrationMap.put(12, migrations);
      migrations.add(new DbMigrations.UserNewIdMigration(LoginInfo.class));
    }
    {
      List<Migration> migrations = new ArrayList<Migration>();
      migrationMap.put(13, migrations);
      migrations.add(new DbMigrations.ProductTypeMigration(HitchLocationReport.class));
    }
    {
      List<Migration> migrations = new ArrayList<Migration>();
      migrationMap.put(14, migrations);
      // The highest key, 14, equals getDatabaseVersion. A new migration needs a higher key and a
      // matching version bump, otherwise an upgrade never reaches it.
      migrations.add(new DbMigrations.LoginTypeMigration(LoginInfo.class));
    }
    // The keys of modelTableNames are SQL table names, which need not match class names. For
    // example, ElectricRideHistory uses electric_ride_history_new and CytavelHistory uses
    // hellobi_history.
    models.add(LoginInfo.class);
    modelTableNames.put("login_info", LoginInfo.class);
    modelAdapters.put(LoginInfo.class, new LoginInfoAdapter(holder, this));
    models.add(BusSearchHistory.class);
    modelTableNames.put("bus_search_his", BusSearchHistory.class);
    modelAdapters.put(BusSearchHistory.class, new BusSearchHistoryAdapter(holder, this));
    models.add(SearchHistoryInfo.class);
    modelTableNames.put("search_his_info", SearchHistoryInfo.class);
    modelAdapters.put(SearchHistoryInfo.class, new SearchHistoryInfoAdapter(holder, this));
    models.add(HitchLocationReport.class);
    modelTableNames.put("hitch_location_report", HitchLocationReport.class);
    modelAdapters.put(HitchLocationReport.class, new HitchLocationReportAdapter(holder, this));
    models.add(ElectricRideHistory.class);
    modelTableNames.put("electric_ride_history_new", ElectricRideHistory.class);
    modelAdapters.put(ElectricRideHistory.class, new ElectricRideHistoryAdapter(holder, this));
    models.add(ServerInfoRecord.class);
    // The hl_environment_manager database also has a server_info table, but modelTableNames
    // belongs to each definition, so the two names do not collide.
    modelTableNames.put("server_info", ServerInfoRecord.class);
    modelAdapters.put(ServerInfoRecord.class, new ServerInfoRecordAdapter(holder, this));
    models.add(BadCreditHistory.class);
    modelTableNames.put("bad_credit_history", BadCreditHistory.class);
    modelAdapters.put(BadCreditHistory.class, new BadCreditHistoryAdapter(holder, this));
    models.add(CytavelHistory.class);
    modelTableNames.put("hellobi_history", CytavelHistory.class);
    modelAdapters.put(CytavelHistory.class, new CytavelHistoryAdapter(holder, this));
    models.add(RideHistoryNew.class);
    modelTableNames.put("ride_history_new", RideHistoryNew.class);
    modelAdapters.put(RideHistoryNew.class, new RideHistoryNewAdapter(holder, this));
    models.add(PoiRecord.class);
    // PoiRecord is stored in the search_his table and is served by SearchHisAdapter, so its table
    // name and adapter class do not follow the model class name.
    modelTableNames.put("search_his", PoiRecord.class);
    modelAdapters.put(PoiRecord.class, new SearchHisAdapter(holder, this));
    models.add(HelloTimescardHistory.class);
    modelTableNames.put("hello_timescard_history", HelloTimescardHistory.class);
    modelAdapters.put(HelloTimescardHistory.class, new HelloTimescardHistoryAdapter(holder, this));
    models.add(MiscRecord.class);
    modelTableNames.put("misc", MiscRecord.class);
    // MiscRecord follows the same irregular pattern: its table is misc and its adapter is
    // MiscAdapter.
    modelAdapters.put(MiscRecord.class, new MiscAdapter(holder, this));
    models.add(BikeNavigationHistory.class);
    modelTableNames.put("bike_navigation_history", BikeNavigationHistory.class);
    modelAdapters.put(BikeNavigationHistory.class, new BikeNavigationHistoryAdapter(holder, this));
    models.add(LoginAccount.class);
    modelTableNames.put("login_account", LoginAccount.class);
    modelAdapters.put(LoginAccount.class, new LoginAccountAdapter(holder, this));
    models.add(AliRidecardHistory.class);
    modelTableNames.put("ali_ridecard_history", AliRidecardHistory.class);
    modelAdapters.put(AliRidecardHistory.class, new AliRidecardHistoryAdapter(holder, this));
    models.add(RedPacketHistory.class);
    modelTableNames.put("redpacket_history", RedPacketHistory.class);
    modelAdapters.put(RedPacketHistory.class, new RedPacketHistoryAdapter(holder, this));
    models.add(CreditHistory.class);
    modelTableNames.put("credit_history", CreditHistory.class);
    modelAdapters.put(CreditHistory.class, new CreditHistoryAdapter(holder, this));
    models.add(Uinfo.class);
    modelTableNames.put("uinfo", Uinfo.class);
    modelAdapters.put(Uinfo.class, new UinfoAdapter(holder, this));
    models.add(HelloRidecardHistory.class);
    modelTableNames.put("hello_ridecard_history", HelloRidecardHistory.class);
    modelAdapters.put(HelloRidecardHistory.class, new HelloRidecardHistoryAdapter(holder, this));
  }

  @Override
  public final Class getAssociatedDatabaseClassFile() {
    // DbMigrations is both the associated database class and the holder of the migration classes
    // registered in the constructor.
    return DbMigrations.class;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    // Returning false means DBFlow does not turn on SQLite foreign key enforcement when it opens
    // this database.
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final String getDatabaseName() {
    // The on-device database file is named from this string, so renaming it would open a new,
    // empty database instead of the existing data and its migration history.
    return "mainNew";
  }

  @Override
  public final int getDatabaseVersion() {
    // This must stay at least as high as the largest migrationMap key. Raising it makes DBFlow run
    // any migrations keyed between the stored version and this one.
    return 14;
  }

  @Override
  public final boolean isInMemory() {
    // Returning false keeps the database on disk, so its data and version survive app restarts.
    return false;
  }
}
