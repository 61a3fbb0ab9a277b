/*
 * Host platform stand-in: calls a service of another app by (app, service) name. The stand-ins of the
 * other modules register their services here; calling a name nobody registered fails, as a missing
 * service would. The method is found by name and number of arguments.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    /** Registers the object answering the calls of this app's service (host setup). */
    public static void register(String appId, String serviceName, Object service) {
        SERVICES.put(appId + "/" + serviceName, service);
    }

    /** Removes every registered service (tests start from nothing). */
    public static void reset() {
        SERVICES.clear();
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return invoke(appId, serviceName, methodName, params);
    }

    public static Object invokeService(String factoryId, String appId, String serviceName, String methodName, Object... params) {
        return invoke(appId, serviceName, methodName, params);
    }

    private static Object invoke(String appId, String serviceName, String methodName, Object[] params) {
        Object service = SERVICES.get(appId + "/" + serviceName);
        if (service == null) {
            throw new KDBizException(String.format("服务不存在：%s.%s", appId, serviceName));
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new KDBizException(e.getCause(), e.getCause().getMessage());
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e, e.getMessage());
                }
            }
        }
        throw new KDBizException(String.format("服务方法不存在：%s.%s.%s", appId, serviceName, methodName));
    }
}
