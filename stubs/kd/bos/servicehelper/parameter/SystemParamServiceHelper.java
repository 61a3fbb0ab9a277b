/* Host platform stand-in: the host's public (system-wide) parameters, kept in memory; the example and tests set them. */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemParamServiceHelper {

    private static final Map<String, Object> PARAMETERS = new ConcurrentHashMap<>();

    public static void savePublicParameter(String name, Object value) {
        PARAMETERS.put(name, value);
    }

    /** One public parameter's value (a JSON text for a parameter group), or null when not set. */
    public static Object loadPublicParameterFromCache(String name) {
        return PARAMETERS.get(name);
    }

    /** The public parameters of a group: a parameter holding a map, as a copy; empty when not set. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> loadPublicParametersFromCache(String group) {
        Object value = PARAMETERS.get(group);
        return value instanceof Map ? new HashMap<>((Map<String, Object>) value) : new HashMap<>();
    }
}
