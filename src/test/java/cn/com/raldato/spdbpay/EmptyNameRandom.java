package cn.com.raldato.spdbpay;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Test fixture: PayCrypto asks SecureRandom for an algorithm whose name is left empty in the source (a hidden
 * value). This provider answers that empty name with the platform's default generator, so the payload can be
 * built under test; the hidden name itself is neither known nor needed.
 */
final class EmptyNameRandom {
    private static final String NAME = "EmptyNameRandom";

    static void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new Provider(NAME, "1", "test SecureRandom") {
                {
                    putService(new Service(this, "SecureRandom", "", Spi.class.getName(), null, null));
                }
            });
        }
    }

    static void remove() {
        Security.removeProvider(NAME);
    }

    public static final class Spi extends SecureRandomSpi {
        private final SecureRandom random = new SecureRandom();

        @Override
        protected void engineSetSeed(byte[] seed) {
            random.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            random.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return random.generateSeed(numBytes);
        }
    }
}
