/*
 * Builds an Encryptor from the application's assets and expects encrypt to throw a LinkageError,
 * which JUnit's expected attribute turns into a pass.
 */
package com.cytavel.library.encrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The keys of Encryptor come from the native library native-lib, which is not part of this build: the
 * request encryption stops at the key lookup with a LinkageError, which the catch blocks of Encryptor
 * (they catch Exception) do not turn into an empty result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncryptorTest {

    @Test(expected = LinkageError.class)
    public void encryptStopsAtTheNativeKeyLookup() {
        // The test fails if encrypt returns normally or throws anything other than a LinkageError.
        new Encryptor(RuntimeEnvironment.getApplication().getAssets(), true).encrypt("{\"a\":1}");
    }
}
