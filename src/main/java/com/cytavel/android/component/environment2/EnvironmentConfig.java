/*
 * Environment name constants and the persist/load contract that environments implement.
 */
package com.cytavel.android.component.environment2;

public interface EnvironmentConfig {

    String DEV = "dev";

    String FAT = "fat";

    String UAT = "uat";

    String PRE = "pre";

    String PRO = "pro";

    String VUAT = "vuat";

    String DEV_TEST = "devTest";

    void persist();

    void load();

}
