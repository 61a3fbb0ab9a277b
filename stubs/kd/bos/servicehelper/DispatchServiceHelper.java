/*
 * Host platform stand-in: calls a service of another module by (app, service) name. The stand-ins of
 * the other modules a job calls are registered here; an unregistered name throws, as a missing
 * service would.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;
import kd.imc.stubs.filemodule.InvoiceFileStoreService;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        register("ext", "InvoiceFileStoreService", new InvoiceFileStoreService());
    }

    public static void register(String appId, String serviceName, Object service) {
        SERVICES.put(appId + "/" + serviceName, service);
    }

    /** A service of a module of a cloud. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return invoke(appId, serviceName, methodName, params);
    }

    /** A service named by its factory, app and service name. */
    public static Object invokeService(String factory, String appId, String serviceName, String methodName, Object... params) {
        return invoke(appId, serviceName, methodName, params);
    }

    private static Object invoke(String appId, String serviceName, String methodName, Object[] params) {
        Object service = SERVICES.get(appId + "/" + serviceName);
        if (service == null) {
            throw new KDBizException("服务不存在：" + appId + "/" + serviceName);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDBizException(e.getCause(), e.getCause().getMessage());
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e, e.getMessage());
                }
            }
        }
        throw new KDBizException("服务方法不存在：" + appId + "/" + serviceName + "." + methodName);
    }
}
