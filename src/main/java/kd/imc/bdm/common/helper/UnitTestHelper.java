/*
 * Reads the imc.unittest system property. Any casing of true counts; any other value, or no
 * property at all, gives false.
 */
package kd.imc.bdm.common.helper;

/**
 * Whether the module runs in a unit-test environment: the JVM is started with -Dimc.unittest=true.
 */
public class UnitTestHelper {

    public static boolean isUnitTest() {
        return Boolean.getBoolean("imc.unittest");
    }
}
