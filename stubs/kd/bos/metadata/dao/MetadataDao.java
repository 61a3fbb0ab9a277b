/*
 * Host platform stand-in: the form metadata of the installed apps. A form exists once its app is
 * installed; the stand-ins of other modules deploy their forms when they are registered.
 */
package kd.bos.metadata.dao;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MetadataDao {

    private static final Set<String> FORMS = ConcurrentHashMap.newKeySet();

    /** Whether a form of this number exists. */
    public static boolean checkNumber(String number) {
        return FORMS.contains(number);
    }

    /** Installs the forms of an app (called by the host setup, not by the module). */
    public static void deploy(String... numbers) {
        FORMS.addAll(java.util.Arrays.asList(numbers));
    }

    /** Removes every installed form (tests start from nothing). */
    public static void reset() {
        FORMS.clear();
    }
}
